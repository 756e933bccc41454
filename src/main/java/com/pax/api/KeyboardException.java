package com.pax.api;

/** This class is an Exception of keyboard operation.
 * 
 * */
public class KeyboardException extends Exception {
   
	private static final long serialVersionUID = 1L;
	public static final byte NOSUPPORT_ERROR = 100;
	/*hold null*/
	public static final byte ERR_NULL_POINT = 98;
	/*hold connect fail*/
	public static final byte CONN_ERROR = 99;
	
    /**
     * Creates an exception of the special exception code.
     * <p>
     * Refer to KeyboardException,if exception is one type below,unavailable.
     * @param code
     *             exception type
     * @see        #exceptionCode
     * @see        KeyboardException#CONN_ERROR
     * @see        KeyboardException#ERR_NULL_POINT
     * @see        KeyboardException#NOSUPPORT_ERROR
     */
    public KeyboardException(byte code) {
		super(searchMessage(code));
        exceptionCode = code;
    }

    private static String searchMessage(byte code) {
        String errMsg = "";
       switch (code) {
       case ERR_NULL_POINT:
            errMsg = "parameter cannot be null";
            break;
	    case CONN_ERROR:
	    	errMsg = "RPC I/O error";
	        break;
	    case NOSUPPORT_ERROR:
	    	errMsg = "No Support";
	        break;
        }
        return errMsg;
    }

    /**
     * Construct a Exception with the expected parameters.
     * <p>
     * Refer to KeyboardException,if exception is one type below,unavailable.
     * @param code
     *             The error code of exception
     * @param message
     *             The message to output when the exception occur
     * @see        KeyboardException#CONN_ERROR
     * @see        KeyboardException#ERR_NULL_POINT
     * @see        KeyboardException#NOSUPPORT_ERROR
     */
    public KeyboardException(byte code, String message) {
    	super(message);
        exceptionCode = code;
    }
    
    /**
     * Construct a Exception with the expected parameters.
     * @param message
     *             The message to output when the exception occur
     */
    public KeyboardException(String message) {
        super(message);
    }
    
    /**
     * Prerequisite conditions or underlying hardware is not available.
     * <p>
     * Refer to KeyboardException,if exception is one type below,unavailable.
     * @see        KeyboardException#CONN_ERROR
     * @see        KeyboardException#ERR_NULL_POINT
     * @see        KeyboardException#NOSUPPORT_ERROR
     */
    public byte exceptionCode = CONN_ERROR;
}
