/*
 * Stand-in for the JieBao terminal's LED customer display serial port helper:
 * opens the port's device node (e.g. /dev/ttyS6) for writing when it exists
 * and writes bytes to it. The line speed is set by the native library on the
 * real device; here it is only kept. Without the device node nothing is sent.
 */
package tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LedSerialPortTools {

    private static final String TAG = "LedSerialPortTools";

    private final String port;
    private final int baudrate;
    private OutputStream out;

    public LedSerialPortTools(String port, int baudrate) {
        this.port = port;
        this.baudrate = baudrate;
        File dev = new File(port);
        if (dev.exists() && dev.canWrite()) {
            try {
                out = new FileOutputStream(dev);
            } catch (IOException e) {
                Log.w(TAG, "open " + port + " failed: " + e.getMessage());
            }
        } else {
            Log.w(TAG, "no serial device " + port);
        }
    }

    public boolean write(byte[] data) {
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + port + " failed: " + e.getMessage());
            return false;
        }
    }
}
