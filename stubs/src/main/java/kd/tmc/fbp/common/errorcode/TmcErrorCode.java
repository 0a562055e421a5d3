// Replacement for the kd.tmc.fbp framework's base of the error code classes.
package kd.tmc.fbp.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class TmcErrorCode {

    /** A message given by the caller, as the only argument. */
    public static final ErrorCode COMMON = new ErrorCode("COMMON", "%s");

    public ErrorCode BATCH_OP_ERROR() {
        return new ErrorCode("BATCH_OP_ERROR", ResManager.loadKDString("不支持批量操作，请选择一条数据", "TmcErrorCode_0", "tmc-fbp-common"));
    }
}
