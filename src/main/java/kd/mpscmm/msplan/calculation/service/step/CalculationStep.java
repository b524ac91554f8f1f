package kd.mpscmm.msplan.calculation.service.step;

import kd.mpscmm.msplan.calculation.service.CalculationContext;

/**
 * 运算步骤接口。
 *
 */
public interface CalculationStep {

    /**
     * 获取步骤ID。
     *
     * @return 步骤ID
     */
    long getId();

    /**
     * 获取步骤顺序。
     *
     * @return 步骤顺序
     */
    int getOrder();

    /**
     * 获取步骤名称。
     *
     * @return 步骤名称
     */
    String getName();

    /**
     * 执行步骤。
     *
     * @param calculationContext 运算上下文
     */
    void execute(CalculationContext calculationContext);
}
