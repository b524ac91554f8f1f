/*
 * Checks BillFieldEntityHelper against the metadata of "sample_purorder". tree() builds a
 * BillTreeBuildParameter for that bill, lets each test set the matching rules and flattens the
 * returned nodes to "parent>id" strings. Comparing those strings as lists checks membership,
 * parentage and order together. buildFldTreeNodes and buildFldCalTreeNodes are compared this way;
 * captions, property lookup and field-type labels are checked by direct calls.
 */
package kd.mpscmm.msplan.calculation.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;

class BillFieldEntityHelperTest {

    /**
     * Loaded once and shared by every test; the helper calls below only read it.
     */
    static final MainEntityType BILL = EntityMetadataCache.getDataEntityType("sample_purorder");

    /** Each node as "parent>id". */
    static List<String> tree(Function<BillTreeBuildParameter, List<TreeNode>> builder, Consumer<BillTreeBuildParameter> setup) {
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(BILL);
        setup.accept(parameter);
        // Keeps the builder's node order, so the expected lists also fix that order.
        return builder.apply(parameter).stream().map(node -> node.getParentid() + ">" + node.getId()).collect(Collectors.toList());
    }

    static DynamicProperty field(String name) {
        // The cast fails for a property that is not a DynamicProperty.
        return (DynamicProperty) BILL.findProperty(name);
    }

    @Test
    void fieldTreeListsMatchingFieldsAndExpandsMatchedReferences() {
        // With dynamic text on, matching text fields get ids wrapped in braces, while the entity
        // nodes keep plain ids.
        assertEquals(List.of("sample_purorder>billhead", "billhead>{billno}", "billhead>{remark}"),
            tree(BillFieldEntityHelper::buildFldTreeNodes, p -> {
                p.setMatchedClassType(TextProp.class);
                p.setDynamicText(true);
            }));
        // Entry fields carry the entry prefix ("billentry.material") and head fields do not. A
        // matched reference is expanded to the matching fields it holds, such as material's
        // createorg one level down.
        assertEquals(List.of("sample_purorder>billhead", "billhead>org", "billhead>creator", "sample_purorder>billentry",
                "billentry>billentry.material", "billentry.material>billentry.material.createorg", "billentry>billentry.auxpty"),
            tree(BillFieldEntityHelper::buildFldTreeNodes, p -> p.setMatchedClassType(BasedataProp.class)));
    }

    @Test
    void fieldTreeMatchesByProperty() {
        // Matching by a property also lists other fields the helper treats as the same kind: org
        // brings auxpty.
        assertEquals(List.of("sample_purorder>billhead", "billhead>org", "sample_purorder>billentry", "billentry>billentry.auxpty"),
            tree(BillFieldEntityHelper::buildFldTreeNodes, p -> p.setMatchedProperty(field("org"))));
        assertEquals(List.of("sample_purorder>billhead", "billhead>billno", "billhead>remark"),
            tree(BillFieldEntityHelper::buildFldTreeNodes, p -> p.setMatchedProperty(field("billno"))));
        // onlyPhysicsField drops remark, which billno matched without it.
        assertEquals(List.of("sample_purorder>billhead", "billhead>billno"),
            tree(BillFieldEntityHelper::buildFldTreeNodes, p -> {
                p.setMatchedProperty(field("billno"));
                p.setOnlyPhysicsField(true);
            }));
    }

    @Test
    void calculationTreeExpandsEveryReferenceOfTheSelectedEntities() {
        // Only the selected entity is expanded. Nodes come out children first: material's number
        // and name precede the material node itself. Reference nodes have short ids ("material")
        // while their children carry full paths.
        assertEquals(List.of("sample_purorder>billentry", "material>billentry.material.number", "material>billentry.material.name",
                "billentry.material.createorg>billentry.material.createorg.number",
                "billentry.material.createorg>billentry.material.createorg.name", "material>billentry.material.createorg",
                "billentry>material", "auxpty>billentry.auxpty.number", "auxpty>billentry.auxpty.name", "billentry>auxpty"),
            tree(BillFieldEntityHelper::buildFldCalTreeNodes, p -> {
                p.setMatchedClassType(TextProp.class);
                p.getSelectedEntity().add("billentry");
            }));
        // Nothing under billentry_lk matches BigIntProp, so the result is empty, with no entity
        // node either.
        assertEquals(List.of(), tree(BillFieldEntityHelper::buildFldCalTreeNodes, p -> {
            p.setMatchedClassType(BigIntProp.class);
            p.getSelectedEntity().add("billentry_lk");
        }));
    }

    @Test
    void calculationTreeAddsKeyAndSeqNodes() {
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(BILL);
        parameter.setMatchedClassType(BigIntProp.class);
        // includePKField adds a key node per entity, captioned "<entity caption>.内码".
        parameter.setIncludePKField(true);
        List<TreeNode> keys = BillFieldEntityHelper.buildFldCalTreeNodes(parameter);
        assertEquals(List.of("billhead", "id", "billentry", "billentry.id"), keys.stream().map(TreeNode::getId).collect(Collectors.toList()));
        assertEquals(List.of("采购订单.内码", "物料明细.内码"), List.of(keys.get(1).getText(), keys.get(3).getText()));

        parameter.setMatchedClassType(IntegerProp.class);
        // The same parameter is reused with only the class type changed; IntegerProp brings the
        // entry's seq node and nothing from the head.
        List<TreeNode> seq = BillFieldEntityHelper.buildFldCalTreeNodes(parameter);
        assertEquals(List.of("billentry", "billentry.seq"), seq.stream().map(TreeNode::getId).collect(Collectors.toList()));
        assertEquals("物料明细.序号", seq.get(1).getText());
    }

    @Test
    void captionsAndPathsOfFields() {
        // The caption is built segment by segment from each property's caption.
        assertEquals("物料明细.物料.创建组织.名称", BillFieldEntityHelper.buildPropFullCaption(BILL, "billentry.material.createorg.name"));
        // A leading bill name stands for the head and is captioned "单据头".
        assertEquals("单据头.采购组织.名称", BillFieldEntityHelper.buildPropFullCaption(BILL, "sample_purorder.org.name"));
        // A last segment with no property is kept as written ("id").
        assertEquals("单据头.采购组织.id", BillFieldEntityHelper.buildPropFullCaption(BILL, "org.id"));
        // A path that cannot be resolved is returned unchanged.
        assertEquals("nosuch.name", BillFieldEntityHelper.buildPropFullCaption(BILL, "nosuch.name"));
        assertEquals("单据头.单据编号", BillFieldEntityHelper.buildPropFullCaption(BILL, "sample_purorder.billno"));
        // Keys are the names as given.
        assertEquals(List.of("billhead"), List.copyOf(BillFieldEntityHelper.findPropertys(BILL, "billhead").keySet()));
        // The bill's own name resolves to its pk property, named "id".
        assertEquals("id", BillFieldEntityHelper.findPropertys(BILL, "sample_purorder").get("sample_purorder").getName());

        // Entry fields get the entry's name as prefix; head fields stay bare, and null gives an
        // empty string.
        assertEquals("billentry.qty", BillFieldEntityHelper.getAbsolutePropertyName(field("qty")));
        assertEquals("billno", BillFieldEntityHelper.getAbsolutePropertyName(field("billno")));
        assertEquals("", BillFieldEntityHelper.getAbsolutePropertyName(null));
    }

    @Test
    void fieldTypeLabelsFollowTheMostSpecificClass() {
        // The most specific class decides: org gets "主业务组织", not the label of a more general
        // property class.
        assertEquals("主业务组织", BillFieldEntityHelper.getMetaDataFieldType(field("org")));
        assertEquals("创建人", BillFieldEntityHelper.getMetaDataFieldType(field("creator")));
        assertEquals("多行文本型", BillFieldEntityHelper.getMetaDataFieldType(field("remark")));
        assertEquals("数量型", BillFieldEntityHelper.getMetaDataFieldType(field("qty")));
        assertEquals("弹性域", BillFieldEntityHelper.getMetaDataFieldType(field("auxpty")));
        // A field whose class has no label gives null rather than an empty string.
        assertNull(BillFieldEntityHelper.getMetaDataFieldType(field("buyers")));
    }
}
