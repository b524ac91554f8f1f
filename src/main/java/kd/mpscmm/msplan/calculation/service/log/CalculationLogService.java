package kd.mpscmm.msplan.calculation.service.log;

import kd.mpscmm.msplan.calculation.service.CalculationContext;

/**
 * 运算日志服务接口。
 *
 */
public interface CalculationLogService {

    /**
     * 初始化重建日志服务。
     *
     * @param logId     日志ID
     * @param logEntity 运算日志类型
     */
    void rebuild(long logId, String logEntity);

    /**
     * 创建运算日志。
     *
     * @param calculationContext 运算上下文
     * @return 运算日志ID。
     */
    long createLog(CalculationContext calculationContext);

    /**
     * 修改日志数据。
     *
     * @param key   字段key值
     * @param value 字段新值
     */
    void updateLog(String key, Object value);

    /**
     * 创建步骤日志。
     *
     * @param stepName 步骤名称
     * @return 步骤ID。
     */
    long createStepLog(String stepName);

    /**
     * 创建子步骤日志。
     *
     * @param parentStepLogId 父步骤ID
     * @param stepName        步骤名称
     * @return 步骤ID。
     */
    long createSubStepLog(long parentStepLogId, String stepName);

    /**
     * 更新步骤日志。
     *
     * @param stepLogId 步骤ID
     * @param key       字段key值
     * @param value     字段新值
     */
    void updateStepLog(long stepLogId, String key, Object value);

    /**
     * 更新子步骤日志。
     *
     * @param stepLogId       步骤ID
     * @param parentStepLogId 父步骤ID
     * @param key             字段key值
     * @param value           字段新值
     */
    void updateSubStepLog(long stepLogId, long parentStepLogId, String key, Object value);

    /**
     * 完成
     */
    void finish();

    /**
     * 初始化重建日志服务。
     *
     * @param logId 日志ID
     */
    default void rebuild(long logId) {
        // Uses the "msplan_calculate_log" entity. Callers whose log is stored in another entity
        // must call the two-argument form.
        rebuild(logId, "msplan_calculate_log");
    }

}
