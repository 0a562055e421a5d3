/*
 * Wraps the ErrorCode constructor, taking one code and its message.
 */
package kd.tmc.am.common.errorcode;

import kd.bos.exception.ErrorCode;

public class ErrorCodeUtils {

    public static ErrorCode create(String code, String message) {
        return new ErrorCode(code, message);
    }
}
