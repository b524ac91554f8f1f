/*
 * Shows a calculation log's progress on the progressbarap control while the calculation runs.
 * afterBindData starts the bar only while the log is in progress and ticking has not yet begun,
 * then paints the current percent, colour and status image. Each later tick reloads the bill by
 * its id, passes the new percent to the bar, and stops the bar once the status leaves IN_PROGRESS.
 * A page-cache flag records that the bar has ticked, and both the start check and the tick handler
 * read it.
 */
package kd.mpscmm.msplan.calculation.form;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.IBillView;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.mpscmm.msplan.calculation.CalculationEngineUtils;
import kd.mpscmm.msplan.calculation.enums.CalculationStatus;
import kd.mpscmm.msplan.calculation.util.control.ProgressBarUtils;

/**
 * @description: 异步任务进度条
 */
public class CalculationLogEditPlugin extends AbstractBasePlugIn implements ProgresssListener {

    private static final String PROGRESS_BAR = "progressbarap";

    /**
     * Page-cache key whose value "true" marks that the bar has delivered its first tick. Because
     * it is kept in the page cache, every handler on this page reads the same flag.
     */
    private static final String CACHE_STARTED_FLAG = "isStarted";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar progressBar = this.getControl(PROGRESS_BAR);
        // Registering this plugin is what routes the bar's ticks to onProgress.
        progressBar.addProgressListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        CalculationStatus calculationStatus = getCalculationStatus();

        // 如果 未开始, 而且 未完成, 则开启进度
        if (!isStarted() && !isFinished(calculationStatus)) {
            // The started check keeps a later bind from restarting a bar that is already ticking.
            // A log that is already finished never starts the bar at all.
            ProgressBar progressBar = this.getControl(PROGRESS_BAR);
            progressBar.start();
        }

        refreshProgressInfo(calculationStatus);
        //默认展开所有层级
        TreeEntryGrid treeEntryGrid = this.getControl("treeentryentity");
        treeEntryGrid.setCollapse(false);
    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {
        if (isStarted()) {
            IBillView billView  = (IBillView)this.getView() ;
            // Reloading refreshes the model from stored data. This way progress and
            // calculatestatus reflect the running calculation, not the values bound when the page
            // opened.
            billView.load(this.getModel().getValue("id"));
            BigDecimal progress = (BigDecimal) getModel().getValue("progress");
            progressEvent.setProgress(CalculationEngineUtils.toPercentageInt(progress));
            if (isFinished(getCalculationStatus())) {
                ProgressBar progressBar = (ProgressBar) progressEvent.getSource();
                // Any status other than IN_PROGRESS ends the ticking here, including aborted and
                // manually stopped runs.
                progressBar.stop();
            }
        } else {
            // The first tick only sets the flag and reloads nothing, so data is first reloaded on
            // the second tick.
            getPageCache().put(CACHE_STARTED_FLAG, "true");
        }
    }

    /**
     * 是否已完成
     *
     * @return true 如果已完成
     */
    private boolean isFinished(CalculationStatus calculationStatus) {
        // Any status other than IN_PROGRESS counts as finished. This includes aborted, manually
        // stopped and NOT_STARTED, which valueOfCode also gives for an unknown code.
        return calculationStatus != CalculationStatus.IN_PROGRESS;
    }

    /**
     * 是否已启动
     *
     * @return true 如果已启动
     */
    private boolean isStarted() {
        String startedFlag = getPageCache().get(CACHE_STARTED_FLAG);
        return "true".equals(startedFlag);
    }

    /**
     * 刷新进度信息
     */
    private void refreshProgressInfo(CalculationStatus calculationStatus) {
        BigDecimal progress = (BigDecimal) getModel().getValue("progress");
        ProgressBar progressBar = this.getControl(PROGRESS_BAR);
        // The percent comes from the stored progress through toPercentageInt, the same conversion
        // onProgress uses, so the bound value and the ticks agree.
        progressBar.setPercent(CalculationEngineUtils.toPercentageInt(progress));

        // Both images start hidden. Any status other than COMPLETED, ABORTED or MANUALLY_STOPPED
        // leaves them hidden and leaves the bar's colour unchanged.
        Boolean showErrorImage = Boolean.FALSE;
        Boolean showSuccessImage = Boolean.FALSE;

        if (calculationStatus == CalculationStatus.COMPLETED) {
            //已完成变绿点
            ProgressBarUtils.setColor(this.getView(), PROGRESS_BAR, "#1BA854");
            showSuccessImage = Boolean.TRUE;
        } else if (calculationStatus == CalculationStatus.ABORTED || calculationStatus == CalculationStatus.MANUALLY_STOPPED) {
            //异常或者手工终止变红点
            showErrorImage = Boolean.TRUE;
            ProgressBarUtils.setColor(this.getView(), PROGRESS_BAR, "rgba(255,0,0,0.7)");
        }

        getView().setVisible(showErrorImage, "image_fail");
        getView().setVisible(showSuccessImage, "image_success");
    }

    private CalculationStatus getCalculationStatus() {
        String calculationStatusCode = (String) getModel().getValue("calculatestatus");
        return CalculationStatus.valueOfCode(calculationStatusCode);
    }

}
