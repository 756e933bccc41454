/*
 * Runs barcode payments and refunds against a payment server for the point of sale, drives a wait
 * dialog, and reports the outcome to a registered OnSureListener. pay() checks the amount, shows
 * the dialog and starts a worker thread. That thread builds an AliPayInfo, posts it to
 * CreatAndPay1 for a sale or Refund1 for other sell ways, and parses the reply. Worker threads do
 * no UI work; they post integer-coded messages to myMessageHandler, which dismisses the dialog,
 * shows alerts or calls onSure. A sale that comes back in process starts a polling thread on
 * PayQuery1. The dialog's cancel path stops that loop, waits for it to exit and then posts
 * Cancel1; the two volatile flags and mPayInfo are the state these threads share.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AliUtil
{
    /**
     * Shared instance handed out by getWxUtilInstanse. It keeps the Context of the first caller,
     * so later calls with another Context still get that first object.
     */
    private static AliUtil util = null;
    /**
     * Rounded amount of the current pay() call. It is set before the amount checks, so it also
     * holds a rejected zero or negative value.
     */
    public double mNeedPay = 0.0D;
    /**
     * Must be set before pay(), which returns silently while it is null. It is called on the
     * handler's thread once a sale or refund succeeds.
     */
    public OnSureListener mSureListener = null;
    public PosEnumSellWay mSaleWay;
    /**
     * The switch cases below use the literal values of these four codes rather than their names.
     * 1001 and 1002 are the error codes that the handlers share.
     */
    private static final int MessageAliPaySuccess = 1392778992;
    private static final int MessageAliPayINPROCESS = 1392778995;
    private static final int MessageAliPayClosed = 1392778996;
    private static final int MessageAliPayCanceled = 1392778998;
    private Context mContext;
    /**
     * True while the PayQuery1 polling loop should keep going. It is cleared by success, close,
     * cancel and the first button of the failure dialog, and the loop reads it between requests.
     */
    private volatile boolean mWaitQueryTradeStatus = false;
    /**
     * False only while the polling thread is inside its loop. onAliPayCancel waits on this so that
     * Cancel1 is sent only after polling has stopped. It starts true, so a cancel with no polling
     * goes ahead at once.
     */
    private volatile boolean mWaitQueryTradeRunning = true;
    private String mBillNo;
    private String mSourceBillNo;
    /**
     * Non-null means a payment is in progress, and pay() then refuses to start another. Each
     * handler branch that ends the payment dismisses the dialog and resets this to null.
     */
    private AliPayWaitDialog mWaitDlg = null;
    /**
     * Built by the pay() worker thread and reused unchanged by the query and cancel requests.
     * Those requests therefore send the same request_data and out_request_no as the original call.
     */
    private AliPayInfo mPayInfo = null;

    /**
     * Receives the results of the Cancel1 request. Codes other than 1001 and 1002 are ignored, and
     * msg.obj is not shown; the user sees the generic failure text instead.
     */
    private Handler myPayCancelHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what != 1001 && msg.what != 1002)
            {
                return;
            }
            String MsgInfo = AliUtil.this.mContext.getString(R.string.pospay_alipay_failed);
            // The first listener gives up waiting: it stops polling and closes the wait dialog
            // without calling the listener. The second listener posts the in-process code to
            // myMessageHandler, which restarts polling and makes the dialog cancellable again.
            ShowAlertMessage.showAlertDialog(AliUtil.this.mContext, MsgInfo, 3, R.string.YES, R.string.NO, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    AliUtil.this.mWaitQueryTradeStatus = false;
                    if (AliUtil.this.mWaitDlg != null)
                    {
                        AliUtil.this.mWaitDlg.dismiss();
                        AliUtil.this.mWaitDlg = null;
                    }
                }
            }
            , new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Message msg = AliUtil.this.myMessageHandler.obtainMessage();
                    msg.what = 1392778995;
                    AliUtil.this.myMessageHandler.sendMessage(msg);
                }
            }
            , false);
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that built AliUtil, so
     * this code runs there. All UI work and the onSure call happen on that thread.
     */
    private Handler myMessageHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Success path for both sales and refunds. It stops polling, closes the dialog and
                // hands the amount and a combined reference to the listener.
                case 1392778992:
                    AliUtil.this.mWaitQueryTradeStatus = false;
                    if (AliUtil.this.mWaitDlg != null)
                    {
                        AliUtil.this.mWaitDlg.dismiss();
                        AliUtil.this.mWaitDlg = null;
                    }
                    Log.i("MessageAliPaySuccess", "will dismiss");
                    try
                    {
                        Thread.sleep(20L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    String outTradeNo = msg.getData().getString("out_trade_no");
                    String tradeNo = msg.getData().getString("trade_no");
                    double payAmount = msg.getData().getDouble("pay_amount");

                    // The reference joins out_trade_no and trade_no with a hyphen; for example,
                    // out_trade_no B10001 and trade_no T9 give "B10001-T9". For a refund, the
                    // first part is the refund's out_request_no.
                    AliUtil.this.mSureListener.onSure(payAmount, outTradeNo + "-" + tradeNo);
                    break;
                // The payment is still in process, so this starts the polling thread and lets the
                // user cancel from the wait dialog.
                case 1392778995:
                    AliUtil.this.onAliPayQuery();
                    if (AliUtil.this.mWaitDlg != null)
                        AliUtil.this.mWaitDlg.setAlowCancel();
                    break;
                // The polling loop reports that the server closed the trade.
                case 1392778996:
                    AliUtil.this.mWaitQueryTradeStatus = false;
                    if (AliUtil.this.mWaitDlg != null)
                    {
                        AliUtil.this.mWaitDlg.dismiss();
                        AliUtil.this.mWaitDlg = null;
                    }
                    String MsgInfo = AliUtil.this.mContext.getString(R.string.pospay_alipay_tradeclosed);
                    ShowAlertMessage.ShowAlertDialog(AliUtil.this.mContext, MsgInfo, 3);
                    break;
                // Cancel1 succeeded. The user sees the same trade-closed text as for a closed
                // trade.
                case 1392778998:
                    AliUtil.this.mWaitQueryTradeStatus = false;
                    if (AliUtil.this.mWaitDlg != null)
                    {
                        AliUtil.this.mWaitDlg.dismiss();
                        AliUtil.this.mWaitDlg = null;
                    }
                    String MsgInfo2 = AliUtil.this.mContext.getString(R.string.pospay_alipay_tradeclosed);
                    ShowAlertMessage.ShowAlertDialog(AliUtil.this.mContext, MsgInfo2, 3);
                    break;
                // Errors carry their text in msg.obj, which must be non-null here. This branch
                // does not stop polling.
                case 1001:
                case 1002:
                    String Message = msg.obj.toString();
                    if (AliUtil.this.mWaitDlg != null)
                    {
                        AliUtil.this.mWaitDlg.dismiss();
                        AliUtil.this.mWaitDlg = null;
                    }
                    ShowAlertMessage.ShowAlertDialog(AliUtil.this.mContext, Message, 3);
            }
        }
    };

    /**
     * Passed to the PayQuery1 request. Every code falls through to nothing, so any message sent to
     * it is dropped and the polling loop simply carries on.
     */
    private Handler myPayQueryHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1001:
                case 1002:
                default:
            }
        }
    };

    public AliUtil(Context context)
    {
        this.mContext = context;
    }

    /**
     * Lazy singleton with no locking. The Context argument is used only on the first call.
     */
    public static AliUtil getWxUtilInstanse(Context context)
    {
        if (util == null) util = new AliUtil(context);
        return util;
    }

    /**
     * Starts a sale or refund. payNo is the customer barcode for a sale, billNo seeds the new
     * trade number, and sourceBillNo names the original trade for a refund. The network work runs
     * on a new thread, so this method returns before any result arrives.
     */
    public synchronized void pay(final String payNo, String payAmount, final String billNo, final String sourceBillNo, PosEnumSellWay saleWay)
    {
        this.mSourceBillNo = sourceBillNo;
        this.mSaleWay = saleWay;

        // With no listener, or with a wait dialog already open, the call does nothing except
        // record sourceBillNo and saleWay above.
        if (this.mSureListener == null) {
            return;
        }
        if (this.mWaitDlg != null) {
            return;
        }
        try
        {
            double needPay = 0.0D;

            // An empty amount string counts as zero and is rejected below with pospay_Message1011.
            if (payAmount.length() == 0)
                needPay = 0.0D;
            else {
                needPay = ExtFunc.parseDouble(payAmount);
            }
            needPay = ExtFunc.round(needPay, 2);
            this.mNeedPay = needPay;
            // A zero or negative amount after rounding shows a short toast and starts nothing.
            if (needPay <= 0.0D)
            {
                String MsgInfo = this.mContext.getString(R.string.pospay_Message1011);
                Toast.makeText(this.mContext, MsgInfo, 0).show();
                return;
            }
            if (needPay < this.mNeedPay)
            {
                String MsgInfo = this.mContext.getString(R.string.pospay_Message1012);
                Toast.makeText(this.mContext, String.format(MsgInfo, new Object[] { Double.valueOf(this.mNeedPay) }), 0).show();
                return;
            }

            // The dialog is created before the worker starts, so a second pay() call is blocked at
            // once. Cancelling the dialog calls onAliPayCancel.
            this.mWaitDlg = new AliPayWaitDialog(this.mContext, R.style.MyProgressDialog);
            this.mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener()
            {
                public void onCancel()
                {
                    AliUtil.this.onAliPayCancel();
                }
            };
            this.mWaitDlg.show();
            String msg = this.mContext.getString(R.string.ProgressMessageWait);
            this.mWaitDlg.setMsg(msg);
            final double doubleAmount = needPay;
            // The worker thread reads tenant parameters from DbSQLite, fills mPayInfo and makes
            // one blocking request. Any exception, including one from createAliPayTradeNo, becomes
            // a 1001 message carrying the exception text.
            new Thread()
            {
                public void run() {
                    try {
                        CloudUtil util = new CloudUtil(AliUtil.this.mContext);
                        String softdogId = DbSQLite.GetSysParm("TenantCode", "");
                        String shopName = DbSQLite.GetSysParm("TenantName", "");
                        String tenantName = DbSQLite.GetSysParm("BranchName", "");
                        String AliPayPartner = DbSQLite.GetSysParm("AliPayPartner", "");

                        AliUtil.this.mPayInfo = new AliPayInfo();
                        AliUtil.this.mPayInfo.app_name = "天店云POS";
                        AliUtil.this.mPayInfo.version = util.AlipayVersion();
                        AliUtil.this.mPayInfo.softdog_id = softdogId;
                        AliUtil.this.mPayInfo.pay_amt = doubleAmount;
                        // The amount is sent only inside the encrypted request_data, as
                        // String.valueOf of the double; for example, 12.5 becomes "12.5".
                        String strPayAmount = String.valueOf(AliUtil.this.mPayInfo.pay_amt);
                        String jsonData;
                        // SALE charges the scanned barcode. Every other sell way is treated as a
                        // refund of sourceBillNo.
                        if (AliUtil.this.mSaleWay == PosEnumSellWay.SALE) {
                            AliUtil.this.mPayInfo.order_title = ("条码支付-" + shopName + "-" + tenantName);

                            AliUtil.this.mPayInfo.bar_code = payNo;
                            AliUtil.this.mPayInfo.out_request_no = "";
                            // For a sale, the new trade number is what gets encrypted into
                            // request_data, and out_request_no stays empty.
                            String outTradeNo = AliUtil.this.createAliPayTradeNo(billNo);
                            AliUtil.this.mPayInfo.request_data = util.AlipayEncrypt(AliPayPartner, outTradeNo, strPayAmount);

                            jsonData = AliUtil.this.getJsonString(AliUtil.this.mPayInfo);
                            // Blocking POST of the JSON body. A null reply is not parsed, and this
                            // thread then sends no further message.
                            jsonData = HttpHelper.AliPayRequest(DbSQLite.GetSysParm("AliPayServer", "https://pay.posvendor.example:18911") + "/PayServer/CreatAndPay1", jsonData, AliUtil.this.myMessageHandler);
                            if (jsonData != null)
                                AliUtil.this.onAliPayForSale(AliUtil.this.mPayInfo, jsonData);
                        }
                        else {
                            AliUtil.this.mPayInfo.order_title = "";
                            AliUtil.this.mPayInfo.bar_code = "";
                            // For a refund the roles swap: the new number goes out as
                            // out_request_no, and the original bill number is encrypted into
                            // request_data.
                            AliUtil.this.mPayInfo.out_request_no = AliUtil.this.createAliPayTradeNo(billNo);
                            String outTradeNo = sourceBillNo;
                            AliUtil.this.mPayInfo.request_data = util.AlipayEncrypt(AliPayPartner, outTradeNo, strPayAmount);

                            jsonData = AliUtil.this.getJsonString(AliUtil.this.mPayInfo);
                            jsonData = HttpHelper.AliPayRequest(DbSQLite.GetSysParm("AliPayServer", "https://pay.posvendor.example:18911") + "/PayServer/Refund1", jsonData, AliUtil.this.myMessageHandler);
                            if (jsonData != null)
                                AliUtil.this.onAliPayForRefund(AliUtil.this.mPayInfo, jsonData);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // The error goes to the 1001 branch of myMessageHandler, which closes the
                        // wait dialog and shows the exception text.
                        Message msg = AliUtil.this.myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = e.toString();
                        AliUtil.this.myMessageHandler.sendMessage(msg);
                    }
                }
            }
            .start();
        }
        catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this.mContext, e.getMessage(), 3);
        }
    }

    // Builds the trade number as the bill number plus a two-digit sequence (01-99) kept in the system parameters.
    private String createAliPayTradeNo(String billNo)
            throws Exception
    {
        String ret = "";
        String s = "";
        String tradeNo = DbSQLite.GetSysParm("AliPayTradeNo", "");
        // Worked example with billNo B100. A stored value of B20005 gives B10001, B10007 gives
        // B10008, and B10099 wraps to B10001. The suffix must parse as an int, so a stored value
        // equal to billNo, or one with a non-numeric suffix, throws NumberFormatException.
        if (!tradeNo.startsWith(billNo)) {
            ret = billNo + "01";
        }
        else {
            s = tradeNo.substring(billNo.length());
            int i = Integer.parseInt(s);
            if (i < 99) {
                i++;
            }
            else {
                i = 1;
            }

            // Pads to two digits by adding a leading 0 and keeping the last two characters; for
            // example, 8 becomes "08" and 42 stays "42".
            s = "0" + String.valueOf(i);
            s = s.substring(s.length() - 2);
            ret = billNo + s;
        }

        // Saved before returning, so the next call for the same bill continues the sequence even
        // if the request that uses this number fails.
        DbSQLite.SetSysParm("AliPayTradeNo", ret);
        return ret;
    }

    /**
     * Serialises the fields the server reads. pay_amt is not sent as its own key, and empty
     * strings are sent as they are.
     */
    private String getJsonString(AliPayInfo info)
            throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("app_name", info.app_name);
        json.put("bar_code", info.bar_code);
        json.put("order_title", info.order_title);
        json.put("version", info.version);
        json.put("out_request_no", info.out_request_no);
        json.put("request_data", info.request_data);
        json.put("softdog_id", info.softdog_id);

        return json.toString();
    }

    /**
     * Runs on the pay() worker thread and only posts messages. It posts success with the trade
     * numbers, in-process to start polling, or 1001 with an error text. A missing is_success
     * counts as F.
     */
    private void onAliPayForSale(AliPayInfo payInfo, String returnData)
    {
        try
        {
            JSONObject json = new JSONObject(returnData);

            AliPayReturnInfo info = new AliPayReturnInfo();
            info.is_success = json.optString("is_success", "F");
            if (info.is_success.equalsIgnoreCase("T"))
            {
                info.result_code = json.optString("result_code", "");
                if (info.result_code.equalsIgnoreCase("ORDER_SUCCESS_PAY_SUCCESS"))
                {
                    info.trade_no = json.optString("trade_no", "");
                    info.out_trade_no = json.optString("out_trade_no", "");
                    Message msg = this.myMessageHandler.obtainMessage();
                    msg.what = 1392778992;
                    Bundle bundle = new Bundle();
                    bundle.putString("trade_no", info.trade_no);
                    bundle.putString("out_trade_no", info.out_trade_no);
                    bundle.putDouble("pay_amount", payInfo.pay_amt);
                    msg.setData(bundle);
                    this.myMessageHandler.sendMessage(msg);
                }
                else if (info.result_code.equalsIgnoreCase("ORDER_SUCCESS_PAY_INPROCESS"))
                {
                    // ORDER_SUCCESS_PAY_INPROCESS means the customer has not confirmed yet, so
                    // control passes to the polling loop through the UI handler.
                    Message msg = this.myMessageHandler.obtainMessage();
                    msg.what = 1392778995;
                    this.myMessageHandler.sendMessage(msg);
                }
                else
                {
                    // Any other result code is a failure. The message is pospay_Message1025
                    // followed by detail_error_des, which may be empty.
                    info.detail_error_des = json.optString("detail_error_des", "");
                    Message msg = this.myMessageHandler.obtainMessage();
                    msg.what = 1001;
                    msg.obj = (this.mContext.getString(R.string.pospay_Message1025) + info.detail_error_des);
                    this.myMessageHandler.sendMessage(msg);
                }
            }
            else
            {
                info.error = json.optString("error", "");
                Message msg = this.myMessageHandler.obtainMessage();
                msg.what = 1001;
                msg.obj = (this.mContext.getString(R.string.pospay_Message1025) + info.error);
                this.myMessageHandler.sendMessage(msg);
            }
        }
        catch (Exception e)
        {
            // For an unparseable reply, the raw exception text is shown without the
            // pospay_Message1025 prefix.
            Message msg = this.myMessageHandler.obtainMessage();
            msg.what = 1001;
            msg.obj = e.toString();
            this.myMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Handles a Refund1 reply in the same way as onAliPayForSale, but only the result code SUCCESS
     * counts. There is no in-process branch, so a refund never starts polling. One Message is
     * obtained up front and sent once in whichever branch runs.
     */
    private void onAliPayForRefund(AliPayInfo payInfo, String returnData)
    {
        Message msg = this.myMessageHandler.obtainMessage();
        try {
            JSONObject json = new JSONObject(returnData);

            AliPayRefundInfo info = new AliPayRefundInfo();
            info.is_success = json.optString("is_success", "F");
            if (info.is_success.equalsIgnoreCase("T"))
            {
                info.result_code = json.optString("result_code", "");
                if (info.result_code.equalsIgnoreCase("SUCCESS"))
                {
                    info.trade_no = json.optString("trade_no", "");
                    info.out_trade_no = json.optString("out_trade_no", "");
                    msg.what = 1392778992;
                    Bundle bundle = new Bundle();
                    bundle.putString("trade_no", info.trade_no);
                    // The reported reference uses this refund's out_request_no, not the
                    // out_trade_no in the reply.
                    bundle.putString("out_trade_no", payInfo.out_request_no);
                    bundle.putDouble("pay_amount", payInfo.pay_amt);
                    msg.setData(bundle);
                    this.myMessageHandler.sendMessage(msg);
                }
                else {
                    info.detail_error_des = json.optString("detail_error_des", "");
                    msg.what = 1001;
                    msg.obj = (this.mContext.getString(R.string.pospay_Message1025) + info.detail_error_des);
                    this.myMessageHandler.sendMessage(msg);
                }
            }
            else {
                info.error = json.optString("error", "");
                msg.what = 1001;
                msg.obj = (this.mContext.getString(R.string.pospay_Message1025) + info.error);
                this.myMessageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            msg.what = 1001;
            msg.obj = (this.mContext.getString(R.string.pospay_Message1025) + e.toString());
            this.myMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Polls PayQuery1 with mPayInfo every 10 ms until the trade closes or succeeds, or until the
     * status flag is cleared elsewhere. Null replies, replies that are not T/SUCCESS and other
     * trade statuses just repeat the loop. Exceptions are printed and the request is retried.
     */
    private void onAliPayQuery()
    {
        new Thread() {
            public void run() {
                // Marks the loop as running before it starts, so a cancel issued now waits for it
                // to finish.
                AliUtil.this.mWaitQueryTradeRunning = false;
                AliUtil.this.mWaitQueryTradeStatus = true;
                Log.i("onAliPayQuery", "Query thread working......");
                while (AliUtil.this.mWaitQueryTradeStatus) {
                    try {
                        String jsonData = AliUtil.this.getJsonString(AliUtil.this.mPayInfo);
                        jsonData = HttpHelper.AliPayRequest(DbSQLite.GetSysParm("AliPayServer", "https://pay.posvendor.example:18911") + "/PayServer/PayQuery1", jsonData, AliUtil.this.myPayQueryHandler);
                        if (jsonData != null) {
                            JSONObject json = new JSONObject(jsonData);
                            AliPayQueryInfo info = new AliPayQueryInfo();
                            info.is_success = json.optString("is_success", "");
                            if (info.is_success.equalsIgnoreCase("T")) {
                                info.result_code = json.optString("result_code", "");
                                if (info.result_code.equalsIgnoreCase("SUCCESS")) {
                                    info.trade_status = json.optString("trade_status", "");
                                    if (info.trade_status.equalsIgnoreCase("TRADE_CLOSED")) {
                                        AliUtil.this.mWaitQueryTradeStatus = false;
                                        Message msg = AliUtil.this.myMessageHandler.obtainMessage();
                                        msg.what = 1392778996;
                                        AliUtil.this.myMessageHandler.sendMessage(msg);
                                        break;
                                    }
                                    // TRADE_PENDING is handled the same way as TRADE_SUCCESS and
                                    // TRADE_FINISHED.
                                    if ((info.trade_status.equalsIgnoreCase("TRADE_SUCCESS")) || (info.trade_status.equalsIgnoreCase("TRADE_FINISHED")) || (info.trade_status.equalsIgnoreCase("TRADE_PENDING"))) {
                                        // Re-checks the flag just before claiming success. If a
                                        // cancel or the failure dialog cleared it in the meantime,
                                        // no success message is sent.
                                        if (!AliUtil.this.mWaitQueryTradeStatus) {
                                            break;
                                        }
                                        AliUtil.this.mWaitQueryTradeStatus = false;

                                        info.trade_no = json.optString("trade_no", "");
                                        info.out_trade_no = json.optString("out_trade_no", "");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("trade_no", info.trade_no);
                                        bundle.putString("out_trade_no", info.out_trade_no);
                                        bundle.putDouble("pay_amount", AliUtil.this.mPayInfo.pay_amt);
                                        Message msg = AliUtil.this.myMessageHandler.obtainMessage();
                                        msg.what = 1392778992;
                                        msg.setData(bundle);
                                        AliUtil.this.myMessageHandler.sendMessage(msg);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops without another request once a cancel, the failure dialog or a handler
                    // branch has cleared the flag.
                    if (!AliUtil.this.mWaitQueryTradeStatus) {
                        break;
                    }

                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Released after the loop ends on every exit path, which lets a waiting
                // onAliPayCancel thread go ahead.
                AliUtil.this.mWaitQueryTradeRunning = true;
                Log.i("onAliPayQuery", "Trade status query thread exited.");
            }
        }
        .start();
    }

    /**
     * Triggered by the wait dialog's cancel listener. It clears the polling flag at once; a
     * background thread then waits until the polling loop has exited and sends Cancel1 with the
     * same mPayInfo, after the last query request.
     */
    private void onAliPayCancel()
    {
        try
        {
            this.mWaitQueryTradeStatus = false;
            new Thread()
            {
                public void run()
                {
                    // Waits in 10 ms steps. If polling never started, the flag is already true and
                    // this passes straight through.
                    while (AliUtil.this.mWaitQueryTradeRunning != true)
                        try
                        {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    try {
                        Log.i("onAliPayCancel", "Trade will cancel.");
                        String jsonData = AliUtil.this.getJsonString(AliUtil.this.mPayInfo);
                        jsonData = HttpHelper.AliPayRequest(DbSQLite.GetSysParm("AliPayServer", "https://pay.posvendor.example:18911") + "/PayServer/Cancel1", jsonData, AliUtil.this.myPayCancelHandler);
                        if (jsonData != null) {
                            JSONObject json = new JSONObject(jsonData);
                            AliPayCancelInfo info = new AliPayCancelInfo();
                            info.is_success = json.optString("is_success", "");
                            if (info.is_success.equalsIgnoreCase("T")) {
                                info.result_code = json.optString("result_code", "");
                                // SUCCESS posts the cancelled code to myMessageHandler. Other
                                // result codes, or an is_success other than T, go to
                                // myPayCancelHandler, which lets the user stop waiting or resume
                                // polling. A null reply or an exception sends no message.
                                if (info.result_code.equalsIgnoreCase("SUCCESS")) {
                                    Message msg = AliUtil.this.myMessageHandler.obtainMessage();
                                    msg.what = 1392778998;
                                    AliUtil.this.myMessageHandler.sendMessage(msg);
                                }
                                else {
                                    Message msg = AliUtil.this.myPayCancelHandler.obtainMessage();
                                    msg.what = 1001;
                                    msg.obj = "";
                                    AliUtil.this.myPayCancelHandler.sendMessage(msg);
                                }
                            }
                            else {
                                Message msg = AliUtil.this.myPayCancelHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = "";
                                AliUtil.this.myPayCancelHandler.sendMessage(msg);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Callback for a completed payment or refund. It is invoked on the handler's thread with the
     * rounded amount and the reference built as out_trade_no-trade_no.
     */
    public static abstract interface OnSureListener
    {
        public abstract void onSure(double payAmount, String tradeNo);
    }
}
