/*
 * Drives two serial-port devices through lazily created singletons. getSTDisplsy opens /dev/ttyS3
 * at 2400 baud for the display methods, and getSTDisplsy2 opens /dev/ttyS1 at 9600 baud for
 * openCashBox. Each display frame is built by copying a fixed three-byte header, the amount text's
 * default-charset bytes, a 0x0D byte and a three-byte trailer into one array, then written and
 * flushed in a single call. The streams are static, so the display methods always write to the
 * ttyS3 stream and openCashBox to the ttyS1 stream, whichever instance they are called on. The
 * matching getter must therefore have succeeded first.
 */
package com.taltetro.cloud.pos.display;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;
import com.taltetro.cloud.pos.print.SerialPort;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class STDisplay {

    /**
     * These stay null while opening fails, so each later getter call tries to open the port again.
     */
    private static STDisplay display;
    private static STDisplay display2;

    private static SerialPort mSerialPort;
    private static OutputStream mOutputStream;

    private static SerialPort mSerialPort2;
    private static OutputStream mOutputStream2;

    /**
     * Returns null when /dev/ttyS3 is absent or the SerialPort constructor throws.
     * SecurityException and IOException are swallowed without output, and other exceptions are
     * only printed.
     */
    static public STDisplay getSTDisplsy() {
        if (display == null) {
            try {
                String path = "/dev/ttyS3";
                File device = new File(path);
                if (device.exists()) {
                    mSerialPort = new SerialPort(device, 2400, 0);
                }
            } catch (SecurityException e) {
            } catch (IOException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached without a port when the device file is missing or opening failed, so callers
            // must check for null before use.
            if (mSerialPort == null) {
                return null;
            }

            // 获取打开的串口的输出流，用于向串口发送数据
            mOutputStream = mSerialPort.getOutputStream();
            display = new STDisplay();
        }
        return display;
    }


    static public STDisplay getSTDisplsy2() {
        if (display2 == null) {
            try {
                String path = "/dev/ttyS1";
                File device = new File(path);
                if (device.exists()) {
                    mSerialPort2 = new SerialPort(device, 9600, 0);
                }
            } catch (SecurityException e) {
            } catch (IOException e) {
                // Only an IOException makes the user see an alert; a missing device file just
                // returns null silently.
                ShowAlertMessage.ShowAlertDialog(ApplicationExt.mContext, "目前机器不支持", 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mSerialPort2 == null) {
                return null;
            }

            // 获取打开的串口的输出流，用于向串口发送数据
            mOutputStream2 = mSerialPort2.getOutputStream();
            display2 = new STDisplay();
        }
        return display2;
    }


    protected  byte[] light;

    /**
     * Shared scratch header rebuilt by every send method, so after a call it only reflects the
     * last frame sent.
     */
    protected byte[] mUartBuffer;

    /**
     * PAY and PLU send the amount as a total and CHG as change; any other status sends nothing.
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
     * The frame length is header + text + 4. For example "12.50" gives 3 + 5 + 4 = 12 bytes: the
     * header at 0-2, the text at 3-7, 0x0D at 8, and 0x1B 0x73 0x33 at 9-11. A null sum throws
     * before anything is written.
     */
    public void showTotal(String sum) {
        byte[] mo = sum.getBytes();
        mUartBuffer = new byte[3];
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x51;
        mUartBuffer[2] = 0x41;
        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 4];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length,

                mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;


        sendFlag[mUartBuffer.length + mo.length + 1] = 0x1B;
        sendFlag[mUartBuffer.length + mo.length + 2] = 0x73;
        sendFlag[mUartBuffer.length + mo.length + 3] = 0x33;


        try {
            // Write failures are printed and dropped, so the caller is never told the frame did
            // not go out.
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and length as showTotal; only the final trailer byte differs, 0x34 instead of
     * 0x33.
     */
    public void showChange(String sum) {
        byte[] mo = sum.getBytes();
        mUartBuffer = new byte[3];
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x51;
        mUartBuffer[2] = 0x41;
        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 4];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length, mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;


        sendFlag[mUartBuffer.length + mo.length + 1] = 0x1B;
        sendFlag[mUartBuffer.length + mo.length + 2] = 0x73;
        sendFlag[mUartBuffer.length + mo.length + 3] = 0x34;
        try {
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 价格
     */
    public  void showPrice(String sum){
        // Builds the same frame as showTotal, ending with 0x31 as the last byte.
        byte[] mo = sum.getBytes();
        mUartBuffer = new byte[3];
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x51;
        mUartBuffer[2] = 0x41;
        byte sendFlag[] = new byte[mUartBuffer.length + mo.length + 4];

        System.arraycopy(mUartBuffer, 0, sendFlag, 0, mUartBuffer.length);
        System.arraycopy(mo, 0, sendFlag, mUartBuffer.length, mo.length);
        sendFlag[mUartBuffer.length + mo.length] = 0x0D;


        sendFlag[mUartBuffer.length + mo.length + 1] = 0x1B;
        sendFlag[mUartBuffer.length + mo.length + 2] = 0x73;
        sendFlag[mUartBuffer.length + mo.length + 3] = 0x31;
        try {
            mOutputStream.write(sendFlag, 0, sendFlag.length);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed five-byte command with no text on the ttyS1 stream, so it needs a prior
     * successful getSTDisplsy2 call; getSTDisplsy alone does not set that stream.
     */
    public  void openCashBox() {
        mUartBuffer = new byte[5];
        mUartBuffer[0] = 0x1B;
        mUartBuffer[1] = 0x70;
        mUartBuffer[2] = 0x00;
        mUartBuffer[3] = 0x05;
        mUartBuffer[4] = (byte) 0xFF;
        try {
            mOutputStream2.write(mUartBuffer, 0, mUartBuffer.length);
            mOutputStream2.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
