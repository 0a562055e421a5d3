// Replacement for the kd.tmc.fbp framework's business exception: the error code's message, shown to
// the user.
package kd.tmc.fbp.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class TmcBizException extends KDBizException {
    private static final long serialVersionUID = 1L;

    public TmcBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
