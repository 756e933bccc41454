/*
 * Stand-in for the calmero (KY POS) JNI printer port cn.calmero.jni.PrinterInterface.
 * The native library and the printer it drives are absent: write() reports failure (-1)
 * without sending anything.
 */
package cn.calmero.jni;

public class PrinterInterface {

    /**
     * Write raw bytes to the printer port.
     *
     * @return number of bytes written; -1: printer not present
     */
    public static int write(byte[] data, int length) {
        return -1;
    }
}
