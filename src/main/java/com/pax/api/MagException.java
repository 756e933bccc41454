package com.pax.api;

/** This class is an Exception of magnetic card reader operation.
 * 
 * */
public class MagException extends Exception {
	
	private static final long serialVersionUID = 1L;
	/*hold null*/
	public static final byte ERR_NULL_POINT = 98;
	/*hold connect fail*/
	public static final byte CONN_ERROR = 99;
	
    /**
     * Creates an exception of the special exception code.
     * <p>
     * ERR_NULL_POINT-parameter cannot be null.
     * CONN_ERROR-RPC I/O error.
     * @param code
     *             exception type
     * @see        #exceptionCode
     */
    public MagException(byte code) {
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
        }
        return errMsg;
    }

    /**
     * Construct a Exception with the expected parameters.
     * <p>
     * @param code
     *             The error code of exception
     * @param message
     *             The message to output when the exception occur
     */
	public MagException(byte code, String message) {
    	super(message);
        exceptionCode = code;
    }
    
    /**
     * Construct a Exception with the expected parameters.
     * @param message
     *             The message to output when the exception occur
     */
    public MagException(String message) {
        super(message);
    }
    
    /**
     * Prerequisite conditions or underlying hardware is not available.
     * <p>
     * ERR_NULL_POINT-parameter cannot be null.
     * CONN_ERROR-RPC I/O error.
     */
    public byte exceptionCode = CONN_ERROR;
}
