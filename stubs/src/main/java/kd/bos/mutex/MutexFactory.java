// Stand-in of the host platform: in-process data locks; require fails while the lock is held.
package kd.bos.mutex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mutex.impl.MutexLockInfo;

public class MutexFactory {
    private static final Map<String, MutexLockInfo> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex createDataMutex() {
        return new DataMutex() {
            @Override
            public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityNumber) {
                MutexLockInfo lock = LOCKS.get(entityNumber + "/" + dataObjId);
                return lock == null ? null : Map.of("groupid", lock.getGroupId(), "operationkey", lock.getOperationKey());
            }

            @Override
            public boolean require(MutexLockInfo lockInfo) {
                return LOCKS.putIfAbsent(lockInfo.getEntityNumber() + "/" + lockInfo.getDataObjId(), lockInfo) == null;
            }

            @Override
            public boolean release(String dataObjId, String entityNumber, String operationKey) {
                return LOCKS.remove(entityNumber + "/" + dataObjId) != null;
            }

            @Override
            public void close() {
            }
        };
    }
}
