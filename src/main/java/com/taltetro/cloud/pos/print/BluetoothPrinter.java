/*
 * Sends receipt, recharge, report and card-purchase printouts over a Bluetooth link held by a
 * BluetoothCommunication that the creator supplies. Each print entry point first checks that the
 * link is in the connected state, and only then hands the work to the PrintFunc implementation.
 * SendData is overridden so that bytes go to that link's write. A missing connection makes the
 * bill and recharge paths throw, while the report and card paths append a message to strError and
 * return false.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.util.Log;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

//蓝牙打印
public class BluetoothPrinter extends PrintFunc {
    private static final String TAG = "BluetoothPrinter";
    private BluetoothCommunication mBluetoothComm;

    /**
     * bluetoothComm may be null; ConnectPrinter then reports not connected, so each of the four
     * print entry points fails before any printing starts.
     */
    public BluetoothPrinter(Context context, BluetoothCommunication bluetoothComm) {
        super(context);
        mBluetoothComm = bluetoothComm;
        Log.d(TAG, TAG);
    }

    @Override
    public void PrintBill(BillInfo billInfo, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList)
            throws Exception {
        if (!ConnectPrinter()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed7));
        }
        super.PrintBill(billInfo, saleFlowList, payFlowList);
    }

    @Override
    public void PrintRechargeBill(String orgCode, MemberInfo mi, String recharge, String payMoney) throws Exception {
        if (!ConnectPrinter()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed7));
        }
        super.PrintRechargeBill(orgCode, mi, recharge, payMoney);
    }

    @Override
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder strError) {
        if (!ConnectPrinter()) {
            strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed7));
            return false;
        }
        // Exceptions from the base printing become a false result, with the failure text plus the
        // exception message appended to strError, so callers only need to check the return value.
        try {
            return super.PrintReport(reportArray, strError);
        } catch (Exception ex) {
            strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed) + ex.getMessage());
            return false;
        }
    }

    @Override
    //打印卡的方法
    public boolean printCardBuy(List<CardItem> buyCardList, String lastPayGuid, String prepayGuid, StringBuilder strError, boolean isbk) {
        if (!ConnectPrinter()) {
            strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed7));
            return false;
        }
        try {
            return super.printCardBuy(buyCardList, lastPayGuid, prepayGuid, strError, isbk);
        } catch (Exception ex) {
            strError.append(mContext.getString(R.string.PrinterBasePrintBillFailed) + ex.getMessage());
            return false;
        }
    }

    // ESC/POS 数据写入蓝牙连接
    protected void SendData(byte[] by) {
        // A failed write is only logged and no error reaches the caller, so a print job can finish
        // normally even when bytes were not delivered.
        if (!mBluetoothComm.write(by)) {
            Log.e(TAG, "发送打印数据失败");
        }
    }

    // 蓝牙连接由 BluetoothCommunication 建立和保持, 这里只检查是否已连接
    public boolean ConnectPrinter() {
        return mBluetoothComm != null
                && mBluetoothComm.getState() == BluetoothCommunication.STATE_CONNECTED;
    }

    // 连接在多次打印间保持, 由创建者调用 BluetoothCommunication.stop() 断开
    public void ClosePrinter() {
        Log.d(TAG, "ClosePrinter");
    }
}
