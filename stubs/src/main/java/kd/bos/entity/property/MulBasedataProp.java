// Stand-in of the host platform: a field referring to several objects of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty implements IFieldHandle {
    private final BasedataProp refBaseProp = new BasedataProp();

    public BasedataProp getRefBaseProp() {
        return refBaseProp;
    }
}
