// Stand-in of the host platform: the entry linking a bill to its source rows.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class LinkEntryType extends EntryType {
    public LinkEntryType(String name, String displayName, String alias, IDataEntityType parent) {
        super(name, displayName, alias, parent);
    }
}
