/*
 * Stand-in for the CPAY mid-SDK's BarcodeTask: a print task printing one
 * barcode of the given content (PrinterDevImpl sends it to AidlPrinter.printBarCode()).
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

public class BarcodeTask extends BasePrintTask {
    private String data;

    public String getData() {
        return data;
    }
}
