/*
 * Checked exception that carries an integer status code, set in the constructor and read back
 * through getCode; the class constants name the known codes.
 */
package cn.calmero.printer.control;

public class AccessException extends Exception {

	private static final long serialVersionUID = 4066743061223798736L;
	private int code;
	/**
	 * This is the only negative code; the other constants run from 2 to 6.
	 */
	public static final int DEVICE_OPEN_ERROR = -1;
	public static final int BAD_CONTROL_MODE = 2;
	public static final int REQUEST_PENDING = 3;
	public static final int NO_REQUEST_PENDING = 4;
	public static final int LISTENER_ERROR = 5;
	public static final int ACCESS_DENIED = 6;

	public AccessException(int status) {
		super();
		this.code = status;
	}

	public final int getCode() {
		return this.code;
	}
}
