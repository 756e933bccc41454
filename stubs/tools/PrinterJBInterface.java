/*
 * Stand-in for the JieBao terminal's built-in printer interface: opens the
 * printer's serial port (C.printPort_58mm) and writes receipt text to it in
 * GBK, the printer's character set. Without the device node nothing is
 * printed and the calls return false.
 */
package tools;

import java.io.UnsupportedEncodingException;

public class PrinterJBInterface {

    public static synchronized boolean initPrinter() {
        if (C.printSerialPortTools == null || !C.printSerialPortTools.isOpen()) {
            C.printSerialPortTools = new PrinterSerialPortTools(C.printPort_58mm, C.printBaudrate_58mm);
        }
        return C.printSerialPortTools.isOpen();
    }

    public static synchronized boolean printText(String text) {
        if (text == null || C.printSerialPortTools == null) {
            return false;
        }
        try {
            return C.printSerialPortTools.write(text.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    public static synchronized void closePrinter() {
        if (C.printSerialPortTools != null) {
            C.printSerialPortTools.close();
            C.printSerialPortTools = null;
        }
    }
}
