/*
 * Stand-in for the PAX SDK's PrintException: printer error with the byte code
 * returned by the printer (98 null parameter, 99 RPC I/O).
 */
package com.pax.api;

public class PrintException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final byte ERR_NULL_POINT = 98;
    public static final byte CONN_ERROR = 99;

    public byte exceptionCode = CONN_ERROR;

    public PrintException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    private static String searchMessage(byte exceptionCode) {
        switch (exceptionCode) {
            case ERR_NULL_POINT:
                return "parameter cannot be null";
            case CONN_ERROR:
                return "RPC I/O error";
            default:
                return "printer error " + exceptionCode;
        }
    }
}
