/*
 * Funnels printer results from any thread into a Handler on the main looper, which hands each
 * result to the registered PrintListener once and then clears it. Subclasses report outcomes
 * through onFinish, onError and onOutOfPaper, which post messages. A listener must be set before a
 * message is handled, or that result is dropped.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

/**
 * IPrinterDev的抽象类，实现了一些回调与打印机状态的检查。
 *
 */

public abstract class AbsPrinterDev implements IPrinterDev {
    /**
     * Milliseconds precheckStatus sleeps, once, when the status is not OK; the status is not
     * checked again afterwards.
     */
    private static final long DELAY_BEGIN_PRINT = 300;

    protected Handler handler;
    protected PrintListener listener;
    protected boolean autoGoPaper;
    protected boolean isBusy;

    protected AbsPrinterDev() {
        initHandler();
    }

    private void initHandler() {
        // Binding to the main looper makes listener callbacks run on the main thread, so the
        // constructor needs DeviceFactory's context to be available.
        handler = new Handler(DeviceFactory.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                int what = msg.what;

                switch (what) {
                    case MSG_PRINT_FINISH:
                        if (listener != null) {
                            listener.onFinish();
                            // Clearing the listener makes each print job deliver at most one
                            // result; later messages are ignored until a new listener is set.
                            listener = null;
                        }
                        break;

                    case MSG_PRINT_ERROR:
                        if (listener != null) {
                            Bundle data = msg.getData();
                            int errorCode = -1;
                            String errorInfo = "未知错误";
                            if (data != null) {
                                errorCode = data.getInt(MessageSender.KEY_ERROR_CODE);
                                errorInfo = data.getString(MessageSender.KEY_ERROR_INFO);
                            }

                            listener.onError(errorCode, errorInfo);
                            listener = null;
                        }
                        break;

                    case MSG_PRINT_NO_PAPER:
                        if (listener != null) {
                            // The out-of-paper message carries no data, so the code (513) and the
                            // text are fixed here.
                            listener.onError(ErrorCode.PRINTER_ERROR.ERR_NO_PAPER, "打印机缺纸");
                            listener = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected void onFinish() {
        logger.info(TAG, "打印完成");
        MessageSender.sendMessage(handler, MSG_PRINT_FINISH);
    }

    protected void onError(int errorCode) {
        logger.warn(TAG, "打印错误，" + errorCode);
        String errorInfo = "未知错误";
        // Only ERR_REMOTE_EXP (256) gets its own text; for example, 257 is still sent with "未知错误".
        switch (errorCode) {
            case ErrorCode.ERR_REMOTE_EXP:
                errorInfo = "远程服务异常";
                break;
            default:
                break;
        }
        MessageSender.sendMessage(handler, MSG_PRINT_ERROR, errorCode,
                errorInfo);
    }

    /**
     * 缺纸回调
     */
    protected void onOutOfPaper() {
        logger.warn(TAG, "打印机缺纸");
        MessageSender.sendMessage(handler, MSG_PRINT_NO_PAPER);
    }

    protected void precheckStatus() {
        EnumPrinterStatus status = getPrinterStatus();

        // Any non-OK status only delays the job by DELAY_BEGIN_PRINT and never aborts it; an
        // interrupt just ends the wait early.
        if (!status.equals(EnumPrinterStatus.OK)) {
            logger.warn(TAG, "打印机状态为" + status + "，延迟启动打印任务");
            try {
                Thread.sleep(DELAY_BEGIN_PRINT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected PrinterDataItem wrapItem() {
        // The text is empty with word wrap on, so callers fill in the content themselves.
        PrinterDataItem item = new PrinterDataItem("");
        item.setWordWrap(true);
        return item;
    }
}
