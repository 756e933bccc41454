/*
 * Stand-in for the Dralero device service's PrintDataObject (AIDL
 * parcelable): one line of text with its print attributes, as
 * PrinterDataItem.convert2Cpay() builds it for AidlPrinter.printText().
 */
package com.dralero.sytadex.aidl.printer;

/**
 * Holds one line of text and its print attributes, each set by its own setter; this stub only
 * stores them and gives no way to read them back.
 */
public class PrintDataObject {

    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    public enum SPACING {
        DOUBLE_HIGH_WIDTH, DOUBLE_HIGH, DOUBLE_WIDTH
    }

    private String text;
    private ALIGN align = ALIGN.LEFT;
    private SPACING spacing;
    private int fontSize;
    private boolean littleSize;
    private boolean bold;
    private boolean underline;
    private boolean wordWrap;
    private int lineHeight;
    private int letterSpacing;
    private int marginLeft;

    public PrintDataObject(String text) {
        this.text = text;
    }

    public void setAlign(ALIGN align) {
        this.align = align;
    }

    public void setSpacing(SPACING spacing) {
        this.spacing = spacing;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setIsLittleSize(boolean littleSize) {
        this.littleSize = littleSize;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }
}
