/*
 * Drives a customer display on serial device /dev/ttyS3 at 9600 baud and switches an LED through
 * GpioControl. The constructor opens the port and keeps its output stream in static fields shared
 * by all instances. display sends PAY and PLU statuses to showTotal and CHG to showChange, and
 * each frames the text and writes it to that stream. If the device is missing or opening fails,
 * the stream stays null and display sends nothing.
 */
package com.taltetro.cloud.pos.display;

import com.ctrl.gpio.GpioControl;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;
import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * function: 捷宝POS单片机外设控制
 */

public class JieBaoDisplay {
    private static SerialPort mSerialPort;
    private static OutputStream mOutputStream;

    public JieBaoDisplay() {
        // 初始化串口
        File file = new File("/dev/ttyS3");
        try {
            // Opening is attempted only when the device node exists; otherwise mSerialPort keeps
            // whatever value it already had.
            if (file.exists()) {
                mSerialPort = new SerialPort(new File("/dev/ttyS3"),
                        9600, 0);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSerialPort != null) {
            mOutputStream = mSerialPort.getOutputStream();
        }
    }

    /**
     * 客显
     *
     */
    public void display(PosEnumOperatorStatus status, String number) {
        if (mOutputStream == null) {
            return;
        }
        // Statuses other than PAY, PLU and CHG send nothing.
        if (status.equals(PosEnumOperatorStatus.PAY) || status.equals(PosEnumOperatorStatus.PLU) ) {
            showTotal(number);
        } else if (status.equals(PosEnumOperatorStatus.CHG)) {
            showChange(number);
        }
    }
    /**
     * 打开LED灯
     *
     */
    public boolean openLed() {
        int result;
        result = GpioControl.LED_CTL(true);
        // LED_CTL signals success with 0; any other return value becomes false, here and in
        // closeLed.
        if(result == 0)
            return  true;
        else
            return  false;
    }
    /**
     * 关闭LED灯
     *
     */
    public boolean closeLed() {
        int result;
        result = GpioControl.LED_CTL(false);
        if(result == 0)
            return  true;
        else
            return  false;
    }
    /**
     * 应付
     *
     */
    private void showTotal(String total) {
        byte[] buf = total.getBytes();
        // The frame is a three-byte prefix, the text bytes in the platform default charset, and a
        // trailing 0x0d. For "12.50" the five bytes fill tt[3..7] and 0x0d goes in tt[8] of a
        // nine-byte array.
        int bufLen = buf.length + 4;
        byte[] tt = new byte[bufLen];
        // 上应付
        tt[0] = 0x1b;
        tt[1] = (byte) 'Q';
        tt[2] = (byte) 'A';
        for (int i = 3; i < bufLen - 1; i++) {
            tt[i] = buf[i - 3];
        }
        tt[bufLen - 1] = 0x0d;
        // 发送
        try {
            // Write failures are only printed, so the caller gets no signal.
            mOutputStream.write(tt, 0, tt.length);
            mOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 找零
     *
     */
    private void showChange(String change) {
        // Framing is byte-for-byte the same as showTotal, prefix included.
        byte[] buf = change.getBytes();
        int bufLen = buf.length + 4;
        byte[] tt = new byte[bufLen];

        // 上找零
        tt[0] = 0x1b;
        tt[1] = (byte) 'Q';
        tt[2] = (byte) 'A';
        for (int i = 3; i < bufLen - 1; i++) {
            tt[i] = buf[i - 3];
        }
        tt[bufLen - 1] = 0x0d;
        // 发送
        try {
            mOutputStream.write(tt, 0, tt.length);
            mOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
