package com.dralero.cpay.midsdk.dev.define.serialport;

public interface DataReceiver {

    /**
     * 串口返回数据
     * @param data 串口返回的数据
     */
    void onReceived(byte[] data);

    /**
     * 返回错误信息
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 读数据超时
     */
    void onTimeout();
}
