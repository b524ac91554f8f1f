/*
 * Runs the calculation and resource register features end to end against the platform. It seeds a
 * user, an org and two algorithm nodes, then builds and saves a business plan through its form. It
 * starts a calculation and polls the log form until the progress bar stops, then saves a resource
 * register config with one data source and prints the stored sources. Later stages use keys saved
 * by earlier ones: the plan's key becomes bizSchemeId, the log id opens the log form, and the
 * mapping's key fills the data source row.
 */
package kd.mpscmm.msplan.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msplan.calculation.service.CalculationContext;
import kd.mpscmm.msplan.calculation.service.CalculationEngine;

/**
 * Plays the platform and a user through the host stand-in: stores the platform's data, edits and
 * saves a business plan, runs its calculation and follows the log form to the end, then registers a
 * resource with a data source.
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        DynamicObject user = store("bos_user", "name", "张三");
        // The current user goes on the request context before any form opens, so code that reads
        // it during later saves sees this user; the resource register test expects this user as
        // the creator of saved data sources.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
        RequestContext.get().setUserName(user.getString("name"));
        DynamicObject org = store("bos_org", "name", "总部");
        DynamicObject prepare = store("msplan_algorithmnode", "name", "准备数据");
        // store() has already saved each node, so the implementation class set here needs the
        // second save below; both nodes name the same SampleStep class in the field
        // algoimpletcalss.
        prepare.set("algoimpletcalss", SampleStep.class.getName());
        DynamicObject compute = store("msplan_algorithmnode", "name", "计算计划");
        compute.set("algoimpletcalss", SampleStep.class.getName());
        SaveServiceHelper.save(new DynamicObject[] {prepare, compute});

        // The user adds two nodes to a new business plan and saves it.
        FormView planView = open("msplan_businessplan", null, null);
        AbstractFormDataModel plan = planView.getModel();
        plan.setValue("number", "BP-001");
        plan.setValue("name", "月度计划");
        // Only empty node rows are created and the form fills in their order column, which the
        // next print shows, while the algorithm node is set by row index.
        plan.batchCreateNewEntryRow("treeentryentity", 2);
        plan.setValue("algorithmnode", prepare.getPkValue(), 0);
        plan.setValue("algorithmnode", compute.getPkValue(), 1);
        System.out.println("node orders: " + plan.getValue("order", 0) + ", " + plan.getValue("order", 1));
        // Success depends on the form's save checks; a plan with repeated node orders fails and
        // keeps key 0.
        System.out.println("plan saved: " + planView.invokeOperation("save").isSuccess());

        // The calculation runs on a pool thread; its log form follows it.
        long planId = (Long) plan.getDataEntity().getPkValue();
        // The plan's key is read only after its save, since an unsaved plan's key is 0; execute
        // returns the log record's id at once while the run goes on elsewhere, so the log form
        // opens mid-run.
        long logId = CalculationEngine.execute(new CalculationContext.Builder().orgId((Long) org.getPkValue())
            .bizSchemeId(planId).planSchemeId(1L).planSchemeName("月度方案").planSchemeNumber("PS-001")
            .planSchemeEntity("msplan_planscheme").build());
        FormView logView = open("msplan_calculate_log", logId, null);
        ProgressBar bar = logView.getControl("progressbarap");
        // Polls at most 100 times, 50 ms apart, so the example stops after about five seconds even
        // if the run never ends; each tick re-reads the stored log, and the shown percent can
        // trail the store by one tick.
        for (int tick = 0; bar.isStarted() && tick < 100; tick++) {
            Thread.sleep(50);
            bar.tick();
            System.out.println("progress: " + bar.getPercent() + "%");
        }

        AbstractFormDataModel log = logView.getModel();
        System.out.println("log status: " + log.getValue("calculatestatus") + ", percent " + bar.getPercent());
        // One tree entry row per step, each with that step's own status and progress.
        for (DynamicObject entry : log.getEntryEntity("treeentryentity")) {
            System.out.println("  step " + entry.getString("entry_stepname") + ": " + entry.getString("entry_calculatestatus")
                + ", progress " + entry.getString("entry_progress"));
        }
        // fc is the bar colour the log form sets from the final status, green for C and red for D
        // or E, and only one of the two images is visible.
        System.out.println("colour: " + logView.getControlMetadata("progressbarap").get("fc") + ", image_success shown: "
            + logView.isVisible("image_success") + ", image_fail shown: " + logView.isVisible("image_fail"));

        // In the app mrp, the user registers a resource on the purchase order and gives it a data source.
        DynamicObject app = store("bos_devportal_bizapp", "number", "mrp");
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        // The entity's key is its form number, the same string businessentity is later set to.
        target.set("id", "sample_purorder");
        target.set("name", "采购订单");
        // bizappid ties the entity to the mrp app that the register form is opened in below.
        target.set("bizappid", app);
        SaveServiceHelper.save(new DynamicObject[] {target});
        DynamicObject mapping = store("mrp_billfieldtransfer", "number", "M-001");
        // The mapping uses the purchase order as both source and destination bill; choosing it on
        // a data source row fills that row's name and source bill.
        mapping.set("srcbill", target);
        mapping.set("destbill", target);
        SaveServiceHelper.save(new DynamicObject[] {mapping});

        FormView configView = open("mrp_resourceregister", null, "mrp");
        AbstractFormDataModel config = configView.getModel();
        config.setValue("number", "RR-001");
        // Choosing the target entity fills entryentity with one row per field of the entity, which
        // the next line counts.
        config.setValue("businessentity", "sample_purorder");
        System.out.println("target fields listed: " + config.getEntryEntity("entryentity").size());
        config.batchCreateNewEntryRow("entryentityds", 1);
        // The mapping is set on the new row, so the row's name and source bill come from it before
        // the save.
        config.setValue("billfieldtransferds", mapping.getPkValue(), 0);
        // Saving also writes one mrp_resource_dataconfig record per data source row, pointing back
        // to the config's key through cgnumber, which is what the query below filters on.
        System.out.println("config saved: " + configView.invokeOperation("save").isSuccess());
        for (DynamicObject source : QueryServiceHelper.query("mrp_resource_dataconfig", "id,number,name,status,sourcetype",
            new QFilter[] {new QFilter("cgnumber", "=", config.getDataEntity().getPkValue())})) {
            System.out.println("  data source " + source.getString("number") + " " + source.getString("name") + ", id "
                + source.getLong("id") + ", status " + source.getString("status")
                + ", source type " + source.getString("sourcetype"));
        }
    }

    /**
     * Creates and saves a record with one field set; fields set on it afterwards reach the store
     * only through another save.
     */
    private static DynamicObject store(String entity, String field, Object value) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set(field, value);
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /**
     * A null pk opens the form on a new record; appId is passed as given and may be null.
     */
    private static FormView open(String formId, Object pk, String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setAppId(appId);
        return FormView.open(parameter);
    }
}
