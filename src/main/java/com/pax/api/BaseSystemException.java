package com.pax.api;

/**
 * Exception related to base system operation.
 */
public class BaseSystemException extends Exception {

    /** failure occured when read/write clock chip*/
    public static final byte ERROR_CLOCK_CHIP = -1;
    
    public static final byte ERROR_YEAR = 1;
    public static final byte ERROR_MONTH = 2;
    public static final byte ERROR_DAY = 3;
    public static final byte ERROR_HOUR = 4;
    public static final byte ERROR_MIN = 5;
    public static final byte ERROR_SECOND =6;
    public static final byte ERROR_TIME_LENGTH = 7;
    
   /** RPC I/O error*/
    public static final byte CONN_ERROR = 99;
    
    /** parameter cannot be null*/
    public static final byte ERR_NULL_POINT = 98;
    
    /** unsupported encoding*/
    public static final byte ERROR_UNSUPPORTED_ENCODING = 97;
    
    // Serial Version UID
    private static final long serialVersionUID = 1L;
    
    // the exception code for current exception
    public byte exceptionCode = CONN_ERROR;

    /**
     * Constructor with exception code.
     * @param exceptionCode exceptionCode for current exception
     */
    public BaseSystemException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    /**
     * Constructor with exception code and specific message.
     * 
     * @param exceptionCode exceptionCode for current exception
     * @param message       specific message
     */
    public BaseSystemException(byte exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /**
     * Constructor with specific message.
     * 
     * @param message specific message
     */
    public BaseSystemException(String message) {
        super(message);
    }

    private static String searchMessage(byte exceptionCode) {
        String res = "";
        switch (exceptionCode) {
            case CONN_ERROR:
                res = "RPC I/O error";
                break;
            case ERR_NULL_POINT:
                res = "parameter cannot be null";
                break;
            case ERROR_CLOCK_CHIP:
                res = "failure occured when read/write clock chip";
                break;
            case ERROR_YEAR:
            	res = "Invalid year";
            	break;
            case ERROR_MONTH:
            	res = "Invalid month";
            	break;
            case ERROR_DAY:
            	res = "Invalid day";
            	break;
            case ERROR_HOUR:
            	res = "Invalid hour";
            	break;
            case ERROR_MIN:
            	res = "Invalid minute";
            	break;
            case ERROR_SECOND:
            	res = "Invalid second";
            	break;
            case ERROR_TIME_LENGTH:
            	res = "Invalid time length";
            	break; 	
            case ERROR_UNSUPPORTED_ENCODING:
            	res = "unsupported encoding";
            	break;
            default:
                res = "";
                break;
        }

        return res;
    }
}
