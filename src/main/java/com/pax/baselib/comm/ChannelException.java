/*
 * Communication-channel error whose message names the current channel, the text for the code, and
 * the code's negation in hex.
 */
package com.pax.baselib.comm;

import android.content.Context;

import com.pax.commonlib.exception.CommonException;
import com.pax.commonlib.exception.ExceptionCodeParser;

public class ChannelException extends CommonException {

	private static final long serialVersionUID = 1L;

	public ChannelException(Context context, int errorCode) {
		// Example: CHANNEL_ERR_ENABLE is -65536 - 3 = -0x10003, so negating it makes the suffix
		// read (-0x10003).
		super(String.format("[%s]:%s%s", CommManager.currentChannelToString(context), ExceptionCodeParser.getInstance()
				.code2String(errorCode), String.format("(-0x%x)", -errorCode)));
	}

	/**
	 * Codes sit just below this base, so each one is a negative int.
	 */
	private static final int COMM_ERR_START = 0xFFFF_0000;

	public static final int CHANNEL_ERR_INVALID = COMM_ERR_START - 1;
	public static final int CHANNEL_ERR_NOT_READY = COMM_ERR_START - 2;
	public static final int CHANNEL_ERR_ENABLE = COMM_ERR_START - 3;
	public static final int CHANNEL_ERR_DISABLE = COMM_ERR_START - 4;
	public static final int CHANNEL_ERR_ETH_LINK = COMM_ERR_START - 5;
}
