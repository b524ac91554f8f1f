/*
 * Builds the ErrorCode values used when a calculation run fails. Each method pairs a fixed code
 * string with a message that ResManager loads under its own resource key in the
 * mpscmm-msplan-calculation project. Every call returns a new ErrorCode, which callers such as
 * CalculationLogServiceImpl wrap in a KDBizException.
 */
package kd.mpscmm.msplan.calculation.service.exception;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 测算异常错误码类。
 *
 */
public class CalculationExceptions {

    public static ErrorCode businessPlanNotFound() {
        return new ErrorCode("businessPlanNotFound",
                ResManager.loadKDString(
                        "获取业务方案配置为空。",
                        "CalculationExceptions_0",
                        "mpscmm-msplan-calculation",
                        new Object[0]));
    }

    public static ErrorCode noAvailableAlgorithm() {
        return new ErrorCode("noAvailableAlgorithm",
                ResManager.loadKDString(
                        "没有可用的算法节点，请检查业务方案配置中的算法节点注册是否正确。",
                        "CalculationExceptions_1",
                        "mpscmm-msplan-calculation",
                        new Object[0]));
    }

    public static ErrorCode calculationAlreadyRunning() {
        return new ErrorCode("calculationAlreadyRunning",
                ResManager.loadKDString(
                        "该方案存在正在运行的计划，请等待运算结束或手工终止后再进行计算。",
                        "CalculationExceptions_2",
                        "mpscmm-msplan-calculation",
                        new Object[0]));
    }

    /**
     * The %s placeholder has no argument here; createLog passes the joined save messages as an
     * extra KDBizException argument.
     */
    public static ErrorCode calculationLogSaveFailed() {
        return new ErrorCode("calculationLogSaveFailed",
                ResManager.loadKDString(
                        "运算日志保存失败：%s",
                        "CalculationExceptions_3",
                        "mpscmm-msplan-calculation",
                        new Object[0]));
    }

    /**
     * Thrown by rebuild when no log record exists for the given id and entity.
     */
    public static ErrorCode calculationLogNotFound() {
        return new ErrorCode("calculationLogNotFound",
                ResManager.loadKDString(
                        "重建日志服务失败：获取运算日志数据为空。",
                        "CalculationExceptions_4",
                        "mpscmm-msplan-calculation",
                        new Object[0]));
    }
}
