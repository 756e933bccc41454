/*
 * Drives the serial LED customer display. The constructor opens the port at 2400 baud and keeps
 * its output stream. Each display method sends one frame that lights an indicator and shows a
 * number, and close releases the port. Every frame is written and flushed at once, and
 * IOExceptions pass to the caller.
 */
package com.taltetro.cloud.pos;

import android.util.Log;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 串口LED客显(8位数码管, 单价/总计/收款/找零 指示灯).
 * 指令: CLR(0x0C) 清屏; ESC s n 点亮指示灯(1 单价, 2 总计, 3 收款, 4 找零); ESC Q A 数字 CR 显示数字.
 */
public class LedCustomerDisplay {

    private static final String TAG = "LedCustomerDisplay";
    private static final int BAUDRATE = 2400;

    private static final byte CLR = 0x0C;
    private static final byte ESC = 0x1B;
    private static final byte CR = 0x0D;

    private static final char LIGHT_PRICE = '1';
    private static final char LIGHT_TOTAL = '2';
    private static final char LIGHT_PAYMENT = '3';
    private static final char LIGHT_CHANGE = '4';

    private SerialPort mSerialPort;
    private OutputStream mOutputStream;

    /**
     * @param port 客显串口, 如 /dev/ttyS1
     */
    public LedCustomerDisplay(String port) throws IOException {
        mSerialPort = new SerialPort(new File(port), BAUDRATE, 0);
        mOutputStream = mSerialPort.getOutputStream();
    }

    /**
     * 清屏
     */
    public void clear() throws IOException {
        send(new byte[]{CLR});
    }

    /**
     * 显示单价
     */
    public void displayPrice(String value) throws IOException {
        display(LIGHT_PRICE, value);
    }

    /**
     * 显示总计
     */
    public void displayTotal(String value) throws IOException {
        display(LIGHT_TOTAL, value);
    }

    /**
     * 显示收款
     */
    public void displayPayment(String value) throws IOException {
        display(LIGHT_PAYMENT, value);
    }

    /**
     * 显示找零
     */
    public void displayChange(String value) throws IOException {
        display(LIGHT_CHANGE, value);
    }

    private void display(char light, String value) throws IOException {
        // A null value becomes empty and surrounding spaces are removed; characters outside ASCII
        // become the charset's replacement byte.
        byte[] number = (value == null ? "" : value.trim()).getBytes("US-ASCII");
        // The frame is six header bytes, the digits, then CR. For displayTotal("12.50") that is 6
        // + 5 + 1 = 12 bytes: ESC 's' '2' ESC 'Q' 'A' '1' '2' '.' '5' '0' CR. A null value gives a
        // 7-byte frame with no digits.
        byte[] data = new byte[6 + number.length + 1];
        data[0] = ESC;
        data[1] = 's';
        data[2] = (byte) light;
        data[3] = ESC;
        data[4] = 'Q';
        data[5] = 'A';
        System.arraycopy(number, 0, data, 6, number.length);
        data[data.length - 1] = CR;
        send(data);
    }

    private void send(byte[] data) throws IOException {
        mOutputStream.write(data);
        mOutputStream.flush();
    }

    /**
     * 关闭客显串口
     */
    public void close() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // The fields are nulled, so a second close only logs.
            mSerialPort = null;
            mOutputStream = null;
        }
        Log.d(TAG, "close");
    }
}
