/*
 * Stand-in for the briletro print SDK's ESC/POS printer API. It connects through an
 * InterfaceAPI transport and writes ESC/POS bytes to it; with the stand-in transports the
 * device never opens, so connect() returns -1 and the printer stays disconnected.
 */
package com.briletro.print.escpos;

import com.briletro.print.io.InterfaceAPI;

import java.io.UnsupportedEncodingException;

public class PrinterAPI {

    private static PrinterAPI sInstance;

    private InterfaceAPI mIO;
    private boolean mConnected = false;

    private PrinterAPI() {
    }

    public static synchronized PrinterAPI getInstance() {
        if (sInstance == null) {
            sInstance = new PrinterAPI();
        }
        return sInstance;
    }

    /** @return 0 when connected, -1 otherwise */
    public synchronized int connect(InterfaceAPI io) {
        if (mConnected) {
            disconnect();
        }
        if (io == null || io.openDevice() != 0) {
            return -1;
        }
        mIO = io;
        mConnected = true;
        return 0;
    }

    public synchronized void disconnect() {
        if (mIO != null) {
            mIO.closeDevice();
        }
        mIO = null;
        mConnected = false;
    }

    public synchronized boolean isConnect() {
        return mConnected;
    }

    public InterfaceAPI getIO() {
        return mIO;
    }

    /** ESC ! n : select print mode (0 = normal font). */
    public int setFontStyle(int style) {
        return write(new byte[]{0x1B, 0x21, (byte) style});
    }

    public int printString(String text, String charsetName, boolean newLine) {
        if (text == null) {
            return -1;
        }
        try {
            byte[] data = (newLine ? text + "\n" : text).getBytes(charsetName);
            return write(data);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    /** GS V m n : feed and cut. */
    public int cutPaper(int mode, int feed) {
        return write(new byte[]{0x1D, 0x56, (byte) mode, (byte) feed});
    }

    private synchronized int write(byte[] data) {
        if (!mConnected || mIO == null) {
            return -1;
        }
        return mIO.writeBuffer(data, 0, data.length);
    }
}
