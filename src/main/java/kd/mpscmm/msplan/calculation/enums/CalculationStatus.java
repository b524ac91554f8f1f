/*
 * Status of a calculation run; each constant carries a one-letter code, and valueOfCode maps a
 * code back to its constant.
 */
package kd.mpscmm.msplan.calculation.enums;

/**
 * 引入状态枚举类
 */
public enum CalculationStatus {

    /**
     * 未开始
     */
    NOT_STARTED("A"),

    /**
     * 进行中
     */
    IN_PROGRESS("B"),

    /**
     * 已完成
     */
    COMPLETED("C"),

    /**
     * 已中止
     */
    ABORTED("D"),

    /**
     * 已手工终止
     */
    MANUALLY_STOPPED("E");

    private final String code;

    CalculationStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Linear scan over the constants; a null or unknown code such as "Z" returns NOT_STARTED
     * instead of throwing.
     */
    public static CalculationStatus valueOfCode(String code) {
        for (CalculationStatus calculationStatus : CalculationStatus.values()) {
            if (calculationStatus.getCode().equals(code)) {
                return calculationStatus;
            }
        }

        return NOT_STARTED;
    }

}
