// Stand-in of the host platform: a long field; unset it reads 0.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BigIntProp extends DynamicProperty implements IFieldHandle {
    @Override
    public Object getDefaultValue() {
        return 0L;
    }
}
