// Stand-in of the host platform: a property read from an entity's metadata file.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    private LocaleString displayName;
    private DynamicObjectType parent;
    private int ordinal;

    /** Host side: names the property as its metadata does. */
    public void define(String name, String displayName, String alias) {
        this.name = name;
        this.displayName = displayName == null ? null : new LocaleString(displayName);
        this.alias = alias;
    }

    void attach(DynamicObjectType parent, int ordinal) {
        this.parent = parent;
        this.ordinal = ordinal;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    /** What a value never set reads as. */
    public Object getDefaultValue() {
        return null;
    }
}
