/*
 * Tests the business plan form's node ordering and its save check, and the calculation log form
 * and list, on the platform CalculationEngineTest sets up. Log records are mostly written directly
 * with a status letter and a fractional progress, then the log form's progress bar is ticked to
 * see it follow the store. One test starts a real run with a waiting step and stops it from the
 * list, using helpers shared with CalculationEngineTest to wait on runs and read field columns.
 */
package kd.mpscmm.msplan.calculation.form;

import static kd.mpscmm.msplan.calculation.service.CalculationEngineTest.await;
import static kd.mpscmm.msplan.calculation.service.CalculationEngineTest.awaitEnd;
import static kd.mpscmm.msplan.calculation.service.CalculationEngineTest.context;
import static kd.mpscmm.msplan.calculation.service.CalculationEngineTest.field;
import static kd.mpscmm.msplan.calculation.service.CalculationEngineTest.plan;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msplan.calculation.service.CalculationEngine;
import kd.mpscmm.msplan.calculation.service.CalculationEngineTest;
import kd.mpscmm.msplan.calculation.service.CalculationEngineTest.WaitingStep;

class CalculationFormsTest {

    static final String LOG = "msplan_calculate_log";

    @BeforeAll
    static void platform() {
        // Runs CalculationEngineTest's platform setup once, before any form here opens.
        CalculationEngineTest.platform();
    }

    static FormView open(String formId, Object pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return FormView.open(parameter);
    }

    /**
     * Rows are created first, letting the form assign orders, then each order is overwritten with
     * the given value, which is how repeated orders get built.
     */
    static FormView planWithOrders(int... orders) {
        FormView view = open("msplan_businessplan", null);
        AbstractFormDataModel model = view.getModel();
        model.batchCreateNewEntryRow("treeentryentity", orders.length);
        for (int row = 0; row < orders.length; row++) {
            model.setValue("order", orders[row], row);
        }
        return view;
    }

    static long storedLog(String status, String progress) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG);
        log.set("calculatestatus", status);
        // Progress is stored as a fraction; 0.5 shows as 50 percent on the bar.
        log.set("progress", new BigDecimal(progress));
        SaveServiceHelper.save(new DynamicObject[] {log});
        return (Long) log.getPkValue();
    }

    static void update(long logId, String status, String progress) {
        DynamicObject log = BusinessDataServiceHelper.loadSingle(logId, LOG);
        log.set("calculatestatus", status);
        log.set("progress", new BigDecimal(progress));
        SaveServiceHelper.save(new DynamicObject[] {log});
    }

    @Test
    void newNodeRowsFollowTheHighestOrder() {
        FormView view = planWithOrders(1, 3);
        view.getModel().batchCreateNewEntryRow("treeentryentity", 2);
        // After orders 1 and 3, new rows take 4 and 5: one above the highest, not the free 2.
        assertEquals(List.of("1", "3", "4", "5"), field(view.getModel().getDataEntity(), "order"));
    }

    @Test
    void savingRepeatedOrdersFailsAndStoresNothing() {
        FormView repeated = planWithOrders(1, 2, 2, 3, 3);
        assertFalse(repeated.invokeOperation("save").isSuccess());
        // Orders 2 and 3 are both repeated and the message lists them in no fixed order, hence the
        // regex; the failed save leaves the key at 0.
        assertTrue(repeated.getErrors().get(0).matches("“节点信息”中存在重复的“执行顺序”：\\[(2, 3|3, 2)\\]。"));
        assertEquals(0L, repeated.getModel().getDataEntity().getPkValue());

        FormView distinct = planWithOrders(1, 2);
        assertTrue(distinct.invokeOperation("save").isSuccess());
        Object pk = distinct.getModel().getDataEntity().getPkValue();
        assertEquals(List.of("1", "2"), field(BusinessDataServiceHelper.loadSingle(pk, "msplan_businessplan"), "order"));
    }

    @Test
    void logFormFollowsTheRunToItsEnd() {
        long logId = storedLog("B", "0.5");
        FormView view = open(LOG, logId);
        ProgressBar bar = view.getControl("progressbarap");
        assertTrue(bar.isStarted());
        assertEquals(50, bar.getPercent());
        assertFalse(((TreeEntryGrid) view.getControl("treeentryentity")).isCollapse());

        update(logId, "B", "0.75");
        // After the store moves to 0.75, the first tick still shows 50 and only the second shows
        // 75, so the bar trails the stored progress by one tick.
        bar.tick();
        assertEquals(50, bar.getPercent());
        bar.tick();
        assertEquals(75, bar.getPercent());
        assertTrue(bar.isStarted());

        // Status C at full progress ends the run: the bar stops, turns green, and the success
        // image replaces the fail image.
        update(logId, "C", "1");
        bar.tick();
        assertEquals(100, bar.getPercent());
        assertFalse(bar.isStarted());
        assertEquals("#1BA854", view.getControlMetadata("progressbarap").get("fc"));
        assertEquals(Boolean.TRUE, view.isVisible("image_success"));
        assertEquals(Boolean.FALSE, view.isVisible("image_fail"));
    }

    @Test
    void abortedAndStoppedLogsShowRed() {
        for (String status : List.of("D", "E")) {
            FormView view = open(LOG, storedLog(status, "0.4"));
            assertFalse(((ProgressBar) view.getControl("progressbarap")).isStarted());
            assertEquals("rgba(255,0,0,0.7)", view.getControlMetadata("progressbarap").get("fc"));
            assertEquals(Boolean.TRUE, view.isVisible("image_fail"));
            assertEquals(Boolean.FALSE, view.isVisible("image_success"));
        }
        // A log in status A gets no bar metadata at all.
        assertNull(open(LOG, storedLog("A", "0")).getControlMetadata("progressbarap"));
    }

    @Test
    void listManualStopStopsTheSelectedRunAndRefreshes() {
        // A fresh scheme id keeps this run apart from other runs on the shared platform.
        long schemeId = ORM.create().genLongId("test");
        long logId = CalculationEngine.execute(context(plan(WaitingStep.class, 1), schemeId));
        // Waits until the step's row reaches B, the status the log form treats as running, so the
        // stop hits a live run.
        await(logId, log -> field(log, "entry_calculatestatus").equals(List.of("B")));

        ListView list = ListView.open(LOG, "msplan");
        list.select(logId);
        assertTrue(list.invokeOperation("manualstop").isSuccess());
        assertEquals("E", awaitEnd(logId, schemeId).getString("calculatestatus"));
        // The stop refreshes the list once; opening and closing the bill refreshes it again, and
        // the row then shows E.
        assertEquals(1, list.getRefreshCount());

        list.openBill(logId).close();
        assertEquals(2, list.getRefreshCount());
        assertEquals(List.of("E"), list.getRows().stream().filter(log -> log.getPkValue().equals(logId))
            .map(log -> log.getString("calculatestatus")).collect(Collectors.toList()));
    }
}
