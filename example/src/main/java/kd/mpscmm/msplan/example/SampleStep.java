/*
 * Calculation step that sleeps 100 ms four times, reporting 25, 50, 75 and 100 percent through
 * setProgress, and stops early once checkStatus() turns false.
 */
package kd.mpscmm.msplan.example;

import kd.mpscmm.msplan.calculation.service.CalculationContext;
import kd.mpscmm.msplan.calculation.service.step.AbstractCalculationStep;

/**
 * The example's algorithm: four short rounds of work, reporting progress after each.
 */
public class SampleStep extends AbstractCalculationStep {

    public SampleStep(long id, String name, int order) {
        super(id, name, order);
    }

    @Override
    protected void doExecute(CalculationContext calculationContext) {
        for (int round = 1; round <= 4 && checkStatus(); round++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees it, and no further
                // progress is reported.
                Thread.currentThread().interrupt();
                return;
            }
            setProgress(round * 25);
        }
    }
}
