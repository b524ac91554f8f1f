// Stand-in of the host platform: a boolean field; unset it reads false.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty implements IFieldHandle {
    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }
}
