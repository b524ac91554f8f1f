/*
 * Turns loosely typed values into booleans; other types go through toString, so Boolean.TRUE and
 * "true" give true but 1 or "1" give false.
 */
package kd.mpscmm.msplan.calculation.util.convert;

/**
 * 类型转换工具
 */
public class ConvertUtils {

    /**
     * A Boolean is returned as it is, text is read by Boolean.parseBoolean and null gives false.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
