// Stand-in of the host platform: a drop-down field holding a code.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty implements IFieldHandle {
}
