// Stand-in of the host platform: what a data lock is taken on.
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String groupId;
    private final String entityNumber;
    private final String operationKey;

    public MutexLockInfo(String dataObjId, String lockKey, String groupId, String entityNumber, String operationKey,
        boolean isStrict, String tips) {
        this.dataObjId = dataObjId;
        this.groupId = groupId;
        this.entityNumber = entityNumber;
        this.operationKey = operationKey;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
