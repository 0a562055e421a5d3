// Replacement for the kd.tmc.fbp framework's base of the error code classes.
package kd.tmc.fbp.common.errorcode;

public class TmcErrorCode {
}
