/*
 * Stand-in for the PAX SDK's ScannerException: barcode scanner error; its
 * message comes from searchMessage() for the scanner's return code
 * (codes as in pax.util.ScannerGunConst).
 */
package com.pax.api;

public class ScannerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScannerException(String message) {
        super(message);
    }

    public static String searchMessage(byte code) {
        switch (code) {
            case -1:
                return "Scan cancelled or scan error";
            case -2:
                return "Scanner is busy";
            case -3:
                return "USB communication with the scanner module failed";
            case -4:
                return "Reading the scanner module version failed";
            case -5:
                return "Scan timeout";
            case -6:
                return "Scanner is not open";
            default:
                return "Unknown scanner error " + code;
        }
    }
}
