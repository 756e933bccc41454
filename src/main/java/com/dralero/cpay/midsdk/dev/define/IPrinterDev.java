/*
 * Declares the printer contract. Full PrintTask jobs, bitmaps, text item lists and barcodes are
 * each printed with results reported to a PrintListener. Gray level, paper feed and printer status
 * are set or read directly.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.graphics.Bitmap;

import com.dralero.cpay.midsdk.dev.define.printer.EnumBarcodeType;
import com.dralero.cpay.midsdk.dev.define.printer.EnumGrayLevel;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.dralero.cpay.midsdk.dev.define.printer.task.PrintTask;

import java.util.List;

/**
 * 打印设备接口
 * 功能列表：打印机、打印模板
 */
public interface IPrinterDev extends BaseInterface {

    /**
     * 打印状态常量定义
     */
    int MSG_PRINT_FINISH = 0x101;
    /**
     * Print outcome codes start at 0x101, the same value other interfaces use, so they are only
     * meaningful alongside printer messages.
     */
    int MSG_PRINT_NO_PAPER = 0x102;
    int MSG_PRINT_ERROR = 0x103;

    /**
     * Hides BaseInterface.TAG with the simple name IPrinterDev.
     */
    String TAG = buildTag();

    static String buildTag() {
        return IPrinterDev.class.getSimpleName();
    }

    /**
     * 开启一次新的打印
     */
    void print(PrintTask printTask, PrintListener listener);

    /**
     * 开始打印一张图片
     *
     * @param marginLeft 图片打印的左边距
     * @param scale      图片缩放尺寸（暂时不开放)
     * @param bitmap     图片
     * @param listener   打印监听
     */
    @Deprecated
    void printBmp(int marginLeft, int printWidth, int scale, Bitmap bitmap, PrintListener listener);

    /**
     * Non-deprecated bitmap print that places the image by alignment instead of by margin, width
     * and scale.
     */
    void printBmp(Bitmap bitmap, PrinterDataItem.Align align, PrintListener listener);

    /**
     * 设置打印灰度
     *
     * @param level 打印灰度等级
     */
    void setPrintGray(EnumGrayLevel level);

    /**
     * 获取打印机状态
     *
     * @return PrintState
     */
    EnumPrinterStatus getPrinterStatus();

    /**
     * 走纸
     *
     * @param pixelUnit 行数
     */
    void goPaper(int pixelUnit);

    /**
     * 打印文本
     */
    void printText(List<PrinterDataItem> itemList, PrintListener printListener);

    /***
     * 打印一个条码
     */
    void printBarCode(String value, EnumBarcodeType barcodeType, PrintListener printListener);

}
