/*
 * Runnable that makes the owner's device receive serial-port data within the stored timeout.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

/**
 * 用于接收串口返回的数据
 */
class SerialPortDevImplClosure implements Runnable {
    //串口设备超时时间
    final int timeout;
    final SerialPortDevImpl owner;

    SerialPortDevImplClosure(SerialPortDevImpl owner, int timeout) {
        this.owner = owner;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            // The device comes from SerialPortDevImpl.access$000(owner), and the timeout passes
            // straight through. A RemoteException is only printed, so run() ends without reporting
            // failure.
            SerialPortDevImpl.access$000(owner).receiveData(timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
