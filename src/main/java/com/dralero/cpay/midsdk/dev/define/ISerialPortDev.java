/*
 * Declares a serial-port contract: open at a chosen rate, send bytes, receive into a DataReceiver
 * within a timeout, then close.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;

/**
 * 串口设备接口设计（3531中关闭串口时会抖动）
 * 功能列表：串口通讯
 *
 */
public interface ISerialPortDev extends BaseInterface {
    /**
     * Codes in the 0x201 range keep serial messages apart from the 0x101-based codes of the other
     * interfaces.
     */
    int MSG_RECEIVED_DATA = 0x201;
    int MSG_TIMEOUT = 0x202;
    int MSG_ERROR = 0x203;


    String TAG = "ISerialPortDev";


    /**
     * 串口打开
     */
    void open(EnumRate enumRate);

    /**
     * 串口发送数据
     *
     * @param data 串口发送的数据
     */
    void send(byte[] data);

    /**
     * 串口接收数据
     *
     * @param timeoutSeconds 超时时间要大于5s
     */
    void receive(int timeoutSeconds, DataReceiver receiver);
    
    /**
     * 串口关闭
     */
    void close();
}
