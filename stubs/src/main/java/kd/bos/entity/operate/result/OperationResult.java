// Stand-in of the host platform: the outcome of an operation; any error makes it fail.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Host side: records an error. */
    public void addError(String message) {
        errors.add(() -> message);
    }
}
