/*
 * Shared mutable static serial settings for the printer and LED ports, plus port tool instances
 * assigned elsewhere, such as by convertLedControl.
 */
package tools;

public class C {
    public static String printPort_58mm = "/dev/ttyS6";
    public static String printPort_80mm = "/dev/ttyS6";
    public static int printBaudrate_58mm = 115200;
    public static int printBaudrate_80mm = 9600;
    public static PrinterSerialPortTools printSerialPortTools;

    public static String ledPort = "/dev/ttyS6";
    public static int ledBaudrate = 9600;
    public static LedSerialPortTools ledSerialPortTools;


}
