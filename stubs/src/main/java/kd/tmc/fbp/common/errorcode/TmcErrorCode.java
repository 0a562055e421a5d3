// Replacement for the kd.tmc.fbp framework's base of the error code classes.
package kd.tmc.fbp.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class TmcErrorCode {

    public ErrorCode BATCH_OP_ERROR() {
        return new ErrorCode("BATCH_OP_ERROR", ResManager.loadKDString("不支持批量操作，请选择一条数据", "TmcErrorCode_0", "tmc-fbp-common"));
    }
}
