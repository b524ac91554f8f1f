// Stand-in of the host platform: the type of a data object, its properties in order.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private DynamicProperty primaryKey;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        property.attach(this, properties.size());
        properties.put(property.getName(), property);
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        addProperty(primaryKey);
        this.primaryKey = primaryKey;
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    /** "x_id" names the id of base data property x. */
    public DynamicProperty getProperty(String name) {
        DynamicProperty property = properties.get(name);
        if (property == null && name.endsWith("_id")) {
            DynamicProperty basedata = properties.get(name.substring(0, name.length() - 3));
            return basedata instanceof BasedataProp ? basedata : null;
        }
        return property;
    }
}
