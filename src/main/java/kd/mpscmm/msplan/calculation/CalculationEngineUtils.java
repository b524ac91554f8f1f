/*
 * Static helpers for a calculation run. They turn millisecond timestamps into minutes, turn step
 * counts into progress fractions and percent forms, and keep a manual-stop flag in a shared
 * distributed cache keyed by the log id. setManualStopFlag writes the flag, the time and the user
 * into that cache. isManualStop and getManualStopMessage read the same map back, so the message
 * names an operator and time only after the flag has been set for that log id.
 */
package kd.mpscmm.msplan.calculation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.mpscmm.msplan.calculation.util.convert.ConvertUtils;

/**
 * 计算引擎工具类
 */
public class CalculationEngineUtils {

    private static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
    private static final BigDecimal MILLISECONDS_PER_MINUTE = new BigDecimal("60000");

    /**
     * One cache region shared by all callers; the manual-stop state lives here instead of in a
     * local field, so every reader of the region sees the same state for a log id.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("msplan");

    /**
     * 计算处理时长
     *
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @return 计算处理时长
     */
    public static BigDecimal calculateDuration(Date startTime, Date endTime) {
        // Both dates must be non-null, because getTime() is called on each.
        return calculateDuration(startTime.getTime(), endTime.getTime());
    }

    /**
     * 计算处理时长（分钟）
     *
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @return 计算处理时长
     */
    public static BigDecimal calculateDuration(long startTime, long endTime) {
        // Elapsed milliseconds divided by 60000, kept to four places and rounded up. For example,
        // 90000 ms gives 1.5000, and 1 ms gives 0.0001 rather than 0.0000; an end before the start
        // gives a negative result.
        return BigDecimal.valueOf(endTime)
                .subtract(BigDecimal.valueOf(startTime))
                .divide(MILLISECONDS_PER_MINUTE, 4, RoundingMode.CEILING);
    }

    /**
     * 设置手工终止标识
     *
     * @param logId 计算引擎引入日志id
     */
    public static void setManualStopFlag(long logId) {
        // These three keys are the ones isManualStop and getManualStopMessage read back, so a
        // renamed key must change in all three methods.
        Map<String, String> stateMap = new HashMap<>(16);
        stateMap.put("isManualStop", "true");
        stateMap.put("manualStopTime", String.valueOf(System.currentTimeMillis()));
        stateMap.put("manualStopOperator", String.valueOf(RequestContext.get().getUserName()));

        // The log id, as a decimal string, is the cache key that both readers use to find this
        // map.
        CACHE.put(String.valueOf(logId), stateMap);
    }

    /**
     * 判断是否手工终止
     *
     * @param logId 计算引擎引入日志id
     */
    public static boolean isManualStop(long logId) {
        Map<String, String> stateMap = CACHE.getAll(String.valueOf(logId));
        // With no cached map, Boolean.FALSE is passed for conversion; otherwise the stored
        // "isManualStop" string is converted.
        return ConvertUtils.toBoolean(stateMap == null ? Boolean.FALSE : stateMap.get("isManualStop"));
    }

    /**
     * 获取手工终止的提示信息
     *
     * @param logId 计算引擎引入日志id
     */
    public static String getManualStopMessage(long logId) {
        Map<String, String> stateMap = CACHE.getAll(String.valueOf(logId));

        // When nothing is cached for the log id, the message is a generic one without operator or
        // time.
        if (stateMap == null) {
            return ResManager.loadKDString("手工终止。", "CalculationEngineUtils_0", "mpscmm-msplan-calculation");
        }

        String manualStopOperator = stateMap.get("manualStopOperator");
        // Expects the map written by setManualStopFlag, where the time is stored as epoch
        // milliseconds in a string.
        Date manualStopTime = new Date(Long.parseLong(stateMap.get("manualStopTime")));
        return ResManager.loadKDString("“{0}”在“{1}”时进行了手工终止。", "CalculationEngineUtils_1", "mpscmm-msplan-calculation",
                manualStopOperator, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(manualStopTime));
    }

    /**
     * 计算进度
     *
     * @param completedStepIndex 已完成步骤的索引
     * @param totalSteps         总步骤数量
     * @return 进度
     */
    public static BigDecimal calculateProgress(int completedStepIndex, int totalSteps) {
        // Truncates to two places: 3 of 8 steps gives 0.375, which becomes 0.37. A totalSteps of 0
        // makes divide throw ArithmeticException.
        return BigDecimal.valueOf(completedStepIndex).divide(BigDecimal.valueOf(totalSteps), 2, RoundingMode.DOWN);
    }

    /**
     * 获取百分比的整数值
     *
     * @param progress 进度
     * @return 百分比的整数值
     */
    public static int toPercentageInt(BigDecimal progress) {
        // Scales by 100 and drops any fraction: 0.37 gives 37.00, which gives 37, and 0.375 gives
        // 37.
        return progress.multiply(ONE_HUNDRED).intValue();
    }

    /**
     * int 类型的百分比转 BigDecimal 保留两位精度
     *
     * @param progress 进度
     * @return BigDecimal 类型的进度
     */
    public static BigDecimal toPercentageBigDecimal(int progress) {
        // The reverse of toPercentageInt: 37 becomes 0.37, so a value from calculateProgress
        // survives the round trip.
        return BigDecimal.valueOf(progress).divide(ONE_HUNDRED, 2, RoundingMode.DOWN);
    }
}
