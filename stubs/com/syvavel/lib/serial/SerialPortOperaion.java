/*
 * Stand-in for the syvavel serial SDK's SerialPortOperaion (serial port driver used by the
 * HDX/RST pole displays). Without the native termios setup it simply opens the device path of
 * its SerialParam as a file and writes the bytes there, so StartSerial() fails with an
 * IOException where the port does not exist, and a run can point it at a plain file.
 */
package com.syvavel.lib.serial;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPortOperaion {

    private final Handler mHandler;
    private final SerialParam mParam;
    private OutputStream mOut;

    /**
     * @param handler receives data read from the port (none is read by this stand-in); may be null
     * @param param   device path, baud rate and open flags
     */
    public SerialPortOperaion(Handler handler, SerialParam param) {
        mHandler = handler;
        mParam = param;
    }

    public synchronized void StartSerial() throws IOException {
        if (mOut != null) {
            return;
        }
        if (mParam == null || mParam.device == null) {
            throw new IOException("no serial device given");
        }
        mOut = new FileOutputStream(mParam.device, true);
    }

    public synchronized boolean WriteData(byte[] data) {
        if (mOut == null || data == null) {
            return false;
        }
        try {
            mOut.write(data);
            mOut.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean WriteData(int... data) {
        if (data == null) {
            return false;
        }
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return WriteData(bytes);
    }
}
