// Stand-in for the host platform's operation result: success, the ids that went through, the
// validation errors and warnings, and a message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> infos = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return infos;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("success: " + success + "\nsuccess ids: " + successPkIds);
        for (OperateErrorInfo info : infos) {
            sb.append('\n').append(info);
        }
        if (message != null) {
            sb.append("\nmessage: ").append(message);
        }
        return sb.toString();
    }
}
