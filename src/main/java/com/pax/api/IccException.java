package com.pax.api;

/**
 * This class is an Exception of smart card operation.
 * <p>
 */
public class IccException extends Exception {
	private static final long serialVersionUID = 1L;
    /**
     * Prerequisite conditions or underlying hardware is not available.
     * ERR_NULL_POINT-parameter cannot be null.
     * CONN_ERROR-cannot establish communication to lower module.
     */
	public byte exceptionCode = CONN_ERROR;
	/*if card not reset,return -1*/
	public static final byte NOT_CALL = -1;
	/*hold null*/
	public static final byte ERR_NULL_POINT = 98;
	/*hold connect fail*/
	public static final byte CONN_ERROR = 99;
	/*timeout*/
	public static final byte TIMEOUT = 1;
	/*no card*/
	public static final byte PULLOUT_CARD = 2;
	/*parity fault*/
	public static final byte PARITY_ERR = 3;
	/*channel*/
	public static final byte CHANNEL_ERR = 4;
	/*data length out of ranges*/
	public static final byte DATA_LEN_OUT = 5;
	/*invalid protocol*/
	public static final byte PROTOCOL_ERR = 6;
	/*reset failed*/
	public static final byte NO_RESET_CARD = 7;

	/**
	 * Creates an exception of the special exception code.
	 * 
	 * @param code
	 *            exception type
	 * @see #exceptionCode
	 */
	public IccException(byte code) {
		super(searchMessage(code));
		exceptionCode = code;
	}
	/**
	 * Construct a Exception with the expected parameters.
	 * 
	 * @param code
	 *            The error code of exception
	 * @param message
	 *            The message to output when the exception occur
	 */
	public IccException(byte code, String message) {
		super(message);
		exceptionCode = code;

	}
	/**
	 * Construct a Exception with the expected parameters.
	 * 
	 * @param message
	 *            The message to output when the exception occur
	 */
	public IccException(String message) {
		super(message);
	}
	
	private static String searchMessage(byte code) {
		String errMsg = "";
		switch (code) {
		case NOT_CALL:
			errMsg = "Cannot establish communication or no power";
			break;
		case CONN_ERROR:
			errMsg = "RPC I/O error";
			break;
		case ERR_NULL_POINT:
			errMsg = "parameter cannot be null";
			break;
		case TIMEOUT:
			errMsg = "Communication timeout";
			break;
		case PULLOUT_CARD:
			errMsg = "Card removed during transaction";
			break;
		case PARITY_ERR:
			errMsg = "Parity error";
			break;
		case CHANNEL_ERR:
			errMsg = "Slot selection error";
			break;
		case DATA_LEN_OUT:
			errMsg = "Data sent too long";
			break;
		case PROTOCOL_ERR:
			errMsg = "Card protocol error";
			break;
		case NO_RESET_CARD:
			errMsg = "Card reset failure";
			break;
		}
		return errMsg;
	}
	
}
