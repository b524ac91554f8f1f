// Stand-in of the host platform: a decimal field; unset it reads 0.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty implements IFieldHandle {
    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }
}
