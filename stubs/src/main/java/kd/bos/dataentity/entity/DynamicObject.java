// Stand-in of the host platform: a data object whose values are kept by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The stored values by name; the store copies them. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** A name holding dots walks the references ("srcbill.name"); "x_id" is the id of base data x. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty property = type.getProperty(name);
        if (property instanceof EntryProp) {
            return getDynamicObjectCollection(name);
        }
        if (property != null) {
            Object value = values.get(property.getName());
            if (!property.getName().equals(name)) {
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : null;
            }
            return value == null ? property.getDefaultValue() : value;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    /** A base data property given a primary key takes the stored object of that key. */
    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            if (!type.getProperties().isEmpty()) {
                throw new IllegalArgumentException(type.getName() + " has no property " + name);
            }
            values.put(name, value);
            return;
        }
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = ((BasedataProp) property).resolve(value);
        }
        values.put(property.getName(), value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null) {
            // An entry's rows are of its type; a multi-select base data field's rows hold fbasedataid.
            DynamicProperty property = type.getProperty(name);
            value = new DynamicObjectCollection(property instanceof EntryProp ? ((EntryProp) property).getItemType()
                : new DynamicObjectType(name));
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? null : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public Object getPkValue() {
        DynamicProperty primaryKey = type.getPrimaryKey();
        return get(primaryKey == null ? "id" : primaryKey.getName());
    }

    public void beginInit() {
    }

    public void endInit() {
    }
}
