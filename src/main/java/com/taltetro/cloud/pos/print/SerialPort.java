/*
 * Opens a serial device node as a pair of file streams. Callers read replies through
 * getInputStream, send bytes through getOutputStream, and call close or Close to release both.
 * Both streams are nulled on close, so the getters return null afterwards and repeated closes do
 * nothing.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 串口: 以读写方式打开串口设备文件(/dev/ttyS*, /dev/ttyUSB*, 伪终端...), 通过文件流收发数据.
 * 波特率和打开标志由系统对该设备的设置决定, 这里只记录下来.
 */
public class SerialPort {

    private static final String TAG = "SerialPort";

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * @param device   串口设备文件
     * @param baudrate 波特率
     * @param flags    打开标志
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // 检查读写权限
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("串口没有读写权限: " + device.getAbsolutePath());
        }

        // 写入流以追加方式打开: 对串口设备无影响, 对普通文件不会截断已有内容
        mFileOutputStream = new FileOutputStream(device, true);
        // If the input stream cannot be opened, the output stream that is already open is closed
        // before the exception is rethrown, so a failed constructor leaves no open descriptor
        // behind.
        try {
            mFileInputStream = new FileInputStream(device);
        } catch (IOException e) {
            mFileOutputStream.close();
            mFileOutputStream = null;
            throw e;
        }
        Log.d(TAG, "open " + device.getAbsolutePath() + " baudrate=" + baudrate + " flags=" + flags);
    }

    public FileInputStream getInputStream() {
        return mFileInputStream;
    }

    public FileOutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /**
     * 查询串口设备状态(T-Box打印机忙检测), 0 = 空闲可写.
     * 文件方式打开的串口不提供忙信号, 始终可写.
     */
    public int IOCTLVIB(int cmd) {
        return 0;
    }

    /**
     * 关闭串口
     */
    public void close() {
        // Each stream is closed in its own try, so a failure closing the input still lets the
        // output be closed; errors are logged, not thrown.
        try {
            if (mFileInputStream != null) {
                mFileInputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close input " + e.getMessage());
        }
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close output " + e.getMessage());
        }
        mFileInputStream = null;
        mFileOutputStream = null;
    }

    /**
     * 关闭串口(可重复调用)
     */
    public void Close() {
        close();
    }
}
