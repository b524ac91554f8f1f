/*
 * Links platform entity property classes to display labels that can be localized. Each constant
 * pairs a MultiLangEnumBridge, built from label text, a resource key and a resource project, with
 * one property class. getName takes a class, walks the constants in declaration order and loads
 * the label of the first constant whose class is exactly that class.
 */
package kd.mpscmm.msplan.calculation.enums;

import java.math.BigDecimal;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;

/**
 * 字段相关
 */
public enum EntityFieldTypeEnum {
    /**
     * TIMEPROP and DATETIMEPROP below share the same text and the key EntityFieldTypeEnum_0, so
     * both classes get the same label.
     */
    TIMEPROP(new MultiLangEnumBridge("日期型", "EntityFieldTypeEnum_0", "mpscmm-msplan-business"), TimeProp.class, null),
    TEXTPROP(new MultiLangEnumBridge("文本型", "EntityFieldTypeEnum_1", "mpscmm-msplan-business"), TextProp.class, ""),
    LARGETEXTPROP(new MultiLangEnumBridge("大文本型", "EntityFieldTypeEnum_2", "mpscmm-msplan-business"), LargeTextProp.class, null),
    MULILANGTEXTPROP(new MultiLangEnumBridge("多语言文本型", "EntityFieldTypeEnum_3", "mpscmm-msplan-business"), MuliLangTextProp.class, ""),
    TEXTAREAPROP(new MultiLangEnumBridge("多行文本型", "EntityFieldTypeEnum_4", "mpscmm-msplan-business"), TextAreaProp.class, ""),
    BIGINTPROP(new MultiLangEnumBridge("长整数", "EntityFieldTypeEnum_5", "mpscmm-msplan-business"), BigIntProp.class, 0L),
    INTEGERPROP(new MultiLangEnumBridge("整数", "EntityFieldTypeEnum_6", "mpscmm-msplan-business"), IntegerProp.class, 0),
    PRICEPROP(new MultiLangEnumBridge("金额型", "EntityFieldTypeEnum_7", "mpscmm-msplan-business"), PriceProp.class, new BigDecimal("0")),
    DATETIMEPROP(new MultiLangEnumBridge("日期型", "EntityFieldTypeEnum_0", "mpscmm-msplan-business"), DateTimeProp.class, null),
    UNITPROP(new MultiLangEnumBridge("计量单位", "EntityFieldTypeEnum_8", "mpscmm-msplan-business"), UnitProp.class, 0L),
    QTYPROP(new MultiLangEnumBridge("数量型", "EntityFieldTypeEnum_9", "mpscmm-msplan-business"), QtyProp.class, new BigDecimal("0")),
    BOOLEANPROP(new MultiLangEnumBridge("布尔型", "EntityFieldTypeEnum_10", "mpscmm-msplan-business"), BooleanProp.class, Boolean.FALSE),
    CREATERPROP(new MultiLangEnumBridge("创建人", "EntityFieldTypeEnum_11", "mpscmm-msplan-business"), CreaterProp.class, 0L),
    MODIFIERPROP(new MultiLangEnumBridge("修改人", "EntityFieldTypeEnum_12", "mpscmm-msplan-business"), ModifierProp.class, 0L),
    ORGPROP(new MultiLangEnumBridge("组织", "EntityFieldTypeEnum_13", "mpscmm-msplan-business"), OrgProp.class, 0L),
    MAINORGPROP(new MultiLangEnumBridge("主业务组织", "EntityFieldTypeEnum_14", "mpscmm-msplan-business"), MainOrgProp.class, 0L),
    MATERIELPROP(new MultiLangEnumBridge("物料", "EntityFieldTypeEnum_15", "mpscmm-msplan-business"), MaterielProp.class, 0L),
    GROUPPROP(new MultiLangEnumBridge("分组", "EntityFieldTypeEnum_16", "mpscmm-msplan-business"), GroupProp.class, 0L),
    BASEDATAPROP(new MultiLangEnumBridge("基础资料", "EntityFieldTypeEnum_17", "mpscmm-msplan-business"), BasedataProp.class, 0L),
    USERPROP(new MultiLangEnumBridge("用户", "EntityFieldTypeEnum_18", "mpscmm-msplan-business"), UserProp.class, 0L),
    FLEXPROP(new MultiLangEnumBridge("弹性域", "EntityFieldTypeEnum_19", "mpscmm-msplan-business"), FlexProp.class, 0L),
    /**
     * MULBASEDATAPROP maps ItemClassTypeProp and MULBASEDATA maps ItemClassProp; these are two
     * distinct classes with separate labels.
     */
    MULBASEDATAPROP(new MultiLangEnumBridge("多类别基础资料类型", "EntityFieldTypeEnum_20", "mpscmm-msplan-business"), ItemClassTypeProp.class, ""),
    MULBASEDATA(new MultiLangEnumBridge("多类别基础资料", "EntityFieldTypeEnum_21", "mpscmm-msplan-business"), ItemClassProp.class, 0L),
    COMBOPROP(new MultiLangEnumBridge("下拉列表", "EntityFieldTypeEnum_22", "mpscmm-msplan-business"), ComboProp.class, ""),
    DECIMALPROP(new MultiLangEnumBridge("数值", "EntityFieldTypeEnum_23", "mpscmm-msplan-business"), DecimalProp.class, new BigDecimal("0"));

    /**
     * This private field differs from Enum.name(), which returns the constant's identifier such as
     * TEXTPROP; getName reads this field to get the label.
     */
    private final MultiLangEnumBridge name;
    /**
     * The property class is the lookup key for getName; no two constants here hold the same class,
     * so declaration order never decides between matches.
     */
    private final Class<?> value;

    private EntityFieldTypeEnum(MultiLangEnumBridge name, Class<?> value, Object defaultValue) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns null when no constant matches, and also for a null argument, because equals(null) is
     * false for every class.
     */
    public static String getName(Class<?> value) {
        String name = null;
        for (EntityFieldTypeEnum type : values()) {
            // Compares with equals on the class, so a subclass of a listed property class matches
            // no constant.
            if (type.getValue().equals(value)) {
                // The label is loaded on each call rather than when the constant is created; the
                // loop stops at the first match.
                name = type.name.loadKDString();
                break;
            }
        }

        return name;
    }

    /**
     * Property class this constant stands for; getName compares against it.
     */
    public Class<?> getValue() {
        return this.value;
    }
}
