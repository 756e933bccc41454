/*
 * Drives one serial device at /dev/ttyS2 at 2400 baud through a lazily created singleton, opened
 * by path with the android_serialport_api SerialPort. Each send method builds a six-byte prefix,
 * appends the default-charset bytes of the amount and a final 0x0D, and writes the frame in one
 * flushed call. The variant byte sits in the prefix (0x32 total, 0x34 change, 0x31 price), not in
 * a trailer. getYXDisplay must return an instance before any send method can reach the stream.
 */
package com.taltetro.cloud.pos.display;

import android_serialport_api.SerialPort;

import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class YXDisplay {

    private static YXDisplay display;
    private static SerialPort mSerialPort;
    private static OutputStream mOutputStream;

    /**
     * Returns null and leaves display unset when the device is absent or opening throws
     * SecurityException or IOException, so the next call retries. Any other runtime exception
     * propagates to the caller, since no catch covers it.
     */
    static public YXDisplay getYXDisplay() {
        if (display == null) {
            try {
                String path = "/dev/ttyS2";
                File device = new File(path);
                if (device.exists()) {
                    mSerialPort = new SerialPort(path, 2400, 0);
                }
            } catch (SecurityException e) {
            } catch (IOException e) {
            }

            if (mSerialPort == null) {
                return null;
            }

            // 获取打开的串口的输出流，用于向串口发送数据
            mOutputStream = mSerialPort.getOutputStream();
            display = new YXDisplay();
        }
        return display;
    }


    /* Uart writes the Buffer */
    protected byte[] mUartBuffer;

    /**
     * PAY and PLU show the amount as a total and CHG as change; every other status is ignored.
     */
    public void display(PosEnumOperatorStatus status, String sqlmony) {
        if (status == PosEnumOperatorStatus.PAY || status == PosEnumOperatorStatus.PLU) {
            showTotal(sqlmony);
        }
        if (status == PosEnumOperatorStatus.CHG) {
            showChange(sqlmony);
        }

    }

    /**
     * The frame length is 6 + text + 1. For example "12.50" gives 12 bytes: the prefix at 0-5, the
     * text at 6-10 and 0x0D at 11. A null sum throws before writing.
     */
    public void showTotal(String sum) {
        mUartBuffer = new byte[6];
        byte[] mo = sum.getBytes();
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x73;
        mUartBuffer[2] = 0x32;

        mUartBuffer[3] = 0x1B;
        mUartBuffer[4] = 0x51;
        mUartBuffer[5] = 0x41;

        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 1];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length,

                mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;
        try {
            // IOExceptions are printed and swallowed, so a failed write is never reported to the
            // caller.
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to showTotal except for the third prefix byte, 0x34.
     */
    public void showChange(String sum) {
        mUartBuffer = new byte[6];
        byte[] mo = sum.getBytes();
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x73;
        mUartBuffer[2] = 0x34;

        mUartBuffer[3] = 0x1B;
        mUartBuffer[4] = 0x51;
        mUartBuffer[5] = 0x41;

        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 1];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length, mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;
        try {
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses 0x31 as the third prefix byte; the rest of the frame and its length match showTotal.
     */
    public void showPrice(String sum) {
        mUartBuffer = new byte[6];
        byte[] mo = sum.getBytes();
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x73;
        mUartBuffer[2] = 0x31;

        mUartBuffer[3] = 0x1B;
        mUartBuffer[4] = 0x51;
        mUartBuffer[5] = 0x41;

        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 1];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length, mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;
        try {
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
