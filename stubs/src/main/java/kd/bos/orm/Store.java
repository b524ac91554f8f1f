// Stand-in of the host platform: the in-memory store, one table of copies per entity number.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Saving keeps a copy whose references hold only their ids; loading copies it out again and
 * resolves each reference from the store, to a bounded depth.
 */
public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Gives ids to the object and its rows where they are 0 or null, then stores a copy. */
    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        TABLES.computeIfAbsent(object.getDynamicObjectType().getName(), name -> new LinkedHashMap<>())
            .put(key(object.getPkValue()), copy(object, 0));
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject stored = TABLES.getOrDefault(entity, Map.of()).get(key(pk));
        return stored == null ? null : copy(stored, 3);
    }

    public static synchronized List<DynamicObject> loadAll(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : TABLES.getOrDefault(entity, Map.of()).values()) {
            DynamicObject object = copy(stored, 3);
            if (filters == null || java.util.Arrays.stream(filters).allMatch(filter -> filter.test(object))) {
                result.add(object);
            }
        }
        return result;
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> matched = loadAll(entity, filters);
        matched.forEach(object -> TABLES.get(entity).remove(key(object.getPkValue())));
        return matched.size();
    }

    public static synchronized Set<String> entities() {
        return new TreeSet<>(TABLES.keySet());
    }

    /** The stored object of an entity's key, or an object holding only the id. */
    public static synchronized DynamicObject reference(String entity, Object pk, int depth) {
        DynamicObject stored = TABLES.getOrDefault(entity, Map.of()).get(key(pk));
        if (stored != null && depth >= 0) {
            return copy(stored, depth);
        }
        DynamicObjectType type = EntityMetadataCache.find(entity);
        DynamicObject idOnly = new DynamicObject(type == null ? new DynamicObjectType(entity) : type);
        idOnly.getValues().put(type == null ? "id" : type.getPrimaryKey().getName(), key(pk));
        return idOnly;
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    private static DynamicObject copy(DynamicObject source, int depth) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row, depth)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject reference = (DynamicObject) value;
                value = reference(reference.getDynamicObjectType().getName(), reference.getPkValue(), depth - 1);
            }
            target.getValues().put(entry.getKey(), value);
        }
        return target;
    }

    private static void assignIds(DynamicObject object) {
        DynamicProperty primaryKey = object.getDynamicObjectType().getPrimaryKey();
        Object pk = object.getPkValue();
        if (primaryKey != null && (pk == null || pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            object.set(primaryKey.getName(), nextId());
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(Store::assignIds);
            }
        }
    }
}
