package kd.mpscmm.msplan.calculation.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.mpscmm.msplan.calculation.enums.EntityFieldTypeEnum;

class HelpersTest {

    @Test
    void fieldTypeLabelsComeThroughTheBridgeByExactClass() {
        assertEquals("文本型", EntityFieldTypeEnum.getName(TextProp.class));
        assertEquals("主业务组织", EntityFieldTypeEnum.getName(MainOrgProp.class));
        assertEquals("组织", EntityFieldTypeEnum.getName(OrgProp.class));
        assertNull(EntityFieldTypeEnum.getName(String.class));
    }
}
