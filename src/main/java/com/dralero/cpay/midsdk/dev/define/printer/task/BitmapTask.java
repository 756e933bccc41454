/*
 * Describes one bitmap entry for a PrintTask: the image, its left offset, width, height and
 * alignment. Only the image and the alignment can change after construction.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

import android.graphics.Bitmap;

import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

/**
 * 当前只考虑跟文字编排，不考虑实现
 */
public class BitmapTask extends BasePrintTask {

    private Bitmap data;

    private int leftOffset;

    private int width;

    private int height;

    /**
     * Centered by default, whereas PrinterDataItem starts left-aligned.
     */
    private PrinterDataItem.Align align = PrinterDataItem.Align.CENTER;

    /**
     * Values are stored as given; nothing checks that width and height match the bitmap's own
     * size.
     */
    public BitmapTask(Bitmap data, int leftOffset, int width, int height) {
        this.data = data;
        this.leftOffset = leftOffset;
        this.width = width;
        this.height = height;
    }

    public Bitmap getData() {
        return data;
    }

    public void setData(Bitmap data) {
        this.data = data;
    }

    public int getHeight() {
        return height;
    }


    public int getLeftOffset() {
        return leftOffset;
    }

    public int getWidth() {
        return width;
    }

    public PrinterDataItem.Align getAlign() {
        return align;
    }

    public void setAlign(PrinterDataItem.Align align) {
        this.align = align;
    }
}
