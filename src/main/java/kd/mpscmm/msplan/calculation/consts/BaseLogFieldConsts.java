/*
 * String keys for the calculation log entity and its tree entry rows; each value must match a
 * stored field name, or reads and writes through these keys miss the field.
 */
package kd.mpscmm.msplan.calculation.consts;

/**
 * 基准日志实体类属性常量
 */
public class BaseLogFieldConsts {

    /**
     * Entity number that identifies the log records themselves; the field keys below refer to
     * properties of this entity.
     */
    public static final String ENTITY_NUMBER = "msplan_calculate_log";

    /**
     * 基础数据的属性
     */
    public static final String ID = "id";
    /**
     * Like the other keys here, these are plain property names with no prefix, unlike the entry
     * keys further down.
     */
    public static final String PID = "pid";
    public static final String SEQ = "seq";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String CREATE_ORG_ID = "createorg_id";
    public static final String CREATE_ORG = "createorg";

    /**
     * 业务计划引入日志
     */
    public static final String BUSINESS_PLAN_ID = "businessplan_id";
    /**
     * Header-level fields of one log record, which describe the whole calculation run rather than
     * a single step.
     */
    public static final String SCHEME_TYPE = "schemetype";
    public static final String SCHEME_ID = "schemeid";
    public static final String SCHEME_NUMBER = "schemenumber";
    public static final String SCHEME_NAME = "schemename";
    public static final String CREATOR_ID = "creator";
    public static final String CALCULATE_STATUS = "calculatestatus";
    public static final String TRACE_ID = "traceid";
    public static final String CTRL_STRATEGY = "ctrlstrategy";
    public static final String PROGRESS = "progress";
    public static final String CREATE_TIME = "createtime";
    public static final String END_TIME = "endtime";
    public static final String DURATION = "duration";

    /**
     * 引入日志分录
     */
    public static final String TREE_ENTRY_ENTITY = "treeentryentity";
    /**
     * The "entry_" keys name properties on each row of the entry entity named by
     * TREE_ENTRY_ENTITY, not on the header.
     */
    public static final String ENTRY_STEP_NAME = "entry_stepname";
    public static final String ENTRY_DATA_AMOUNT = "entry_dataamount";
    public static final String ENTRY_DURATION = "entry_duration";
    public static final String ENTRY_CALCULATE_STATUS = "entry_calculatestatus";
    public static final String ENTRY_PROGRESS = "entry_progress";
    public static final String ENTRY_DETAIL_INFO = "entry_detailinfo";
    public static final String ENTRY_DETAIL_INFO_TAG = "entry_detailinfo_tag";

    // 可用
    public static final String ENABLE = "enable";
    // 数据状态
    public static final String STATUS = "status";

}
