// Stand-in of the host platform: loads and creates data objects through the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    /**
     * selectFields is ignored and the whole stored object comes back, while the platform loads
     * only the named fields.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectFields) {
        return Store.load(entity, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        Store.loadAll(entity, filters).forEach(object -> result.put(object.getPkValue(), object));
        return result;
    }

    /** The store keeps no cache apart from its tables. */
    public static void removeCache(DynamicObjectType type) {
    }
}
