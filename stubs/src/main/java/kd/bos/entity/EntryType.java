// Stand-in of the host platform: the type of an entry's rows.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntryType extends EntityType {
    private final IDataEntityType parent;

    public EntryType(String name, String displayName, String alias, IDataEntityType parent) {
        super(name, displayName, alias);
        this.parent = parent;
    }

    public IDataEntityType getParent() {
        return parent;
    }
}
