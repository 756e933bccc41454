package com.pax.api;

public class PortException extends Exception {

	private static final long serialVersionUID = 1L;
	public int exceptionCode = 99;
	/**
	 * Timeout of receiving buffer data.
	 */
	public static final byte TIMEOUT_RECEIVING_DATA = -1;

	/**
	 * The sending buffer is not null.
	 */
	public static final byte SENDING_BUF_ISNOT_NULL = 1;

	/**
	 * Invalid communication parameter. Communication parameter does not match
	 * the string rules or data outside the normal range
	 */
	public static final byte INVALID_COMMUNICATION_PARAMETER = -2;

	/**
	 * Invalid channel number.
	 */
	public static final byte INVALID_CHANNEL_NUMBER = 2;

	/**
	 * Channel is not open and has not connected with any physical port.
	 */
	public static final byte CHANNEL_ISNOT_OPEN = 3;

	/**
	 * Sending buffer error(Keep full status for 500ms)
	 */
	public static final byte SENDING_BUFFER_ERROR = 4;

	/**
	 * No available physical ports.
	 */
	public static final byte NO_AVAILABLE_PORTS = 5;

	/** Device enumeration and configuration process is not complete(USBDEV dedicated) */
	public static final byte CONF_PROCESS_ERROR = 11;
	/** Device has been lost power and connection with the host(USBDEV dedicated) */
	public static final byte DEVICE_LOST_POWER = 12;
	/** Unplug and then plug in the device from the host(USBDEV dedicated) */
	public static final byte UNPLUG_ERROR = 13;
	/** Device is off(USBDEV dedicated) */
	public static final byte DEVICE_IS_OFF = 14;
	
	/** USB to Serial devices error of reset */
	public static final byte RESET_USB_ERROR = -18;
	
	/** USB to Serial devices error of set serial parameters */
	public static final byte SERIAL_DEVICES_ERROR = -19;
	
	/** Channel is occupied by the system */
	public static final byte CHANNEL_IS_OCCUPIED           = -16;
	
	/** USB to Serial devices are mounted unsuccessful */
	public static final byte USB_MOUNTED_UNSUCCESSFUL     = -17;
	
	/** parameter cannot be null */
	public static final byte ERR_NULL_POINT = 98;
	public static final byte CONN_ERROR = 99;

	public PortException(int code) {
		super(searchMessage(code));
		exceptionCode = code;
	}

	public PortException(int code, String msg) {
		super(msg);
		exceptionCode = code;
	}

	public PortException(String msg) {
		super(msg);
	}

	private static String searchMessage(int err) {
		switch (err) {
		case TIMEOUT_RECEIVING_DATA: // (-1)
		case -255:
			return "Timeout of receiving buffer data.";
		case INVALID_COMMUNICATION_PARAMETER: // (-2)
		case -254:
			return "Invalid communication parameter. Communication parameter does not match the string rules or data outside the normal range.";
		case SENDING_BUF_ISNOT_NULL:
			// (1)
			return "The sending buffer is not null.";
		case INVALID_CHANNEL_NUMBER:
			// (2)
			return "Invalid channel number.";
		case CHANNEL_ISNOT_OPEN:
			// (3)
			return "Channel is not open and has not connected with any physical port.";
		case SENDING_BUFFER_ERROR:
			// (4)
			return "Sending buffer error(Keep full status for 500ms)";
		case NO_AVAILABLE_PORTS:
			// (5)
			return "No available physical ports.";
		case CONF_PROCESS_ERROR:
			// (11)
			return "Device enumeration and configuration process is not complete(USBDEV dedicated)";
		case DEVICE_LOST_POWER:
			// (12)
			return "Device has been lost power and connection with the host(USBDEV dedicated)";
		case UNPLUG_ERROR:
			// (13)
			return "Unplug and then plug in the device from the host(USBDEV dedicated)";
		case DEVICE_IS_OFF:
			// (14)
			return "Device is off(USBDEV dedicated)";
		case RESET_USB_ERROR:
			// (-18)
			return "reset usb to serial devices error.";
		case SERIAL_DEVICES_ERROR:
			//(-19)
			return "Setting baudrate, parity and stop bits of usb to serial devices error.";
		case CHANNEL_IS_OCCUPIED:
		//(-16)
		case -240:
			return "Channel is occupied by the system.";
		case USB_MOUNTED_UNSUCCESSFUL:
		//(-17)
			return "usb to serial devices are mounted unsuccessful.";
		case ERR_NULL_POINT:
			return "parameter cannot be null";
		case CONN_ERROR:
			return "RPC I/O error";
		default:
			return "";
		}
	}
}
