/*
 * Adapts the abstract printer device to a remote AIDL printer service. Each public print method
 * runs its remote call on a new worker thread. A state-change listener then turns the service
 * callbacks into the inherited onFinish, onError or onOutOfPaper. Single jobs share one inner
 * listener that feeds two blank lines after a successful print before it reports finish, using the
 * autoGoPaper flag to tell the two phases apart. Multi-part PrintTask jobs go through
 * PrintTaskController, which starts each sub-task from the previous one's finish callback and
 * posts the final outcome to the main looper. The class is a singleton whose remote printer is
 * replaced on every getInstance call.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsPrinterDev;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarcodeType;
import com.dralero.cpay.midsdk.dev.define.printer.EnumGrayLevel;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.dralero.cpay.midsdk.dev.define.printer.task.BarcodeTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.BasePrintTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.BitmapTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.PrintTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.StringTask;
import com.dralero.sytadex.aidl.printer.AidlPrinter;
import com.dralero.sytadex.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.sytadex.aidl.printer.PrintDataObject;

import java.util.ArrayList;
import java.util.List;

class PrinterDevImpl extends AbsPrinterDev {

    /**
     * Remote printer used by every method. getInstance overwrites it, so the latest caller's
     * service object is used by all holders of the singleton.
     */
    private AidlPrinter printerDev;

    /**
     * Callback for the jobs started by printText, printBarCode and both printBmp methods. isBusy
     * is cleared before goPaper because goPaper refuses to run while busy. With autoGoPaper true,
     * a finished print starts a two-line feed that uses this same listener. That feed's own finish
     * then arrives with autoGoPaper false, reports onFinish and sets the flag back to true.
     */
    private AidlPrinterStateChangeListener innerSingleTaskListener =
            new AidlPrinterStateChangeListener.Stub() {
        @Override
        public void onPrintFinish() throws RemoteException {
            isBusy = false;
            if(autoGoPaper){
                //打印完成后自动走纸两行，走纸完成后再通知监听器
                autoGoPaper = false;
                goPaper(2, innerSingleTaskListener);
            } else {
                onFinish();
                autoGoPaper = true;
            }
        }

        @Override
        public void onPrintError(int i) throws RemoteException {
            isBusy = false;
            onError(i);
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            isBusy = false;
            onOutOfPaper();
        }
    };
    private static PrinterDevImpl instance;
    private PrinterDevImpl(){}
    /**
     * Double-checked creation of the single instance. The printerDevice argument is assigned on
     * every call, including when the instance already exists.
     */
    public static PrinterDevImpl getInstance(AidlPrinter printerDevice){
        if(instance == null){
            synchronized (PrinterDevImpl.class){
                if(instance == null){
                    instance = new PrinterDevImpl();
                }
            }
        }
        instance.printerDev = printerDevice;
        return instance;
    }

    @Override
    public EnumPrinterStatus getPrinterStatus() {
        try {
            // The raw service state is logged and then mapped through cpayCodeMapEnum. A
            // RemoteException yields UNKNOWN_EXCEPTION instead of propagating.
            int state = printerDev.getPrinterState();
            logger.info(TAG, "打印机状态，" + state);
            return EnumPrinterStatus.cpayCodeMapEnum(state);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取打印机状态失败，" + e.toString());
            return EnumPrinterStatus.UNKNOWN_EXCEPTION;
        }
    }

    @Override
    public void printText(final List<PrinterDataItem> dataList, final PrintListener listener) {
        // A null listener or a busy printer drops the request with only a log entry and no
        // callback. An empty or null list instead reports finish straight away on the caller's
        // thread.
        if(listener == null || isBusy){
            logger.warn(TAG, "打印失败，打印监听器为空或者设备忙碌");
            return;
        }

        if(dataList == null || dataList.size() == 0){
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        // Stored in the inherited listener field before the worker starts, replacing any earlier
        // listener.
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                List<PrintDataObject> wrapdatas = new ArrayList<PrintDataObject>();
                // A wrapItem() entry goes ahead of the caller's items, so a list of 3 items sends
                // 4 objects to the service.
                wrapdatas.add(wrapItem().convert2Cpay());
                for (int i = 0; i < dataList.size(); i++) {
                    wrapdatas.add(dataList.get(i).convert2Cpay());
                }
                // Both flags are set only after conversion, just before the remote call.
                // autoGoPaper true makes the inner listener append the two-line feed after this
                // job.
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printText(wrapdatas, innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    // A failed remote call is reported through onError with code 256, as in
                    // printBarCode and the positioned printBmp.
                    onError(256);
                }
            }
        }).start();

    }

    @Override
    public void printBarCode(final String data, EnumBarcodeType type, final PrintListener listener) {
        if(listener == null){
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if(isBusy){
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        // Only null is rejected here; an empty string is still sent to the service.
        if(data == null){
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printBarCode(data, innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    onError(256);
                }
            }
        }).start();
    }

    @Override
    public void printBmp(int xPos, int bmpWidth, final int bmpHeight, final Bitmap data, final PrintListener listener) {
        if(listener == null){
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if(data == null){
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;

        final int offset;
        final int printWidth;
        // Fits the image into a 384-wide line. Width 500 prints 384 wide at offset 0. Width 200 at
        // xPos 250 would end at 450, so it moves to offset 184. Width 200 at xPos 50 keeps offset
        // 50.
        if(bmpWidth >= 384){
            offset = 0;
            printWidth = 384;
        } else {
            if(xPos + bmpWidth >= 384){
                offset = 384 - bmpWidth;
            } else {
                offset = xPos;
            }
            printWidth = bmpWidth;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printBmp(offset, printWidth, bmpHeight, data, innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    onError(256);
                }
            }
        }).start();
    }


    @Override
    public void printBmp(final Bitmap bitmap,
                         final PrinterDataItem.Align align,
                         final PrintListener listener) {
        if(listener == null){
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if(bitmap == null){
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // LEFT maps to 0, RIGHT to 2, and anything else, including null, to 1. equals is
                // called on the constant, so a null align does not throw.
                int nativeAlign = 1;
                if(PrinterDataItem.Align.LEFT.equals(align)){
                    nativeAlign = 0;
                } else if(PrinterDataItem.Align.RIGHT.equals(align)){
                    nativeAlign = 2;
                }
                try {
                    // Synchronous call whose result is turned into an inner listener callback on
                    // this worker thread: 0 is finish, 4104 is out of paper, and any other value
                    // is an error with that code. This method does not set autoGoPaper, so a
                    // finish adds the two-line feed only if the flag is already true.
                    int result = printerDev.printBmpFastSync(bitmap, nativeAlign);
                    if(result == 0){
                        innerSingleTaskListener.onPrintFinish();
                    } else if(result == 4104){
                        innerSingleTaskListener.onPrintOutOfPaper();
                    } else {
                        innerSingleTaskListener.onPrintError(result);
                    }
                    logger.info(TAG, "位图快速打印，结果返回：" + result);
                } catch (RemoteException e) {
                    // Here a RemoteException is only printed, and the listener receives no
                    // callback.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void setPrintGray(EnumGrayLevel level) {
        try {
            // The level is converted with getCpayValue; a remote failure is only logged.
            printerDev.setPrinterGray(level.getCpayValue());
        } catch (RemoteException e) {
            logger.warn(TAG, "设置打印灰度失败，" + e.toString());
        }
    }

    @Override
    public void goPaper(int length) {
        // This feed uses its own listener, which only clears isBusy and logs, so no PrintListener
        // hears the result.
        goPaper(length, new AidlPrinterStateChangeListener.Stub() {

            @Override
            public void onPrintFinish() throws RemoteException {
                isBusy = false;
                logger.info(TAG, "走纸完成");
            }

            @Override
            public void onPrintError(int i) throws RemoteException {
                isBusy = false;
                logger.info(TAG, "走纸失败，错误码：" + i);
            }

            @Override
            public void onPrintOutOfPaper() throws RemoteException {
                isBusy = false;
                logger.warn(TAG, "走纸失败，打印机缺纸");
            }
        });
    }

    private void goPaper(final int lines, final AidlPrinterStateChangeListener listener){
        // Counts below one are raised to one, so 0 or -3 both feed a single line. Each line is
        // sent as one wrapItem() entry through printText. A busy printer returns with no callback
        // to the given listener.
        final int newLines = lines < 1 ? 1 : lines;
        if(isBusy){
            logger.warn(TAG, "走纸失败，打印机忙碌中");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                List<PrintDataObject> dataList = new ArrayList<>();
                for (int i = 0; i < newLines; i++) {
                    PrintDataObject dobj = wrapItem().convert2Cpay();
                    dataList.add(dobj);
                }
                // autoGoPaper is left unchanged here. When the listener is
                // innerSingleTaskListener, its false value makes the next finish report onFinish
                // instead of feeding again.
                isBusy = true;
                try {
                    printerDev.printText(dataList, listener);
                } catch (RemoteException rexc) {
                    isBusy = false;
                    logger.warn(TAG, "走纸失败，远程服务异常");
                }
            }
        }).start();
    }

    @Override
    public void print(PrintTask task, PrintListener listener) {
        // isBusy is checked here and again in start.
        if(task == null || listener == null){
            logger.warn(TAG, "打印失败，任务或者监听器为空");
            return;
        }
        if(isBusy){
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        new PrintTaskController(task, listener).start();
    }

    /**
     * Prints the sub-tasks of one PrintTask in order, keeping the current position in taskIndex. A
     * sub-task starts only after the previous one finishes, so each controller has at most one
     * remote job running.
     */
    private class PrintTaskController{
        /**
         * what codes for messages posted to taskHandler.
         */
        final static int KEY_TASK_FINISH = 0X101;
        final static int KEY_TASK_ERROR = 0X103;
        final static int KEY_TASK_OUT = 0X102;
        /**
         * Bundle keys the handler reads for an error's code and text.
         */
        final static String KEY_ERROR_CODE = "KEY_ERROR_CODE";
        final static String KEY_ERROR_INFO = "KEY_ERROR_INFO";

        Handler taskHandler;
        PrintTask task;
        int taskCounts;
        int taskIndex;
        PrintListener taskListener;
        AidlPrinterStateChangeListener taskInnerListener;

        PrintTaskController(PrintTask task, final PrintListener taskListener){
            // taskCounts is read once here, and sub-tasks are later fetched from the object
            // returned by PrintTask.copy.
            this.task = PrintTask.copy(task);
            taskCounts = this.task.getTaskCounts();
            this.taskListener = taskListener;
            // Bound to the main looper, so this controller's PrintListener callbacks run on the
            // main thread even though service callbacks arrive on binder or worker threads.
            taskHandler = new Handler(DeviceFactory.getContext().getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    String errorInfo = "";
                    int errorCode = -1;
                    switch (msg.what){
                        case KEY_TASK_FINISH:
                            if(taskListener != null){
                                taskListener.onFinish();
                            }
                            break;
                        case KEY_TASK_ERROR:
                            if(taskListener != null){
                                Bundle data = msg.getData();
                                // With a bundle, the code and text are read under KEY_ERROR_CODE
                                // and KEY_ERROR_INFO. Without one, the code stays -1 and the text
                                // is "unknown error".
                                if(data != null){
                                    errorCode = data.getInt(KEY_ERROR_CODE);
                                    errorInfo = data.getString(KEY_ERROR_INFO);
                                } else {
                                    errorInfo = "未知错误";
                                }
                                taskListener.onError(errorCode, errorInfo);
                            }
                            break;
                        case KEY_TASK_OUT:
                            if(taskListener != null){
                                // Out of paper reaches the PrintListener as onError with code 513.
                                taskListener.onError(513, "打印机缺纸");
                            }
                            break;
                    }
                }
            };

            taskInnerListener = new AidlPrinterStateChangeListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {
                    logger.info(TAG, "任务" + taskIndex + "已打印完成");
                    logger.warn("test","taskIndex == " + taskIndex + "  taskCounts == " + taskCounts);
                    // With 3 sub-tasks, the finishes at index 0 and 1 start sub-tasks 1 and 2. The
                    // finish at index 2 raises taskIndex to 3, clears isBusy and posts
                    // KEY_TASK_FINISH. isBusy stays true between sub-tasks, so other calls are
                    // refused for the whole job.
                    taskIndex++;
                    if(taskIndex < taskCounts){
                        printTask(PrintTaskController.this.task.getTask(taskIndex));
                    } else {
                        isBusy = false;
                        logger.info(TAG, "所有任务都已打印完成");
                        MessageSender.sendMessage(taskHandler, KEY_TASK_FINISH);
                    }
                }

                @Override
                public void onPrintError(int errorCode) throws RemoteException {
                    isBusy = false;
                    logger.warn(TAG, "任务" + taskIndex + "打印错误，" + errorCode);
                    String errorInfo = "未知错误";
                    // The service code is not forwarded: the message carries -1, and only 256 gets
                    // its own text, "remote service exception".
                    if(errorCode == 256){
                        errorInfo = "远程服务异常";
                    }
                    MessageSender.sendMessage(taskHandler, KEY_TASK_ERROR, -1, errorInfo);
                }

                @Override
                public void onPrintOutOfPaper() throws RemoteException {
                    isBusy = false;
                    logger.warn(TAG, "任务" + taskIndex + "打印机缺纸");
                    MessageSender.sendMessage(taskHandler, KEY_TASK_OUT);
                }
            };
        }

        void start(){
            // An empty task reports finish at once on the calling thread and leaves isBusy
            // untouched.
            if(taskCounts == 0){
                if(listener != null){
                    listener.onFinish();
                }
                logger.warn(TAG, "打印任务数为0，不进行打印");
                return;
            }
            if(isBusy){
                logger.warn(TAG, "打印失败，打印机忙碌");
                return;
            }
            // Each start begins again from the first sub-task.
            taskIndex = 0;
            printTask(task.getTask(0));
        }

        void printTask(final BasePrintTask task){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.info(TAG, "开始打印任务" + taskIndex + "，任务类型" + (task == null ? "null" : task.getClass().getSimpleName()));
                    // Unlike single jobs, isBusy is set here before precheckStatus runs.
                    isBusy = true;
                    precheckStatus();
                    if(task instanceof StringTask){
                        List<PrinterDataItem> items = ((StringTask)task).getData();
                        List<PrintDataObject> dataList = new ArrayList<PrintDataObject>();
                        // Only a StringTask at index 0 gets a leading empty, word-wrapped
                        // PrintDataObject; later string sub-tasks are sent as they are.
                        if(taskIndex == 0){
                            PrintDataObject dobj = new PrintDataObject("");
                            dobj.setWordWrap(true);
                            dataList.add(dobj);
                        }
                        for (int i = 0; i < items.size(); i++) {
                            dataList.add(items.get(i).convert2Cpay());
                        }
                        try {
                            printerDev.printText(dataList, taskInnerListener);
                        } catch (RemoteException e) {
                            isBusy = false;
                            logger.warn(TAG, "打印错误，" + 256);
                            MessageSender.sendMessage(taskHandler, KEY_TASK_ERROR, -1, "远程服务异常");
                        }
                    } else if(task instanceof BitmapTask){
                        BitmapTask bitmapTask = (BitmapTask) task;
                        try {
                            int nativeAlign =1;
                            PrinterDataItem.Align align = ((BitmapTask) task).getAlign();
                            if(PrinterDataItem.Align.LEFT.equals(align)){
                                nativeAlign = 0;
                            } else if(PrinterDataItem.Align.RIGHT.equals(align)){
                                nativeAlign = 2;
                            }
                            // Synchronous call: invoking taskInnerListener directly advances
                            // taskIndex and starts the next sub-task's thread from here. The codes
                            // map as in the single bitmap method: 0 is finish, 4104 is out of
                            // paper, and anything else is an error.
                            int result = printerDev.printBmpFastSync(bitmapTask.getData(), nativeAlign);
                            if(result == 0){
                                taskInnerListener.onPrintFinish();
                            } else if(result == 4104){
                                taskInnerListener.onPrintOutOfPaper();
                            } else {
                                taskInnerListener.onPrintError(result);
                            }
                            logger.info(TAG, "位图快速打印，结果返回：" + result);
                        } catch (RemoteException e) {
                            // Each sub-task type handles a remote failure the same way: it clears
                            // isBusy and posts KEY_TASK_ERROR with the remote-service-exception
                            // text.
                            isBusy = false;
                            logger.warn(TAG, "打印错误，" + 256);
                            MessageSender.sendMessage(taskHandler, KEY_TASK_ERROR, -1, "远程服务异常");
                        }
                    } else if(task instanceof BarcodeTask){
                        BarcodeTask barcodeTask = (BarcodeTask) task;
                        try {
                            printerDev.printBarCode(barcodeTask.getData(), taskInnerListener);
                        } catch (RemoteException e) {
                            isBusy = false;
                            logger.warn(TAG, "打印错误，" + 256);
                            MessageSender.sendMessage(taskHandler, KEY_TASK_ERROR, -1, "远程服务异常");
                        }
                    } else {
                        // A null or unrecognised sub-task clears isBusy, but nothing is posted to
                        // the handler and the remaining sub-tasks are not started.
                        logger.warn(TAG, "未知类型的任务，不进行打印");
                        isBusy = false;
                    }
                }
            }).start();
        }
    }
}
