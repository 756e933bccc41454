/*
 * Sends print jobs to a network printer through a SocketClient. Each print method skips work when
 * no IP is set, connects to the configured IP and port, lets the overridden PrintFunc method
 * format the job, and closes the socket in finally, so each job uses its own connection. Output
 * from the base class reaches the socket through SendData. isConnected lets a cash drawer call
 * reuse a connection a bill print has open, and ClosePrinter resets it.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.util.Log;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

//网络打印
public class WifiPrinter extends PrintFunc {
    private static final String TAG = "WifiPrinter";
    private boolean isConnected = false;
    private String printerIp, printerPort;
    private SocketClient sockPrint;

    /**
     * deviceName holds the printer IP and str2 its port, both passed as strings to
     * connectToServer.
     */
    public WifiPrinter(Context context, String deviceName, String str2) {
        super(context);
        this.sockPrint = new SocketClient();
        printerIp = deviceName;
        printerPort = str2;
        Log.d(TAG, TAG);
    }

    @Override
    public void PrintBill(BillInfo billInfo, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList)
            throws Exception {
        try {
            // No IP configured means the bill is skipped silently.
            if (printerIp == null || printerIp.equalsIgnoreCase("")) {
                return;
            }
            if (!isConnected) {
                // The assignment inside the test records the connection state, so a cash drawer
                // call made while the bill prints reuses this socket.
                if (!(isConnected = sockPrint.connectToServer(printerIp, printerPort))) {
                    throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed7));
                }
            }

            // The isneedN system parameter is N only while the base bill printing runs and is set
            // back to Y after it.
            DbSQLite.SetSysParm("isneedN","N");
            super.PrintBill(billInfo,saleFlowList,payFlowList);
            DbSQLite.SetSysParm("isneedN","Y");

        } catch (Exception e) {
            throw e;
        } finally {
            ClosePrinter();
        }
    }

    @Override
    public void PrintRechargeBill(String orgCode, MemberInfo mi, String recharge, String payMoney) throws Exception {
        try {
            if (printerIp == null || printerIp.equalsIgnoreCase("")) {
                return;
            }
            if (!isConnected) {
                // Unlike PrintBill, the connect result is not stored in isConnected here.
                if (!sockPrint.connectToServer(printerIp, printerPort)) {
                    throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed7));
                }
            }
            super.PrintRechargeBill(orgCode, mi,recharge,payMoney);
        } catch (Exception e) {
            throw e;
        } finally {
            ClosePrinter();
        }
    }

    @Override
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder strError) {
        // Returns true without printing when no IP is set; connection or print failures go into
        // strError and return false instead of being thrown.
        boolean isSuccess = false;
        try {
            if (printerIp == null || printerIp.equalsIgnoreCase("")) {
                return true;
            }
            if (!sockPrint.connectToServer(printerIp, printerPort)) {
                strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed7));
                return false;
            }
            isSuccess = super.PrintReport(reportArray, strError);
        } catch (Exception ex) {
            strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed) + ex.getMessage());
            return false;
        } finally {
            ClosePrinter();
        }
        return isSuccess;
    }

    @Override
    //打印卡的方法
    public boolean printCardBuy(List<CardItem> buyCardList, String lastPayGuid, String prepayGuid, StringBuilder strError, boolean isbk) {
        boolean isReturn = false;
        try {
            if (printerIp == null || printerIp.equalsIgnoreCase("")) {
                return true;
            }
            if (!sockPrint.connectToServer(printerIp, printerPort)) {
                strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed7));
                return false;
            }
            isReturn = super.printCardBuy(buyCardList, lastPayGuid, prepayGuid, strError, isbk);
        } catch (Exception ex) {
            strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed) + ex.getMessage());
            return false;
        } finally {
            ClosePrinter();
        }
        return isReturn;
    }

    @Override
    public void openMyCashBox() throws Exception {
        if (isConnected) { // 打印小票中, 用同一连接
            super.openMyCashBox();
            return;
        }
        // With no open connection, a separate connection is made just for the drawer command and
        // closed afterwards.
        try {
            if (ConnectPrinter()) {
                super.openMyCashBox();
            }
        } finally {
            ClosePrinter();
        }
    }

    protected void SendData(byte[] by) {
        try {
            // Socket errors are wrapped in RuntimeException so they can escape this method, which
            // declares no checked exceptions, and stop the running job.
            sockPrint.socketSend(by, by.length);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public boolean ConnectPrinter() {
        // Always starts from a closed socket; returns true without connecting when no IP is set
        // and false on any exception.
        ClosePrinter();
        try {
            if (printerIp == null || printerIp.equalsIgnoreCase("")) {
                return true;
            }
            isConnected = sockPrint.connectToServer(printerIp, printerPort);
            return isConnected;

        } catch (Exception ex) {
            return false;
        }
    }

    public void ClosePrinter() {
        Log.d(TAG, "ClosePrinter");
        // Close errors are only printed; isConnected is cleared either way.
        try {
            sockPrint.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isConnected = false;
    }
}
