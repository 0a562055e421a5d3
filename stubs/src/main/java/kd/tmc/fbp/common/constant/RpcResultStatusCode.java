// Replacement for the kd.tmc.fbp framework's status codes of a service call's result.
package kd.tmc.fbp.common.constant;

public enum RpcResultStatusCode {
    SUCCESS, ERROR
}
