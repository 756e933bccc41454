/*
 * Stand-in for the PAX common library's CommonException: the base of the
 * com.pax.baselib exceptions. It carries an integer error code; when built
 * from a code, its message is the description ExceptionCodeParser gives.
 */
package com.pax.commonlib.exception;

public class CommonException extends Exception {

    private static final long serialVersionUID = 1L;

    protected int exceptionCode;

    public CommonException(int exceptionCode) {
        super(ExceptionCodeParser.getInstance().code2String(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public CommonException(String message) {
        super(message);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
