/*
 * Reads weights from a serial-port scale on a background thread and hands each parsed value to a
 * callback on the caller's UI handler. readWeight cancels any earlier read, opens the port named
 * by fileName and loops over incoming chunks until cancel is called or a newer read replaces the
 * volatile thread field; with always false it stops after the first weight. A chunk is parsed by
 * collecting its ASCII digits as thousandths. cancel sets the flag, interrupts the thread and
 * closes the port, and both the loop and the error path check these before calling back.
 */
package com.taltetro.cloud.weight;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.taltetro.cloud.pos.print.SerialPort;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.io.BufferedInputStream;
import java.io.File;

public class DaHuaWeight extends WeightBase {

    private final String tag = DaHuaWeight.class.getSimpleName();
    private boolean isCanceled = false;
    /**
     * Volatile so a running loop sees when a later readWeight replaces it, which is its signal to
     * stop.
     */
    private volatile Thread thread = null;
    SerialPort serial = null;
    StringBuilder builder;

    @Override
    public void readWeight(final Handler uiHandler, final WeightFinishBlock block,final String fileName,String precisionText,boolean always) {

        final int scalePrec = ExtFunc.ParseInt(precisionText);
        // An empty port name returns with no callback at all.
        if (fileName.equalsIgnoreCase(""))
            return;
        // Stops the previous reader and closes its port before a new one is opened.
        cancel();
        isCanceled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isReadWeight = false;
                try {
                    // Every branch passes 9600; only the third argument differs, 0 for these two
                    // paths or a SUNMI device and 4000 otherwise.
                    if ("/dev/ttyHSL1".equals(fileName)) {
                        serial = new SerialPort(new File(fileName), 9600, 0);
                    } else if ("SUNMI".equals(Build.BRAND)) {
                        serial = new SerialPort(new File(fileName), 9600, 0);
                    } else if ("/dev/ttyS3".equals(fileName)) {
                        serial = new SerialPort(new File(fileName), 9600, 0);
                    }else {
                        serial = new SerialPort(new File(fileName), 9600, 4000);
                    }
                    BufferedInputStream inputStream = new BufferedInputStream(serial.getInputStream());
                    byte[] bytesRead = new byte[1024];
                    int readed;
                    while (true) {
                        // Exits when canceled or when this thread is no longer the current reader.
                        if (isCanceled || Thread.currentThread() != thread) {
                            break;
                        }
                        int available = inputStream.available();
                        Log.e(tag,"available="+available);
                        readed = inputStream.read(bytesRead);
                        if (readed > 0) {
                            // The hex dump is logged and passed as the third callback argument.
                            StringBuilder builder = new StringBuilder();
                            byte[] decoded=new byte[readed];
                            for (int i = 0; i < readed; i++) {
                                builder.append(String.format("%02X", bytesRead[i]));
                                builder.append(" ");
                                decoded[i]=bytesRead[i];
                            }
                            Log.e(tag, builder.toString());
                            // A chunk counts as a weight only when it is 5 to 19 bytes long and
                            // does not start with 0x0A.
                            if (readed >= 5&&readed<20&&bytesRead[0]!=10) {
                                isReadWeight = true;
                                double dweight=0;
                                for (int i=0;i<readed;i++){
                                    // 跳过回车符和非数字字符
                                    if (bytesRead[i]==13){
                                        continue;
                                    }
                                    // Non-digits such as a decimal point are skipped, so
                                    // "01.234\r" collects 1234, which the division below turns
                                    // into 1.234.
                                    if (decoded[i]>=0x30&&decoded[i]<=0x39){
                                        dweight =dweight*10 +(decoded[i]-0x30);
                                    }
                                }
                                dweight = dweight / Math.pow(10, 3);
                                // Zero readings send no callback, and continue also skips the 10
                                // ms sleep.
                                if (dweight<=0){
                                    continue;
                                }
                               // Rounded to the scalePrec decimal places parsed from
                               // precisionText.
                               final double  postWeight = ExtFunc.decimalRound(dweight, scalePrec);

                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        block.doWork(true, postWeight,builder.toString());
                                    }
                                });
                                // With always false this is a one-shot read: it cancels, which
                                // closes the port, and leaves the loop.
                                if (!always) {
                                    cancel();
                                    break;
                                }

                            }
                        }
                        SystemClock.sleep(10);
                    }

                    // Reports failure only if this read was neither canceled nor replaced and
                    // produced no weight.
                    if (!isCanceled && !isReadWeight && Thread.currentThread() == thread) {
                        inputStream.close();
                        serial.close();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                block.doWork(false, 0,"");
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors such as a failed open, or a read on a port closed by cancel, report
                    // failure only if the read was not canceled or replaced, so cancel-induced
                    // errors stay silent.
                    if (!isCanceled && Thread.currentThread() == thread)
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                block.doWork(false, 0,"");
                            }
                        });
                }
            }
        });
        thread.start();


    }

    @Override
    public void cancel() {
        // The flag is set before the port is closed, so errors this causes in the reading thread
        // count as cancellation.
        isCanceled = true;
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (serial != null) {
            serial.Close();
        }
    }

    // 取前两个 0A 0D 之间的数字作为重量
    private double newGetWeight(byte[] bytesRead){
        int select = 0;
        int num2 = 0;
        double doubleNum = 0;
        for(int i = 0; i < bytesRead.length; i++){
            if (bytesRead[i]==10&&(i+1)<bytesRead.length&&bytesRead[i+1]==13){
                if (select!=0) {
                    num2=i-1;
                    break;
                }
                else select =i+2;
            }
        }
        for (int iw = select;iw<=num2;iw++){
            if (bytesRead[iw]!=32){
                doubleNum =  doubleNum*10 +(bytesRead[iw]-0x30);
                Log.e("有效bytes", String.format("%02X", bytesRead[iw]) + ",i=" + iw);
            }
        }
        // With fewer than two 0A 0D pairs this returns 0; with exactly one pair the digit loop is
        // empty, so the result is 0 as well.
        if (select == 0&&num2==0){
            return 0;
        }
        return doubleNum;

    }


    /**
     * Returns null if either array is null; otherwise a new array with the first array's bytes
     * followed by the second's.
     */
    public byte[] concat(byte[] firstArray, byte[] secondArray) {
        if ((firstArray == null) || (secondArray == null)) {
            return null;
        }
        byte[] result = new byte[firstArray.length + secondArray.length];
        System.arraycopy(firstArray, 0, result, 0, firstArray.length);
        System.arraycopy(secondArray, 0, result, firstArray.length, secondArray.length);
        return result;
    }


}
