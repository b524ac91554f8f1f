/*
 * Unchecked exception that signals a manually stopped calculation, carrying the message
 * CalculationEngineUtils builds for the log id.
 */
package kd.mpscmm.msplan.calculation.service.exception;

import kd.mpscmm.msplan.calculation.CalculationEngineUtils;

public class ManualStopException extends RuntimeException {

    public ManualStopException(long logId) {
        super(CalculationEngineUtils.getManualStopMessage(logId));
    }
}
