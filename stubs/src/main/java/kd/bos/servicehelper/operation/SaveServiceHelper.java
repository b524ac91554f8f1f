// Stand-in of the host platform: stores data objects in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(object);
        }
        return objects;
    }

    public static Object[] save(DynamicObject[] objects, OperateOption option) {
        return save(objects);
    }

    public static void update(DynamicObject[] objects, OperateOption option) {
        save(objects);
    }

    public static OperationResult saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
        save(objects);
        // Always an empty result with no errors, while the platform runs the save operation's
        // validations and reports them.
        return new OperationResult();
    }
}
