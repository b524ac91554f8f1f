// Stand-in of the host platform: locks on data by entity and data id.
package kd.bos.mutex;

import java.io.Closeable;
import java.util.Map;

import kd.bos.mutex.impl.MutexLockInfo;

public interface DataMutex extends Closeable {
    Map<String, String> getLockInfo(String dataObjId, String groupId, String entityNumber);

    boolean require(MutexLockInfo lockInfo);

    boolean release(String dataObjId, String entityNumber, String operationKey);
}
