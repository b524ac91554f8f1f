/*
 * Starts a calculation for one plan scheme and runs its configured algorithm steps in the
 * background. execute takes a data mutex on the plan scheme, loads and orders the steps from the
 * business plan, creates the log record, submits doExecute to a thread pool and returns the log id
 * at once. doExecute creates one step log per step and runs the steps in order while the context
 * is neither failed nor stopped. It records progress, writes the final status, end time and
 * duration, and releases the plan scheme lock in its finally block. stop only records a flag for a
 * log id through the utils class, which the context consults by the same log id when polled.
 */
package kd.mpscmm.msplan.calculation.service;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.MutexFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.mpscmm.msplan.calculation.CalculationEngineUtils;
import kd.mpscmm.msplan.calculation.enums.CalculationStatus;
import kd.mpscmm.msplan.calculation.service.exception.CalculationExceptions;
import kd.mpscmm.msplan.calculation.service.log.CalculationLogService;
import kd.mpscmm.msplan.calculation.service.log.CalculationLogServiceImpl;
import kd.mpscmm.msplan.calculation.service.step.AbstractCalculationStep;
import kd.mpscmm.msplan.calculation.service.step.CalculationStep;

public class CalculationEngine {

    private static final Log LOG = LogFactory.getLog(CalculationEngine.class);

    /**
     * Returns before any step runs. Any exception, including the business exceptions for an
     * already running calculation or for no algorithm, reaches the caller wrapped in a
     * RuntimeException.
     */
    public static long execute(CalculationContext calculationContext) {
        DataMutex dataMutex = MutexFactory.createDataMutex();
        boolean locked = false;
        try {
            checkAndAcquirePlanSchemeLock(calculationContext, dataMutex);
            // Set only after check-and-acquire returns, so a refusal there never triggers the
            // release in the catch block.
            locked = true;

            // 1、构建计算步骤
            List<CalculationStep> calculationStepList = buildCalculationStepList(calculationContext.getBizSchemeId());
            // A business plan with no tree entries gives an empty list, which fails before any log
            // record is created.
            if (calculationStepList.isEmpty()) {
                throw new KDBizException(CalculationExceptions.noAvailableAlgorithm());
            }

            // 2、创建计算日志
            CalculationLogService logService = new CalculationLogServiceImpl();
            long logId = logService.createLog(calculationContext);
            // The id must be on the context before submission, because isManualStop in the worker
            // looks up the stop flag by it.
            calculationContext.setLogId(logId);

            // 3、异步执行计算
            ThreadPools.executeOnceIncludeRequestContext("CalculationEngine",
                () -> doExecute(calculationContext, calculationStepList, logService), "msplan");
            return logId;
        } catch (Exception e) {
            // A failure after this call took the lock, before submission, releases it here. A
            // refused call leaves the lock of the run that holds it. After a successful submit the
            // lock stays held, and doExecute releases it when the steps end.
            if (locked) {
                dataMutex.release(String.valueOf(calculationContext.getPlanSchemeId()),
                    calculationContext.getPlanSchemeEntity(), "edit");
            }
            throw new RuntimeException(e);
        } finally {
            // 同步执行，所以可以在这里关闭锁
            try {
                // Closes only this thread's mutex handle. The background run creates its own
                // handle to release the lock.
                dataMutex.close();
            } catch (IOException e) {
                LOG.error(e);
            }
        }
    }

    /**
     * 检查同个计划方案是否已存在计算流程，以及计划方案锁定状态
     *
     * @param calculationContext 计算信息
     * @param dataMutex 互斥锁对象
     * @throws KDBizException 存在计算流程或已加锁
     */
    private static void checkAndAcquirePlanSchemeLock(CalculationContext calculationContext, DataMutex dataMutex) {
        // 锁定前，必须要排查是否存在运行中的计算，防止同个计划方案同时运行多个计算流程
        if (isExistedRunningLog(calculationContext.getPlanSchemeId())) {
            // Checked before touching the lock: an in-progress log row for this scheme means
            // another run is active, so a lock found after this check is treated as leftover.
            throw new KDBizException(CalculationExceptions.calculationAlreadyRunning());
        }

        // 锁定数据
        MutexLockInfo mutexLockInfo =
            new MutexLockInfo(String.valueOf(calculationContext.getPlanSchemeId()), null, "msplan-CalculateEngine",
                calculationContext.getPlanSchemeEntity(), "edit", true, null);

        Map<String, String> lockInfo = dataMutex.getLockInfo(mutexLockInfo.getDataObjId(), mutexLockInfo.getGroupId(),
            mutexLockInfo.getEntityNumber());

        // 已存在锁时，主动释放残留的锁资源
        if (lockInfo != null) {
            // Releasing a leftover lock lets the scheme be calculated again when a lock remains
            // but no log row is in progress.
            dataMutex.release(mutexLockInfo.getDataObjId(), mutexLockInfo.getEntityNumber(),
                mutexLockInfo.getOperationKey());
        }

        // require can still refuse, for example when another caller takes the lock between the
        // release and this call. That is reported as already running.
        if (!dataMutex.require(mutexLockInfo)) {
            throw new KDBizException(CalculationExceptions.calculationAlreadyRunning());
        }
    }

    private static boolean isExistedRunningLog(long planSchemeId) {
        QFilter[] filters = new QFilter[] {new QFilter("schemeid", "=", planSchemeId),
            new QFilter("calculatestatus", "=", CalculationStatus.IN_PROGRESS.getCode())};
        // Queries the fixed entity msplan_calculate_log, and any row for this scheme with status
        // IN_PROGRESS counts.
        return QueryServiceHelper.exists("msplan_calculate_log", filters);
    }

    public static void stop(long logId) {
        // Only records the flag. The engine loop checks isManualStop before and after each step,
        // so the step currently running is not interrupted by this call.
        CalculationEngineUtils.setManualStopFlag(logId);
    }

    private static void doExecute(CalculationContext calculationContext, List<CalculationStep> calculationStepList,
        CalculationLogService logService) {
        // doExecute 是用异步执行的，所以这里创建的锁需要在这里关闭，避免资源泄露
        DataMutex dataMutex = MutexFactory.createDataMutex();

        try {
            // 初始化子日志标识
            Map<Long, Long> stepLogIdMap = new HashMap<>(calculationStepList.size());
            // Step logs are created up front, including for entries the loop later skips, and
            // finish is called once before the first step runs.
            for (CalculationStep calculationStep : calculationStepList) {
                stepLogIdMap.put(calculationStep.getId(), logService.createStepLog(calculationStep.getName()));
            }
            logService.finish();

            // 计算
            int index = 0;
            int size = calculationStepList.size();
            while (index < size && !calculationContext.isFailure() && !calculationContext.isManualStop()) {
                CalculationStep calculationStep = calculationStepList.get(index++);
                // Steps that do not extend AbstractCalculationStep are skipped without running and
                // without a progress update, yet they still count in size.
                if (!(calculationStep instanceof AbstractCalculationStep)) {
                    continue;
                }

                // 初始化计算日志
                AbstractCalculationStep step = (AbstractCalculationStep)calculationStep;
                Long stepLogId = stepLogIdMap.get(calculationStep.getId());
                // The step log id and log service are set right before execute, so the step writes
                // to its own step log.
                step.setStepLogId(stepLogId);
                step.setLogService(logService);

                // 执行算法
                calculationStep.execute(calculationContext);
                // Breaking here skips the progress update, so a failed or stopped step leaves
                // progress at the value written after the previous step.
                if (calculationContext.isFailure() || calculationContext.isManualStop()) {
                    break;
                }

                // 进度更新到计算日志
                BigDecimal progress = CalculationEngineUtils.calculateProgress(index, size);
                logService.updateLog("progress", progress);
                logService.finish();
            }

            // 更新计算日志关键信息，主要包括结束时间和计算状态
            CalculationStatus calculationStatus;
            // Failure is tested first, so a failed run is recorded as ABORTED. isManualStop is
            // polled again here, so a stop flag raised after the last step still gives
            // MANUALLY_STOPPED.
            if (calculationContext.isFailure()) {
                calculationStatus = CalculationStatus.ABORTED;
            } else if (calculationContext.isManualStop()) {
                calculationStatus = CalculationStatus.MANUALLY_STOPPED;
            } else {
                calculationStatus = CalculationStatus.COMPLETED;
                // Only a completed run forces progress to 1.
                logService.updateLog("progress", BigDecimal.ONE);
            }

            Date endTime = new Date();
            Date startTime = calculationContext.getStartTime();
            logService.updateLog("endtime", endTime);
            logService.updateLog("calculatestatus", calculationStatus.getCode());
            // Duration is computed from the context start time to the end time written just above.
            logService.updateLog("duration", CalculationEngineUtils.calculateDuration(startTime, endTime));
            logService.finish();
        } catch (Exception e) {
            LOG.error(e);
            // A nested try, so a failure while writing the aborted status is only logged and the
            // original exception is still rethrown.
            try {
                logService.updateLog("calculatestatus", CalculationStatus.ABORTED.getCode());
                logService.updateLog("endtime", new Date());
                logService.finish();
            } catch (Exception ex) {
                LOG.error(ex);
            }

            throw new RuntimeException(e);
        } finally {
            // 异步执行，需要在这里关闭锁
            dataMutex.release(String.valueOf(calculationContext.getPlanSchemeId()),
                calculationContext.getPlanSchemeEntity(), "edit");
            // The release above runs on both success and failure, so the lock taken in execute is
            // freed when the background run ends. close then frees this handle.
            try {
                dataMutex.close();
            } catch (IOException e) {
                LOG.error(e);
            }
        }
    }

    private static List<CalculationStep> buildCalculationStepList(long bizSchemeId) {
        // priority is selected, but the step order comes from the order field alone.
        String selectFields =
            "treeentryentity.id, treeentryentity.pid, treeentryentity.algorithmnode, treeentryentity.priority,treeentryentity.order";
        DynamicObject businessPlanConfig =
            BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(bizSchemeId), "msplan_businessplan", selectFields);
        // A business plan id with no record raises businessPlanNotFound.
        if (businessPlanConfig == null) {
            throw new KDBizException(CalculationExceptions.businessPlanNotFound());
        }

        // 构建待执行的算法顺序列表
        DynamicObjectCollection entryEntities = businessPlanConfig.getDynamicObjectCollection("treeentryentity");
        List<CalculationStep> calculationStepList = new ArrayList<>(entryEntities.size());
        for (DynamicObject entryEntity : entryEntities) {
            DynamicObject algorithmNode = entryEntity.getDynamicObject("algorithmnode");
            String canonicalName = algorithmNode.getString("algoimpletcalss");

            try {
                long stepId = (long)entryEntity.getPkValue();
                int order = entryEntity.getInt("order");
                String stepName = algorithmNode.getString("name");
                Class<?> clazz = Class.forName(canonicalName);
                // Each algorithm class needs a public constructor taking (long, String, int). A
                // missing class or constructor, or a primary key that is not a Long, aborts the
                // whole build through the wrapped exception.
                Constructor<?> constructor = clazz.getConstructor(long.class, String.class, int.class);
                CalculationStep calculationStep = (CalculationStep)constructor.newInstance(stepId, stepName, order);
                calculationStepList.add(calculationStep);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // 排序，按配置的顺序执行
        calculationStepList.sort(Comparator.comparing(CalculationStep::getOrder));
        return calculationStepList;
    }
}
