/*
 * Holds the text and layout settings of one printed line and converts them into the item type of
 * either of two printer SDKs. Callers adjust fields through the setters, starting from the
 * defaults of left alignment, font size 8, line height 26 and word wrap on. They then call
 * convert2Cpay or convert2Lkl, and each call builds a fresh object from the current field values.
 * Negative font sizes are markers rather than sizes, and only the cpay conversion turns them into
 * a small-font flag or a doubled spacing mode.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

import com.dralero.sytadex.aidl.printer.PrintDataObject;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;

/**
 * 打印文本条目
 */
public class PrinterDataItem {

    /**
     * BitmapTask uses this enum too; both conversions switch on it, with a case for each of the
     * three values.
     */
    public enum Align{
        /**
         * 居左
         */
        LEFT,

        /**
         * 居中
         */
        CENTER,

        /**
         * 居右
         */
        RIGHT
    }

    /**
     * 小字，只在中民有用
     */
    public static final int FONT_SIZE_SMALL = -1;

    /**
     * 大字，中民和联迪通用
     */
    public static final int FONT_SIZE_LARGE = -2;

    /**
     * 高倍
     */
    public static final int FONT_SIZE_HEIGHT_LARGE = -3;
    /**
     * 宽倍
     */
    public static final int FONT_SIZE_WIDTH_LARGE = -4;


    /**
     * Passed as-is to the SDK item constructor in both conversions.
     */
    private String text;

    /**
     * 居左 默认
     */
    private Align align = Align.LEFT;

    /**
     * 大字	(中民) PrintConfig.BIG_SIZE 8 高宽中文16 字节 32英文1 2
     * 大小 (联迪) 1 高宽中文16英文1 2
     * 小字	(中民) 只有在中民有效果
     */
    private int fontSize = 8;

    /**
     * 加粗默认
     */
    private boolean isBold = false;

    /**
     * 下滑线 默认
     */
    private boolean isUnderline = false;

    /**
     * 自动换行，默认
     */
    private boolean isWordWrap = true;

    /**
     * 行间距
     */
    private int lineHeight = 26;

    /**
     * 字间距
     */
    private int letterSpacing = 0;

    /**
     * 左边距
     */
    private int marginLeft = 0;

    public PrinterDataItem(String text) {
        this.text = text;
    }

    public Align getAlign() {
        return align;
    }

    public void setAlign(Align align) {
        this.align = align;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        this.isBold = bold;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(boolean underline) {
        this.isUnderline = underline;
    }

    public boolean isWordWrap() {
        return isWordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        this.isWordWrap = wordWrap;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The align switch has no default branch, and a switch on a null enum throws
     * NullPointerException, so setAlign must not be given null.
     */
    public PrintDataObject convert2Cpay(){
        PrintDataObject printData = new PrintDataObject(getText());
        switch (getAlign()) {
            case LEFT:
                printData.setAlign(PrintDataObject.ALIGN.LEFT);
                break;
            case CENTER:
                printData.setAlign(PrintDataObject.ALIGN.CENTER);
                break;
            case RIGHT:
                printData.setAlign(PrintDataObject.ALIGN.RIGHT);
                break;
        }

        // The raw size is always forwarded, markers included, and the switch below then adds the
        // mode. For example, FONT_SIZE_LARGE sends -2 plus DOUBLE_HIGH_WIDTH spacing, while the
        // default 8 matches no case and sets only the size.
        printData.setFontSize(getFontSize());

        int fontSize = getFontSize();
        switch (fontSize) {
            case FONT_SIZE_SMALL:
                printData.setIsLittleSize(true);
                break;
            case FONT_SIZE_LARGE:
                printData.setSpacing(PrintDataObject.SPACING.DOUBLE_HIGH_WIDTH);
                break;
            case FONT_SIZE_HEIGHT_LARGE:
                printData.setSpacing(PrintDataObject.SPACING.DOUBLE_HIGH);
                break;
            case FONT_SIZE_WIDTH_LARGE:
                printData.setSpacing(PrintDataObject.SPACING.DOUBLE_WIDTH);
                break;
        }

        // The remaining style fields are copied one to one, with no range checks on the integers.
        printData.setBold(isBold());
        printData.setUnderline(isUnderline());
        printData.setWordWrap(isWordWrap());
        printData.setLineHeight(getLineHeight());
        printData.setLetterSpacing(getLetterSpacing());
        printData.setMarginLeft(getMarginLeft());

        return printData;
    }

    /**
     * Works like convert2Cpay except that it has no font-size switch, so a marker such as
     * FONT_SIZE_SMALL reaches setFontSize as -1 with no extra flag.
     */
    public PrintItemObj convert2Lkl() {

        PrintItemObj printData = new PrintItemObj(getText());
        switch (getAlign()) {

            case LEFT:
                printData.setAlign(PrintItemObj.ALIGN.LEFT);
                break;
            case CENTER:
                printData.setAlign(PrintItemObj.ALIGN.CENTER);
                break;
            case RIGHT:
                printData.setAlign(PrintItemObj.ALIGN.RIGHT);
                break;
        }

        printData.setFontSize(getFontSize());
        printData.setBold(isBold());
        printData.setUnderline(isUnderline());
        printData.setWordWrap(isWordWrap());
        printData.setLineHeight(getLineHeight());
        printData.setLetterSpacing(getLetterSpacing());
        printData.setMarginLeft(getMarginLeft());

        return printData;
    }
}
