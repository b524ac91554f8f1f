/*
 * Converts a loosely typed value into the type of a given default value. The default both picks
 * the target type and is the result for null input, for the text "null" and for any source/target
 * pair not handled.
 */
package kd.mpscmm.msplan.calculation.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数据转换工具
 */
public class DataConvertUtil {

	/**
	 * 根据默认值定义兼容数据类型转换
	 * 
	 * @param src
	 *            数据源
	 * @param defaultValue
	 *            可接受的数据类型
	 * @return 符合defaultValue的数据类型
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convert(Object src, T defaultValue) {
		// A source whose text is "null" counts as missing, so the string "null" gives the default
		// rather than a parse error.
		if (src == null || "null".equals(src.toString())) {
			return defaultValue;
		}

		if (src instanceof BigDecimal) {
			if (defaultValue instanceof BigDecimal) {
				return (T) src;
			} else if (defaultValue instanceof Integer) {
				// The value is rounded half away from zero before narrowing, so 2.5 gives 3 and
				// -2.5 gives -3; intValue keeps only the low bits when the value is out of int
				// range.
				return (T) (Integer) ((BigDecimal) src).setScale(0, RoundingMode.HALF_UP).intValue();
			} else if (defaultValue instanceof Long) {
				return (T) (Long) ((BigDecimal) src).setScale(0, RoundingMode.HALF_UP).longValue();
			} else if (defaultValue instanceof String) {
				return (T) src.toString();
			}
		} else if (src instanceof Integer) {
			if (defaultValue instanceof BigDecimal) {
				return (T) new BigDecimal((Integer) src);
			} else if (defaultValue instanceof Integer) {
				return (T) src;
			} else if (defaultValue instanceof Long) {
				return (T) Long.valueOf(src.toString());
			} else if (defaultValue instanceof String) {
				return (T) src.toString();
			}
		} else if (src instanceof Long) {
			if (defaultValue instanceof BigDecimal) {
				return (T) new BigDecimal((Long) src);
			} else if (defaultValue instanceof Integer) {
				// The value is parsed from its text, so a Long outside the int range throws
				// NumberFormatException instead of wrapping.
				return (T) Integer.valueOf(src.toString());
			} else if (defaultValue instanceof Long) {
				return (T) src;
			} else if (defaultValue instanceof String) {
				return (T) src.toString();
			}
		} else if (src instanceof String) {
			if (defaultValue instanceof String) {
				return (T) src;
			} else if (defaultValue instanceof BigDecimal) {
				// Text that is not a number, such as "abc", throws NumberFormatException here and
				// in the two branches below.
				return (T) new BigDecimal((String) src);
			} else if (defaultValue instanceof Integer) {
				return (T) Integer.valueOf((String) src);
			} else if (defaultValue instanceof Long) {
				return (T) Long.valueOf((String) src);
			}
		}

		// Reached for other source types such as Double, or other targets such as Boolean; a null
		// default also lands here.
		return defaultValue;

	}
}
