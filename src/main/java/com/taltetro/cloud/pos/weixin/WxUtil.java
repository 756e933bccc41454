/*
 * Runs a barcode pay or a refund against a payment server as JSON POSTs on a worker thread. Each
 * outcome goes back through myMessageHandler on the main looper, which closes the wait dialog,
 * then calls mSureListener on success or shows an alert otherwise. When the pay reply says the
 * customer is still paying or the result is unknown, the thread polls OrderQuery every 3 s.
 * Polling stops on a final state, after 120 s (when the trade is reversed), or when the cashier
 * cancels, which also reverses. A non-null mWaitDlg marks a running transaction and blocks another
 * pay or refund.
 */
package com.taltetro.cloud.pos.weixin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.alipay.AliPayWaitDialog;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信刷卡支付(扫顾客付款码)和退款, 通过支付服务器完成.
 * 支付服务器地址: 系统参数 WxPayServer, 默认为 PaymodeParam 中的服务器地址.
 * 接口(JSON POST): WxPayServer/MicroPay 支付, WxPayServer/OrderQuery 查询, WxPayServer/Reverse 撤销,
 * WxPayServer/Refund 退款; 应答 return_code/result_code 为 SUCCESS 表示成功.
 */
public class WxUtil {
    private static final String TAG = "WxUtil";

    /**
     * These codes are distinct from each other and from the HttpHelper codes handled in the same
     * switch.
     */
    private static final int MessageWxPaySuccess = 1410211801;      // 支付(退款)成功
    private static final int MessageWxPayUserPaying = 1410211802;   // 等待顾客输入密码
    private static final int MessageWxPayFailed = 1410211803;       // 支付失败
    private static final int MessageWxPayReversed = 1410211804;     // 交易已撤销

    private static final long QUERY_INTERVAL = 3000;       // 查询间隔
    private static final long QUERY_TIMEOUT = 120000;      // 等待顾客付款的最长时间

    public OnSureListener mSureListener = null;

    private Context mContext;
    private AliPayWaitDialog mWaitDlg = null;
    private JSONObject mPayParam = null;        // 当前交易的请求参数(查询/撤销用)
    private double mPayAmount = 0;
    /**
     * Cleared on the main thread by cancel and by the handler, and read by the polling thread,
     * hence volatile; it is true only while onWxPayQuery loops.
     */
    private volatile boolean mWaitQueryTradeStatus = false;

    public interface OnSureListener {
        void onSure(double payamt, String tradeNo);
    }

    /**
     * Bound to the main looper, so dialog and listener calls run on the UI thread whichever thread
     * sent the message.
     */
    private Handler myMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageWxPaySuccess:
                    mWaitQueryTradeStatus = false;
                    dismissWaitDialog();
                    String outTradeNo = msg.getData().getString("out_trade_no");
                    String transactionId = msg.getData().getString("transaction_id");
                    double payAmount = msg.getData().getDouble("pay_amount");
                    if (mSureListener != null) {
                        // The trade number passed on is the merchant number and the server's id
                        // joined by "-"; for a refund these are the refund number and refund_id.
                        mSureListener.onSure(payAmount, outTradeNo + "-" + transactionId);
                    }
                    break;
                case MessageWxPayUserPaying:
                    if (mWaitDlg != null) {
                        mWaitDlg.setMsg((String) msg.obj);
                        // setAlowCancel is called only for this waiting stage, after the dialog
                        // has been showing without it.
                        mWaitDlg.setAlowCancel();
                    }
                    break;
                case MessageWxPayReversed:
                    mWaitQueryTradeStatus = false;
                    dismissWaitDialog();
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.pospay_alipay_tradeclosed), 3);
                    break;
                case MessageWxPayFailed:
                    mWaitQueryTradeStatus = false;
                    dismissWaitDialog();
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.pospay_Message1025) + msg.obj, 3);
                    break;
                case HttpHelper.MSG_HTTPREQUEST_FAILED:
                case HttpHelper.MSG_HTTPREQUEST_EXCEPTION:
                    mWaitQueryTradeStatus = false;
                    dismissWaitDialog();
                    ShowAlertMessage.ShowAlertDialog(mContext, String.valueOf(msg.obj), 3);
                    break;
            }
        }
    };

    public WxUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 支付服务器接口地址
     */
    private static String getServerUrl(String api) {
        String server = DbSQLite.GetSysParm("WxPayServer", new PaymodeParam().p2).trim();
        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + "/WxPayServer/" + api;
    }

    /**
     * 扫码支付
     *
     * @param authCode 顾客付款码
     * @param totalFee 支付金额(元)
     * @param billNo   单据号
     */
    public synchronized void pay(final String authCode, String totalFee, final String billNo) {
        // A live wait dialog means a transaction is still running, so the call is ignored without
        // any message.
        if (mWaitDlg != null) {
            return;
        }
        // The amount is rounded to 2 decimals; blank, unparsable or non-positive text is rejected
        // with a toast before anything is sent.
        final double payAmount = parseAmount(totalFee);
        if (payAmount <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.pospay_Message1011), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            ShowAlertMessage.ShowAlertDialog(mContext, "付款码有误,请检查!", 0);
            return;
        }
        // Kept for sendSuccess, which reports this amount rather than one taken from the server
        // reply.
        mPayAmount = payAmount;
        // The dialog is shown before the thread starts, so a second pay during the request is
        // already blocked by the mWaitDlg check.
        showWaitDialog(new AliPayWaitDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                onWxPayCancel();
            }
        });

        new Thread() {
            public void run() {
                try {
                    JSONObject param = getCommonParam();
                    param.put("auth_code", authCode.trim());
                    param.put("out_trade_no", createWxPayTradeNo(billNo));
                    // total_fee is sent in fen, so 12.34 becomes 1234.
                    param.put("total_fee", toFen(payAmount));
                    param.put("body", "条码支付-" + DbSQLite.GetSysParm("TenantName", "")
                            + "-" + DbSQLite.GetSysParm("BranchName", ""));
                    // Kept for OrderQuery and Reverse, which resend these same parameters.
                    mPayParam = param;

                    // Only a non-null reply is parsed; on null this thread sends nothing further.
                    String result = HttpHelper.AliPayRequest(getServerUrl("MicroPay"), param.toString(), myMessageHandler);
                    if (result != null) {
                        onWxPayForSale(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is reported as an HTTP exception, which closes the dialog and
                    // shows the text.
                    sendMessage(HttpHelper.MSG_HTTPREQUEST_EXCEPTION, e.toString());
                }
            }
        }.start();
    }

    /**
     * 退款
     *
     * @param outTradeNo 原支付的商户订单号
     * @param refundFee  退款金额(元)
     * @param billNo     退货单据号
     */
    public synchronized void refund(final String outTradeNo, String refundFee, final String billNo) {
        if (mWaitDlg != null) {
            return;
        }
        final double refundAmount = parseAmount(refundFee);
        if (refundAmount <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.pospay_Message1011), Toast.LENGTH_SHORT).show();
            return;
        }
        mPayAmount = refundAmount;
        // A refund gets no cancel listener and never polls, so the single reply decides the
        // outcome.
        showWaitDialog(null);

        new Thread() {
            public void run() {
                try {
                    JSONObject param = getCommonParam();
                    param.put("out_trade_no", outTradeNo);
                    param.put("out_refund_no", createWxPayTradeNo(billNo));
                    param.put("refund_fee", toFen(refundAmount));

                    String result = HttpHelper.AliPayRequest(getServerUrl("Refund"), param.toString(), myMessageHandler);
                    if (result != null) {
                        onWxPayForRefund(param, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(HttpHelper.MSG_HTTPREQUEST_EXCEPTION, e.toString());
                }
            }
        }.start();
    }

    /**
     * Fields sent with every request, read from system parameters with empty defaults.
     */
    private JSONObject getCommonParam() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("app_name", "天店云POS");
        param.put("softdog_id", DbSQLite.GetSysParm("TenantCode", ""));
        param.put("branch_no", DbSQLite.GetSysParm("BranchCode", ""));
        param.put("sub_mch_id", DbSQLite.GetSysParm("wx_sub_mch_id", ""));
        return param;
    }

    private void onWxPayForSale(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A failing return_code means the request itself failed; only after it passes does
            // result_code decide the trade.
            if (!"SUCCESS".equalsIgnoreCase(json.optString("return_code"))) {
                sendMessage(MessageWxPayFailed, json.optString("return_msg"));
                return;
            }
            if ("SUCCESS".equalsIgnoreCase(json.optString("result_code"))) {
                // Prefers the server's out_trade_no, falling back to the number that was sent.
                sendSuccess(json.optString("out_trade_no", mPayParam.optString("out_trade_no")),
                        json.optString("transaction_id"));
                return;
            }
            String errCode = json.optString("err_code");
            if ("USERPAYING".equalsIgnoreCase(errCode) || "SYSTEMERROR".equalsIgnoreCase(errCode)
                    || "BANKERROR".equalsIgnoreCase(errCode)) {
                // 顾客需输入密码或结果未知, 查询交易结果
                sendMessage(MessageWxPayUserPaying, "等待顾客确认付款…");
                // Blocks this worker thread until polling ends, so the final result is sent from
                // inside the loop.
                onWxPayQuery();
                return;
            }
            // Any other error code is final, and its description is shown, or the code when no
            // description comes back.
            sendMessage(MessageWxPayFailed, json.optString("err_code_des", errCode));
        } catch (JSONException e) {
            sendMessage(MessageWxPayFailed, e.toString());
        }
    }

    private void onWxPayForRefund(JSONObject param, String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (!"SUCCESS".equalsIgnoreCase(json.optString("return_code"))) {
                sendMessage(MessageWxPayFailed, json.optString("return_msg"));
                return;
            }
            if ("SUCCESS".equalsIgnoreCase(json.optString("result_code"))) {
                sendSuccess(json.optString("out_refund_no", param.optString("out_refund_no")),
                        json.optString("refund_id"));
                return;
            }
            sendMessage(MessageWxPayFailed, json.optString("err_code_des", json.optString("err_code")));
        } catch (JSONException e) {
            sendMessage(MessageWxPayFailed, e.toString());
        }
    }

    /**
     * 查询交易结果, 直到成功、失败、撤销或超时
     */
    private void onWxPayQuery() {
        mWaitQueryTradeStatus = true;
        long startTime = System.currentTimeMillis();
        // Waits before each query, so the first check comes 3 s after the pay reply, and a cancel
        // or an interrupt ends the loop within one interval.
        while (mWaitQueryTradeStatus) {
            try {
                Thread.sleep(QUERY_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
            if (!mWaitQueryTradeStatus) {
                break;
            }
            // Example: queries run at about 3, 6 … s after the start, and the first wake after 120
            // s reverses instead of querying.
            if (System.currentTimeMillis() - startTime > QUERY_TIMEOUT) {
                // 顾客长时间未付款, 撤销交易
                Log.i(TAG, "Trade query timeout, reverse.");
                reverse();
                break;
            }
            try {
                // Uses myQueryHandler so network errors while polling are only logged and the loop
                // carries on.
                String result = HttpHelper.AliPayRequest(getServerUrl("OrderQuery"), mPayParam.toString(), myQueryHandler);
                if (result == null) {
                    continue;
                }
                JSONObject json = new JSONObject(result);
                // A failed reply waits for the next round, and a reply that cannot be parsed
                // throws into the catch below, which also continues.
                if (!"SUCCESS".equalsIgnoreCase(json.optString("return_code"))
                        || !"SUCCESS".equalsIgnoreCase(json.optString("result_code"))) {
                    continue;
                }
                String tradeState = json.optString("trade_state");
                if ("SUCCESS".equalsIgnoreCase(tradeState)) {
                    if (!mWaitQueryTradeStatus) {
                        // 收银员已取消, 撤销结果由 reverse() 处理
                        break;
                    }
                    mWaitQueryTradeStatus = false;
                    sendSuccess(json.optString("out_trade_no", mPayParam.optString("out_trade_no")),
                            json.optString("transaction_id"));
                } else if ("CLOSED".equalsIgnoreCase(tradeState) || "REVOKED".equalsIgnoreCase(tradeState)
                        || "PAYERROR".equalsIgnoreCase(tradeState)) {
                    // These trade states are final failures and are reported with their
                    // description.
                    mWaitQueryTradeStatus = false;
                    sendMessage(MessageWxPayFailed, json.optString("trade_state_desc", tradeState));
                }
                // USERPAYING / NOTPAY: 继续等待
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "Trade status query exited.");
    }

    /**
     * 收银员取消等待: 撤销交易
     */
    private void onWxPayCancel() {
        // Without stored pay parameters there is nothing to reverse, and cancel does nothing.
        if (mPayParam == null) {
            return;
        }
        mWaitQueryTradeStatus = false;
        // Moved to a new thread so whoever calls onCancel does not wait on the network call.
        new Thread() {
            public void run() {
                reverse();
            }
        }.start();
    }

    /**
     * Reached from the polling thread on timeout or from the cancel thread. A full SUCCESS reports
     * the trade as closed, any other reply is shown as a failure, and a null reply sends nothing.
     */
    private void reverse() {
        try {
            String result = HttpHelper.AliPayRequest(getServerUrl("Reverse"), mPayParam.toString(), myMessageHandler);
            if (result == null) {
                return;
            }
            JSONObject json = new JSONObject(result);
            if ("SUCCESS".equalsIgnoreCase(json.optString("return_code"))
                    && "SUCCESS".equalsIgnoreCase(json.optString("result_code"))) {
                sendMessage(MessageWxPayReversed, null);
            } else {
                sendMessage(MessageWxPayFailed, json.optString("err_code_des", json.optString("return_msg")));
            }
        } catch (Exception e) {
            sendMessage(HttpHelper.MSG_HTTPREQUEST_EXCEPTION, e.toString());
        }
    }

    // 查询中的网络错误不中断查询
    private Handler myQueryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "query: " + msg.obj);
        }
    };

    private void sendSuccess(String outTradeNo, String transactionId) {
        Message msg = myMessageHandler.obtainMessage();
        msg.what = MessageWxPaySuccess;
        Bundle bundle = new Bundle();
        bundle.putString("out_trade_no", outTradeNo);
        bundle.putString("transaction_id", transactionId);
        // The amount comes from mPayAmount, set by pay or refund before the request.
        bundle.putDouble("pay_amount", mPayAmount);
        msg.setData(bundle);
        myMessageHandler.sendMessage(msg);
    }

    private void sendMessage(int what, Object obj) {
        Message msg = myMessageHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        myMessageHandler.sendMessage(msg);
    }

    private void showWaitDialog(AliPayWaitDialog.OnCancelListener cancelListener) {
        // Setting mWaitDlg here is what later pay and refund calls check; dismissWaitDialog clears
        // it.
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.mCancelListener = cancelListener;
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));
    }

    private void dismissWaitDialog() {
        if (mWaitDlg != null) {
            try {
                mWaitDlg.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss throws, so a failed dismiss does not block the next
            // transaction.
            mWaitDlg = null;
        }
    }

    private static double parseAmount(String amount) {
        if (amount == null || amount.trim().length() == 0) {
            return 0;
        }
        return ExtFunc.round(ExtFunc.parseDouble(amount.trim()), 2);
    }

    // 金额(元)转为分
    private static long toFen(double amount) {
        // Math.round absorbs binary error: 0.29 * 100 is 28.999999999999996, which rounds to 29.
        return Math.round(amount * 100);
    }

    // 商户订单号: 单据号 + 两位序号(01-99), 无单据号时用 商户号+时间
    private String createWxPayTradeNo(String billNo) throws Exception {
        // Without a bill number the base is the tenant code plus the current time to the second.
        if (TextUtils.isEmpty(billNo)) {
            billNo = DbSQLite.GetSysParm("TenantCode", "")
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        String ret;
        String tradeNo = DbSQLite.GetSysParm("WxPayTradeNo", "");
        // The last issued number is kept in WxPayTradeNo and continues only when it is this bill
        // number plus exactly two characters. Example for bill B1001: stored B100107 gives
        // B100108, stored B100199 wraps to B100101, and a number from another bill gives B100101.
        if (!tradeNo.startsWith(billNo) || tradeNo.length() != billNo.length() + 2) {
            ret = billNo + "01";
        } else {
            int i = ExtFunc.ParseInt(tradeNo.substring(billNo.length()));
            i = (i < 99) ? i + 1 : 1;
            // Pads to two digits: 8 becomes "08", and 12 gives "012", cut to "12".
            String s = "0" + i;
            ret = billNo + s.substring(s.length() - 2);
        }
        // Saved before returning so a retry on the same bill gets the next number.
        DbSQLite.SetSysParm("WxPayTradeNo", ret);
        return ret;
    }
}
