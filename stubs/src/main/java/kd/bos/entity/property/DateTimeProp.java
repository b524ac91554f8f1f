// Stand-in of the host platform: a date and time field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty implements IFieldHandle {
}
