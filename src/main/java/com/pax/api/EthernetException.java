/*
 * Carries a byte error code for Ethernet operations, with a message looked up from that code
 * unless one is given.
 */
package com.pax.api;

public class EthernetException extends Exception {
    public static final byte NET_ERR_ABRT = -3;
    public static final byte NET_ERR_ARG = -8;
    public static final byte NET_ERR_CLSD = -5;
    private static final byte NET_ERR_OTHER = -55;

    private static final long serialVersionUID = 1L;
    /**
     * Starts as NET_ERR_OTHER (-55); only the String-only constructor leaves it at that value.
     */
    public byte exceptionCode = NET_ERR_OTHER;

    public EthernetException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public EthernetException(byte exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public EthernetException(String msg) {
        super(msg);
    }

    /**
     * Maps the four known codes to fixed text; any other code, such as 0, gets an empty message
     * rather than null.
     */
    private static String searchMessage(byte exceptionCode) {
        String exceptionMsg;
        switch (exceptionCode) {
            case NET_ERR_ABRT:
                exceptionMsg = "Establish connection failed";
                break;

            case NET_ERR_ARG:
                exceptionMsg = "Parameter invalid";
                break;

            case NET_ERR_CLSD:
                exceptionMsg = "Connection closed";
                break;

            case NET_ERR_OTHER:
                exceptionMsg = "other error";
                break;

            default:
                exceptionMsg = "";
                break;

        }

        return exceptionMsg;
    }


}
