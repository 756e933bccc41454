/*
 * Stand-in for the PAX common library's CommException: a communication error
 * with its integer code (see ExceptionCodeParser for the texts).
 */
package com.pax.commonlib.comm;

import com.pax.commonlib.exception.CommonException;

public class CommException extends CommonException {

    private static final long serialVersionUID = 1L;

    public static final int ERR_CONNECT = 0xFFFE0000 - 1;
    public static final int ERR_SEND = 0xFFFE0000 - 2;
    public static final int ERR_RECV = 0xFFFE0000 - 3;
    public static final int ERR_DISCONNECT = 0xFFFE0000 - 4;
    public static final int ERR_CANCEL = 0xFFFE0000 - 7;

    public CommException(int exceptionCode) {
        super(exceptionCode);
    }
}
