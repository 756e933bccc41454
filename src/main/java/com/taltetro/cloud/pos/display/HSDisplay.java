/*
 * Sends amount text to a serial customer display on a fixed device at 2400 baud, opened once by
 * getHSDisplsy and shared through static fields. Every show method builds the same frame: a
 * six-byte prefix whose third byte differs by method ('2' total, '4' change, '1' price), then the
 * text bytes and a 0x0d terminator. The frame is written and flushed on the caller's thread, and
 * write failures are printed and swallowed, so callers never see them.
 */
package com.taltetro.cloud.pos.display;

import android_serialport_api.SerialPort;

import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * HSDisplay
 */

public class HSDisplay {
    private static HSDisplay display;
    private static SerialPort mSerialPort;
    private static OutputStream mOutputStream;
    protected byte[] mUartBuffer;

    // 获取hs指令客显发送对象
    public static HSDisplay getHSDisplsy() {
        // The port is opened only if the device file exists; open errors are swallowed, and a null
        // port returns null without setting display, so the next call retries.
        if (display == null) {
            try {
                if (new File("/dev/ttyS5").exists()) {
                    mSerialPort = new SerialPort("/dev/ttyS5",
                            2400, 0);
                }
            } catch (SecurityException | IOException e) {
            }

            if (mSerialPort == null) {
                return null;
            }
            mOutputStream = mSerialPort.getOutputStream();
            display = new HSDisplay();
        }

        return display;
    }

    /**
     * 客显
     *
     */
    public void display(PosEnumOperatorStatus status, String number) {
        // Unlike HDXDisplay, the frame is written synchronously here; PAY and PLU both show the
        // total, and other statuses are ignored.
        if (status == PosEnumOperatorStatus.PAY
                || status == PosEnumOperatorStatus.PLU) {
            showTotal(number);
        }
        if (status == PosEnumOperatorStatus.CHG) {
            showChange(number);
        }
    }

    public void showTotal(String total) {
        mUartBuffer = new byte[6];
        byte[] mBuffer = total.getBytes();
        mUartBuffer[0] = 0x1b;
        mUartBuffer[1] = 0x73;
        mUartBuffer[2] = (byte) '2';
        mUartBuffer[3] = (byte) 0x1b;
        mUartBuffer[4] = (byte) 0x51;
        mUartBuffer[5] = (byte) 'A';
        // Prefix, text and terminator: "8.00" gives 6 + 4 + 1 = 11 bytes, with 0x0d at index 10.
        byte[] da = new byte[mUartBuffer.length + mBuffer.length + 1];
        System.arraycopy(mUartBuffer, 0, da, 0, mUartBuffer.length);
        System.arraycopy(mBuffer, 0, da, mUartBuffer.length, mBuffer.length);
        da[mUartBuffer.length + mBuffer.length] = 0x0d;
        // 发送
        try {
            // mOutputStream is set only by getHSDisplsy, so a successful call to it must come
            // first.
            mOutputStream.write(da, 0, da.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showChange(String change) {
        mUartBuffer = new byte[6];
        byte[] mBuffer = change.getBytes();
        mUartBuffer[0] = 0x1b;
        mUartBuffer[1] = 0x73;
        // Same frame as showTotal except for this third byte.
        mUartBuffer[2] = (byte) '4';
        mUartBuffer[3] = (byte) 0x1b;
        mUartBuffer[4] = (byte) 0x51;
        mUartBuffer[5] = (byte) 'A';
        byte[] da = new byte[mUartBuffer.length + mBuffer.length + 1];
        System.arraycopy(mUartBuffer, 0, da, 0, mUartBuffer.length);
        System.arraycopy(mBuffer, 0, da, mUartBuffer.length, mBuffer.length);
        da[mUartBuffer.length + mBuffer.length] = 0x0d;

        // 发送
        try {
            mOutputStream.write(da, 0, da.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * showPrice
     */
    public void showPrice(String change) {
        mUartBuffer = new byte[6];
        byte[] mBuffer = change.getBytes();
        mUartBuffer[0] = 0x1b;
        mUartBuffer[1] = 0x73;
        mUartBuffer[2] = (byte) '1';
        mUartBuffer[3] = (byte) 0x1b;
        mUartBuffer[4] = (byte) 0x51;
        mUartBuffer[5] = (byte) 'A';
        byte[] da = new byte[mUartBuffer.length + mBuffer.length + 1];
        System.arraycopy(mUartBuffer, 0, da, 0, mUartBuffer.length);
        System.arraycopy(mBuffer, 0, da, mUartBuffer.length, mBuffer.length);
        da[mUartBuffer.length + mBuffer.length] = 0x0d;

        // 发送
        try {
            mOutputStream.write(da, 0, da.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
