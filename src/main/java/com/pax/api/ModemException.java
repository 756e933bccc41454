/*
 * Carries a byte exceptionCode for modem failures, and searchMessage maps the known codes to
 * English text. The byte-only constructor takes its message from that lookup, the two-argument one
 * uses the caller's text, and the String-only one leaves exceptionCode at 99.
 */
package com.pax.api;

public class ModemException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays 99, the same value as CONN_ERROR, when the String-only constructor is used.
	 */
	public byte exceptionCode = 99;
	public static final byte MDOEM_INVALID_DATA_LENGTH = -2;
	public static final byte MODEM_CANCEL_KEY_PRESSED = -3;
	/**
	 * The negative codes fit in a byte, and -(125) stays inside the range of -128 to 127.
	 */
	public static final byte MODEM_NO_PORT = -(16);
	public static final byte MODEM_BYPASS = -(125);
	public static final byte MODEM_SEND_BUF_FULL = 1;
	public static final byte MODEM_TELEPHONE_OCCUPIED = 2;
	public static final byte MODEM_NOT_PROPERLY_CONNECTED = 3;
	public static final byte MODEM_CARRIER_WAVE_LOST = 4;
	public static final byte MODEM_NO_RESPONSE = 5;
	public static final byte MODEM_HAVE_START_DIALING = 6;
	public static final byte MODEM_DIAL = 10;
	public static final byte MDOEM_HANGUP_AND_FREE = 11;
	public static final byte MODEM_DATA_REQUEST_DECLINED = 12;
	public static final byte MODEM_LINE_BUSY = 13;
	public static final byte MODEM_UNCONNECTED = 0x33;
	
	/**
	 * 与pos端交互出错异常码
	 */
	public static final byte ERR_NULL_POINT = 98; 
	
	public static final byte CONN_ERROR = 99; 
	public static final byte NOSUPPORT_ERROR = 100; 

	public ModemException(byte code) {
		// The message comes from searchMessage, so an unlisted code produces an exception with an
		// empty message.
		super(searchMessage(code));
		exceptionCode = code;
	}

	public ModemException(String message) {
		super(message);
	}
	
	/**
	 * The given message replaces the lookup, even for a code that searchMessage knows.
	 */
	public ModemException(byte code, String message) {
		super(message);
		exceptionCode = code;
	}

	/**
	 * Switches on the byte value, so searchMessage((byte) 13) returns "Line busy" and
	 * searchMessage((byte) -16) returns the no-port text.
	 */
	public static String searchMessage(byte code) {
		String message = "";
		switch (code) {
			case MODEM_SEND_BUF_FULL:
				message = "Sending buffer full";
				break;
			case MODEM_TELEPHONE_OCCUPIED:
				message = "Side telephone has been occupied";
				break;
			case MODEM_NOT_PROPERLY_CONNECTED:
				message = "Telephone line is not properly connected, or paralleled line is occupied";
				break;
			case MODEM_CARRIER_WAVE_LOST:
				message = "Carrier wave of telephone lost";
				break;	
			case MODEM_NO_RESPONSE:
				message = "No response for dialing";
				break;
			case MODEM_HAVE_START_DIALING:
				message = "Start to send numbers";
				break;
			case MODEM_DIAL:
				message = "Dialing";
				break;
			case MDOEM_HANGUP_AND_FREE:
				message = "Normal hangup and idle";
				break;
			case MODEM_DATA_REQUEST_DECLINED:
				message = "Request of receiving data is denied";
				break;
			case MODEM_LINE_BUSY:
				message = "Line busy";
				break;
			case MODEM_BYPASS:
				message = "Both side telephone and paralleled telephone are not busy";
				break;
			case MODEM_NO_PORT:
				message = "There is no more communication prot available";
				break;
			case MODEM_UNCONNECTED:
				message = "Telephone line is not connected";
				break;
			case MDOEM_INVALID_DATA_LENGTH:
				message = "Invalid data length(len=0 or len>2048) do not send data";
				break;
			case MODEM_CANCEL_KEY_PRESSED:
				message = "Press CANCEL key";
				break;
			case ERR_NULL_POINT:
				message = "parameter cannot be null";
				break;
			case CONN_ERROR:
				message = "RPC I/O error";
				break;
			case NOSUPPORT_ERROR:
				message = "No Support";
				break;
			// Unlisted codes such as 0 or 7 fall through here and leave the message as "".
			default:
				break;
		}
		return message;
	}
}
