// Stand-in of the host platform: the type of an entity with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    public MainEntityType(String name, String displayName, String alias) {
        super(name, displayName, alias);
    }

    /** This type first, then each entry and sub-entry by name. */
    public Map<String, EntityType> getAllEntities() {
        return entities();
    }

    /** The fields of the header and of every entry, by name; a new map each call. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(type -> fields.putAll(type.getFields()));
        return fields;
    }
}
