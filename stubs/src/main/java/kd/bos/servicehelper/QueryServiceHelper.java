// Stand-in of the host platform: flat rows of the selected properties; a selected reference gives its id.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.loadAll(entity, filters).isEmpty();
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> objects = Store.loadAll(entity, filters);
        if (orderBy != null) {
            // orderBy is a single property compared as text, so 10 sorts before 9, and "desc" is
            // not understood, unlike the platform's order clause.
            objects.sort(Comparator.comparing(object -> String.valueOf(object.get(orderBy))));
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject object : objects) {
            DynamicObject row = rows.addNew();
            for (String field : selectFields.split(",")) {
                Object value = object.get(field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return rows;
    }
}
