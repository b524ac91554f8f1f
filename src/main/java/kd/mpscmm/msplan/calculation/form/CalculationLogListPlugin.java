/*
 * Keeps the calculation log list in step with running calculations. After a manual stop it stops
 * each selected log's calculation and refreshes the list, and it refreshes again whenever a form
 * opened from the list is closed.
 */
package kd.mpscmm.msplan.calculation.form;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.mpscmm.msplan.calculation.service.CalculationEngine;

/**
 * @description: 计算日志列表插件
 */
public class CalculationLogListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 如果是手工终止操作，终止所选运算并刷新列表数据
        if ("manualstop".equals(afterDoOperationEventArgs.getOperateKey())) {
            ((IListView) this.getView()).getSelectedRows().forEach(row -> CalculationEngine.stop((Long) row.getPrimaryKeyValue()));
            // Each selected primary key is cast to Long before stopping, so a key of another type
            // would throw. The refresh keeps the current selection.
            refreshData();
        }
    }

    @Override
    public void billClosedCallBack(BillClosedCallBackEvent e) {
        super.billClosedCallBack(e);
        refreshData();
    }

    private void refreshData() {
        IListView listView = (IListView)this.getView();
        listView.refreshWithSelected();
    }
}
