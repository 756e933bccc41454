/*
 * Drives a card payment terminal over a serial port with fixed-layout binary frames. getYunDaPos
 * opens the port named in shared preferences and returns an instance. doTrade then starts an
 * 80-second watchdog thread, sends a communication test frame and, on an acknowledgement,
 * dispatches to pay, cancle, returnBack or search. Each of these builds a frame, fills its last
 * byte with the XOR check from findLost, sends it, blocks until a fixed-length reply arrives,
 * reports status 1, 2 or 3 through SuccessListenner and calls close, which also stops the watchdog
 * from reporting a timeout afterwards.
 */
package com.taltetro.cloud.pos.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class YunDaPos {

    /**
     * Static, so every instance writes to and closes the same port; set only by getYunDaPos.
     */
    private static SerialPort mSerialPort;
    /**
     * Captured once when the instance is created and read by the blocking reply readers;
     * getCommandTestResult asks the port for its stream instead.
     */
    static FileInputStream serialIn;
    private Context mContext;
    private static YunDaPos display;
    /**
     * Set by close; the read loops check it between reads and throw as soon as it is true.
     */
    boolean isClose = false;
    /**
     * Set true only by close; together with isClose it stops the watchdog from sending a timeout
     * status.
     */
    private boolean isProccessing = false;
    private double needPay = 0.0;
    /**
     * Serial number passed to doTrade, written into the cancel and query frames by insertpn.
     */
    private String ReturnpayNo;
    /**
     * Created on the constructing thread, so the watchdog's close() runs on that thread's looper.
     */
    private Handler hander = new Handler();


    public SuccessListenner listenner;

    public interface SuccessListenner {
        /**
         * 参数分别为
         * 支付状态：1是成功，2是失败，3是超时或异常；
         * 支付流水号；
         * 支付订单号；
         *
         * @param status     success or fail
         * @param payNo      pay no
         * @param payOrderNo order no
         */
        void returnStatus(int status, String payNo, String payOrderNo);
    }

    public YunDaPos(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Reads the device path from preference "posCom" in "posInfo" (default /dev/ttymxc2) and opens
     * it at 115200 baud. Returns null when no port has been opened; because mSerialPort is static,
     * a port left from an earlier call still counts.
     */
    public static YunDaPos getYunDaPos(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("posInfo", Context.MODE_PRIVATE);
        String comName = sharedPreferences.getString("posCom", "/dev/ttymxc2");
        if (new File(comName).exists()) {
            try {
                mSerialPort = new SerialPort(new File(comName), 115200, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mSerialPort == null) {
            return null;
        }
        display = new YunDaPos(context);
        serialIn = mSerialPort.getInputStream();
        return display;
    }

    /**
     * Non-blocking poll: returns null until at least 18 bytes are buffered, then reads up to 19
     * into a 19-byte array. doTrade spins on it until it returns a reply.
     */
    private byte[] getCommandTestResult() throws IOException {

        FileInputStream mInputStream = mSerialPort.getInputStream();
        int available = mInputStream.available();
        if (available >= 18) {
            byte[] readData = new byte[19];
            mInputStream.read(readData, 0, Math.min(available, readData.length));
            return readData;
        }
        return null;
    }

    /**
     * Blocks until at least 17 bytes sit in a 19-byte buffer. Math.max turns an end-of-stream -1
     * into 0, and each later read asks only for the room left, e.g. after 10 bytes it asks for at
     * most 9.
     */
    private byte[] getCommandReturnResult() throws Exception {

        byte[] readData = new byte[19];
        if (isClose) {
            throw new Exception("串口已关闭");
        }
        int available;
        try {
            available = Math.max(serialIn.read(readData), 0);
        } catch (IOException e) {
            throw new Exception("串口已关闭");
        }

        while (available < 17) {
            if (isClose) {
                throw new Exception("串口已关闭");
            }
            byte[] moreData = new byte[20];
            int length = serialIn.read(moreData, 0, readData.length - available);
            if (length > 0) {
                System.arraycopy(moreData, 0, readData, available, length);
                available += length;
            }
        }
        return readData;
    }


    /**
     * Blocks until at least 54 bytes of a pay reply are collected into a 60-byte buffer;
     * getPayData reads up to index 51 of it.
     */
    private byte[] getCommandPayResult() throws Exception {
        byte[] readData = new byte[60];
        if (isClose) {
            throw new Exception("串口已关闭");
        }
        int available;
        try {
            available = serialIn.read(readData);
        } catch (IOException e) {
            throw new Exception("串口已关闭");
        }

        while (available < 54) {
            if (isClose) {
                throw new Exception("串口已关闭");
            }
            byte[] moreData = new byte[60];
            int length = serialIn.read(moreData);
            if (length > 0) {
                System.arraycopy(moreData, 0, readData, available, length);
                available += length;
            }
        }
        return readData;
    }

    /**
     * Same loop as the pay reader, but a cancel reply is complete at 53 bytes.
     */
    private byte[] getCommandCancleResult() throws Exception {
        byte[] readData = new byte[60];
        if (isClose) {
            throw new Exception("串口已关闭");
        }
        int available;
        try {
            available = serialIn.read(readData);
        } catch (IOException e) {
            throw new Exception("串口已关闭");
        }

        while (available < 53) {
            if (isClose) {
                throw new Exception("串口已关闭");
            }
            byte[] moreData = new byte[60];
            int length = serialIn.read(moreData);
            if (length > 0) {
                System.arraycopy(moreData, 0, readData, available, length);
                available += length;
            }
        }
        return readData;
    }

    private void sendCommand(byte[] cmd_buffer) throws IOException {
        mSerialPort.getOutputStream().write(cmd_buffer);
        mSerialPort.getOutputStream().flush();
    }

    /**
     * XORs every byte except the last, which is the check slot the caller then fills. Example:
     * {0x02, 0x03, 0x00} gives 0x02 ^ 0x03 = 0x01.
     */
    public static byte findLost(byte[] sendData) {
        int r = 0;
        for (int i = 0; i < sendData.length - 1; i++) {
            r ^= sendData[i];
        }
        return (byte) r;
    }


    /**
     * 先发送通讯测试指令，成功后按类型执行：
     * 1 支付；2 取消；3 退货；4 查询。
     *
     * @param pay       操作类型
     * @param needPaye  支付金额
     * @param taskqudao 卡号（未使用）
     * @param paynumber 流水号
     */
    public void doTrade(int pay, double needPaye, String taskqudao, String paynumber) {
        // The watchdog compares this start time against the clock once its 80 seconds have passed.
        startTime = System.currentTimeMillis();
        thread.start();
        needPay = needPaye;
        ReturnpayNo = paynumber;
        // Frame layout: STX 0x02, a two-byte length, the body, ETX 0x03 and the check byte. The
        // length counts the body bytes between it and ETX: here 0x0A = 10.
        byte[] sendData = {(byte) 0x02, 0x00, 0x0A, 0x01, 0x01, 0x31, 0x39, 0x30, 0x34, 0x30, 0x33, 0x39, 0x30, (byte) 0x03, 0x00};
        sendData[sendData.length - 1] = findLost(sendData);
        try {
            sendCommand(sendData);
            byte[] buff = null;
            // Busy-waits with no limit of its own; only the watchdog ends a silent terminal, by
            // closing the port.
            while (true) {
                buff = getCommandTestResult();
                if (buff != null) {
                    break;
                }
            }
            int num = buff.length;
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < buff.length; i++) {
                stringBuffer.append(String.format("%02x", buff[i]) + "  ");
            }
            Log.e("test", stringBuffer.toString());
            if (buff.length >= 14) {
                // Bytes 13 and 14 equal to 0x06 0x30 mean the link test passed. Any other reply,
                // or an unknown type, sends no callback here; the watchdog later reports status 3
                // and closes.
                if (buff[13] == 0x06 && buff[14] == 0x30) {     //通讯成功
                    switch (pay) {
                        case 1:
                            pay(needPay);
                            break;
                        case 2:
                            cancle();
                            break;
                        case 3:
                            returnBack();
                            break;
                        case 4:
                            search();
                            break;
                    }
                }

            }
        } catch (Exception e) {
            // No callback here either, so the watchdog's timeout is the only report for a failed
            // test.
            e.printStackTrace();
        }
    }

    //超时返回标识
    long startTime = 0;

    Thread thread = new Thread() {
        // Sleeps 80 one-second steps; an interrupt from close ends it quietly.
        @Override
        public void run() {

            super.run();
            int tato = 0;
            while (tato < 80) {
                try {
                    sleep(1000);
                    tato++;
                } catch (InterruptedException e) {
                    Log.e("哈哈哈", "线程终止了");
                    return;
                }
            }
            // close resets startTime, so even a watchdog that was not interrupted finds under
            // 80000 ms elapsed and skips the report.
            if ((System.currentTimeMillis() - startTime) > 80000) {
                Log.e("哈哈哈", "检测到了超时");
                if (listenner != null) {
                    // Both flags are true only after close has run.
                    if (isProccessing && isClose) {
                        //啥也不干
                    } else {
                        listenner.returnStatus(3, "", "");
                    }
                }
                hander.post(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        }
    };

    public void pay(double needPay) {
        // Rounds to cents rather than truncating: 0.29 * 100 is 28.999999999999996, which rounds
        // to 29.
        int money = (int) Math.round(needPay * 100);

        String money2 = money + "";
        // Body length 0x16 = 22: ten command bytes plus a 12-digit ASCII amount at indices 13 to
        // 24, then ETX at 25 and the check at 26.
        byte[] sendData = {(byte) 0x02, 0x00, 0x16, 0x03, 0x01, 0x31, 0x39, 0x30, 0x34, 0x30, 0x33, 0x30, 0x35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x03, 0x00};
        changetomoney(money2, sendData);
        sendData[sendData.length - 1] = findLost(sendData);
        try {
            sendCommand(sendData);
            byte[] buff = getCommandPayResult();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < buff.length; i++) {
                stringBuffer.append(String.format("%02x", buff[i]) + "  ");
            }
            Log.e("payTest", stringBuffer.toString());
            if (buff.length >= 14) {
                // ASCII "00" in bytes 13 and 14 means approved; only then are the serial and order
                // numbers taken from the reply.
                if (buff[13] == 0x30 && buff[14] == 0x30) {
                    getPayData(buff);
                    if (listenner != null) {
                        listenner.returnStatus(1, payNo, payOrderNo);
                    }
                } else {
                    if (listenner != null) {
                        listenner.returnStatus(2, "", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenner != null) {
                listenner.returnStatus(3, "", "");
            }
        } finally {
            // Runs after every outcome, so one instance serves a single operation before its port
            // is closed.
            close();
        }
    }

    /**
     * Filled by getPayData and passed to the listener on success.
     */
    String payNo = "", payOrderNo = "";

    /**
     * Takes bytes 27 to 32 as the 6-character serial number and bytes 33 to 51 as the 19-character
     * order number, decoded with the platform default charset.
     */
    private void getPayData(byte[] buff) {
        byte[] payNO = new byte[6];
        for (int i = 0; i < 6; i++) {
            String s = buff[i + 27] + "";
            payNO[i] = buff[i + 27];
        }
        payNo = new String(payNO);
        StringBuffer ssss = new StringBuffer();
        String s = "";
        byte[] payOderNO = new byte[19];
        for (int i = 0; i < 19; i++) {
            s = buff[i + 33] + "";
            ssss.append(s);
            payOderNO[i] = buff[i + 33];
        }
        payOrderNo = new String(payOderNO);
    }

    //转为自定义byte
    private void changetomoney(String money2, byte[] sendData) {
        // Right-aligns the digits so the last lands at index 24 and zero-fills from 13. Example
        // "1234": digits at 21 to 24, '0' at 13 to 20, giving "000000001234".
        byte[] asciiM = money2.getBytes() ;
        for (int i = 0; i < asciiM.length; i++) {
            sendData[25 - asciiM.length + i] = asciiM[i];
        }
        for (int i = 13; i < 24 - asciiM.length + 1; i++) {
            sendData[i] = 0x30;
        }
    }

    //取消
    private void cancle() {
        // Body length 0x10 = 16: ten command bytes plus a 6-digit serial at indices 13 to 18; only
        // the command byte 0x37 tells it apart from the query frame.
        byte[] sendData = {(byte) 0x02, 0x00, 0x10, 0x03, 0x01, 0x31, 0x39, 0x30, 0x34, 0x30, 0x33, 0x30, 0x37, 0, 0, 0, 0, 0, 0, 0x03, 0x00};
        insertpn(sendData);
        sendData[sendData.length - 1] = findLost(sendData);
        try {
            sendCommand(sendData);
            Thread.sleep(100);
            byte[] buff = getCommandCancleResult();
            int num = buff.length;
            if (buff.length > 14 && num > 0) {
                // Cancel success returns no serial or order number to the listener.
                if (buff[13] == 0x30 && buff[14] == 0x30) {
                    if (listenner != null) {
                        listenner.returnStatus(1, "", "");
                    }
                } else {
                    if (listenner != null) {
                        listenner.returnStatus(2, "", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenner != null) {
                listenner.returnStatus(3, "", "");
            }
        } finally {
            close();
        }
    }

    //写入6位流水号
    private void insertpn(byte[] sendData) {
        // Right-aligns the serial so its last byte is at index 18 and pads with '0' from 13; "123"
        // becomes "000123". It expects at most 6 bytes, since a longer value starts writing before
        // index 13.
        byte[] asciiM = ReturnpayNo.getBytes();
        for (int i = 0; i < asciiM.length; i++) {
            sendData[19 - asciiM.length + i] = asciiM[i];
        }
        for (int i = 13; i < 19 - asciiM.length; i++) {
            sendData[i] = 0x30;
        }
    }

    //写入金额12位
    private void insertmy(byte[] sendData) {
        // Same 12-digit layout as changetomoney, but the amount is truncated to cents, not
        // rounded.
        String m = (int) (needPay * 100) + "";

        byte[] asciiM = m.getBytes();
        for (int i = 0; i < asciiM.length; i++) {
            sendData[25 - asciiM.length + i] = asciiM[i];
        }
        for (int i = 13; i < 24 - asciiM.length + 1; i++) {
            sendData[i] = 0x30;
        }
    }

    private void returnBack() {
        // Refund frame with no data field: command byte 0x38 and body length 10.
        byte[] sendData = {(byte) 0x02, 0x00, 0x0A, 0x03, 0x01, 0x31, 0x39, 0x30, 0x34, 0x30, 0x33, 0x30, 0x38, (byte) 0x03, 0x00};
        sendData[sendData.length - 1] = findLost(sendData);
        try {
            sendCommand(sendData);
            Thread.sleep(100);
            // Uses the 17-to-19-byte reader, so the result code is at bytes 13 and 14 like every
            // other reply.
            byte[] buff = getCommandReturnResult();
            int num = buff.length;
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < 15; i++) {
                stringBuffer.append(String.format("%02x", buff[i]) + "  ");
            }
            System.out.println(stringBuffer);
            if (buff.length > 14 && num > 0) {
                if (buff[13] == 0x30 && buff[14] == 0x30) {
                    if (listenner != null) {
                        listenner.returnStatus(1, "", "");
                    }
                } else {
                    if (listenner != null) {
                        listenner.returnStatus(2, "", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenner != null) {
                listenner.returnStatus(3, "", "");
            }
        } finally {
            close();
        }
    }

    //查询
    public void search() {
        // Query frame: same layout as the cancel frame with command byte 0x36 and the same serial
        // from insertpn.
        byte[] sendData = {(byte) 0x02, 0x00, 0x10, 0x03, 0x01, 0x31, 0x39, 0x30, 0x34, 0x30, 0x33, 0x30, 0x36, 0, 0, 0, 0, 0, 0, 0x03, 0x00};
        insertpn(sendData);
        sendData[sendData.length - 1] = findLost(sendData);
        try {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < sendData.length; i++) {
                stringBuffer.append(String.format("%02x", sendData[i]) + "  ");
            }
            System.out.println(stringBuffer);
            sendCommand(sendData);
            Thread.sleep(100);
            // Shares the short-reply reader with the refund, so a query reply is taken as complete
            // at 17 bytes.
            byte[] buff = getCommandReturnResult();
            int num = buff.length;
            if (num > 0 && buff.length > 14) {
                if (buff[13] == 0x30 && buff[14] == 0x30) {
                    if (listenner != null) {
                        listenner.returnStatus(1, "", "");
                    }
                } else {
                    if (listenner != null) {
                        listenner.returnStatus(2, "", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenner != null) {
                listenner.returnStatus(3, "", "");
            }
        } finally {
            close();
        }
    }

    private void insertPayNo(byte[] sendData, String PayNo) {

        // Copies the first five bytes of PayNo into indices 13 to 17, so PayNo must hold at least
        // five bytes.
        byte[] asciiM = PayNo.getBytes();
        for (int i = 13; i < 18; i++) {
            sendData[i] = asciiM[i - 13];
        }
    }

    /**
     * Closes the shared port and sets isClose so pending read loops throw. It interrupts the
     * watchdog and resets startTime, and sets isProccessing so the watchdog's elapsed-time and
     * flag checks both skip the timeout report.
     */
    public void close() {
        mSerialPort.Close();
        display = null;
        isClose = true;
        try {
            // Any exception from interrupting the watchdog is ignored so the remaining state still
            // gets reset.
            thread.interrupt();
        } catch (Exception e) {

        }
        startTime = System.currentTimeMillis();
        thread = null;
        isProccessing = true;
    }
}
