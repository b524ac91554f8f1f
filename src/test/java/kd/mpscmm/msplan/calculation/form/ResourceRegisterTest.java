/*
 * Tests the resource register form and list and the data source records (mrp_resource_dataconfig)
 * the form keeps in step with its entryentityds grid. platform() stores the current user, the mrp
 * and pfcs apps with one entity each, and three field mappings; every test builds on these shared
 * records, so data source numbers differ between tests. Tests drive forms through setValue, row
 * edits, cell clicks, toolbar items and operations, then check stored records, tips and the forms
 * shown. Data sources point to their config through cgnumber, and mrp_resourceuse records that
 * refer to them block deletes.
 */
package kd.mpscmm.msplan.calculation.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ResourceRegisterTest {

    static final String CONFIG = "mrp_resourceregister";
    static final String SOURCE = "mrp_resource_dataconfig";
    static final String TARGET = "sample_purorder";
    /**
     * The current user; saved data sources are expected to carry it as creator.
     */
    static DynamicObject user;
    /**
     * M1, mapping the target entity to itself with ismatchdim 1.
     */
    static DynamicObject mapping;
    /**
     * M2, mapping bos_material, which belongs to the pfcs app.
     */
    static DynamicObject otherMapping;

    /**
     * values alternate field name and value, so ("number", "M1", "srcbill", TARGET) sets two
     * fields; the record is saved once after all are set.
     */
    static DynamicObject store(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    @BeforeAll
    static void platform() {
        user = store("bos_user", "name", "李四");
        // Set before any form saves, so data sources written by the form record this user as
        // creator.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
        DynamicObject mrp = store("bos_devportal_bizapp", "number", "mrp");
        store("bos_entityobject", "id", TARGET, "number", TARGET, "name", "采购订单", "bizappid", mrp);
        store("bos_entityobject", "id", "bos_material", "number", "bos_material", "name", "物料",
            "bizappid", store("bos_devportal_bizapp", "number", "pfcs"));
        mapping = store("mrp_billfieldtransfer", "number", "M1", "srcbill", TARGET, "destbill", TARGET, "ismatchdim", "1");
        otherMapping = store("mrp_billfieldtransfer", "number", "M2", "srcbill", "bos_material", "destbill", "bos_material", "ismatchdim", "1");
        // M3 matches M1 except for ismatchdim 0, which keeps it out of the relative resource
        // picker but not the mapping picker.
        store("mrp_billfieldtransfer", "number", "M3", "srcbill", TARGET, "destbill", TARGET, "ismatchdim", "0");
        DB.execute(DBRoute.meta, "insert into T_META_ENTITYDESIGN values (?, ?)", new Object[] {TARGET, "0P89=T3YXR6K"});
        DB.execute(DBRoute.meta, "insert into T_META_ENTITYDESIGN values (?, ?)", new Object[] {"bos_material", "other"});
    }

    static FormView open(Object pk, Object copyId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(CONFIG);
        parameter.setPkId(pk);
        // A non-null copyId opens a new config copied from that one; the copy's data source rows
        // lose their id, number and creator.
        parameter.setCustomParam("copyId", copyId);
        return FormView.open(parameter);
    }

    /** A stored config on the target entity with one data source per number. */
    static DynamicObject config(String... numbers) {
        // The number is "C" plus the data source count, so config("G1") and config("L1") both get
        // C1; no test looks a config up by number. Each data source gets mapping M1, an empty
        // filter_tag, status C and the test user as creator.
        DynamicObject config = store(CONFIG, "number", "C" + numbers.length, "enable", "1", "businessentity", TARGET);
        for (String number : numbers) {
            store(SOURCE, "number", number, "name", "源" + number, "cgnumber", config, "billfieldtransfer", mapping,
                "filter_tag", "", "creator", user, "status", "C");
        }
        return config;
    }

    static List<DynamicObject> sources(Object configId) {
        // Sorted by number so tests can compare lists in a fixed order.
        return QueryServiceHelper.query(SOURCE, "id,number,name,status,enable,creator,createtime,billfieldtransfer",
            new QFilter[] {new QFilter("cgnumber", "=", configId)}, "number");
    }

    static List<String> column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    static long idOf(String number) {
        // Takes the first match, so each number must be unique across all tests' data sources.
        return QueryServiceHelper.query(SOURCE, "id", new QFilter[] {new QFilter("number", "=", number)}).get(0).getLong("id");
    }

    static void referToSource(String number) {
        // A mrp_resourceuse whose single-valued datasource field points at the source; the delete
        // checks treat it as a reference.
        store("mrp_resourceuse", "number", "U-" + number, "datasource", idOf(number));
    }

    @Test
    void listDeleteKeepsConfigsWithReferencedDataSources() {
        DynamicObject referenced = config("L1");
        referToSource("L1");
        DynamicObject free = config("L2", "L3");
        ListView list = ListView.open(CONFIG, "mrp");

        list.select(referenced.getPkValue());
        // Deleting the config with the referenced source fails; the tip names the source number,
        // the referring entity and its field, and the config stays.
        assertFalse(list.invokeOperation("delete").isSuccess());
        assertEquals(List.of("L1：存在引用不能被删除，“资源使用”的字段“数据源”引用了此数据。"), list.getTips());
        assertNotNull(BusinessDataServiceHelper.loadSingle(referenced.getPkValue(), CONFIG));

        list.select(free.getPkValue());
        // The free config deletes together with both its data sources, while the refused one keeps
        // its single source.
        assertTrue(list.invokeOperation("delete").isSuccess());
        assertNull(BusinessDataServiceHelper.loadSingle(free.getPkValue(), CONFIG));
        assertTrue(sources(free.getPkValue()).isEmpty());
        assertEquals(1, sources(referenced.getPkValue()).size());
    }

    @Test
    void choosingTheTargetEntityListsItsFields() {
        FormView view = open(null, null);
        AbstractFormDataModel model = view.getModel();
        // New entry stays disabled until a target entity is chosen.
        assertEquals(Boolean.FALSE, view.isEnabled("newentry"));
        model.setValue("businessentity", TARGET);

        // Choosing the target fills the database table and enables new entry.
        assertEquals("t_sample_purorder", model.getValue("databasentity"));
        assertEquals(Boolean.TRUE, view.isEnabled("newentry"));
        List<String> signs = column(view, "entryentity", "signid");
        // Header fields come by key, entry fields as entry.field, and link-entry fields under
        // billentry_lk.
        assertEquals(List.of("billno", "org", "creator", "billdate", "remark", "billentry.material", "billentry.qty",
            "billentry.price", "billentry.auxpty", "billentry.buyers", "billentry_lk.billentry_lk_sbillid"), signs);
        int org = signs.indexOf("org");
        int material = signs.indexOf("billentry.material");
        int qty = signs.indexOf("billentry.qty");
        // Each field is classified: org gets business type B and signname 采购组织, material gets A
        // with srctype bos_material, billno in row 0 gets C as text, and qty is a quantity with
        // default 0.
        assertEquals("主业务组织", model.getValue("datatype", org));
        assertEquals("B", model.getValue("bizdatatype", org));
        assertEquals("采购组织", model.getValue("signname", org).toString());
        assertEquals(List.of("A", "bos_material", "物料"), List.of(model.getValue("bizdatatype", material),
            model.getValue("srctype", material), model.getValue("datatype", material)));
        assertEquals(List.of("C", "文本型"), List.of(model.getValue("bizdatatype", 0), model.getValue("datatype", 0)));
        assertEquals(List.of("0", "数量型"), List.of(String.valueOf(model.getValue("defaultvalue", qty)), model.getValue("datatype", qty)));
        // businesstype stays empty for the target in mrp but becomes 03 for bos_material from
        // pfcs.
        assertNull(model.getValue("businesstype"));

        model.setValue("businessentity", "bos_material");
        assertEquals("03", model.getValue("businesstype"));
        // Clearing the target disables new entry again.
        model.setValue("businessentity", null);
        assertEquals(Boolean.FALSE, view.isEnabled("newentry"));
    }

    @Test
    void theTargetEntityStaysWhileDataSourcesExist() {
        FormView view = open(null, null);
        AbstractFormDataModel model = view.getModel();
        model.setValue("businessentity", TARGET);
        model.batchCreateNewEntryRow("entryentityds", 1);
        model.setValue("nameds", "源", 0);

        // With a data source row present the change is refused: the target stays, a tip explains
        // why, and the field is not marked as changed.
        model.setValue("businessentity", "bos_material");
        assertEquals(TARGET, ((DynamicObject) model.getValue("businessentity")).getPkValue());
        assertEquals(List.of("数据源配置不为空，不允许修改目标实体。"), view.getTips());
        assertFalse(model.getDataEntity().getDataEntityState().isBizChanged(model.getProperty("businessentity").getOrdinal()));
    }

    @Test
    void dataSourceGridListsStoredAndCopiedSources() {
        DynamicObject config = config("G1");
        FormView view = open(config.getPkValue(), null);
        // Stored sources load into the grid with their id, number, the mapping's source bill and
        // modifier; loading alone leaves the model unchanged.
        assertEquals(List.of(String.valueOf(idOf("G1"))), column(view, "entryentityds", "idds.id"));
        assertEquals(List.of("G1"), column(view, "entryentityds", "numberds"));
        assertEquals(List.of(TARGET), column(view, "entryentityds", "srcbillds.id"));
        assertEquals(List.of("李四"), column(view, "entryentityds", "modifierds.name"));
        assertFalse(view.getModel().isDataChanged());

        FormView copy = open(null, config.getPkValue());
        assertNull(copy.getModel().getValue("idds", 0));
        assertNotEquals("G1", column(copy, "entryentityds", "numberds").get(0));
        assertNull(copy.getModel().getValue("createrds", 0));

        copy.getModel().batchCreateNewEntryRow("entryentityds", 1);
        // Rows added afterwards get generated numbers starting with DS.
        assertTrue(column(copy, "entryentityds", "numberds").get(1).startsWith("DS"));
    }

    @Test
    void fieldMappingFillsTheRowAndClearsItsFilter() {
        AbstractFormDataModel model = open(null, null).getModel();
        model.batchCreateNewEntryRow("entryentityds", 2);
        model.setValue("nameds", "自填", 0);
        // Row 0 has a typed name before its mapping is set; row 1 has a filter value that the test
        // expects the mapping to clear.
        model.setValue("billfieldtransferds", mapping.getPkValue(), 0);
        model.setValue("filtervalueds", "{}", 1);
        model.setValue("billfieldtransferds", mapping.getPkValue(), 1);
        // On row 1 the mapping fills the name from its source bill, sets the source bill and
        // clears the filter.
        assertEquals("采购订单", model.getValue("nameds", 1));
        assertEquals(TARGET, ((DynamicObject) model.getValue("srcbillds", 1)).getPkValue());
        assertNull(model.getValue("filtervalueds", 1));

        model.setValue("billfieldtransferds", null, 1);
        // Clearing the mapping clears the name it filled.
        assertNull(model.getValue("nameds", 1));
        model.setValue("billfieldtransferds", otherMapping.getPkValue(), 0);
        model.setValue("billfieldtransferds", null, 0);
        // The typed name on row 0 survives both a mapping change and clearing.
        assertEquals("自填", model.getValue("nameds", 0));
    }

    static String condition(String... rows) {
        // Wraps rows into the filterRow JSON that the condition form returns.
        return "{\"filterRow\":[" + String.join(",", rows) + "]}";
    }

    static String row(String field, String value, String left, String right, String logic) {
        // One filter row; compareType is fixed and appears as is in the description, and logic
        // joins the row to the next one, 1 as 或者 and 0 as 并且, with nothing after the last row.
        return String.format("{\"fieldName\":\"%s\",\"compareType\":\"67\",\"value\":[{\"value\":\"%s\"}],"
            + "\"leftBracket\":\"%s\",\"rightBracket\":\"%s\",\"logic\":\"%s\"}", field, value, left, right, logic);
    }

    /** The description the condition form's answer gives the row. */
    static String describe(FormView view, String filter) {
        // Answers the last shown form as the condition form would, returning filter, entity number
        // and row 0, then reads the description the form wrote into row 0.
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        view.closeForm(shown, Map.of("filter", filter, "number", TARGET, "row", 0));
        return (String) view.getModel().getValue("filterdescds", 0);
    }

    @Test
    void filterConditionNeedsAMappingAndDescribesTheAnswer() {
        FormView view = open(null, null);
        view.getModel().batchCreateNewEntryRow("entryentityds", 1);
        EntryGrid grid = view.getControl("entryentityds");
        grid.cellClick("filterdescds", 0);
        // Without a mapping the click only shows a tip and opens nothing.
        assertEquals(List.of("请先填写实体字段映射编码。"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());

        view.getModel().setValue("billfieldtransferds", mapping.getPkValue(), 0);
        grid.cellClick("filterdescds", 0);
        // With a mapping, the condition form opens modally with the entity number and the row
        // index.
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("mrp_getdatacondition_set", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(TARGET, shown.getCustomParam("number"));
        assertEquals(0, shown.getCustomParam("row"));

        String filter = condition(row("billno", "P1", "(", "", "1"), row("qty", "5", "", ")", "0"));
        // Field keys become names and the brackets and 或者 come from the rows, while the raw JSON
        // is kept in filtervalueds.
        assertEquals("(单据编号 67 P1或者 数量 67 5) ", describe(view, filter));
        assertEquals(filter, view.getModel().getValue("filtervalueds", 0));
    }

    @Test
    void filterDescriptionRules() {
        FormView view = open(null, null);
        view.getModel().batchCreateNewEntryRow("entryentityds", 1);
        view.getModel().setValue("billfieldtransferds", mapping.getPkValue(), 0);
        ((EntryGrid) view.getControl("entryentityds")).cellClick("filterdescds", 0);

        // remark_mmc_formula shows as 备注 计算公式, and in its expression "@this" becomes 备注 and billno
        // becomes 单据编号.
        assertEquals("单据编号 67 A并且 备注 计算公式 备注 + 单据编号  ",
            describe(view, condition(row("billno", "A", "", "", "0"), row("remark_mmc_formula", "\\\"@this\\\"  +  billno", "", "", "0"))));
        String cut = describe(view, condition(row("billno", "y".repeat(2100), "", "", "0")));
        // A 2100-character value is cut to 1993 characters ending in y..., which leaves 1990
        // characters of text before the dots.
        assertEquals(1993, cut.length());
        assertTrue(cut.endsWith("y..."));
    }

    /** A new config on the target entity with one data source row per name, mapped. */
    static FormView newConfig(String... names) {
        // The number is "N" plus the row count; on each row the mapping is set before the name,
        // because the mapping fills in a name that the typed one then replaces.
        FormView view = open(null, null);
        AbstractFormDataModel model = view.getModel();
        model.setValue("number", "N" + names.length);
        model.setValue("businessentity", TARGET);
        model.batchCreateNewEntryRow("entryentityds", names.length);
        for (int row = 0; row < names.length; row++) {
            model.setValue("billfieldtransferds", mapping.getPkValue(), row);
            model.setValue("nameds", names[row], row);
        }
        return view;
    }

    @Test
    void saveSyncsTheDataSources() {
        FormView view = newConfig("甲", "乙");
        AbstractFormDataModel model = view.getModel();
        // Row 1 keeps its typed name but loses its mapping before the first save.
        model.setValue("billfieldtransferds", null, 1);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object configId = view.getModel().getDataEntity().getPkValue();
        List<DynamicObject> stored = sources(configId);
        assertEquals(List.of("甲", "乙"), stored.stream().map(s -> s.getString("name")).collect(Collectors.toList()));
        // Saved sources are enabled, have status C and the current user as creator, and the grid
        // takes their new ids.
        assertEquals(List.of("1", "C", String.valueOf(user.getPkValue())),
            List.of(stored.get(0).getString("enable"), stored.get(0).getString("status"), stored.get(0).getString("creator")));
        assertNotNull(stored.get(0).getDate("createtime"));
        assertEquals(stored.stream().map(s -> s.getString("id")).collect(Collectors.toList()), column(view, "entryentityds", "idds.id"));

        // A row saved without a mapping stores 0 for it.
        assertEquals(0L, stored.get(1).getLong("billfieldtransfer"));

        model.setValue("billfieldtransferds", mapping.getPkValue(), 1);
        model.setValue("nameds", "丙", 1);
        // Second save after giving row 1 a mapping and a new name and deleting row 0: only 丙
        // remains stored, now with M1.
        model.deleteEntryRow("entryentityds", 0);
        assertTrue(view.invokeOperation("save").isSuccess());
        stored = sources(configId);
        assertEquals(List.of("丙"), stored.stream().map(s -> s.getString("name")).collect(Collectors.toList()));
        assertEquals(mapping.getPkValue(), stored.get(0).getLong("billfieldtransfer"));
        assertEquals(List.of(String.valueOf(mapping.getPkValue())), column(view, "entryentityds", "billfieldtransferds.id"));
    }

    @Test
    void saveRefusesRepeatedOrTakenNumbers() {
        config("T1");
        FormView repeated = newConfig("甲", "乙");
        repeated.getModel().setValue("numberds", "R1", 0);
        repeated.getModel().setValue("numberds", "R1", 1);
        assertFalse(repeated.invokeOperation("save").isSuccess());
        // Two rows with the same number are refused with one tip listing it.
        assertEquals(List.of("[R1]：数据源编码存在重复。"), repeated.getTips());

        FormView taken = newConfig("甲");
        taken.getModel().setValue("numberds", "T1", 0);
        assertFalse(taken.invokeOperation("save").isSuccess());
        // A number already used by another config's source is refused too, and nothing is saved,
        // so the key stays 0.
        assertEquals(List.of("[T1]：数据源编码已经存在。"), taken.getTips());
        assertEquals(0L, taken.getModel().getDataEntity().getPkValue());
    }

    @Test
    void referencedDataSourcesAreNotDeleted() {
        DynamicObject config = config("D1", "D2");
        referToSource("D1");
        FormView view = open(config.getPkValue(), null);
        view.getModel().deleteEntryRow("entryentityds", 0);
        // Deleting a grid row whose source is referenced is refused at once with a tip, and both
        // rows stay.
        assertEquals(List.of("“D1”：存在引用不能被删除，“资源使用”的字段“数据源”引用了此数据。"), view.getTips());
        assertEquals(List.of("D1", "D2"), column(view, "entryentityds", "numberds"));
        // Deleting the whole config is refused as well, and both stored sources remain.
        assertFalse(view.invokeOperation("delete").isSuccess());
        assertEquals(2, sources(config.getPkValue()).size());

        DynamicObject free = config("D3");
        // A config with no referenced source deletes along with its sources.
        assertTrue(open(free.getPkValue(), null).invokeOperation("delete").isSuccess());
        assertTrue(sources(free.getPkValue()).isEmpty());
        assertNull(BusinessDataServiceHelper.loadSingle(free.getPkValue(), CONFIG));
    }

    @Test
    void multiSelectReferencesKeepDataSources() {
        DynamicObject config = config("S1");
        DynamicObject use = BusinessDataServiceHelper.newDynamicObject("mrp_resourceuse");
        // The multi-valued datasources field refers through fbasedataid; the tips name it 多个数据源
        // instead of 数据源.
        use.getDynamicObjectCollection("datasources").addNew().set("fbasedataid", idOf("S1"));
        SaveServiceHelper.save(new DynamicObject[] {use});
        ListView list = ListView.open(CONFIG, "mrp");
        list.select(config.getPkValue());
        assertFalse(list.invokeOperation("delete").isSuccess());
        assertEquals(List.of("S1：存在引用不能被删除，“资源使用”的字段“多个数据源”引用了此数据。"), list.getTips());

        FormView view = open(config.getPkValue(), null);
        assertFalse(view.invokeOperation("delete").isSuccess());
        // The form's tip quotes the number in “”; the list's tip does not.
        assertEquals(List.of("“S1”：存在引用不能被删除，“资源使用”的字段“多个数据源”引用了此数据。"), view.getTips());
        assertEquals(1, sources(config.getPkValue()).size());
    }

    @Test
    void toolbarItemsAndPickers() {
        FormView unsaved = newConfig();
        // Both toolbar items throw on an unsaved config.
        assertThrows(KDBizException.class, () -> unsaved.clickItem("bardatasourcesetup"));
        assertThrows(KDBizException.class, () -> unsaved.clickItem("barindexsetup"));

        DynamicObject config = config();
        FormView view = open(config.getPkValue(), null);
        assertEquals(Boolean.TRUE, view.isEnabled("bardatasourcesetup"));
        assertEquals(Boolean.TRUE, view.isEnabled("barindexsetup"));
        // On a saved config both items are enabled, and each shows a form in click order.
        view.clickItem("bardatasourcesetup");
        view.clickItem("barindexsetup");
        FormShowParameter sources = view.getShownForms().get(0);
        assertEquals("mrp_resourcedata_manager", sources.getFormId());
        assertEquals(ShowType.MainNewTabPage, sources.getOpenStyle().getShowType());
        // The data source manager opens as a main tab and gets the config key as text in
        // resourcenumid; the index list gets the key itself and a filter on resourcenum.
        assertEquals(String.valueOf(config.getPkValue()), sources.getCustomParam("resourcenumid"));
        ListShowParameter index = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("mrp_indexconfig", index.getBillFormId());
        assertEquals(config.getPkValue(), index.getCustomParam("resourceindexid"));
        assertEquals("resourcenum = " + config.getPkValue(), index.getListFilterParameter().getFilter().toString());

        ListShowParameter mappings = ((BasedataEdit) view.getControl("billfieldtransferds")).openPicker();
        // The mapping picker lists only mappings on the target entity, so M2 is left out.
        assertEquals(List.of("M1", "M3"), listed(List.of(mappings.getListFilterParameter().getFilter())));
        ListShowParameter relative = ((BasedataEdit) view.getControl("relativeresource")).openPicker();
        // The relative resource picker also drops M3, whose ismatchdim is 0.
        assertEquals(List.of("M1"), listed(relative.getListFilterParameter().getQFilters()));
    }

    /**
     * Runs the picker's filters against the mapping records, sorted by number.
     */
    static List<String> listed(List<QFilter> filters) {
        return QueryServiceHelper.query("mrp_billfieldtransfer", "number", filters.toArray(new QFilter[0]), "number")
            .stream().map(row -> row.getString("number")).collect(Collectors.toList());
    }

    @Test
    void openedFromTheAppHomeTheFormTakesItsCaption() {
        FormView home = open(null, null);
        home.getFormShowParameter().setCaption("资源清单");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(CONFIG);
        parameter.setParentFormId("pdm_apphome");
        parameter.setParentPageId(home.getFormShowParameter().getPageId());
        // Opened under pdm_apphome, the form takes the caption of the parent page given by its
        // page id.
        assertEquals("资源清单", FormView.open(parameter).getFormShowParameter().getCaption());
    }
}
