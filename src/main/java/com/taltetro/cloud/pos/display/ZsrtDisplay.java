/*
 * Sends amount strings to a price display on a serial port. The constructor opens /dev/ttyS1 at
 * 2400 baud when that device file exists, and keeps the port and its output stream in static
 * fields that every instance shares. display sends the text through showTotal for PAY or PLU, or
 * through showChange for CHG. Both frame the text between a three-byte header and a carriage
 * return. If no stream was ever opened, writes are skipped without error.
 */
package com.taltetro.cloud.pos.display;

import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;
import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 价格牌
 */
public class ZsrtDisplay {

    private static ZsrtDisplay display;
    private static SerialPort mSerialPort;
    private static OutputStream mOutputStream;

    public ZsrtDisplay() {
        try {
            String path = "/dev/ttyS1";
            File device = new File(path);
            if (device.exists()) {
                mSerialPort = new SerialPort(device, 2400, 0);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs even after a caught exception. Because the field is static, a port opened
            // by an earlier instance still supplies the stream.
            if (mSerialPort != null) {
                // 获取打开的串口的输出流，用于向串口发送数据
                mOutputStream = mSerialPort.getOutputStream();
            }
        }
    }

    protected byte[] light;

    /* Uart writes the Buffer */
    protected byte[] mUartBuffer;

    /**
     * Any other status, including null, sends nothing.
     */
    public void display(PosEnumOperatorStatus status, String sqlmony) {
        if (status == PosEnumOperatorStatus.PAY || status == PosEnumOperatorStatus.PLU) {
            showTotal(sqlmony);
        }
        if (status == PosEnumOperatorStatus.CHG) {
            showChange(sqlmony);
        }
    }

    public void showTotal(String sum) {
        mUartBuffer = new byte[3];
        byte[] mo = sum.getBytes();
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x51;
        mUartBuffer[2] = 0x41;

        // The frame is header plus text plus one terminator. For "12.50", that is 3 + 5 + 1 = 9
        // bytes: 1B 51 41, the five characters, then 0D. A null sum throws NullPointerException
        // earlier, at getBytes.
        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 1];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length, mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;


        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This builds a frame identical byte for byte to the one from showTotal.
     */
    public void showChange(String sum) {
        mUartBuffer = new byte[3];
        byte[] mo = sum.getBytes();
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x51;
        mUartBuffer[2] = 0x41;

        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 1];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length, mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;

        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte is shown as a signed decimal followed by a space, so 0x0D appears as "13 ".
     */
    private void showData(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            builder.append((int) data[i] + " ");
        }
        Toast.makeText(ApplicationExt.mContext, builder.toString(), Toast.LENGTH_SHORT).show();
    }
}
