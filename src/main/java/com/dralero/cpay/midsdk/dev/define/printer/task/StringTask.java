/*
 * Text entry for a PrintTask, holding the lines to print, one PrinterDataItem per line.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

import java.util.List;

public class StringTask extends BasePrintTask {

    /**
     * 打印多行文字
     */
    private List<PrinterDataItem> data;

    /**
     * Keeps the caller's list object itself, so later changes to that list show up here.
     */
    public StringTask(List<PrinterDataItem> data) {
        this.data = data;
    }

    public List<PrinterDataItem> getData() {
        return data;
    }

    public void setData(List<PrinterDataItem> data) {
        this.data = data;
    }
}
