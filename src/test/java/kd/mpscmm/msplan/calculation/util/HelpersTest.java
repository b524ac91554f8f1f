/*
 * Covers the small helpers the calculation code uses. These are field-type labels from
 * EntityFieldTypeEnum, DataConvertUtil.convert whose target type is that of the default value,
 * DateUtils' range and date checks, the duration, progress and percentage arithmetic of
 * CalculationEngineUtils, CalculationStatus codes and ProgressBarUtils.setColor on an opened form
 * view. Each check pins a rounding, an edge value or a fallback.
 */
package kd.mpscmm.msplan.calculation.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.mpscmm.msplan.calculation.CalculationEngineUtils;
import kd.mpscmm.msplan.calculation.enums.CalculationStatus;
import kd.mpscmm.msplan.calculation.enums.EntityFieldTypeEnum;
import kd.mpscmm.msplan.calculation.util.control.ProgressBarUtils;

class HelpersTest {

    /**
     * Dates from epoch milliseconds, as start and end.
     */
    static Tuple<Date, Date> range(long start, long end) {
        return new Tuple<>(new Date(start), new Date(end));
    }

    @Test
    void fieldTypeLabelsComeThroughTheBridgeByExactClass() {
        // Lookup is by exact class: MainOrgProp and OrgProp give different labels, and an unlisted
        // class gives null.
        assertEquals("文本型", EntityFieldTypeEnum.getName(TextProp.class));
        assertEquals("主业务组织", EntityFieldTypeEnum.getName(MainOrgProp.class));
        assertEquals("组织", EntityFieldTypeEnum.getName(OrgProp.class));
        assertNull(EntityFieldTypeEnum.getName(String.class));
    }

    @Test
    void convertFollowsTheDefaultValuesType() {
        // Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
        assertEquals(3, DataConvertUtil.convert(new BigDecimal("2.5"), 0));
        assertEquals(-3L, DataConvertUtil.convert(new BigDecimal("-2.5"), 0L));
        assertEquals(new BigDecimal("7"), DataConvertUtil.convert(7L, BigDecimal.ZERO));
        assertEquals(12, DataConvertUtil.convert("12", 0));
        assertEquals("5", DataConvertUtil.convert(5, ""));
        // The text "null" and an unsupported source type (a Date) both fall back to the default.
        assertEquals(9, DataConvertUtil.convert("null", 9));
        assertEquals(9, DataConvertUtil.convert(new Date(), 9));
        // A long beyond int range throws instead of wrapping.
        assertThrows(NumberFormatException.class, () -> DataConvertUtil.convert(Long.MAX_VALUE, 0));
        assertThrows(NumberFormatException.class, () -> DataConvertUtil.convert("abc", BigDecimal.ZERO));
    }

    @Test
    void dateRangesAndComparisons() {
        // Input need not be sorted, and ranges that only touch count: [0,100] and [100,200] share
        // 100.
        assertTrue(DateUtils.isOverlap(List.of(range(0, 100), range(300, 400), range(100, 200))));
        assertFalse(DateUtils.isOverlap(List.of(range(0, 100), range(101, 200))));
        // A range whose start is after its end still overlaps its own copy.
        assertTrue(DateUtils.isOverlap(List.of(range(50, 10), range(50, 10))));
        assertFalse(DateUtils.isOverlap(List.of(range(0, 100))));
        assertEquals(new Date(300), DateUtils.maxDate(new Date(100), new Date(300), new Date(200)));
        assertEquals(new Date(100), DateUtils.minDate(new Date(100), new Date(300), new Date(200)));
        assertEquals(-1, DateUtils.compareDate(new Date(1), new Date(2)));
        assertEquals("比较的日期为空，请查看日期分析。",
            assertThrows(KDBizException.class, () -> DateUtils.compareDate(null, new Date())).getMessage());
    }

    @Test
    void durationProgressAndPercent() {
        // Milliseconds become minutes at scale 4: 90000 ms is 1.5000. One millisecond is about
        // 0.0000167 minutes yet gives 0.0001, so the rounding goes up.
        assertEquals(new BigDecimal("1.5000"), CalculationEngineUtils.calculateDuration(0L, 90_000L));
        assertEquals(new BigDecimal("0.0001"), CalculationEngineUtils.calculateDuration(new Date(0), new Date(1)));
        // Two places, truncated: 2/3 gives 0.66, not 0.67. A total of 0 throws.
        assertEquals(new BigDecimal("0.66"), CalculationEngineUtils.calculateProgress(2, 3));
        assertThrows(ArithmeticException.class, () -> CalculationEngineUtils.calculateProgress(1, 0));
        // Truncated as well: 0.665 gives 66.
        assertEquals(66, CalculationEngineUtils.toPercentageInt(new BigDecimal("0.665")));
        assertEquals(new BigDecimal("0.66"), CalculationEngineUtils.toPercentageBigDecimal(66));
        // For -5 the message is only the bare text, without the user and time that a manual stop
        // writes into the log.
        assertEquals("手工终止。", CalculationEngineUtils.getManualStopMessage(-5L));
    }

    @Test
    void statusCodesAndBarColour() {
        assertEquals(CalculationStatus.MANUALLY_STOPPED, CalculationStatus.valueOfCode("E"));
        // Unknown and null codes both fall back to NOT_STARTED instead of throwing.
        assertEquals(CalculationStatus.NOT_STARTED, CalculationStatus.valueOfCode("Z"));
        assertEquals(CalculationStatus.NOT_STARTED, CalculationStatus.valueOfCode(null));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("msplan_businessplan");
        FormView view = FormView.open(parameter);
        ProgressBarUtils.setColor(view, "progressbarap", "#123456");
        // The colour is stored under the key "fc" of the control's metadata.
        assertEquals(Map.of("fc", "#123456"), view.getControlMetadata("progressbarap"));
    }
}
