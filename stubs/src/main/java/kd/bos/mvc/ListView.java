// Stand-in of the host platform: the list of an entity's stored objects, with the user's selection.
package kd.bos.mvc;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<DynamicObject> rows;
    private int refreshCount;

    private ListView(ListShowParameter parameter) {
        super(parameter, parameter.getBillFormId(), "listPlugins");
    }

    /** Host side: opens the list of an entity in an app with its list plug-ins. */
    public static ListView open(String billFormId, String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setAppId(appId);
        ListView view = new ListView(parameter);
        view.fireOpening();
        view.rows = Store.loadAll(billFormId);
        view.fire(plugin -> plugin.afterBindData(new EventObject(view)));
        return view;
    }

    /** Host side: the user selects rows by primary key. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /** Host side: the user opens a selected row's bill from the list, in the list's app. */
    public FormView openBill(Object pk) {
        FormShowParameter bill = new FormShowParameter();
        bill.setFormId(type.getName());
        bill.setPkId(pk);
        bill.setParentPageId(parameter.getPageId());
        bill.setAppId(parameter.getAppId());
        return FormView.open(bill);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selectedRows);
        return copy;
    }

    @Override
    protected void execute(String key, OperationResult result) {
        if ("delete".equals(key)) {
            Store.delete(type.getName(), new QFilter("id", "in",
                selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList())));
        }
    }

    @Override
    public void refreshWithSelected() {
        rows = Store.loadAll(type.getName());
        refreshCount++;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
