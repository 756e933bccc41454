package com.pax.api;

/**
 * Exception related to security operation.
 */
public class ComputingException extends Exception {
	/** RPC I/O error*/
	public static final byte CONN_ERROR = 99;
	
	/** parameter cannot be null*/
	public static final byte ERR_NULL_POINT = 98;
	
	/** Parameter iProtoKeyBit error*/
    public static final byte RSA_KEY_RET_ERR_BIT = -1;
	  
    /** Parameter iPubEType error*/
	public static final byte RSA_KEY_RET_ERR_PUKE = -2;
	  
	/** Generate data failed*/
	public static final byte RSA_KEY_RET_ERR_DATA = -3;
	  
	/** Random data failed*/
	public static final byte RSA_KEY_RET_ERR_RANDOM = -4;
	  
	/** Encryption operation failed*/
	public static final byte RSA_KEY_RET_ERR_ENCRY = -5;
	  
	/** Decryption operation failed*/
	public static final byte RSA_KEY_RET_ERR_DECRY = -6;
	  
	/** Encryption and decryption authentication failed*/
	public static final byte RSA_KEY_RET_ERR_VERIF = -7;

	// Serial Version UID
	private static final long serialVersionUID = 1L;

	// the exception code for current exception
	public byte exceptionCode = CONN_ERROR;

	/**
	 * Constructor with exception code.
	 *
	 * @param exceptionCode exceptionCode for current exception
	 */
	public ComputingException(byte exceptionCode) {
		super(searchMessage(exceptionCode));
		this.exceptionCode = exceptionCode;
	}

	/**
	 * Constructor with exception code and specific message.
	 * 
	 * @param exceptionCode exceptionCode for current exception
	 * @param message       specific message
	 */
	public ComputingException(byte exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/**
	 * Constructor with specific message.
	 *
	 * @param message specific message
	 */
	public ComputingException(String message) {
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
		case RSA_KEY_RET_ERR_BIT:
			res = "Parameter iProtoKeyBit error";
			break;
		case RSA_KEY_RET_ERR_PUKE:
			res = "Parameter iPubEType error";
			break;
		case RSA_KEY_RET_ERR_DATA:
			res = "Generate data failed";
			break;
		case RSA_KEY_RET_ERR_RANDOM:
			res = "Random data failed";
			break;
		case RSA_KEY_RET_ERR_ENCRY:
			res = "Encryption operation failed";
			break;
		case RSA_KEY_RET_ERR_DECRY:
			res = "Decryption operation failed";
			break;
		case RSA_KEY_RET_ERR_VERIF:
			res = "Encryption and decryption authentication failed";
			break;
		default:
			res = "";
			break;
		}

		return res;
	}
}
