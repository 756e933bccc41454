/*
 * Stand-in for the PAX common library's CommBluetooth: the channel to a
 * Bluetooth device given by its MAC address. No Bluetooth device is present,
 * so connecting fails with CommException and the channel stays disconnected.
 */
package com.pax.commonlib.comm;

import android.content.Context;
import android.util.Log;

public class CommBluetooth implements IComm {

    private static final String TAG = "CommBluetooth";

    private final String macAddr;
    private int connectTimeout;
    private int transTimeout;

    public CommBluetooth(Context context, String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    public void connect() throws CommException {
        // Always throws ERR_CONNECT here; the library class connects to the Bluetooth device at
        // macAddr.
        Log.w(TAG, "no Bluetooth device " + macAddr);
        throw new CommException(CommException.ERR_CONNECT);
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int getTransTimeout() {
        return transTimeout;
    }

    @Override
    public void setTransTimeout(int transTimeout) {
        this.transTimeout = transTimeout;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        return ConnectStatus.DISCONNECTED;
    }

    @Override
    public void disconnect() throws CommException {
    }

    @Override
    public void send(byte[] data) throws CommException {
        throw new CommException(CommException.ERR_SEND);
    }

    @Override
    public byte[] recv(int len) throws CommException {
        throw new CommException(CommException.ERR_RECV);
    }

    @Override
    public void reset() {
    }

    @Override
    public void cancelRecv() {
    }
}
