/*
 * Posts messages to an Android Handler, each overload setting what and at most one Bundle payload,
 * under a caller-given key or the fixed error keys; the card reader, PIN pad and serial port
 * handlers read these same keys back. A null handler makes every overload return without sending.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class MessageSender {
    /**
     * Keys that senders and receiving handlers must agree on; a key absent from the bundle reads
     * back as 0 or null.
     */
    public static final String KEY_PIN_LENGTH = "KEY_PIN_LENGTH";
    public static final String KEY_PIN_BLOCK = "KEY_PIN_BLOCK";
    public static final String KEY_CARD_INFO = "KEY_CARD_INFO";
    public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";
    public static final String KEY_ERROR_INFO = "KEY_ERROR_INFO";
    public static final String KEY_SERIAL_PORT_DATA = "KEY_SERIAL_PORT_DATA";
    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";

    public static void sendMessage(Handler handler, int msgWhat) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.what = msgWhat;
        handler.sendMessage(message);
    }

    public static void sendMessage(Handler handler, int msgWhat, String key, int value) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.what = msgWhat;
        Bundle b = new Bundle();
        b.putInt(key, value);
        message.setData(b);
        handler.sendMessage(message);
    }

    /**
     * Used for card info and PIN blocks; a byte array fits here because arrays are Serializable.
     */
    public static void sendMessage(Handler handler, int msgWhat, String key, Serializable value) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.what = msgWhat;
        Bundle b = new Bundle();
        b.putSerializable(key, value);
        message.setData(b);
        handler.sendMessage(message);
    }

    /**
     * Writes the code and text under KEY_ERROR_CODE and KEY_ERROR_INFO, which the device handlers
     * read for their error callbacks.
     */
    public static void sendMessage(Handler handler, int msgWhat, int errorCode, String errorInfo) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.what = msgWhat;
        Bundle data = new Bundle();
        data.putInt(KEY_ERROR_CODE, errorCode);
        data.putString(KEY_ERROR_INFO, errorInfo);
        message.setData(data);
        handler.sendMessage(message);
    }



}
