/*
 * Stand-in for the calmero printer-control PrinterImpl (KY POS built-in printer).
 * The printer device is absent: open() fails with AccessException.DEVICE_OPEN_ERROR,
 * and printing fails the same way since the printer never gets opened.
 */
package cn.calmero.printer.control;

public class PrinterImpl {

    public PrinterImpl() {
    }

    public void open() throws AccessException {
        throw new AccessException(AccessException.DEVICE_OPEN_ERROR);
    }

    public void printerText(String text) throws AccessException {
        throw new AccessException(AccessException.DEVICE_OPEN_ERROR);
    }

    public void close() throws AccessException {
    }
}
