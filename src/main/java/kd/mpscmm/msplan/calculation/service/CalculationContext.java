/*
 * Holds the identifiers, log metadata and shared data of one calculation run, plus a status that
 * moves at most once, from running to failed or to manually stopped. The nested Builder validates
 * the organization id, the scheme ids and the plan scheme strings, then creates the context. The
 * engine sets the log id after it creates the log record. Steps read and write the params maps
 * while they run. The engine polls isFailure and isManualStop between steps, and isManualStop also
 * looks up an external flag through the utils class by log id.
 */
package kd.mpscmm.msplan.calculation.service;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.utils.StringUtils;
import kd.mpscmm.msplan.calculation.CalculationEngineUtils;

public class CalculationContext implements Serializable {

    /**
     * Stays 0 until the engine stores the created log record's id. isManualStop passes it to the
     * external flag lookup, so a call before setLogId looks up the flag under 0.
     */
    private long logId;
    private long orgId;
    private long bizSchemeId;
    private long planSchemeId;
    /**
     * The Builder does not set this. The engine reads it at the end of a run to compute the
     * duration.
     */
    private Date startTime;
    private String logName;
    private String logNumber;
    private String logEntity;
    private String planSchemeName;
    private String planSchemeNumber;
    private String planSchemeEntity;

    /** 算法之间共享的中间数据 */
    private transient Map<String, Object> params = new HashMap<>(16);

    /** 可序列化的参数Map */
    private Map<String, Serializable> serializableParams = new HashMap<>(16);

    /** 计算状态 0-运行中，1-已失败, 2-已手动停止*/
    private final AtomicInteger status = new AtomicInteger(0);

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBizSchemeId() {
        return bizSchemeId;
    }

    public void setBizSchemeId(long bizSchemeId) {
        this.bizSchemeId = bizSchemeId;
    }

    public long getPlanSchemeId() {
        return planSchemeId;
    }

    public void setPlanSchemeId(long planSchemeId) {
        this.planSchemeId = planSchemeId;
    }

    public String getLogEntity() {
        return logEntity;
    }

    public void setLogEntity(String logEntity) {
        this.logEntity = logEntity;
    }

    public String getPlanSchemeName() {
        return planSchemeName;
    }

    public void setPlanSchemeName(String planSchemeName) {
        this.planSchemeName = planSchemeName;
    }

    public String getPlanSchemeNumber() {
        return planSchemeNumber;
    }

    public void setPlanSchemeNumber(String planSchemeNumber) {
        this.planSchemeNumber = planSchemeNumber;
    }

    public String getPlanSchemeEntity() {
        return planSchemeEntity;
    }

    public void setPlanSchemeEntity(String planSchemeEntity) {
        this.planSchemeEntity = planSchemeEntity;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * 设置计算过程失败标记
     *
     * 只有当状态为 {@code 0}（运行中）时，调用此方法才会将状态变更为 {@code 1}（已失败）。
     *
     * @implNote
     * 该方法使用 {@link AtomicInteger#compareAndSet(int, int)} 实现，
     * 保证在多线程环境下的线程安全性与原子性。
     */
    public void setFailure() {
        // Both transitions start only from 0, so the first of setFailure or setManualStop wins and
        // later calls change nothing; for example, failure and then manual stop keeps the status
        // at 1.
        status.compareAndSet(0, 1);
    }

    /**
     * 设置计算过程手动停止标记
     *
     * 只有当状态为 {@code 0}（运行中）时，调用此方法才会将状态变更为 {@code 2}（已手动停止）。
     *
     * @implNote
     * 该方法使用 {@link AtomicInteger#compareAndSet(int, int)} 实现，
     * 保证在多线程环境下的线程安全性与原子性。
     */
    public void setManualStop() {
        status.compareAndSet(0, 2);
    }

    /**
     * 判断计算过程是否已经失败
     *
     * 当状态为 {@code 1}（已失败）时，返回 true，表示计算过程已经失败.
     *
     * @return 如果计算过程已经失败，则返回 true；否则返回 false.
     */
    public boolean isFailure() {
        return status.get() == 1;
    }

    /**
     * Returns the live map, not a copy, so steps share entries through it. Because the field is
     * transient, it is null after Java deserialization, since field initializers do not run then.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Serializable> getSerializableParams() {
        return serializableParams;
    }

    public void setSerializableParams(Map<String, Serializable> serializableParams) {
        this.serializableParams = serializableParams;
    }

    public String getLogName() {
        // Falls back to getLogNumber, so an unnamed run gets the same timestamp-style label.
        if (logName == null) {
            return getLogNumber();
        }
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getLogNumber() {
        if (logNumber == null) {
            // The generated value is a 14-digit year-to-second stamp that is not stored, so calls
            // made in different seconds return different values.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            return sdf.format(new Date());
        }
        return logNumber;
    }

    public void setLogNumber(String logNumber) {
        this.logNumber = logNumber;
    }

    public boolean isManualStop() {
        // Fast path without locking once the status is already 2.
        if (status.get() == 2) {
            return true;
        }
        // Double-checked under the instance lock, so concurrent callers do the external lookup one
        // at a time, and a later caller sees the 2 set by an earlier one.
        synchronized (this) {
            if (status.get() == 2) {
                return true;
            }
            // When the external flag is set, the status moves to 2, but only from 0. A context
            // already at 1 still returns true here while keeping status 1.
            if (CalculationEngineUtils.isManualStop(logId)) {
                setManualStop();
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the required fields. Start time, log name, log number and log id are left unset on
     * the built context.
     */
    public static class Builder {

        private long orgId;

        private long bizSchemeId;

        private long planSchemeId;

        private String logEntity;

        private String planSchemeName;

        private String planSchemeNumber;

        private String planSchemeEntity;

        public Builder orgId(long orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder bizSchemeId(long bizSchemeId) {
            this.bizSchemeId = bizSchemeId;
            return this;
        }

        public Builder planSchemeId(long planSchemeId) {
            this.planSchemeId = planSchemeId;
            return this;
        }

        public Builder logEntity(String logEntity) {
            this.logEntity = logEntity;
            return this;
        }

        public Builder planSchemeName(String planSchemeName) {
            this.planSchemeName = planSchemeName;
            return this;
        }

        public Builder planSchemeNumber(String planSchemeNumber) {
            this.planSchemeNumber = planSchemeNumber;
            return this;
        }

        public Builder planSchemeEntity(String planSchemeEntity) {
            this.planSchemeEntity = planSchemeEntity;
            return this;
        }

        public CalculationContext build() {
            // Checks run in this order, so the first invalid field decides the message; for
            // example, orgId 0 together with a blank name throws "orgId must greater than 0.".
            checkLongArgument("orgId", orgId);
            checkLongArgument("bizSchemeId", bizSchemeId);
            checkLongArgument("planSchemeId", planSchemeId);
            checkStringArgument("planSchemeName", planSchemeName);
            checkStringArgument("planSchemeNumber", planSchemeNumber);
            checkStringArgument("planSchemeEntity", planSchemeEntity);
            // A blank log entity defaults to msplan_calculate_log, the same entity the engine
            // queries for running logs.
            if (StringUtils.isBlank(logEntity)) {
                logEntity = "msplan_calculate_log";
            }

            CalculationContext calculationContext = new CalculationContext();
            calculationContext.setOrgId(orgId);
            calculationContext.setLogEntity(logEntity);
            calculationContext.setBizSchemeId(bizSchemeId);
            calculationContext.setPlanSchemeId(planSchemeId);
            calculationContext.setPlanSchemeName(planSchemeName);
            calculationContext.setPlanSchemeNumber(planSchemeNumber);
            calculationContext.setPlanSchemeEntity(planSchemeEntity);
            return calculationContext;
        }

        private void checkLongArgument(String key, long value) {
            if (value <= 0) {
                throw new IllegalArgumentException(key + " must greater than 0.");
            }
        }

        private void checkStringArgument(String key, String value) {
            if (StringUtils.isBlank(value)) {
                throw new IllegalArgumentException(key + " must not be blank.");
            }
        }

    }
}
