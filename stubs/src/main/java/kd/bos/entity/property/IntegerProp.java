// Stand-in of the host platform: an integer field; unset it reads 0.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty implements IFieldHandle {
    @Override
    public Object getDefaultValue() {
        return 0;
    }
}
