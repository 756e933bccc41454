/*
 * Stand-in for the velrorio cloud POS SDK's PrintItemObj: one line of text for AidlPrinter with
 * its layout (font size, bold, underline, alignment, wrapping, spacing, left margin).
 */
package com.velrorio.cloudpos.aidl.printer;

public class PrintItemObj {

    public enum ALIGN {
        LEFT,
        CENTER,
        RIGHT
    }

    private String text;
    private int fontSize;
    private boolean isBold;
    private ALIGN align = ALIGN.LEFT;
    private boolean isUnderline;
    private boolean isWordWrap = true;
    private int lineHeight;
    private int letterSpacing;
    private int marginLeft;

    public PrintItemObj(String text) {
        this.text = text;
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline) {
        this.text = text;
        this.fontSize = fontSize;
        this.isBold = isBold;
        this.align = align;
        this.isUnderline = isUnderline;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public void setAlign(ALIGN align) {
        this.align = align;
    }

    public void setUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    public void setWordWrap(boolean isWordWrap) {
        this.isWordWrap = isWordWrap;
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
