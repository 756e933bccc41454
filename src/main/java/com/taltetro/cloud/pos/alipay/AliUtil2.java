/*
 * Runs a barcode payment or a refund from the POS against the platform's Alipay endpoint and
 * reports the result back on the UI thread. pay builds the request JSON, then posts it from a
 * worker thread. Each outcome goes to myMessageHandler as a what code, and the handler either
 * shows a dialog or calls the registered OnSureListener. getWxUtilInstanse hands out one static
 * instance, so the trade numbers, amount, request data, sale lines and wait dialog stay in place
 * after pay. That lets onAliPayQuery, started from the retry buttons, re-check the same trade.
 * mSureListener must be set before pay is called.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliUtil2 {

    /**
     * myMessageHandler treats this what code as a timeout and offers a retry button that runs
     * onAliPayQuery.
     */
    public static final int MSG_HTTPREQUEST_HOLE = 1022;// http通讯出错

    private Context mContext;
    /**
     * What codes the worker threads post to myMessageHandler. The literal 1001 used alongside them
     * carries error text in obj.
     */
    private static final int MessageAliPaySuccess = 1392778992;
    private static final int MessageAliPayINPROCESS = 1392778995;//处理中
    private static final int MessageAliPayClosed = 1392778996;
    private static final int MessageAliPayCanceled = 1392778998;
    /**
     * Holds the amount from the last pay call, rounded to two places.
     */
    public double mNeedPay = 0;
    /**
     * Decides in onAliPayQuery whether to send a status query (SALE) or to send the refund again.
     */
    public PosEnumSellWay mSaleWay;//交易类型 SALE 正常交易 其他 退款
    /**
     * pay returns silently while this is null. On success it is called with total_money and the
     * text out_trade_no + "-" + trade_no.
     */
    public OnSureListener mSureListener = null;// 付款确认
    private String mBillNo;
    private String mSourceBillNo;//退款依据
    /**
     * Shared instance from getWxUtilInstanse. It lives as long as the class, so every field below
     * carries over from one call to the next.
     */
    private static AliUtil2 util;
    private ApplicationExt mAppcts;
    /**
     * Cleared by the success, closed and canceled branches of myMessageHandler.
     */
    private boolean mWaitQueryTradeStatus = false;
    private boolean mWaitQueryTradeRunning = true;
    /**
     * Non-null while a request is in flight, which makes pay return at once. Each handler outcome
     * dismisses it and sets it back to null.
     */
    private AliPayWaitDialog mWaitDlg = null;
    private AliPayInfo mPayInfo = null;
    /**
     * Stays empty until a successful sale response or a TRADE_SUCCESS query fills it in.
     */
    private String trade_no = "";
    private String out_trade_no = "";
    /**
     * pay first sets this from the entered balance. The amount reported back in a successful sale
     * or query response replaces it.
     */
    private double total_money = 0.00;
    /**
     * Kept so that onAliPayQuery can rebuild the query or refund with the same trade numbers.
     */
    private AliPayData requestData = null;
    /**
     * Starts as an empty list, so the request builders' addAll never gets null from onAliPayQuery.
     */
    private List<SaleFlow> saleFlowList = new ArrayList<>();

    /**
     * Keeps the given sale lines only when the list is non-empty. Otherwise the default empty list
     * stays.
     */
    public AliUtil2(Context con, List<SaleFlow> saleFlows) {
        mContext = con;
        if (saleFlows != null && saleFlows.size() != 0) {
            saleFlowList = saleFlows;
        }
    }

    /**
     * Reuses the single instance and only refreshes the context and the sale lines; a null or
     * empty list becomes a new empty list. The listener and the trade state from earlier calls are
     * kept.
     */
    public static AliUtil2 getWxUtilInstanse(Context con, List<SaleFlow> saleFlows) {
        if (util == null) {
            util = new AliUtil2(con, saleFlows);
        } else {
            util.mContext = con;
            util.saleFlowList = (saleFlows != null && saleFlows.size() != 0) ? saleFlows : new ArrayList<SaleFlow>();
        }
        return util;
    }

    /**
     * Sets total_money, mSourceBillNo and mSaleWay before the listener and busy checks, so a call
     * that is turned away still overwrites them. The worker thread builds the request from the
     * saleFlows argument, not from saleFlowList.
     */
    public synchronized void pay(final String rsCode, String sBalance, final String billno, final String sourceBillNo, final PosEnumSellWay saleWay, final List<SaleFlow> saleFlows) {
        total_money = ExtFunc.parseDouble(sBalance);
        mSourceBillNo = sourceBillNo;
        mSaleWay = saleWay;
        if (mSureListener == null) {
            return;
        }
        if (mWaitDlg != null) {
            return;
        }
        try {
            // An empty sBalance becomes 0, and the check below rejects it with a toast. Otherwise
            // the amount is rounded to two places with ExtFunc.round.
            final double balance = ExtFunc.round(sBalance.length() != 0 ? ExtFunc.parseDouble(sBalance) : 0, 2);
            mNeedPay = balance;
            if (mNeedPay <= 0) // 金额无效
            {
                String msg = mContext.getString(R.string.pospay_Message1011);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mNeedPay < balance) {
                String msg = mContext.getString(R.string.pospay_Message1012);
                Toast.makeText(mContext, String.format(msg, mNeedPay), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // The dialog also works as the busy flag tested above. Only myMessageHandler dismisses
            // and clears it.
            mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
            mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                }
            };
            mWaitDlg.show();
            mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

            // Database reads, the HTTP call and JSON parsing run off the main thread. Results
            // reach the UI only through messages to myMessageHandler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        CloudUtil libUtil = new CloudUtil(mContext);
                        mAppcts = (ApplicationExt) mContext.getApplicationContext();
                        String TenantName = DbSQLite.GetSysParm("TenantName", "");
                        String BranchName = DbSQLite.GetSysParm("BranchName", "");
                        JSONObject requestjson = null;
                        // Every attempt takes and saves a new trade number. It becomes
                        // out_trade_no for a sale and out_request_no for a refund.
                        String newTradeNo = createAliPayTradeNo(billno);
                        out_trade_no = newTradeNo;
                        // Reset so that a trade_no left over from an earlier trade cannot be
                        // reported for this one.
                        trade_no = "";
                        requestData = new AliPayData();
                        // For a sale the full balance is sent both as discountable_amount and as
                        // total_amount. For example, 12.5 is sent as the text "12.5" in both
                        // fields.
                        if (saleWay == PosEnumSellWay.SALE) {
                            requestData.auth_code = rsCode;
                            requestData.body = "天店POS条码支付-" + TenantName + "-" + BranchName;
                            requestData.operator_id = mAppcts.OperatorCode;
                            requestData.out_trade_no = newTradeNo;
                            requestData.subject = "天店POS条码支付-" + TenantName + "-" + BranchName;
                            requestData.timeout_express = "5m";
                            requestData.discountable_amount = balance + "";
                            requestData.undiscountable_amount = "0";
                            requestData.total_amount = balance + "";
                            requestjson = transAliPayRequest(libUtil, mContext, requestData, saleFlows);
                        } else {
                            // For a refund, out_trade_no names the source bill being refunded. The
                            // new number at 121 identifies this refund request.
                            requestData.refund_amount = balance + "";
                            requestData.out_request_no = newTradeNo;//此处为当前新生成的单据号（系统生成）
                            requestData.out_trade_no = sourceBillNo; //退款依据
                            requestjson = transAliRefundRequest(libUtil, mContext, requestData, saleFlows);
                        }
                        // When the result is null, the thread ends without posting any message of
                        // its own.
                        JSONObject responseObj = HttpHelper.RequestToPlatform(mContext,
                                "platform/api/clientalipay/alipaycommit", requestjson, myMessageHandler, true);
                        if (responseObj == null)//网络请求出错处理
                        {
                            return;
                        }

                        JSONObject jsonObj = null;
                        // Chooses the pay or refund result object to match the sale way. If it is
                        // missing, the platform's Message text is shown as an error.
                        if (saleWay == PosEnumSellWay.SALE) {
                            jsonObj = responseObj.optJSONObject("AlipayF2FPayResult");
                        } else {
                            jsonObj = responseObj.optJSONObject("AlipayF2FRefundResult");
                        }

                        if (jsonObj == null) {
                            Message msg = new Message();
                            msg.what = 1001;
                            msg.obj = responseObj.getString("Message");
                            myMessageHandler.sendMessage(msg);
                            return;
                        }

                        // A Code of "0" is the success path. Any other Code is sorted by the
                        // result's own response Code below.
                        String Code = responseObj.getString("Code");
                        if (Code.equalsIgnoreCase("0")) {
                            JSONObject responseJObj = null;
                            if (saleWay == PosEnumSellWay.SALE) {
                                responseJObj = responseObj.getJSONObject("AlipayF2FPayResult");
                            } else {
                                responseJObj = responseObj.getJSONObject("AlipayF2FRefundResult");
                            }
                            JSONObject response = responseJObj.getJSONObject("response");
                            int Status = responseObj.getInt("Code");
                            if (Status == 0) {
                                if (saleWay == PosEnumSellWay.SALE) {
                                    // Body holds JSON as text, so it is parsed a second time to
                                    // read the trade numbers. The amount the gateway reports
                                    // replaces total_money.
                                    String Body = response.getString("Body");
                                    JSONObject payObj = new JSONObject(Body);
                                    JSONObject jsonObject = payObj.getJSONObject("alipay_trade_pay_response");
                                    trade_no = jsonObject.getString("trade_no");//第三方交易流水号
                                    out_trade_no = jsonObject.getString("out_trade_no");//系统交易单号
                                    total_money = ExtFunc.parseDouble(jsonObject.getString("total_amount"));
                                }
                                //支付成功
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageAliPaySuccess;
                                myMessageHandler.sendMessage(msg);
                                return;
                            } else if (Status == 1) {
                                String Message = responseObj.getString("Message").trim();
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = Message;
                                myMessageHandler.sendMessage(msg);
                            }
                        } else {
                            // A result Code of "10003" posts the in-process message, which offers
                            // a retry. Every other code posts the closed message with the platform
                            // text.
                            JSONObject responseJObj = jsonObj.getJSONObject("response");
                            String aliCode = responseJObj.getString("Code");
                            if (aliCode.equals("10003")) {
                                String Message = responseObj.getString("Message").trim();
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageAliPayINPROCESS;
                                msg.obj = Message;
                                myMessageHandler.sendMessage(msg);
                            } else {
                                String Message = responseObj.getString("Message").trim();
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageAliPayClosed;
                                msg.obj = Message;
                                myMessageHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;// 发送将错误请求
                        msg.obj = e.toString();
                        myMessageHandler.sendMessage(msg);
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 4);
        }
    }


    /**
     * Handler() with no Looper binds to the thread that builds this object. The instance must
     * therefore be created on a looper thread, such as the UI thread, for the dialogs to show.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1001 and 1002 are handled the same way: close the wait dialog and show the text
                // in obj, which must not be null.
                case 1001:
                case 1002: {
                    String msg1 = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ShowAlertMessage.ShowAlertDialog(mContext, msg1, 4);
                }
                break;
                // Retry runs onAliPayQuery for the trade kept in requestData. Cancel does nothing,
                // so the saved trade state stays as it was.
                case MSG_HTTPREQUEST_HOLE: {
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ShowAlertMessage.showAlertDialogTwoBtn(mContext, "操作超时。如果已经支付请按重试。"
                            , 4
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 重试
                                    onAliPayQuery();
                                }
                            }
                            , "重试"
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                            , "取消"
                            , false
                    );
                }
                break;
                // 支付成功
                case MessageAliPaySuccess: {
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    Log.i("MessageAliPaySuccess", "will dismiss");
                    try {
                        // Sleeps 20 ms on the UI thread after the dismiss and before calling the
                        // listener.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With out_trade_no "S10001" and trade_no "T9", the listener receives
                    // "S10001-T9".
                    mSureListener.onSure(total_money, out_trade_no + "-" + trade_no);
                }
                break;

                // 支付中
                case MessageAliPayINPROCESS: {
                    String Message = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ShowAlertMessage.showAlertDialogTwoBtn(mContext
                            , Message
                            , 4
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 重试
                                    onAliPayQuery();
                                }
                            }
                            , "重试"
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                            , "取消"
                            , false
                    );
                }
                break;

                // 支付失败
                case MessageAliPayClosed: {
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    String Message = msg.obj.toString();
                    ShowAlertMessage.ShowAlertDialog(mContext, Message, 4);
                }
                break;

                // 交易关闭
                case MessageAliPayCanceled: {
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    String mRetmessageString = mContext.getString(R.string.pospay_alipay_tradeclosed);
                    ShowAlertMessage.ShowAlertDialog(mContext, mRetmessageString, 4);
                }
                break;

            }
        }
    };

    /**
     * Appends a two-digit counter to the bill number and saves the result in the AliPayTradeNo
     * system parameter. If the stored value does not start with this bill number, the counter
     * restarts: bill "S100" gives "S10001". Otherwise the stored suffix is incremented, so
     * "S10007" gives "S10008", and after 99 it wraps to "01". A suffix that is not a number makes
     * Integer.parseInt throw.
     */
    private String createAliPayTradeNo(String mBillNo) throws Exception {
        String maxTradeNo = DbSQLite.GetSysParm("AliPayTradeNo", "");
        String maxString = "";
        int maxNum = 0;
        if (!maxTradeNo.startsWith(mBillNo)) {
            maxString = mBillNo + "01";
        } else {
            String strNumber = maxTradeNo.substring(mBillNo.length());
            maxNum = Integer.parseInt(strNumber);
            if (maxNum < 99)
                maxNum++;
            else
                maxNum = 1;
            // Pads to two digits by prefixing "0" and keeping the last two characters: 8 becomes
            // "08", and 10 gives "010", which becomes "10".
            String ss = "0" + String.valueOf(maxNum);
            maxString = mBillNo + ss.substring(ss.length() - 2);
        }
        DbSQLite.SetSysParm("AliPayTradeNo", maxString);
        return maxString;
    }

    /**
     * Builds the pay request with AlipayScience "0"; the query and refund builders use "3" and
     * "1". The sale lines are copied first because setDetailArray clears and refills the list it
     * is given. An empty list yields an empty goods_detail array.
     */
    public static JSONObject transAliPayRequest(CloudUtil libUtil, Context tmContext, AliPayData requestData, List<SaleFlow> saleFlows) throws JSONException {
        List<SaleFlow> saleFlows1 = new ArrayList<>();
        saleFlows1.clear();
        saleFlows1.addAll(saleFlows);
        JSONObject json = new JSONObject();
        json.put("AppName", libUtil.AppName());
        json.put("PKV", libUtil.PKV());
        json.put("TenantCode", libUtil.RequestTenantCode());
        json.put("SessionKey", libUtil.RequestSessionKey());
        json.put("AlipayScience", "0");
        JSONObject AlipayTradePayContentBuilder = new JSONObject();
        AlipayTradePayContentBuilder.put("auth_code", requestData.auth_code);//授权码
        AlipayTradePayContentBuilder.put("body", requestData.body);
        AlipayTradePayContentBuilder.put("discountable_amount", requestData.discountable_amount);
        AlipayTradePayContentBuilder.put("operator_id", requestData.operator_id);//收银员
        AlipayTradePayContentBuilder.put("out_trade_no", requestData.out_trade_no);//订单号
        AlipayTradePayContentBuilder.put("scene", "bar_code");//支付场景（条码、声波）
        AlipayTradePayContentBuilder.put("subject", requestData.subject);
        AlipayTradePayContentBuilder.put("timeout_express", requestData.timeout_express);//支付超时
        AlipayTradePayContentBuilder.put("total_amount", requestData.total_amount);//订单总金额
        AlipayTradePayContentBuilder.put("undiscountable_amount", requestData.undiscountable_amount);
        AlipayTradePayContentBuilder.put("store_id", "");
        JSONArray goods_detail = new JSONArray();
        if (saleFlows1.size() > 0) {
            setDetailArray(saleFlows1, 0, goods_detail);
        }
        AlipayTradePayContentBuilder.put("goods_detail", goods_detail);
        json.put("AlipayTradePayContentBuilder", AlipayTradePayContentBuilder);
        return json;
    }

    /**
     * Merges lines that share an ItemCode, summing quantity and money and keeping first-seen
     * order. Lines A(1, 5), B(2, 4), A(3, 15) give A with quantity 4 and money 20, then B with
     * quantity 2 and money 4. The list must be non-empty because get(0) is read first. Entries are
     * written starting at index arrayLength.
     */
    private static void setDetailArray(List<SaleFlow> saleFlows, int arrayLength, JSONArray goods_detail) throws JSONException {

        List<SaleFlow> objectList = new ArrayList<>();
        List<SaleFlow> viewList = new ArrayList<>();
        viewList.addAll(saleFlows);
        do {
            // Each pass reloads saleFlows from the lines still in viewList, so the first remaining
            // line becomes the one to merge.
            saleFlows.clear();
            saleFlows.addAll(viewList);
            SaleFlow saleFlow = saleFlows.get(0);
            String goodsid = saleFlow.ItemCode;
            double qty = saleFlow.SaleQty;
            double money = saleFlow.SaleMoney;
            if (saleFlows.size() == 1) {
                //不需要加和了
            } else {
                for (int i = 1; i < saleFlows.size(); i++) {
                    SaleFlow model = saleFlows.get(i);
                    if (model.ItemCode.equals(goodsid)) {
                        qty = qty + model.SaleQty;
                        money = money + model.SaleMoney;
                        // Matched later lines are dropped from viewList, so they are not merged a
                        // second time. remove(0) then drops the line that was just merged.
                        viewList.remove(model);
                    }
                }
            }
            SaleFlow saleFlowTemp = new SaleFlow();
            saleFlowTemp.ItemCode = saleFlow.ItemCode;
            saleFlowTemp.SaleQty = qty;
            saleFlowTemp.SaleMoney = money;
            saleFlowTemp.ItemName = saleFlow.ItemName;
            objectList.add(saleFlowTemp);
            viewList.remove(0);
        } while (viewList.size() != 0 && saleFlows.size() > 0);

        for (SaleFlow item : objectList) {
            JSONObject goodsObj = new JSONObject();
            goodsObj.put("goods_id", "" + item.ItemCode);
            goodsObj.put("goods_name", item.ItemName);
            // The price is the average, money / quantity, for example 20 / 4 = 5.0. A total
            // quantity of zero gives Infinity or NaN. All numbers are sent as text, such as "5.0".
            double Proc = item.SaleMoney / item.SaleQty;
            goodsObj.put("price", "" + Proc);
            goodsObj.put("quantity", "" + item.SaleQty);
            Log.e("ItemName", item.ItemName);
            goods_detail.put(arrayLength, goodsObj);
            arrayLength++;
        }
    }

    /**
     * Receives the settled amount and the text out_trade_no + "-" + trade_no.
     */
    public interface OnSureListener {
        public void onSure(double total_money, String tradeNo);
    }

    /**
     * Sends the same fields as the pay request under AlipayTradeQueryContentBuilder with
     * AlipayScience "3". It relies on the requestData saved by the last pay call, so out_trade_no
     * names that trade.
     */
    public static JSONObject transAliQuaryRequest(CloudUtil libUtil, Context tmContext, AliPayData requestData, List<SaleFlow> saleFlows) throws JSONException {
        List<SaleFlow> saleFlows1 = new ArrayList<>();
        saleFlows1.clear();
        saleFlows1.addAll(saleFlows);
        JSONObject json = new JSONObject();
        json.put("AppName", libUtil.AppName());
        json.put("PKV", libUtil.PKV());
        json.put("TenantCode", libUtil.RequestTenantCode());
        json.put("SessionKey", libUtil.RequestSessionKey());
        json.put("AlipayScience", "3");
        JSONObject AlipayTradePayContentBuilder = new JSONObject();
        AlipayTradePayContentBuilder.put("auth_code", requestData.auth_code);
        AlipayTradePayContentBuilder.put("body", requestData.body);
        AlipayTradePayContentBuilder.put("discountable_amount", requestData.discountable_amount);
        AlipayTradePayContentBuilder.put("operator_id", requestData.operator_id);
        AlipayTradePayContentBuilder.put("out_trade_no", requestData.out_trade_no);
        AlipayTradePayContentBuilder.put("scene", "bar_code");
        AlipayTradePayContentBuilder.put("subject", requestData.subject);
        AlipayTradePayContentBuilder.put("timeout_express", requestData.timeout_express);
        AlipayTradePayContentBuilder.put("total_amount", requestData.total_amount);
        AlipayTradePayContentBuilder.put("undiscountable_amount", requestData.undiscountable_amount);
        AlipayTradePayContentBuilder.put("store_id", "");
        JSONArray goods_detail = new JSONArray();
        if (saleFlows1.size() > 0) {
            setDetailArray(saleFlows1, 0, goods_detail);
        }
        AlipayTradePayContentBuilder.put("goods_detail", goods_detail);
        json.put("AlipayTradeQueryContentBuilder", AlipayTradePayContentBuilder);
        return json;
    }

    /**
     * Sends only the source out_trade_no, the new out_request_no, the refund amount and a fixed
     * reason, plus the merged goods detail.
     */
    public static JSONObject transAliRefundRequest(CloudUtil libUtil, Context tmContext, AliPayData requestData, List<SaleFlow> saleFlows) throws JSONException {
        List<SaleFlow> saleFlows1 = new ArrayList<>();
        saleFlows1.clear();
        saleFlows1.addAll(saleFlows);
        JSONObject json = new JSONObject();
        json.put("AppName", libUtil.AppName());
        json.put("PKV", libUtil.PKV());
        json.put("TenantCode", libUtil.RequestTenantCode());
        json.put("SessionKey", libUtil.RequestSessionKey());
        json.put("AlipayScience", "1");
        JSONObject AlipayTradePayContentBuilder = new JSONObject();
        AlipayTradePayContentBuilder.put("out_trade_no", requestData.out_trade_no);
        AlipayTradePayContentBuilder.put("out_request_no", requestData.out_request_no);
        AlipayTradePayContentBuilder.put("refund_amount", requestData.refund_amount);
        AlipayTradePayContentBuilder.put("refund_reason", "老子就是要退 管你屁事");
        JSONArray goods_detail = new JSONArray();
        if (saleFlows1.size() > 0) {
            setDetailArray(saleFlows1, 0, goods_detail);
        }
        AlipayTradePayContentBuilder.put("goods_detail", goods_detail);
        json.put("AlipayTradeRefundContentBuilder", AlipayTradePayContentBuilder);
        return json;
    }


    //DES加密
    public static String encryptDES(String encryptString) throws Exception {

        // Both the key and the IV are byte strings of ExtFunc.Semd5 results in the platform
        // default charset. DES/CBC requires an IV of exactly 8 bytes, or Cipher.init throws.
        byte[] ivByte = ExtFunc.Semd5("IV_PLACEHOLDER").getBytes();
        byte[] KeyByte = ExtFunc.Semd5("KEY_PLACEHOLDER").getBytes();
        final byte[] bytKey = KeyByte;
        final byte[] bytIv = ivByte;
        IvParameterSpec zeroIv = new IvParameterSpec(bytIv);
        SecretKeySpec key = new SecretKeySpec(bytKey, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
        // Base64.DEFAULT wraps lines and adds a trailing newline to the output.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    /**
     * 查询订单交易状态
     */
    private void onAliPayQuery() {
        // Replaces mWaitDlg without checking it. The retry buttons only run this after the dialog
        // has already been closed.
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));
        new Thread() {
            @Override
            public void run() {
                try {
                    CloudUtil libUtil = new CloudUtil(mContext);

                    // a refund is checked by sending it again under the same out_request_no, which refunds only once;
                    // a query would only find the original payment
                    JSONObject jsonObj = mSaleWay == PosEnumSellWay.SALE ? transAliQuaryRequest(libUtil, mContext, requestData, saleFlowList)
                            : transAliRefundRequest(libUtil, mContext, requestData, saleFlowList);
                    JSONObject responseObj = HttpHelper.RequestToPlatform(mContext,
                            "platform/api/clientalipay/alipaycommit", jsonObj, myMessageHandler);
                    // When the result is null, the thread ends without posting any message of its
                    // own.
                    if (responseObj == null)//网络请求出错处理
                    {
                        return;
                    }
                    // For a refund, any non-null response counts as success.
                    if (mSaleWay != PosEnumSellWay.SALE) {//退款成功
                        myMessageHandler.sendEmptyMessage(MessageAliPaySuccess);
                        return;
                    }
                    // Only TRADE_SUCCESS, TRADE_CLOSED and WAIT_BUYER_PAY post a message. Any
                    // other status ends the thread without posting anything.
                    JSONObject response = responseObj.getJSONObject("AlipayF2FQueryResult");
                    JSONObject responseJObj = response.getJSONObject("response");
                    String TradeStatus = responseJObj.getString("TradeStatus");
                    if (TradeStatus.equalsIgnoreCase("TRADE_SUCCESS")) {//支付成功
                        // Like the pay response, Body holds JSON as text. The trade numbers and
                        // amount parsed from it replace the values kept from pay.
                        String Body = responseJObj.getString("Body");
                        JSONObject payObj = new JSONObject(Body);
                        JSONObject jsonObject = payObj.getJSONObject("alipay_trade_query_response");
                        trade_no = jsonObject.getString("trade_no");//第三方交易流水号
                        out_trade_no = jsonObject.getString("out_trade_no");//系统交易单号
                        total_money = ExtFunc.parseDouble(jsonObject.getString("total_amount"));
                        //支付成功
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = MessageAliPaySuccess;
                        myMessageHandler.sendMessage(msg);
                    } else if (TradeStatus.equalsIgnoreCase("TRADE_CLOSED")) { //交易失败
                        // A closed trade is shown as a plain 1001 error alert, not as
                        // MessageAliPayClosed.
                        String Message = responseObj.getString("Message").trim();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = Message;
                        myMessageHandler.sendMessage(msg);
                    } else if (TradeStatus.equalsIgnoreCase("WAIT_BUYER_PAY")) { //等待顾客输入密码确认付款
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = MessageAliPayINPROCESS;
                        msg.obj = "等待顾客输入密码确认付款，请提示顾客输入密码";
                        myMessageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = 1001;// 发送将错误请求
                    msg.obj = e.toString();
                    myMessageHandler.sendMessage(msg);
                }

            }
        }.start();
    }
}
