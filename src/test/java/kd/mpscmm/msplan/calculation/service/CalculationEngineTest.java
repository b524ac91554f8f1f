/*
 * Exercises CalculationEngine end to end on stored data. plan() saves a business plan whose nodes
 * name step classes and their order, and context() wraps that plan with the org saved by
 * platform(). execute returns a log id while the steps keep running on another thread, so every
 * test polls the stored log through await or awaitEnd until the status leaves "B" and the scheme's
 * mutex is free. The step classes report back through the static lists RAN and CHECKED, which the
 * tests that read them clear first. Each test draws a fresh scheme id from genLongId, so runs and
 * locks of different tests do not share a key.
 */
package kd.mpscmm.msplan.calculation.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.mutex.MutexFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msplan.calculation.service.log.CalculationLogServiceImpl;
import kd.mpscmm.msplan.calculation.service.step.AbstractCalculationStep;
import kd.mpscmm.msplan.calculation.service.step.CalculationStep;

public class CalculationEngineTest {

    /**
     * Entity of the stored run log; context(1, 1).getLogEntity() is checked to return this same
     * name.
     */
    static final String LOG = "msplan_calculate_log";
    /**
     * Names of RecordingStep runs in the order they ran. The list is synchronized because the
     * engine's thread writes it while the test thread reads it.
     */
    static final List<String> RAN = Collections.synchronizedList(new ArrayList<>());
    /**
     * What ParentStep's checkStatus calls answered, in call order; written on the engine's thread.
     */
    static final List<Boolean> CHECKED = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pk of the org saved once in platform(); every context() uses it.
     */
    static long orgId;

    /**
     * Records that it ran and leaves a partial progress. The engine overrides that progress on
     * completion: finished entries are expected to hold 1.
     */
    public static class RecordingStep extends AbstractCalculationStep {
        public RecordingStep(long id, String name, int order) {
            super(id, name, order);
        }

        @Override
        protected void doExecute(CalculationContext calculationContext) {
            RAN.add(getName());
            // 0.25 never reaches the stored entry, which runsStepsByOrderToACompletedLog expects
            // to hold 1 and subStepsAreLoggedUnderTheirStep expects to hold "1.00".
            setProgress(new BigDecimal("0.25"));
        }
    }

    /** Waits, bounded, for a manual stop, which checkStatus throws. */
    public static class WaitingStep extends AbstractCalculationStep {
        public WaitingStep(long id, String name, int order) {
            super(id, name, order);
        }

        @Override
        protected void doExecute(CalculationContext calculationContext) {
            // The 10 s bound keeps a run that is never stopped from hanging the build; when it
            // passes, the step simply returns as if completed.
            long deadline = System.currentTimeMillis() + 10_000;
            while (checkStatus() && System.currentTimeMillis() < deadline) {
                // Polls every 2 ms, so a stop is seen within a few milliseconds.
                LockSupport.parkNanos(2_000_000L);
            }
        }
    }

    /**
     * Fails after reporting partial progress, to show what a failure keeps in the step entry.
     */
    public static class FailingStep extends AbstractCalculationStep {
        public FailingStep(long id, String name, int order) {
            super(id, name, order);
        }

        @Override
        protected void doExecute(CalculationContext calculationContext) {
            // The int form is a percentage: aFailingStepAbortsTheLog finds "0.30" stored.
            setProgress(30);
            // 300 characters, longer than the 255 that the stored entry_detailinfo keeps.
            throw new IllegalStateException("x".repeat(300));
        }
    }

    /** Asks for a stop, then fails. */
    public static class StopThenFailStep extends AbstractCalculationStep {
        public StopThenFailStep(long id, String name, int order) {
            super(id, name, order);
        }

        @Override
        protected void doExecute(CalculationContext calculationContext) {
            // Stops its own run before failing; failureWinsOverAStopAskedInTheSameStep expects the
            // failure ("D", detail "broken") to be what is stored.
            CalculationEngine.stop(calculationContext.getLogId());
            throw new IllegalStateException("broken");
        }
    }

    /** Runs a passing and a failing sub-step, then records what checkStatus answers. */
    public static class ParentStep extends AbstractCalculationStep {
        public ParentStep(long id, String name, int order) {
            super(id, name, order);
        }

        @Override
        protected void doExecute(CalculationContext calculationContext) {
            // The first sub-step completes, so the checkStatus call after it returns true.
            createSubStep("子步骤一", RecordingStep.class.getName()).execute(calculationContext);
            CHECKED.add(checkStatus());
            CalculationStep failing = createSubStep("子步骤二", FailingStep.class.getName());
            // The sub-step's failure does not reach this method: execution continues to the next
            // line, and the second checkStatus returns false instead of throwing. The parent step
            // itself still ends "C".
            failing.execute(calculationContext);
            CHECKED.add(checkStatus());
        }
    }

    /**
     * Must run before any test. User 7 and name "user" come back as the log's creator and inside
     * the manual-stop message. The org is saved first so that its pk exists for orgId and "总部" can
     * be read back through createorg.name.
     */
    @BeforeAll
    public static void platform() {
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setUserName("user");
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("name", "总部");
        SaveServiceHelper.save(new DynamicObject[] {org});
        orgId = (Long) org.getPkValue();
    }

    /** A stored business plan with one node per (step class, order) pair. */
    public static long plan(Object... nodes) {
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("msplan_businessplan");
        for (int i = 0; i < nodes.length; i += 2) {
            DynamicObject node = BusinessDataServiceHelper.newDynamicObject("msplan_algorithmnode");
            // Takes a Class or a class-name string, so a name with no class behind it can be
            // registered.
            String stepClass = nodes[i] instanceof Class ? ((Class<?>) nodes[i]).getName() : (String) nodes[i];
            // The name is the part after the last '$' plus the pair's start index. For example,
            // plan(RecordingStep.class, 2, RecordingStep.class, 1) names the nodes RecordingStep0
            // (order 2) and RecordingStep2 (order 1). A name without '$' is kept whole, so
            // "no.such.Step" becomes "no.such.Step0".
            node.set("name", stepClass.substring(stepClass.lastIndexOf('$') + 1) + i);
            node.set("algoimpletcalss", stepClass);
            // The node is saved before the row refers to it, so it already has a pk.
            SaveServiceHelper.save(new DynamicObject[] {node});
            DynamicObject row = plan.getDynamicObjectCollection("treeentryentity").addNew();
            row.set("algorithmnode", node);
            row.set("order", nodes[i + 1]);
        }
        // Saved only once all rows are added. plan() with no pairs still stores a plan, one
        // without nodes.
        SaveServiceHelper.save(new DynamicObject[] {plan});
        return (Long) plan.getPkValue();
    }

    public static CalculationContext context(long planId, long schemeId) {
        // The Builder refuses a missing orgId and blank names
        // (builderRefusesMissingIdsAndBlankNames), so these fields must all stay set.
        return new CalculationContext.Builder().orgId(orgId).bizSchemeId(planId).planSchemeId(schemeId)
            .planSchemeName("方案").planSchemeNumber("S" + schemeId).planSchemeEntity("msplan_planscheme").build();
    }

    static boolean locked(long schemeId) {
        // The key is the scheme id as a string, in group "msplan-CalculateEngine" on
        // "msplan_planscheme"; aLockLeftWithoutARunningLogIsTakenOver takes a lock under this same
        // key by hand.
        return MutexFactory.createDataMutex().getLockInfo(String.valueOf(schemeId), "msplan-CalculateEngine", "msplan_planscheme") != null;
    }

    /** The stored log once its run has ended and the lock is free; a bounded wait. */
    public static DynamicObject awaitEnd(long logId, long schemeId) {
        // It waits on both the status and the lock, so the assertions that follow see the final
        // status and a freed lock together.
        return await(logId, log -> !"B".equals(log.getString("calculatestatus")) && !locked(schemeId));
    }

    /**
     * Reloads the log every 2 ms until done accepts it, and fails the test after 10 s. The log it
     * returns is the one that passed.
     */
    public static DynamicObject await(long logId, Predicate<DynamicObject> done) {
        long deadline = System.currentTimeMillis() + 10_000;
        DynamicObject log;
        while (!done.test(log = BusinessDataServiceHelper.loadSingle(logId, LOG))) {
            if (System.currentTimeMillis() > deadline) {
                fail("the run did not end");
            }
            LockSupport.parkNanos(2_000_000L);
        }
        return log;
    }

    /**
     * One value per row of treeentryentity, in stored order; sub-step rows are included after
     * their parent.
     */
    public static List<String> field(DynamicObject log, String field) {
        List<String> values = new ArrayList<>();
        log.getDynamicObjectCollection("treeentryentity").forEach(entry -> values.add(entry.getString(field)));
        return values;
    }

    static String refusal(CalculationContext context) {
        // The engine's refusal must be a RuntimeException whose cause carries the message; a
        // refusal without a cause would end in a NullPointerException here.
        return assertThrows(RuntimeException.class, () -> CalculationEngine.execute(context)).getCause().getMessage();
    }

    static long logCount(long schemeId) {
        // Logs of one scheme, whatever their status; used to show that a refusal stored no new
        // log.
        return QueryServiceHelper.query(LOG, "id", new QFilter[] {new QFilter("schemeid", "=", schemeId)}).size();
    }

    @Test
    void runsStepsByOrderToACompletedLog() {
        long schemeId = ORM.create().genLongId("test");
        RAN.clear();
        // The node listed first carries order 2, so the run order can only come from the order
        // field, not from row position.
        long logId = CalculationEngine.execute(context(plan(RecordingStep.class, 2, RecordingStep.class, 1), schemeId));

        DynamicObject log = awaitEnd(logId, schemeId);
        assertEquals("C", log.getString("calculatestatus"));
        // compareTo ignores scale, so 1, 1.0 and 1.00 all pass.
        assertEquals(0, BigDecimal.ONE.compareTo(log.getBigDecimal("progress")));
        assertNotNull(log.getDate("endtime"));
        assertTrue(log.getBigDecimal("duration").signum() >= 0);
        assertEquals(schemeId, log.getLong("schemeid"));
        assertEquals("方案", log.getString("schemename"));
        assertEquals(7L, log.getLong("creator"));
        assertEquals("总部", log.getString("createorg.name"));
        assertEquals(RequestContext.get().getTraceId(), log.getString("traceid"));
        // Name suffixes are pair start indexes: RecordingStep2 had order 1 and ran first.
        assertEquals(List.of("RecordingStep2", "RecordingStep0"), RAN);
        assertEquals(List.of("RecordingStep2", "RecordingStep0"), field(log, "entry_stepname"));
        for (DynamicObject entry : log.getDynamicObjectCollection("treeentryentity")) {
            assertEquals("C", entry.getString("entry_calculatestatus"));
            assertEquals(0, BigDecimal.ONE.compareTo(entry.getBigDecimal("entry_progress")));
            assertNotNull(entry.get("entry_duration"));
        }
        assertFalse(locked(schemeId));
    }

    @Test
    void refusesWithoutLeavingALogOrALock() {
        long schemeId = ORM.create().genLongId("test");
        // A stored log in status "B" is enough to mark the scheme as busy; no lock is taken here.
        DynamicObject running = BusinessDataServiceHelper.newDynamicObject(LOG);
        running.set("schemeid", schemeId);
        running.set("calculatestatus", "B");
        SaveServiceHelper.save(new DynamicObject[] {running});
        assertEquals("该方案存在正在运行的计划，请等待运算结束或手工终止后再进行计算。",
            refusal(context(plan(RecordingStep.class, 1), schemeId)));
        // Still only the hand-made log: the refused run stored none.
        assertEquals(1, logCount(schemeId));
        assertFalse(locked(schemeId));

        long other = ORM.create().genLongId("test");
        // A fresh id with no stored plan behind it.
        assertEquals("获取业务方案配置为空。", refusal(context(ORM.create().genLongId("test"), other)));
        assertEquals("没有可用的算法节点，请检查业务方案配置中的算法节点注册是否正确。", refusal(context(plan(), other)));
        // The unknown class name must appear in the message; the rest of its wording is not fixed
        // here.
        assertTrue(refusal(context(plan("no.such.Step", 1), other)).contains("no.such.Step"));
        assertEquals(0, logCount(other));
        assertFalse(locked(other));
    }

    @Test
    void aLockLeftWithoutARunningLogIsTakenOver() {
        long schemeId = ORM.create().genLongId("test");
        // The lock is held with no running log behind it; the engine must still take it over and
        // complete the run.
        MutexFactory.createDataMutex().require(new MutexLockInfo(String.valueOf(schemeId), null, "msplan-CalculateEngine",
            "msplan_planscheme", "edit", true, null));
        long logId = CalculationEngine.execute(context(plan(RecordingStep.class, 1), schemeId));
        assertEquals("C", awaitEnd(logId, schemeId).getString("calculatestatus"));
    }

    @Test
    void builderRefusesMissingIdsAndBlankNames() {
        // The context is missing orgId.
        assertThrows(IllegalArgumentException.class, () -> new CalculationContext.Builder().bizSchemeId(1).planSchemeId(1)
            .planSchemeName("n").planSchemeNumber("n").planSchemeEntity("e").build());
        // A name of only spaces counts as blank.
        assertThrows(IllegalArgumentException.class, () -> new CalculationContext.Builder().orgId(1).bizSchemeId(1)
            .planSchemeId(1).planSchemeName(" ").planSchemeNumber("n").planSchemeEntity("e").build());
        assertEquals(LOG, context(1, 1).getLogEntity());
    }

    @Test
    void manualStopEndsTheRunningStepAndTheLog() {
        long schemeId = ORM.create().genLongId("test");
        long logId = CalculationEngine.execute(context(plan(WaitingStep.class, 1, RecordingStep.class, 2), schemeId));
        // Waits until the first step runs ("B") and the second has not started ("A").
        await(logId, log -> field(log, "entry_calculatestatus").equals(List.of("B", "A")));
        // A second run is refused while the first is running; only the refusal matters here, not
        // its text.
        refusal(context(plan(RecordingStep.class, 1), schemeId));
        assertTrue(locked(schemeId));
        CalculationEngine.stop(logId);

        DynamicObject log = awaitEnd(logId, schemeId);
        assertEquals("E", log.getString("calculatestatus"));
        // The step that never started stays "A"; only the running step becomes "E".
        assertEquals(List.of("E", "A"), field(log, "entry_calculatestatus"));
        assertTrue(field(log, "entry_detailinfo").get(0)
            .matches("“user”在“\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}”时进行了手工终止。"));
    }

    @Test
    void aFailingStepAbortsTheLog() {
        long schemeId = ORM.create().genLongId("test");
        DynamicObject log = awaitEnd(CalculationEngine.execute(context(plan(FailingStep.class, 1, RecordingStep.class, 2), schemeId)), schemeId);
        assertEquals("D", log.getString("calculatestatus"));
        assertEquals(List.of("D", "A"), field(log, "entry_calculatestatus"));
        assertEquals("x".repeat(255), field(log, "entry_detailinfo").get(0));
        assertTrue(field(log, "entry_detailinfo_tag").get(0).contains("IllegalStateException"));
        // The step's last reported progress (30 %) is kept, not raised to 1 as on completion.
        assertEquals("0.30", field(log, "entry_progress").get(0));
    }

    @Test
    void failureWinsOverAStopAskedInTheSameStep() {
        long schemeId = ORM.create().genLongId("test");
        DynamicObject log = awaitEnd(CalculationEngine.execute(context(plan(StopThenFailStep.class, 1), schemeId)), schemeId);
        assertEquals("D", log.getString("calculatestatus"));
        assertEquals(List.of("broken"), field(log, "entry_detailinfo"));
    }

    @Test
    void subStepsAreLoggedUnderTheirStep() {
        long schemeId = ORM.create().genLongId("test");
        CHECKED.clear();
        DynamicObject log = awaitEnd(CalculationEngine.execute(context(plan(ParentStep.class, 1), schemeId)), schemeId);
        DynamicObjectCollection entries = log.getDynamicObjectCollection("treeentryentity");
        // Sub-step rows follow their parent row, named by the names given to createSubStep.
        assertEquals(List.of("ParentStep0", "子步骤一", "子步骤二"), field(log, "entry_stepname"));
        assertEquals(entries.get(0).getPkValue(), entries.get(1).getLong("pid"));
        assertEquals(entries.get(0).getPkValue(), entries.get(2).getLong("pid"));
        // The parent step ends "C" while its failed child ends "D", and the failure still marks
        // the whole log "D".
        assertEquals(List.of("C", "C", "D"), field(log, "entry_calculatestatus"));
        assertEquals("1.00", field(log, "entry_progress").get(1));
        assertEquals(List.of(true, false), CHECKED);
        assertEquals("D", log.getString("calculatestatus"));
    }

    @Test
    void rebuildReloadsAStoredLog() {
        long schemeId = ORM.create().genLongId("test");
        long logId = CalculationEngine.execute(context(plan(RecordingStep.class, 1), schemeId));
        long stepId = awaitEnd(logId, schemeId).getDynamicObjectCollection("treeentryentity").get(0).getLong("id");

        CalculationLogServiceImpl service = new CalculationLogServiceImpl();
        // Loads the stored log into the service; the updates below act on that reloaded log, and
        // nothing is stored until finish.
        service.rebuild(logId);
        service.updateLog("progress", new BigDecimal("0.5"));
        service.updateStepLog(stepId, "entry_detailinfo", "again");
        service.createSubStepLog(stepId, "补充");
        service.finish();

        DynamicObject log = BusinessDataServiceHelper.loadSingle(logId, LOG);
        assertEquals("0.5", log.getString("progress"));
        // The new sub-step row has no detail, hence null.
        assertEquals(Arrays.asList("again", null), field(log, "entry_detailinfo"));
        assertEquals(stepId, log.getDynamicObjectCollection("treeentryentity").get(1).getLong("pid"));
        // A log id with nothing stored behind it is refused with a KDBizException.
        assertEquals("重建日志服务失败：获取运算日志数据为空。",
            assertThrows(KDBizException.class, () -> new CalculationLogServiceImpl().rebuild(-1L)).getMessage());
    }
}
