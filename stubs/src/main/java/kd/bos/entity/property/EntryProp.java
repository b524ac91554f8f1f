// Stand-in of the host platform: the property holding an entry's rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {
    private final EntryType itemType;

    public EntryProp(EntryType itemType) {
        this.itemType = itemType;
        define(itemType.getName(), itemType.getDisplayName() == null ? null : itemType.getDisplayName().toString(), null);
    }

    public EntryType getItemType() {
        return itemType;
    }
}
