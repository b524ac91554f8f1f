/*
 * Holds one calculation log record in memory and writes it through the platform save helpers.
 * Either createLog, which builds a new record and saves it at once, or rebuild, which loads an
 * existing record, must run first, because every other method dereferences calculationLog. Steps
 * are rows of the treeentryentity collection, and entryCache maps each row id to its row so that
 * step updates need no scan. updateLog and the step methods only change memory; nothing is
 * persisted until finish saves the whole record.
 */
package kd.mpscmm.msplan.calculation.service.log;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msplan.calculation.enums.CalculationStatus;
import kd.mpscmm.msplan.calculation.service.CalculationContext;
import kd.mpscmm.msplan.calculation.service.exception.CalculationExceptions;

/**
 * 运算日志服务实现类。
 *
 */
public class CalculationLogServiceImpl implements CalculationLogService {

    /**
     * 测算日志
     */
    private DynamicObject calculationLog;

    /**
     * 明细分录缓存
     * KEY: 分录ID, VALUE: 分录数据动态对象
     */
    private final Map<Long, DynamicObject> entryCache = new ConcurrentHashMap<>(16);

    @Override
    public void rebuild(long logId, String logEntity) {
        this.calculationLog = BusinessDataServiceHelper.loadSingle(logId, logEntity);

        if (this.calculationLog == null) {
            // A missing record stops the rebuild here, before the entry collection is read.
            throw new KDBizException(CalculationExceptions.calculationLogNotFound());
        }
        DynamicObjectCollection entryEntities = this.calculationLog.getDynamicObjectCollection(
                "treeentryentity");

        for (DynamicObject entryEntity : entryEntities) {
            // Indexes the loaded rows so updateStepLog can reach steps created by an earlier run
            // of the service; the cast assumes Long primary keys.
            this.entryCache.put((Long) entryEntity.getPkValue(), entryEntity);
        }
    }

    @Override
    public long createLog(CalculationContext calculationContext) {
        // The same instant goes to the context and to the log's createtime.
        Date startTime = new Date();
        calculationContext.setStartTime(startTime);

        RequestContext requestContext = RequestContext.get();

        this.calculationLog = BusinessDataServiceHelper.newDynamicObject(calculationContext.getLogEntity());
        // The id comes from the msplan_calculate_log sequence even when the context names a
        // different log entity.
        long logId = ORM.create().genLongId("msplan_calculate_log");

        this.calculationLog.set("id", logId);
        this.calculationLog.set("enable", "1");
        this.calculationLog.set("status", "C");
        this.calculationLog.set("ctrlstrategy", "5");

        this.calculationLog.set("createtime", startTime);

        this.calculationLog.set("name", calculationContext.getLogName());
        this.calculationLog.set("traceid", requestContext.getTraceId());
        this.calculationLog.set("number", calculationContext.getLogNumber());
        this.calculationLog.set("creator", requestContext.getCurrUserId());
        this.calculationLog.set("createorg_id", calculationContext.getOrgId());
        // Sets both the org id and the org object loaded from cache.
        this.calculationLog.set("createorg",
                BusinessDataServiceHelper.loadSingleFromCache(calculationContext.getOrgId(), "bos_org"));

        this.calculationLog.set("schemeid", calculationContext.getPlanSchemeId());
        this.calculationLog.set("schemename", calculationContext.getPlanSchemeName());
        this.calculationLog.set("schemetype", calculationContext.getPlanSchemeEntity());
        this.calculationLog.set("businessplan_id", calculationContext.getBizSchemeId());
        this.calculationLog.set("schemenumber", calculationContext.getPlanSchemeNumber());
        // The run starts as in progress; step rows start as not started in createStepLog.
        this.calculationLog.set("calculatestatus", CalculationStatus.IN_PROGRESS.getCode());

        // These option flags ask the save to skip right, data-permission, warning, validation and
        // workflow checks for the log record.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("skipCheckSpecialDataPermission", "true");
        option.setVariableValue("ignorewarn", "true");
        option.setVariableValue("ignoreValidation", "true");
        option.setVariableValue("WF", "false");
        option.setVariableValue("isIgnoreTaskValidate", "true");
        OperationResult operationResult = SaveServiceHelper.saveOperate(calculationContext.getLogEntity(),
                new DynamicObject[]{this.calculationLog}, option);
        if (!operationResult.isSuccess()) {
            // All error texts are joined with ";", so errors "A" and "B" become "A;B" in the
            // exception.
            String errorMessage = operationResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getMessage)
                    .collect(Collectors.joining(";"));
            throw new KDBizException(CalculationExceptions.calculationLogSaveFailed(), errorMessage);
        }
        return logId;
    }

    @Override
    public void updateLog(String key, Object value) {
        // Changes memory only; finish must run to persist it.
        this.calculationLog.set(key, value);
    }

    @Override
    public long createStepLog(String stepName) {
        // Step row ids come from the same sequence as log ids, so they do not collide with them.
        long stepLogId = ORM.create().genLongId("msplan_calculate_log");
        DynamicObjectCollection entryEntities = this.calculationLog.getDynamicObjectCollection(
                "treeentryentity");

        DynamicObject entryEntity = entryEntities.addNew();
        entryEntity.set("id", stepLogId);
        // seq is read after addNew, so the first row gets 1 and the third gets 3; sub-steps share
        // this numbering.
        entryEntity.set("seq", entryEntities.size());
        entryEntity.set("entry_stepname", stepName);
        entryEntity.set("entry_calculatestatus", CalculationStatus.NOT_STARTED.getCode());

        this.entryCache.put(stepLogId, entryEntity);
        return stepLogId;
    }

    @Override
    public long createSubStepLog(long parentStepLogId, String stepName) {
        long stepLogId = createStepLog(stepName);
        // A sub-step is a row in the same flat collection, linked to its parent only by pid; the
        // parent id is not checked.
        this.entryCache.get(stepLogId).set("pid", parentStepLogId);
        return stepLogId;
    }

    @Override
    public void updateStepLog(long stepLogId, String key, Object value) {
        DynamicObject entryEntity = this.entryCache.get(stepLogId);
        // Ids not in the cache are ignored without error.
        if (entryEntity != null) {
            entryEntity.set(key, value);
        }
    }

    @Override
    public void updateSubStepLog(long stepLogId, long parentStepLogId, String key, Object value) {
        // parentStepLogId is not used; the row is found by its own id.
        updateStepLog(stepLogId, key, value);
    }

    @Override
    public void finish() {
        // 删除业务数据缓存后保存日志
        BusinessDataServiceHelper.removeCache(this.calculationLog.getDynamicObjectType());
        // Saves the whole record with all rows; it is called on every status and progress change
        // of a step.
        SaveServiceHelper.save(new DynamicObject[]{this.calculationLog});
    }
}
