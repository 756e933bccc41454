/*
 * Binds a print service and a cash-box service when constructed, and keeps each interface in a
 * field once its connection callback arrives, setting it back to null on disconnect. The print and
 * cash-box methods check that field first, so calls made before binding finishes or after a
 * disconnect do nothing, apart from a toast in startPrint. Both print methods set font size 24 and
 * send the text with one shared callback; only startPrint then cuts the paper. RemoteExceptions
 * are logged with a stack trace and not rethrown.
 */
package com.taltetro.cloud.pos.print;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.landi.print.service.ICallback;
import com.landi.print.service.IPrintService;
import com.landi.print.service.PrintBinder;
import com.landicorp.financekit.cashbox.CashBoxBinder;
import com.landicorp.financekit.cashbox.ICashBox;

/**
 * 通过 aidl 服务进行打印和打开钱箱
 */
public class LandiAIDLPrinter extends StrInnerPrinter {
    private final String TAG = LandiAIDLPrinter.class.getSimpleName();
    private IPrintService printer;
    /**
     * 服务连接
     */
    private ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "///  onServiceConnected");
            // Binding is asynchronous, so printer stays null from construction until this callback
            // runs.
            printer = IPrintService.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "///  onServiceDisconnected");
            printer = null;
        }
    };

    Context ctx;
    private ICashBox mCashBoxService; // 钱箱服务

    public LandiAIDLPrinter(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        PrintBinder.bindPrintService(ctx, new Intent(), connectService, Context.BIND_AUTO_CREATE);
        // mConn is declared below, but field initializers run before the constructor body, so it
        // is already non-null here.
        CashBoxBinder.bindService(ctx, new Intent(), mConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void openMyCashBox() throws Exception {
        // Returns silently while the cash-box service is unbound, so callers get no sign that the
        // drawer did not open.
        if ( mCashBoxService == null) return;
        try {
            mCashBoxService.openBox();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCashBoxService = null;
            Log.e(TAG,"======onServiceDisconnected");
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCashBoxService = ICashBox.Stub.asInterface(service);
            Log.e(TAG,"---服务绑定成功----返回bind");
        }
    };
    /**
     * Passed to every print call; its result method is empty, so success flags and codes from the
     * service are dropped.
     */
    ICallback callback = new ICallback.Stub() {
        @Override
        public void onPrintResult(boolean isSuccess, int code, String msg) throws RemoteException {

        }
    };

    @Override
    public void startHeadPrint(String printBuffer) {
        if (printer == null){
            return;
        }
        try {
            printer.setFontSize(24, callback);
            printer.printText(printBuffer, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void startPrint(String printBuffer) {
        if (printer == null){
            Toast.makeText(mContext, "AIDL打印连接失败！", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            printer.setFontSize(24, callback);
            printer.printText(printBuffer, callback);
            // The cut comes after the text, which is the only step startHeadPrint does not do.
            printer.cutPaper(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
