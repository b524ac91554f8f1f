// Stand-in of the host platform: a condition on a property ("=", "in", "not in"), joined by and.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    /** Host side: whether the object meets this condition; a reference compares by its id. */
    public boolean test(DynamicObject object) {
        Object actual = object.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        boolean met;
        if ("=".equals(compare)) {
            met = same(actual, value);
        } else {
            // Any operator other than "=" is read as membership in a collection or array, and "not
            // in" is assumed for anything but "in", while the platform's QFilter also handles
            // operators such as ">" and "like".
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            Object found = actual;
            met = values.stream().anyMatch(item -> same(found, item)) == "in".equals(compare);
        }
        return met && ands.stream().allMatch(filter -> filter.test(object));
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.toString().equals(b.toString());
    }

    @Override
    public String toString() {
        return property + " " + compare + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
