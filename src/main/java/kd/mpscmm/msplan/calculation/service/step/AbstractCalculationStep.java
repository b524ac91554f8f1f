/*
 * Runs one calculation step and records its lifecycle in its row of the calculation log. execute
 * marks the row in progress and saves, calls the subclass's doExecute, then sets progress to 100
 * and completed status. A ManualStopException ends the step as manually stopped, any other
 * Exception as aborted with message and stack trace, and in every case the duration is stored and
 * the log saved. setLogService and setStepLogId must be called before execute; createSubStep does
 * this for the sub-steps it builds, and the shared context's flags carry stop and failure between
 * steps.
 */
package kd.mpscmm.msplan.calculation.service.step;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;

import kd.bos.util.ExceptionUtils;
import kd.mpscmm.msplan.calculation.CalculationEngineUtils;
import kd.mpscmm.msplan.calculation.enums.CalculationStatus;
import kd.mpscmm.msplan.calculation.service.CalculationContext;
import kd.mpscmm.msplan.calculation.service.exception.ManualStopException;
import kd.mpscmm.msplan.calculation.service.log.CalculationLogService;

/**
 * 抽象类，封装运算步骤执行逻辑。
 *
 */
public abstract class AbstractCalculationStep implements CalculationStep {

    /**
     * 执行步骤。
     *
     * @param calculationContext 运算上下文
     */
    @Override
    public void execute(CalculationContext calculationContext) {
        // Taken first, so the duration includes the log saves.
        long startTime = System.currentTimeMillis();
        // Stored so checkStatus can read the context while doExecute runs.
        this.calculationContext = calculationContext;
        try {
            // Set and saved before doExecute so the row shows in progress during the work.
            this.logService.updateStepLog(this.stepLogId,
                    "entry_calculatestatus",
                    CalculationStatus.IN_PROGRESS.getCode());

            // 修改日志状态
            this.logService.finish();

            // 执行具体步骤
            doExecute(calculationContext);

            // 检查步骤是否被手工终止
            if (calculationContext.isManualStop()) {
                // doExecute may return normally after a stop was flagged; throwing here routes to
                // the stop branch so the step is not marked completed.
                throw new ManualStopException(calculationContext.getLogId());
            }

            // Saves 100% progress before the completed status, which the finally block saves.
            setProgress(100);

            // 修改日志状态
            this.logService.updateStepLog(this.stepLogId,
                    "entry_calculatestatus",
                    CalculationStatus.COMPLETED.getCode());

        } catch (ManualStopException manualStopException) {
            // Keeps the shared flag set so later steps calling checkStatus also stop.
            calculationContext.setManualStop();
            this.logService.updateStepLog(this.stepLogId,
                    "entry_detailinfo",
                    manualStopException.getMessage());
            // 修改日志状态
            this.logService.updateStepLog(this.stepLogId,
                    "entry_calculatestatus",
                    CalculationStatus.MANUALLY_STOPPED.getCode());
        } catch (Exception exception) {
            // Makes checkStatus return false for later steps that share this context.
            calculationContext.setFailure();
            // Short message capped at 255 characters; the full stack trace goes to a separate
            // field below.
            this.logService.updateStepLog(this.stepLogId,
                    "entry_detailinfo",
                    getExceptionMessage(exception));
            // 修改日志状态
            this.logService.updateStepLog(this.stepLogId,
                    "entry_calculatestatus",
                    CalculationStatus.ABORTED.getCode());

            this.logService.updateStepLog(this.stepLogId,
                    "entry_detailinfo_tag",
                    ExceptionUtils.getExceptionStackTraceMessage(exception));
        } finally {
            BigDecimal duration = CalculationEngineUtils.calculateDuration(startTime, System.currentTimeMillis());
            // 记录耗时
            this.logService.updateStepLog(this.stepLogId,
                    "entry_duration",
                    duration);
            // One save covers the status, detail text and duration set above.
            this.logService.finish();
        }
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * For subclasses to call inside doExecute: throws on a manual stop, returns false after a
     * failure, true otherwise.
     */
    protected boolean checkStatus() {
        if (this.calculationContext.isManualStop()) {
            throw new ManualStopException(this.calculationContext.getLogId());
        }
        return !this.calculationContext.isFailure();
    }

    public AbstractCalculationStep(long id, String name, int order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    /**
     * 执行具体运算步骤。
     *
     * @param calculationContext 运算上下文
     */
    protected abstract void doExecute(CalculationContext calculationContext);

    /**
     * 设置运算进度。
     *
     * @param progress 进度（百分点）
     */
    protected void setProgress(int progress) {
        // An int percentage such as 100 is converted through CalculationEngineUtils before being
        // logged.
        setProgress(CalculationEngineUtils.toPercentageBigDecimal(progress));
    }

    /**
     * 设置运算进度。
     *
     * @param progress 进度（百分点）
     */
    protected void setProgress(BigDecimal progress) {
        // 记录进度
        this.logService.updateStepLog(this.stepLogId, "entry_progress", progress);
        // Every progress change saves the whole log at once.
        this.logService.finish();
    }

    /**
     * 创建子运算步骤。
     *
     * @param stepName    步骤名称
     * @param lowCodeClass 实现类
     */
    protected CalculationStep createSubStep(String stepName, String lowCodeClass) {
        // The sub-step row is created before the class is loaded, so it exists even if loading
        // fails.
        long subStepLogId = this.logService.createSubStepLog(this.stepLogId, stepName);
        try {
            Class<?> clazz = Class.forName(lowCodeClass);
            // The class needs a public (long, String, int) constructor; it is built with id 0 and
            // order 0.
            Constructor<?> constructor = clazz.getConstructor(long.class, String.class, int.class);
            CalculationStep calculationStep = (CalculationStep) constructor.newInstance(0L, stepName, 0);
            // Only AbstractCalculationStep subclasses get the log service and row id wired in.
            if (calculationStep instanceof AbstractCalculationStep) {
                AbstractCalculationStep step = (AbstractCalculationStep) calculationStep;
                step.setLogService(this.logService);
                step.setStepLogId(subStepLogId);
            }
            return calculationStep;
        } catch (Exception e) {
            // Reflection errors become unchecked; raised inside doExecute, they reach execute's
            // Exception branch and abort the parent step.
            throw new RuntimeException(e);
        }
    }

    public void setStepLogId(long stepLogId) {
        this.stepLogId = stepLogId;
    }

    public void setLogService(CalculationLogService logService) {
        this.logService = logService;
    }

    /**
     * 获取异常信息。
     *
     * @param exception 异常
     * @return 异常信息
     */
    private String getExceptionMessage(Exception exception) {
        String message = exception.getMessage();
        // A 300-character message keeps its first 255 characters; a null message stays null.
        if (message != null && message.length() > 255) {
            message = message.substring(0, 255);
        }
        return message;
    }

    private final long id;
    private final int order;
    private final String name;
    protected long stepLogId;
    protected CalculationLogService logService;
    protected CalculationContext calculationContext;
}
