// Replacement for the kd.tmc.fbp framework's error codes of the report filters.
package kd.tmc.fbp.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class RptQingErrorCode extends TmcErrorCode {

    public ErrorCode DEFINEDATE_NULL() {
        return new ErrorCode("DEFINEDATE_NULL", ResManager.loadKDString("自定义日期范围不能为空", "RptQingErrorCode_0", "tmc-fbp-common"));
    }

    public ErrorCode BEGINDATE_AFTER() {
        return new ErrorCode("BEGINDATE_AFTER", ResManager.loadKDString("开始日期不能晚于结束日期", "RptQingErrorCode_1", "tmc-fbp-common"));
    }
}
