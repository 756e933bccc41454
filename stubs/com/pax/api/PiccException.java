/*
 * Stand-in for the PAX SDK's PiccException: contactless card reader error
 * with the byte code returned by the reader (98 null parameter, 99 RPC I/O).
 */
package com.pax.api;

public class PiccException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final byte ERR_NULL_POINT = 98;
    public static final byte CONN_ERROR = 99;

    public byte exceptionCode = CONN_ERROR;

    public PiccException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public PiccException(byte exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    private static String searchMessage(byte exceptionCode) {
        switch (exceptionCode) {
            case 1:
                return "Parameter error.";
            case 2:
                return "Module is not opened.";
            case 3:
                return "Card is not activated.";
            case 4:
                return "Transmission error.";
            case 5:
                return "Protocol error.";
            case ERR_NULL_POINT:
                return "parameter cannot be null";
            case CONN_ERROR:
                return "RPC I/O error";
            default:
                return "";
        }
    }
}
