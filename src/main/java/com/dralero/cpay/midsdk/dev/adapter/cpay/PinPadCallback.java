/*
 * Relays each result of a remote PIN entry to the handler of the PinPadImpl reached through the
 * owning PinPadRunnable. Every callback logs the event and posts a message with its own code.
 * Where the event carries data, it attaches the current length, the PIN block bytes, or the error
 * code and text.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.sytadex.aidl.pinpad.PinPadInputPinCallback;

class PinPadCallback extends PinPadInputPinCallback.Stub {

    /**
     * The owning runnable; its pinPad supplies the handler that every message in this class is
     * posted to.
     */
    final PinPadRunnable parent;

    PinPadCallback(PinPadRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onReadingPin(int length, String info) throws RemoteException {
        BaseInterface.logger.info(IPinPadDev.TAG, "正在读取PIN输入，当前长度" + length);
        // Only the digit count is forwarded, under KEY_PIN_LENGTH, and the info string is neither
        // logged nor sent.
        MessageSender.sendMessage(
                parent.pinPad.getHandler(),
                257,
                "KEY_PIN_LENGTH",
                length);
    }

    @Override
    public void onReadPinCancel() throws RemoteException {
        BaseInterface.logger.info(IPinPadDev.TAG, "取消读PIN");
        MessageSender.sendMessage(
                parent.pinPad.getHandler(),
                258);
    }

    @Override
    public void onReadPinException() throws RemoteException {
        BaseInterface.logger.warn(IPinPadDev.TAG, "读PIN异常");
        MessageSender.sendMessage(
                parent.pinPad.getHandler(),
                259);
    }

    @Override
    public void onReadPinSuccess(byte[] bytes) throws RemoteException {
        BaseInterface.logger.info(IPinPadDev.TAG, "读PIN成功");
        // The PIN block goes out as the raw byte array under KEY_PIN_BLOCK and, unlike the length,
        // is not written to the log.
        MessageSender.sendMessage(
                parent.pinPad.getHandler(),
                260,
                "KEY_PIN_BLOCK",
                bytes);
    }

    @Override
    public void onReadPinTimeout() throws RemoteException {
        BaseInterface.logger.warn(IPinPadDev.TAG, "获取PIN输入超时");
        MessageSender.sendMessage(
                parent.pinPad.getHandler(),
                261);
    }

    @Override
    public void onError(int code, String error) throws RemoteException {
        BaseInterface.logger.warn(IPinPadDev.TAG, "获取PIN输入时错误，错误码：" + code + "错误信息：" + error);
        // Unlike the other data-carrying events, the code and text are passed without a key name.
        MessageSender.sendMessage(
                parent.pinPad.getHandler(),
                262,
                code,
                error);
    }
}
