/*
 * Magnetic-card error that carries an integer code to CommonException.
 */
package com.pax.baselib.card;

import com.pax.commonlib.exception.CommonException;

public class MagException extends CommonException {
	private static final long serialVersionUID = 1L;
	/**
	 * Codes count down from this base: MAG_ERR_OPEN is 0xFFFBFFFF, the base minus 1.
	 */
	public static final int MAG_ERR_BASE = 0xFFFC_0000;
	public static final int MAG_ERR_OPEN = MAG_ERR_BASE - 1;
	public static final int MAG_ERR_READ_CARD = MAG_ERR_BASE - 2;
	public static final int MAG_ERR_TRACK2 = MAG_ERR_BASE - 3;
	public static final int MAG_ERR_PAN = MAG_ERR_BASE - 4;
	public static final int MAG_ERR_EXPIRY = MAG_ERR_BASE - 5;
	public static final int MAG_ERR_RESET = MAG_ERR_BASE - 6;

	public MagException(int code) {
		super(code);
	}
}
