/*
 * Base for serial port devices whose constructor builds a main-looper handler that forwards
 * received data, timeouts and errors to a DataReceiver. Subclasses post codes 513 to 515 through
 * MessageSender, and messages that arrive while receiver is null are dropped.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;

/**
 * ISerialPortDev的抽象类，定义了一个Handler
 *
 */

public abstract class AbsSerialPortDev implements ISerialPortDev {

    protected Handler handler;
    protected DataReceiver receiver;

    protected AbsSerialPortDev() {
        // DeviceFactory must already hold a context, because a null one throws during
        // construction.
        handler = new Handler(DeviceFactory.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                byte[] data;

                switch (what) {
                    case 513:
                        if (receiver != null) {
                            // Data is read as a byte array under KEY_SERIAL_PORT_DATA; an absent
                            // entry passes null to onReceived.
                            data = msg.getData().getByteArray(MessageSender.KEY_SERIAL_PORT_DATA);
                            receiver.onReceived(data);
                        }
                        break;

                    case 514:
                        if (receiver != null) {
                            receiver.onTimeout();
                        }
                        break;

                    case 515:
                        if (receiver != null) {
                            Bundle bundle = msg.getData();
                            // An absent error code reads as 0 and absent text as null.
                            int errorCode = bundle.getInt(MessageSender.KEY_ERROR_CODE);
                            String errorInfo = bundle.getString(MessageSender.KEY_ERROR_INFO);
                            receiver.onError(errorCode, errorInfo);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

    }


}
