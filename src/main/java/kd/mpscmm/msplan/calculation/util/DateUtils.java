/*
 * Date helpers used to detect overlapping start/end ranges. The list check compares every pair
 * through the private range check, which relies on maxDate, minDate and compareDate. All
 * comparisons go through compareDate, so a null date in any compared range raises a business
 * exception and logs both dates.
 */
package kd.mpscmm.msplan.calculation.util;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DateUtils {

	private DateUtils() {
	}

	private static final Log logger = LogFactory.getLog(DateUtils.class);

	/**
	 * 判断日期范围是否有重叠
	 * 
	 * @param dateRangeList 日期起始截止时间范围列表
	 * @return 是否重叠
	 */
	public static boolean isOverlap(List<Tuple<Date, Date>> dateRangeList) {
		// A null list or one with fewer than two ranges can't overlap and returns false.
		if (dateRangeList != null && dateRangeList.size() >= 2) {
			boolean isOverlap = false;
			// Every pair (i, j) with j after i is checked once, n(n-1)/2 checks, and the outer
			// loop returns as soon as the inner one finds an overlap.
			for (int i = 0; i < dateRangeList.size(); i++) {
				for (int j = i + 1; j < dateRangeList.size(); j++) {
					Tuple<Date, Date> range1 = dateRangeList.get(i);
					Tuple<Date, Date> range2 = dateRangeList.get(j);
					if (isOverlap(range1, range2)) {
						isOverlap = true;
						break;
					}
				}
				if (isOverlap) {
					return isOverlap;
				}
			}
			return isOverlap;
		}
		return false;
	}

	private static boolean isOverlap(Tuple<Date, Date> dateRange1, Tuple<Date, Date> dateRange2) {
		Date startDate1 = dateRange1.item1;
		Date endDate1 = dateRange1.item2;
		Date startDate2 = dateRange2.item1;
		Date endDate2 = dateRange2.item2;

		// Identical ranges count as overlapping even when start comes after end, a case the
		// general test below would reject.
		if (compareDate(startDate1, startDate2) == 0 && compareDate(endDate1, endDate2) == 0) {
			return true;
		}

		Date maxStartDate = maxDate(startDate1, startDate2);
		Date minEndDate = minDate(endDate1, endDate2);
		// Ends are inclusive: [1..5] and [5..9] give max start 5 and min end 5, so they overlap;
		// [1..4] and [5..9] give 5 > 4 and don't.
		return compareDate(maxStartDate, minEndDate) <= 0;
	}

	/**
	 * 最大日期
	 * 
	 * @param dates 时间
	 * @return 最大时间
	 */
	public static Date maxDate(Date... dates) {
		Stream<Date> stream = Stream.of(dates);
		Optional<Date> optional = stream.max(DateUtils::compareDate);
		// An empty argument list yields null.
		return optional.orElse(null);
	}

	/**
	 * 最小日期
	 * 
	 * @param dates 时间
	 * @return 最小时间
	 */
	public static Date minDate(Date... dates) {
		Stream<Date> stream = Stream.of(dates);
		Optional<Date> optional = stream.min(DateUtils::compareDate);
		return optional.orElse(null);
	}

	/**
	 * 按总毫秒数比较大小
	 * 
	 * @param d1 第一个日期
	 * @param d2 第二个日期
	 * @return 比较大小取值： [第一个] 大于 [第二个] 为1 [第一个] 小于 [第二个] 为-1 [第一个] 等于 [第二个] 为0
	 */
	public static int compareDate(Date d1, Date d2) {
		if (d1 != null && d2 != null) {
			long t1 = d1.getTime();
			long t2 = d2.getTime();
			// Long.compare returns exactly -1, 0 or 1, matching the documented values.
			return Long.compare(t1, t2);
		} else {
			KDBizException exception = new KDBizException(
					ResManager.loadKDString("比较的日期为空，请查看日期分析。", "DateUtils_0", "mpscmm-msplan-calculation", new Object[0]));
			logger.error(String.format("日期比较错误：date1:[%s], date2:[%s]", d1, d2), exception);
			throw exception;
		}
	}

}
