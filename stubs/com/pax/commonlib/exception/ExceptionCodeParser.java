/*
 * Stand-in for the PAX common library's ExceptionCodeParser: turns the error
 * codes of the PAX base library (the constants declared by MagException,
 * ChannelException, GeneralException and the comm classes) into readable text.
 */
package com.pax.commonlib.exception;

import java.util.HashMap;
import java.util.Map;

public class ExceptionCodeParser {

    private static ExceptionCodeParser instance;

    private final Map<Integer, String> messages = new HashMap<Integer, String>();

    private ExceptionCodeParser() {
        // com.pax.baselib.exception.GeneralException
        messages.put(-1, "device service call failed");
        messages.put(-2, "invalid parameter");
        // com.pax.baselib.card.MagException (base 0xFFFC0000)
        messages.put(0xFFFC0000 - 1, "magnetic card reader open failed");
        messages.put(0xFFFC0000 - 2, "magnetic card read failed");
        messages.put(0xFFFC0000 - 3, "track 2 data missing");
        messages.put(0xFFFC0000 - 4, "card number (PAN) invalid");
        messages.put(0xFFFC0000 - 5, "card expiry date invalid");
        messages.put(0xFFFC0000 - 6, "magnetic card reader reset failed");
        // com.pax.commonlib.comm.CommException codes used by CommModem (base 0xFFFE0000)
        messages.put(0xFFFE0000 - 1, "connect failed");
        messages.put(0xFFFE0000 - 2, "send failed");
        messages.put(0xFFFE0000 - 3, "receive failed");
        messages.put(0xFFFE0000 - 4, "disconnect failed");
        messages.put(0xFFFE0000 - 7, "receive cancelled");
        // com.pax.baselib.comm.ChannelException (base 0xFFFF0000)
        messages.put(0xFFFF0000 - 1, "invalid channel");
        messages.put(0xFFFF0000 - 2, "channel not ready");
        messages.put(0xFFFF0000 - 3, "channel enable failed");
        messages.put(0xFFFF0000 - 4, "channel disable failed");
        messages.put(0xFFFF0000 - 5, "ethernet link down");
    }

    public static synchronized ExceptionCodeParser getInstance() {
        if (instance == null) {
            instance = new ExceptionCodeParser();
        }
        return instance;
    }

    public String code2String(int code) {
        String msg = messages.get(code);
        if (msg == null) {
            msg = "error " + code;
        }
        return msg;
    }
}
