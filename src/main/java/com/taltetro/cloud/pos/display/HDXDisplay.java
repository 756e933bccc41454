/*
 * Drives a serial customer display through one shared, lazily opened port at 2400 baud.
 * getHSDisplsy must succeed before any show method runs, because it is the only place the static
 * port object is created and started. display picks showTotal or showChange from the operator
 * status and runs it on a new thread, so the caller does not wait on the write. Every frame is a
 * fixed byte prefix, then the text's bytes in the platform default charset, then a trailing 0x0d.
 */
package com.taltetro.cloud.pos.display;

import android.content.Context;

import com.syvavel.lib.serial.SerialParam;
import com.syvavel.lib.serial.SerialPortOperaion;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.IOException;

public class HDXDisplay {
    private static HDXDisplay display;
    private static SerialPortOperaion mSerialPortOperaion;
    protected byte[] mUartBuffer;

    // 获取客显发送对象
    public static HDXDisplay getHSDisplsy(Context mContext) {
        // Only a successful first call opens the port and sets display; on an exception null is
        // returned and display stays null, so a later call tries again.
        if (display == null) {
            try {
                SerialParam sp=new SerialParam(2400, "/dev/ttyS3", 0);
                mSerialPortOperaion = new SerialPortOperaion(null,sp);
                if (mSerialPortOperaion == null) {
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            "串口文件路径错误", 1);
                    return null;
                }
                mSerialPortOperaion.StartSerial();

            } catch (IOException | SecurityException e) {
                return null;
            }
            display = new HDXDisplay();
        }

        return display;
    }

    /**
     * 客显
     *
     */
    public void display(PosEnumOperatorStatus status, final String number) {
        if (status == PosEnumOperatorStatus.PAY
                || status == PosEnumOperatorStatus.PLU) {
            // Statuses other than PAY, PLU and CHG send nothing, and this method returns before
            // the bytes are written.
            new Thread() {
                public void run() {
                    super.run();
                    showTotal(number);
                }
            }.start();

        }
        if (status == PosEnumOperatorStatus.CHG) {
            new Thread() {
                public void run() {
                    super.run();
                    showChange(number);
                }
            }.start();

        }
    }

    public void showTotal(String total) {
        mUartBuffer = new byte[4];
        byte[] mBuffer = total.getBytes();
        mUartBuffer[0] = (byte) 0x0c;
        mUartBuffer[1] = (byte) 0x1b;
        mUartBuffer[2] = (byte) 0x51;
        mUartBuffer[3] = (byte) 'A';
        // Room for prefix, text and terminator: for "12.50" that is 4 + 5 + 1 = 10 bytes, with the
        // text at indexes 4 to 8 and 0x0d at index 9.
        byte[] da = new byte[mUartBuffer.length + mBuffer.length + 1];
        System.arraycopy(mUartBuffer, 0, da, 0, mUartBuffer.length);
        System.arraycopy(mBuffer, 0, da, mUartBuffer.length, mBuffer.length);
        da[mUartBuffer.length + mBuffer.length] = 0x0d;
        // 发送
        mSerialPortOperaion.WriteData(da);
    }

    public void showChange(String change) {
        // 上找零
        mSerialPortOperaion.WriteData(27, 115, 52);
        mUartBuffer = new byte[4];
        byte[] mBuffer = change.getBytes();
        mUartBuffer[0] = (byte) 0x0c;
        mUartBuffer[1] = (byte) 0x1b;
        mUartBuffer[2] = (byte) 0x51;
        mUartBuffer[3] = (byte) 'A';
        byte[] da = new byte[mUartBuffer.length + mBuffer.length + 1];
        System.arraycopy(mUartBuffer, 0, da, 0, mUartBuffer.length);
        System.arraycopy(mBuffer, 0, da, mUartBuffer.length, mBuffer.length);
        da[mUartBuffer.length + mBuffer.length] = 0x0d;

        // 发送
        mSerialPortOperaion.WriteData(da);

    }

    public void showPrice(String change) {
        // Unlike the other two methods, this prefix is six bytes and has no leading 0x0c, so the
        // text starts at index 6.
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
        mSerialPortOperaion.WriteData(da);

    }
}
