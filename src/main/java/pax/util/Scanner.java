/*
 * Static native scanner bindings; the static block loads the native Scanner library when the class
 * initialises, before any of these methods can run.
 */
package pax.util;

public class Scanner {

    static {
        System.loadLibrary("Scanner");
    }

    public static native String stringFromJNI();

    public static native int open();

    public static native int close();

    public static native int scanBegin();

    public static native int scanCancel();

    public static native String getScanType();

    public static native String getScanResult();

    public static native String getScanLabel();
}
