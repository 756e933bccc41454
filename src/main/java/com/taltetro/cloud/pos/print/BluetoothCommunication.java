/*
 * Manages one SPP connection to a bonded Bluetooth printer. getMatchBluetooths lists bonded
 * devices and setmDevice picks one. startConnect runs a ConnectThread that opens the socket and
 * hands it to a ConnectedThread, which reads only to notice a drop, while write sends data on the
 * caller's thread. mState and both thread fields are guarded by this object's lock, and each state
 * change is posted to the Handler. Each thread carries a cancel flag and is compared with the
 * current field, so a thread that was stopped or replaced changes no state and shows no toast.
 */
package com.taltetro.cloud.pos.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙打印机连接管理: 通过 SPP(串口服务) 连接已配对的蓝牙打印机, 连接状态通过 Handler 通知界面.
 * 消息: what=1 状态变化(arg1 为新状态: 0 未连接, 2 正在连接, 3 已连接); what=3 提示信息(Bundle "toast").
 */
public class BluetoothCommunication {

    private static final String TAG = "BluetoothCommunication";

    // 串口服务(SPP)的UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 连接状态
    public static final int STATE_NONE = 0;         // 未连接
    public static final int STATE_CONNECTING = 2;   // 正在连接
    public static final int STATE_CONNECTED = 3;    // 已连接

    // Handler 消息类型
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST = 3;
    public static final String TOAST = "toast";

    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;
    private List<BluetoothDevice> mMatchDevices = new ArrayList<BluetoothDevice>();
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Changed only through setState, under the object lock.
     */
    private int mState;

    public BluetoothCommunication(Context context, Handler handler) {
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        if (mHandler != null) {
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    private void sendToast(String text) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 已配对的蓝牙设备列表, 最后一项为"添加设备"(打开系统蓝牙设置)
     */
    public String[] getMatchBluetooths() {
        // Rebuilt on every call; the device at position i of mMatchDevices matches entry i of the
        // returned names.
        mMatchDevices.clear();
        List<String> names = new ArrayList<String>();
        if (mAdapter != null) {
            try {
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
                if (devices != null) {
                    for (BluetoothDevice device : devices) {
                        mMatchDevices.add(device);
                        String name = device.getName();
                        names.add((name == null ? "" : name) + "\n" + device.getAddress());
                    }
                }
            } catch (SecurityException e) {
                Log.e(TAG, "没有蓝牙权限: " + e.getMessage());
            }
        }
        // This entry has no device, so its index equals mMatchDevices.size() and setmDevice(int)
        // ignores it.
        names.add("添加蓝牙设备");
        return names.toArray(new String[names.size()]);
    }

    /**
     * 选择 getMatchBluetooths() 列表中的设备
     */
    public void setmDevice(int index) {
        if (index >= 0 && index < mMatchDevices.size()) {
            mDevice = mMatchDevices.get(index);
        }
    }

    public void setmDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    /**
     * 连接当前选择的设备
     */
    public synchronized void startConnect() {
        if (mDevice == null) {
            sendToast("未选择蓝牙设备");
            return;
        }
        // Any earlier attempt or connection is cancelled first, so only the new thread can change
        // state afterwards.
        cancelThreads();
        mConnectThread = new ConnectThread(mDevice);
        mConnectThread.start();
        // This method holds the lock until CONNECTING is posted, and the thread's success and
        // failure paths need the same lock, so CONNECTED or NONE always follows CONNECTING.
        setState(STATE_CONNECTING);
    }

    /**
     * 断开连接
     */
    public synchronized void stop() {
        cancelThreads();
        // A stop while already idle posts no message.
        if (mState != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    /**
     * 向已连接的设备发送数据
     */
    public boolean write(byte[] data) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED || mConnectedThread == null) {
                return false;
            }
            // The thread is captured under the lock but written outside it, so a slow write does
            // not block stop or connect.
            r = mConnectedThread;
        }
        return r.write(data);
    }

    /**
     * Not synchronized itself; its only callers, startConnect and stop, hold the lock.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket) {
        // The finishing connect thread has handed over its socket, so it is forgotten rather than
        // cancelled; cancelling it would close the socket now owned by the new ConnectedThread.
        mConnectThread = null;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // A thread that was cancelled or replaced by a newer startConnect is ignored, so it cannot
        // reset the newer connection's state.
        if (mConnectThread != thread) {
            return;
        }
        mConnectThread = null;
        setState(STATE_NONE);
        sendToast("无法连接蓝牙设备");
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) {
            return;
        }
        mConnectedThread = null;
        setState(STATE_NONE);
        sendToast("蓝牙设备连接已断开");
    }

    /**
     * 连接线程
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;
        private volatile boolean mmCanceled = false;

        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        @Override
        public void run() {
            try {
                if (mAdapter != null) {
                    mAdapter.cancelDiscovery();
                }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until connected or failed; cancel closes this socket from another thread,
                // which makes the call throw.
                mmSocket.connect();
            } catch (Exception e) {
                Log.e(TAG, "连接蓝牙设备失败: " + e.getMessage());
                close();
                // A cancelled attempt ends silently, with no toast and no state change.
                if (!mmCanceled) {
                    connectionFailed(this);
                }
                return;
            }
            // cancelThreads runs under the same lock, so either the cancel came first and the
            // socket is closed here, or connected takes the socket before any later cancel.
            synchronized (BluetoothCommunication.this) {
                if (mmCanceled) {
                    close();
                    return;
                }
                connected(mmSocket);
            }
        }

        private void close() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close() socket failed " + e.getMessage());
            }
        }

        public void cancel() {
            mmCanceled = true;
            close();
        }
    }

    /**
     * 已连接: 保持读取以发现连接断开, 写数据到打印机
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private volatile boolean mmCanceled = false;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "获取蓝牙数据流失败: " + e.getMessage());
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            while (!mmCanceled) {
                try {
                    // Incoming bytes are discarded; -1 from read, a missing stream or an
                    // IOException all mean the link is gone.
                    if (mmInStream == null || mmInStream.read(buffer) < 0) {
                        break;
                    }
                } catch (IOException e) {
                    break;
                }
            }
            // Only an unexpected end reports a lost connection; after cancel the loop exits
            // quietly.
            if (!mmCanceled) {
                connectionLost(this);
            }
        }

        /**
         * Runs on the caller's thread; any exception, including one from a stream that could not
         * be obtained, is logged and returned as false.
         */
        public boolean write(byte[] data) {
            try {
                mmOutStream.write(data);
                mmOutStream.flush();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "发送蓝牙数据失败: " + e.getMessage());
                return false;
            }
        }

        public void cancel() {
            // Set before closing, so the read loop, woken by the closed socket, skips
            // connectionLost.
            mmCanceled = true;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() socket failed " + e.getMessage());
            }
        }
    }
}
