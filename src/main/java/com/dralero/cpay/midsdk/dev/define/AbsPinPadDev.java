/*
 * Base for PIN pad devices that relays PIN entry events to a PinListener on the main thread.
 * Subclasses post message codes through MessageSender. The handler unpacks PIN length, PIN block
 * or error details from the bundle before calling the listener. Configuration starts as a default
 * PinPadConfig, and checkIsConfiged only logs when isConfig is false.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;

/**
 * IPinpadDev的抽象类，封装Handler以及其他公共方法。
 *
 */

public abstract class AbsPinPadDev implements IPinPadDev {

    protected Handler handler;
    protected PinListener listener;
    protected boolean isConfig;
    protected PinPadConfig config;

    protected AbsPinPadDev() {
        config = new PinPadConfig();
        initHandler();
    }

    /**
     * Returns the field itself, so changes made through it are seen by this device's config.
     */
    public PinPadConfig getConfig() {
        return config;
    }

    private void initHandler() {
        // DeviceFactory must already hold a context; a null one throws here during construction.
        handler = new Handler(DeviceFactory.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                int what = msg.what;
                int pinLen;
                byte[] pinBlock;
                Bundle data;

                switch (what) {
                    // Code 259 reports a fixed -1 and message without reading the bundle, while
                    // 262 reads both from it.
                    case 259:
                        if (listener != null) {
                            listener.onError(-1, "未知异常");
                        }
                        break;

                    case 260:
                        data = msg.getData();
                        // The PIN block must be sent through the Serializable overload of
                        // MessageSender; a missing entry gives onConfirm a null block.
                        pinBlock = data == null ? null : (byte[]) data.getSerializable(MessageSender.KEY_PIN_BLOCK);
                        if (listener != null) {
                            listener.onConfirm(pinBlock);
                        }
                        break;

                    case 257:
                        data = msg.getData();
                        // A missing length reads as 0.
                        pinLen = data == null ? 0 : data.getInt(MessageSender.KEY_PIN_LENGTH);
                        if (listener != null) {
                            listener.onReadingPin(pinLen);
                        }
                        break;

                    case 261:
                        if (listener != null) {
                            listener.onTimeout();
                        }
                        break;

                    case 258:
                        if (listener != null) {
                            listener.onCanceled();
                        }
                        break;

                    case 262:
                        data = msg.getData();
                        String errorInfo = "";
                        // These defaults apply only with no bundle; a bundle lacking the keys
                        // gives code 0 and null text.
                        int errorCode = -1;
                        if (data != null) {
                            errorCode = data.getInt(MessageSender.KEY_ERROR_CODE);
                            errorInfo = data.getString(MessageSender.KEY_ERROR_INFO);
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorInfo);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected void checkIsConfiged() {
        if (!isConfig) {
            logger.warn(TAG, "未配置密码键盘参数，默认参数为" + config.toString());
        }
    }
}
