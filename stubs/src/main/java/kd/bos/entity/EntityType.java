// Stand-in of the host platform: the type of an entity or entry, with its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    private final LocaleString displayName;
    private final String alias;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public EntityType(String name, String displayName, String alias) {
        super(name);
        this.displayName = displayName == null ? null : new LocaleString(displayName);
        this.alias = alias;
    }

    public void addField(DynamicProperty field) {
        addProperty(field);
        fields.put(field.getName(), field);
    }

    /** The declared fields, without primary key, seq and entries. */
    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getExtendName() {
        return getName();
    }

    Map<String, EntityType> entities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collect(this, entities);
        return entities;
    }

    private static void collect(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (DynamicProperty property : type.getProperties().values()) {
            if (property instanceof EntryProp) {
                collect(((EntryProp) property).getItemType(), entities);
            }
        }
    }

    /** A property of this type or of any entry under it. */
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : entities().values()) {
            DynamicProperty property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}
