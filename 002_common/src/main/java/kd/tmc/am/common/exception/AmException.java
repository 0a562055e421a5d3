/*
 * Account-management business exception that passes its error code and message arguments straight
 * to KDBizException.
 */
package kd.tmc.am.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 账户管理业务异常
 */
public class AmException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public AmException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
