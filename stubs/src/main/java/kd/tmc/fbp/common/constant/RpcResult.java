// Replacement for the kd.tmc.fbp framework's result of a service call: a status code (success
// until set) and a message, returned to the host as JSON.
package kd.tmc.fbp.common.constant;

public class RpcResult {
    private RpcResultStatusCode statusCode = RpcResultStatusCode.SUCCESS;
    private String message;

    public RpcResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(RpcResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
