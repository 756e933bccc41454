/*
 * Stand-in for the calmero printer-control model class for SPRT printers, as registered in
 * PrinterList. It only names its type; no SPRT printer is present.
 */
package cn.calmero.printer.control;

public class SprtPrinter implements BasePrinterInterface {

    public static final String TYPE = "SPRT";

    @Override
    public String getType() {
        return TYPE;
    }
}
