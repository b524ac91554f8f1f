// Stand-in of the host platform: the field naming the entity of a multi-class base data field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassTypeProp extends DynamicProperty implements IFieldHandle {
}
