/*
 * Stand-in for android_serialport_api.SerialPort (the JNI serial port library). Without the
 * native termios setup it opens the device path as a file for writing, so the constructor fails
 * with an IOException where the port cannot be opened, and a run can point it at a plain file.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort {

    private final FileOutputStream mFileOutputStream;

    public SerialPort(String path, int baudrate, int flags) throws SecurityException, IOException {
        File device = new File(path);
        if (device.exists() && !device.canWrite()) {
            throw new SecurityException("no write access to " + path);
        }
        mFileOutputStream = new FileOutputStream(device, true);
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }
}
