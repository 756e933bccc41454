/*
 * Runs a background loop that wakes every 11 seconds while neither paused nor closed. On each
 * round it checks the network and, if the stored tenant code or session key is empty, rebuilds the
 * session with a handshake and a login. It then uploads at most one queued offline bill from
 * NotNetDbSQLite. commitToServer builds a JSON body from the bill's sale flows and pay flows,
 * posts it, raises the bill's Status in a transaction, waits five seconds and calls
 * checkSuccessBill. That call fills existBillInfo and notExistBillInfo from the server's answer,
 * and a message to checksuccessHandler applies the database updates. Pause, resume and close share
 * the thread's own monitor with run, and LoginRequest is only reached after ShankeHands returns
 * true.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosEnumPayWay;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread, so run is the polling loop. Every Handler below is created in a field
 * initializer, so it binds to the looper of the thread that constructs this object, and its
 * handleMessage runs there rather than on this worker.
 */
public class UploadNotNetDataThread extends Thread {
    /**
     * Threshold compared with CHECK_COUNT in myHander, so text from a 1002 message is printed only
     * once CHECK_COUNT exceeds 3.
     */
    public static final int CHECK_BILL_TOTAL = 3;
    /**
     * Ends the run loop when true; closeThread sets it and onThreadResume clears it.
     */
    private boolean isClose = false;
    /**
     * When true, run stops polling and blocks in onThreadWait until onThreadResume or closeThread
     * calls notify.
     */
    public boolean isPause = false;// 是否暂停
    private Context mContext;
    /**
     * Bill picked by the latest commitToServer call; checkSuccessBill reads its billNo, so it must
     * run after commitToServer has set this field.
     */
    private NotNetBill net;
    private ApplicationExt apx;
    /**
     * Operator id parsed from the handshake's hexadecimal HexOperatorId, or 0 when that is empty;
     * run passes it to LoginRequest.
     */
    private long mOperatorId = 0;
    private CloudUtil mUtil;
    /**
     * Polling rounds to skip before uploading. A failed network check sets it to 3, and each later
     * round lowers it by one and continues. So after a failure the rounds go 3 to 2, 2 to 1, 1 to
     * 0, and only the fourth reachable round uploads.
     */
    private int time = 0;

    /**
     * Used in the constructor to reach the ApplicationExt instance.
     */
    PosMainActivity posMain;

    /**
     * Error target passed to HttpHelper by commitToServer and checkConsumebyBillNum;
     * checkConsumebyBillNum also sends it a 1002 when a queried bill is absent.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    System.err.println(msg.obj.toString());//日志打印
                case 1002:
                    // CHECK_COUNT starts at 1 and each checkConsumebyBillNum thread raises it
                    // before its request, so the third check's thread is the first to see 4, which
                    // is above the limit and allows printing.
                    if (CHECK_COUNT > CHECK_BILL_TOTAL) {
                        System.err.println(msg.obj.toString());  //日志打印
                    }
                    break;
            }
        }
    };

    /**
     * Bill numbers the latest checkSuccessBill response listed under BillNo; checksuccessHandler
     * reads them later when it handles message 1000.
     */
    private ArrayList<String> notExistBillInfo = new ArrayList<>();
    /**
     * Bill numbers the latest checkSuccessBill response listed under UpBillNo; updateExistBillInfo
     * marks each of them done.
     */
    private ArrayList<String> existBillInfo = new ArrayList<>();

    /**
     * Only message 1000, posted after checkSuccessBill fills both lists, triggers work; other
     * codes, including the 1002 sent on failure, do nothing here.
     */
    private Handler checksuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // Bills the server holds are committed as done first, then missing ones get
                    // their Status raised; each step runs only when its list is non-empty.
                    if (existBillInfo.size()>0) {
                        updateExistBillInfo();
                    }
                    if (notExistBillInfo.size()>0) {
                        dealNotExistBill();
                    }
                    break;
            }
        }
    };

    /**
     * Has no handleMessage override, so the 1002 messages ShankeHands and LoginRequest send to it
     * are dropped by the default Handler.
     */
    private Handler myMessageHandler = new Handler() {};

    /**
     * The context drives the network checks and HTTP calls. The application object comes from
     * posMain and must be an ApplicationExt, or the cast throws.
     */
    public UploadNotNetDataThread(Context context,PosMainActivity posMain) {
        this.mContext = context;
        this.posMain = posMain;
        this.apx = (ApplicationExt) posMain.getApplicationContext();
        mUtil = new CloudUtil(mContext);
    }

    /**
     * @方法描述：暂停线程方法
     */
    public synchronized void onThreadPause() {
        // Only sets the flag; run sees it at the start of its next round, after any sleep or
        // upload in progress has finished.
        isPause = true;
    }

    /**
     * @方法描述：线程等待方法
     */
    private void onThreadWait() {
        // Blocks on this object's monitor until onThreadResume or closeThread calls notify. Any
        // exception, interruption included, is printed, and run goes back to its loop check.
        try {
            synchronized (this) {
                wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @方法描述：恢复线程
     */
    public synchronized void onThreadResume() {
        // Also clears isClose, so resuming after closeThread keeps the loop alive if run has not
        // yet left it.
        isPause = false;
        this.isClose = false;
        this.notify();
    }

    /**
     * @方法描述：中止线程运行
     */
    public synchronized void closeThread() {
        try {
            // notify wakes a paused run before the flag is set. Both happen while this monitor is
            // held, so the woken thread can only re-check isClose after this method returns, and
            // then it reads true.
            this.notify();
            this.setClose(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    @Override
    public void run() {
        boolean bNetOk = false;
        // Each active round begins with an 11 second sleep, so the first upload can happen no
        // sooner than 11 seconds after start.
        while (!isClose && !this.isInterrupted()) {
            if (!isPause) {
                try {
                    sleep(11 * 1000);

                    // A failed check skips both login and upload for this round and arms the
                    // three-round skip held in time.
                    bNetOk = ExtFunc.checkNetwork(mContext);
                    if (!bNetOk) {
                        time = 3;
                        continue;
                    }
                    // When either value is empty, the session is rebuilt with the stored tenant
                    // code, the current operator and the saved password. The round carries on
                    // whatever LoginRequest returns.
                    String tenantCode = mUtil.RequestTenantCode();
                    String sessionKey = mUtil.RequestSessionKey();
                    if (TextUtils.isEmpty(tenantCode) || TextUtils.isEmpty(sessionKey)) {
                        Log.v("sfdfsghhg", "需要模拟登陆");
                        tenantCode = DbSQLite.GetSysParm("TenantCode", "");    //从数据库中获取登陆时的租户代码,操作员代码,已经保存在平台的登陆密码
                        if (ShankeHands(tenantCode, apx.Operator)) {
                            LoginRequest(true, "", mOperatorId, apx.Operator, apx.mPassword);
                        }
                    }
                    if (time != 0) {
                        time--;
                        continue;
                    }
                    // Uploads only when no NotNetDbSQLite transaction is open, offline data is
                    // queued and the server's test connection endpoint answers.
                    if (!NotNetDbSQLite.myTransactionStatus() && NotNetDbSQLite.hasBotNetData() && checkNetwork(mContext)) {
                        commitToServer();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure calls NotNetDbSQLite.closeTran before the loop continues.
                    NotNetDbSQLite.closeTran();
                    e.printStackTrace();
                }
            } else {
                // Paused: blocks until notified, then loops back to re-check isClose and isPause.
                onThreadWait();
                Log.v("sfdfsghhg", "我被终端了");
            }
        }
        Log.v("sfdfsghhg", "我被终端了");
    }


    /**
     * Handles one bill per call, in a fixed order: read the bill, build the body, post it, write
     * the new Status inside a store transaction, then ask the server through checkSuccessBill
     * whether it holds the bill. myRelase in finally runs on every exit, the early returns
     * included.
     */
    private void commitToServer() {//从数据库中提交未成功提交的信息
        try {
            JSONObject postJson = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject submitjsonObject = new JSONObject();
            JSONArray arrayShopping = new JSONArray();
            JSONArray arrayPay = new JSONArray();

            // Returns when nothing is queued; otherwise net keeps the picked bill for
            // checkSuccessBill.
            if ((net = NotNetDbSQLite.queryNotNetBillNo()) == null) {
                return;
            }else {
                Log.d("UploadNotNetDataThread","net.Status = "+net.Status);
            }

            ArrayList<PayFlow> pays = new ArrayList<PayFlow>();
            NotNetDbSQLite.queryNotNetPayFlows(pays, net.billNo);
            // If any pay flow's PaymentCode equals the ValueCard enum value, the method returns
            // before building a body, and the bill's Status is left unchanged.
            for (PayFlow pay : pays) {
                if (pay.PaymentCode != null) {
                    if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
                        return;
                    }
                }
            }

            ArrayList<SaleFlow> flows = new ArrayList<SaleFlow>();
            NotNetDbSQLite.queryNotNetSaleFlows(flows, net.billNo);
            // Header fields are copied as stored; OperDate may be replaced further down.
            submitjsonObject.put("BranchId", net.BranchId);
            submitjsonObject.put("BillNo", net.billNo);//单号
            submitjsonObject.put("ClientCode", net.ClientCode);
            submitjsonObject.put("SaleWay", net.SaleWay);
            submitjsonObject.put("OperDate", net.Date);
            submitjsonObject.put("SaleMoney", net.SaleMoney);


            // Optional fields are sent only when non-empty, so the server gets no key rather than
            // an empty value.
            if (!TextUtils.isEmpty(net.HexMemberId)) {
                submitjsonObject.put("HexMemberId", net.HexMemberId);
            }
            if (!TextUtils.isEmpty(net.SourceHexId)) {
                submitjsonObject.put("SourceHexId", net.SourceHexId);

            }
            if (!TextUtils.isEmpty(net.SourceBillNo)) {
                submitjsonObject.put("SourceBillNo", net.SourceBillNo);
            }


            // i always equals the next free index, so put(i, ...) appends the rows in sale-flow
            // order.
            int i = 0;
            for (SaleFlow flow : flows) {
                JSONObject jsonSaleFlows = new JSONObject();
                // RowNo is sent plus one, so a stored 0 goes out as 1, while pay flow rows below
                // are sent unchanged.
                jsonSaleFlows.put("RowNo", flow.RowNo + 1);
                // The item id goes out as lowercase hex without leading zeros; for example 255
                // becomes ff.
                jsonSaleFlows.put("HexItemId", Long.toHexString(flow.ItemId));
                jsonSaleFlows.put("ItemCode", flow.ItemCode);
                jsonSaleFlows.put("OriginalPrice", flow.OriginalPrice);
                jsonSaleFlows.put("Price", flow.SalePrice);
                jsonSaleFlows.put("Qty", flow.SaleQty);
                jsonSaleFlows.put("Amount", flow.SaleMoney);
                // The discount type is sent as its enum ordinal, so reordering that enum changes
                // what the server receives.
                jsonSaleFlows.put("DiscountType", flow.DiscountType.ordinal());
                // A SalesmanId of 0 is left out of the row.
                if (flow.SalesmanId != 0) {
                    jsonSaleFlows.put("SalesmanId", flow.SalesmanId);
                }

                arrayShopping.put(i, jsonSaleFlows);
                i++;
            }
            submitjsonObject.put("SaleFlows", arrayShopping);
            // If any pay flow used the payment with code SXP_WX or SXP_ALI, OperDate is replaced
            // by the sxOrderDate system parameter, which falls back to GetSysParm's empty default
            // when unset.
            Payment payment = DbSQLite.queryPaymentByCode("SXP_WX");
            Payment payment2 = DbSQLite.queryPaymentByCode("SXP_ALI");
            String sxOrderDate = DbSQLite.GetSysParm("sxOrderDate", "");
            int m = 0;
            for (PayFlow pay : pays) {
                if ((payment != null && pay.PaymentId == payment.Id) || (payment2 != null && pay.PaymentId == payment2.Id)) {

                    submitjsonObject.put("OperDate", sxOrderDate);
                }
                JSONObject jsonPayFlow = new JSONObject();
                jsonPayFlow.put("RowNo", pay.RowNo);
                jsonPayFlow.put("PayFlag", pay.PayFlag);
                jsonPayFlow.put("PaymentId", pay.PaymentId);
                jsonPayFlow.put("CurrencyId", pay.CurrencyId);
                // Extra fields depend on the payment id: 8 adds PayScore and PayCardNo, and 2 adds
                // payOrderNo.
                if (pay.PaymentId == 8) {//积分
                    jsonPayFlow.put("PayScore", pay.payScore);
                    jsonPayFlow.put("PayCardNo", pay.PayCardNo);
                }
                if (pay.PaymentId == 2) {
                    jsonPayFlow.put("payOrderNo", pay.payOrderNo);
                }
                jsonPayFlow.put("CurrencyRate", pay.CurrencyRate);
                // PayCardNo must be non-null here because length() is called on it; a non-empty
                // card number is written again, replacing any value set for id 8.
                if (pay.PayCardNo.length() > 0) {
                    jsonPayFlow.put("PayCardNo", pay.PayCardNo);//会员信息
                }
                // Change is taken off, so PayAmt is the amount kept; paid 100 with change 20 sends
                // 80.
                if (pay.ChgAmount != 0) {
                    jsonPayFlow.put("PayAmt", pay.PayAmt - pay.ChgAmount);
                } else {
                    jsonPayFlow.put("PayAmt", pay.PayAmt);
                }
                arrayPay.put(m, jsonPayFlow);
                m++;
            }
            submitjsonObject.put("PayFlows", arrayPay);
            array.put(submitjsonObject);//数组中保存有一张单
            // The envelope carries AppName, PKV, the tenant code and the session key from
            // CloudUtil, plus the one-bill BillList.
            postJson.put("AppName", mUtil.AppName());
            postJson.put("PKV", mUtil.PKV());
            postJson.put("TenantCode", mUtil.RequestTenantCode());
            postJson.put("SessionKey", mUtil.RequestSessionKey());
            postJson.put("BillList", array);

            // HttpHelper may report errors to myHander; a null result means no usable response
            // came back.
            JSONObject jsonObject10 = HttpHelper.RequestWithReturn(mContext, "client/clientbill/billoffcommit", postJson, myHander);
            // Whatever the response, Done stays W and Status, the failure count, grows by one, for
            // example 2 to 3. The bill is set to Y only later, by checkSuccessBill's handler or
            // checkConsumebyBillNum.
            NotNetDbSQLite.myBeginTransaction();
            if (jsonObject10 == null) {
                NotNetDbSQLite.updataNotNetBill("W", net.Status + 1, net.billNo);//更新队列中该单失败次数
            } else {
                String billNo = jsonObject10.optString("SuccessBillNo");
                if (TextUtils.isEmpty(billNo)) {
                    NotNetDbSQLite.updataNotNetBill("W", net.Status + 1, net.billNo);
                } else {
                    NotNetDbSQLite.updataNotNetBill("W", net.Status + 1, net.billNo);
                }
            }
            NotNetDbSQLite.myCommitTransaction();

            // The check runs five seconds after the commit on this same thread, so together with
            // the initial sleep an upload round lasts at least 16 seconds.
            sleep(5 * 1000);
            checkSuccessBill();//查询单据
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            NotNetDbSQLite.myRollbackTransaction();
            e.printStackTrace();
        } finally {
            NotNetDbSQLite.myRelase();
        }
    }

    /**
     * Starts at 1 and is raised by each background check in checkConsumebyBillNum; myHander
     * compares it with CHECK_BILL_TOTAL.
     */
    private int CHECK_COUNT = 1;

    /**
     * Queries one bill on a new thread and returns at once. A non-null Bill in the response marks
     * the bill Y with Status 1, and a response without it sends myHander a 1002 with a blank text.
     * A null response returns without marking anything.
     */
    public void checkConsumebyBillNum(final String billNum) {
        SissLog.Log(CHECK_COUNT + " ===查询单据号----> " + billNum);
        new Thread() {
            @Override
            public void run() {
                try {
                    CHECK_COUNT++;

                    JSONObject jsonObject = HttpHelper.getPostJson();
                    jsonObject.put("BillNo", billNum);
                    JSONObject back = HttpHelper.RequestWithReturn(mContext, "client/clientbill/billcheckquery", jsonObject, myHander);
                    if (back == null) {
                        return;
                    }
                    SissLog.Log("单据查询----> " + back.toString());
                    if (!back.isNull("Bill")) {
                        // getJSONObject throws if Bill is not an object, which sends control to
                        // the catch and leaves the bill unmarked.
                        back.getJSONObject("Bill");
                        NotNetDbSQLite.updataNotNetBill("Y", 1, billNum);
                    } else {
                        myHander.sendMessage(myHander.obtainMessage(1002, " "));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread and uses net.billNo, so net must already have been set by
     * commitToServer. It sends the bill number in an UpBillNo array. The response's UpBillNo
     * entries go to existBillInfo and its BillNo entries to notExistBillInfo.
     */
    public void checkSuccessBill() {//向服务器发送请求查询数据是否有同步
        SissLog.Log(" ===查询单据号----> " + net.billNo);
        try {
            JSONObject jsonPost = HttpHelper.getPostJson();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(net.billNo);
            jsonPost.put("UpBillNo", jsonArray);
            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/GetBillCheckUpLoadData", jsonPost, checksuccessHandler, true);
            // A null response posts a 1002, which checksuccessHandler does not act on, so neither
            // list is refreshed or applied.
            if (jsonResponse == null) {
                Log.d("CheckSuccessBill","jsonResponse = null");
                Message msg = checksuccessHandler.obtainMessage();
                msg.what = 1002;
                checksuccessHandler.sendMessage(msg);
                return;
            }else {
                Log.d("CheckSuccessBill","jsonResponse = "+jsonResponse.toString());
            }
            // Both lists are cleared before refilling, so the 1000 message acts only on this
            // response; each entry is cast to String, and a non-string entry throws into the
            // catch.
            notExistBillInfo.clear();
            existBillInfo.clear();
            JSONArray jsonArray1 = jsonResponse.optJSONArray("UpBillNo");
            JSONArray jsonArray2 = jsonResponse.optJSONArray("BillNo");
            if (jsonArray1 != null && jsonArray1.length() > 0){
                for (int i = 0;i<jsonArray1.length();i++){
                    existBillInfo.add((String) jsonArray1.get(i));
                }
            }
            if (jsonArray2 != null && jsonArray2.length() > 0){
                for (int i = 0;i<jsonArray2.length();i++){
                    notExistBillInfo.add((String) jsonArray2.get(i));
                }
            }
            // Message 1000 hands the filled lists to checksuccessHandler, which applies the
            // database updates on its own looper.
            Message msg = checksuccessHandler.obtainMessage();
            msg.what = 1000;
            checksuccessHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = checksuccessHandler.obtainMessage();
            msg.what = 1002;
            msg.obj = e.toString();
            checksuccessHandler.sendMessage(msg);
        }
    }

    /**
     * 更新服务器已存在本次上传单据信息
     */
    private void updateExistBillInfo(){
        // Marks each listed bill Done Y with Status 10 in a single transaction; a row that fails
        // is printed and skipped so the others still commit.
        try {
            NotNetDbSQLite.myBeginTransaction();
            for (int i=0;i<existBillInfo.size();i++){
                try {
                    NotNetDbSQLite.updataNotNetBill("Y", 10, existBillInfo.get(i));//将本地数据库状态设置成传输成功
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            NotNetDbSQLite.myCommitTransaction();
        }catch (Exception e){
            NotNetDbSQLite.myRollbackTransaction();
            e.printStackTrace();
        }finally {
            NotNetDbSQLite.myRelase();
        }
    }

    /**
     * 处理服务器验证时不存在的单据
     */
    private void dealNotExistBill() {
        // Reloads each missing bill with queryNotNetWrongBillNo and, unless it is already Y, keeps
        // its Done value and raises Status by one, so W with 3 becomes W with 4. No transaction is
        // opened, and a null bill or any exception ends the loop for the numbers that remain.
        try {
            Iterator iterator = notExistBillInfo.iterator();
            while (iterator.hasNext()) {
                String billNo = (String) iterator.next();
                NotNetBill bill = NotNetDbSQLite.queryNotNetWrongBillNo(billNo);
                if (!"Y".equals(bill.Done)) {
                    NotNetDbSQLite.updataNotNetBill(bill.Done, bill.Status + 1, bill.billNo);//增加该单的失败次数
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @方法描述：握手方法
     */
    private boolean ShankeHands(String TenantCode, String operatorCode) {
        // Posts the tenant code and operator, joined by a tab and encrypted by CloudUtil, to the
        // platform handshake endpoint. It sets mOperatorId, rewrites HostName into apx.HTTPURL and
        // hands Shakehands to CloudUtil. It returns true only if that last step succeeds, and a
        // missing required key makes getString throw and return false.
        try {
            // A null tenant code becomes empty so the joined text does not contain the word null.
            if (TenantCode == null) {
                TenantCode = "";
            }

            JSONObject jsonObject = new JSONObject();
            // 握手协议包内容

            jsonObject.put("AppName", mUtil.AppName());
            jsonObject.put("PKV", mUtil.PKV());

            jsonObject.put("TenantCode", mUtil.Encrypt(TenantCode + "\t" + operatorCode));


            // 调用并解析返回的JSONObject
            JSONObject jsonResponse = HttpHelper.RequestToPlatform(mContext, "platform/api/clientsystem/shakehands", jsonObject, myMessageHandler);
            if (jsonResponse == null) {
                return false;
            }

            String RegisterType = jsonResponse.optString("RegisterType");

            String Shakehands = jsonResponse.getString("Shakehands");

            String HexOperatorId = jsonResponse.getString("HexOperatorId");

            // For example, HexOperatorId 1a gives 26; a value beyond the signed long range makes
            // parseLong throw, and the method returns false.
            mOperatorId = TextUtils.isEmpty(HexOperatorId) ? 0
                    : Long.parseLong(HexOperatorId, 16);

            apx.HTTPURL = jsonResponse.getString("HostName");
            if (TextUtils.isEmpty(apx.HTTPURL)) {
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = "获取主机信息失败!";
                myMessageHandler.sendMessage(msg);
                return false;
            } else {
                String httpURl = apx.HTTPURL.trim().toLowerCase();
                if (!httpURl.startsWith("http://")) {
                    httpURl = "http://" + httpURl;
                }
                if (!httpURl.endsWith("/")) {
                    httpURl = httpURl + "/";
                }
                apx.HTTPURL = httpURl;
                Log.d("Http Url:", apx.HTTPURL);
            }

            if (!mUtil.SetShakehands(Shakehands)) {
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = "SetShakehands失败!";
                myMessageHandler.sendMessage(msg);
                return false;
            } else {
                return true;
            }


        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param isShort       是否为短登录
     * @param TenantCode    【若非短登录必填】登录代码
     * @param OperatorId    【若短登录必填】64位16进制添加为文本格式
     * @param OperatorCode  收银员代号 。【非短登录时必填】
     * @param OperatorPwd   登录密码（明文）
     * @return 登陆是否成功
     * @方法描述：登陆请求
     */
    private boolean LoginRequest(boolean isShort, String TenantCode,
                                 long OperatorId, String OperatorCode, String OperatorPwd) {
        try {
            String shortLogin = DbSQLite.GetSysParm("shortLogin", "");
            // 登录协议包内容
            JSONObject jsonObject = new JSONObject();

            mUtil.SetOperatorCode(OperatorCode);

            jsonObject.put("AppName", mUtil.AppName());
            jsonObject.put("PKV", mUtil.PKV());
            jsonObject.put("SessionKey", mUtil.RequestShakehands());
            jsonObject.put("TenantCode", mUtil.RequestTenantCode());

            if (shortLogin.equals("N")) {
                jsonObject.put("OperatorCode", mUtil.Encrypt("Y"
                        + Long.toHexString(OperatorId)));
            } else {
                jsonObject.put("OperatorCode", mUtil.Encrypt("N" + OperatorCode));
            }

            jsonObject.put("Password", mUtil.Encrypt(OperatorPwd));


            // Every key read below except TimeZone must be present, since getString and getInt
            // throw otherwise and the catch returns false.
            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/login", jsonObject, myMessageHandler);
            if (jsonResponse == null) {
                return false;
            }

            String TenantId = jsonResponse.getString("TenantId");
            String TenantName = jsonResponse.getString("TenantName");
            if (TenantName == null) {
                TenantName = "";
            }
            String tenantCodeResp = jsonResponse.getString("TenantCode");
            String loginCode = jsonResponse.getString("LoginCode");
            String tenantKey = jsonResponse.getString("TenantKey");
            String BranchId = jsonResponse.getString("BranchId");
            String branchCode = jsonResponse.getString("BranchCode");
            String branchName = jsonResponse.getString("BranchName");
            String timeZone = DateUtil.DEFAULT_TIMEZONE;
            if (jsonResponse.has("TimeZone") && !jsonResponse.isNull("TimeZone")) {
                timeZone = jsonResponse.getString("TimeZone");
            }
            String ValidDate = jsonResponse.getString("ValidDate");
            String OperatorId1 = jsonResponse.getString("OperatorId");
            String OperatorCode1 = jsonResponse.getString("OperatorCode");
            String OperatorName = jsonResponse.getString("OperatorName");
            String IsCashier = jsonResponse.getString("IsCashier");
            int PosGrant = jsonResponse.getInt("PosGrant");
            int DiscountLimit = jsonResponse.getInt("DiscountLimit");

            mUtil.SetOperatorCode(OperatorCode1);
            // CloudUtil must accept both the user key and the check code; either refusal posts a
            // 1002 and returns false before apx or the system parameters change.
            if (!mUtil.SetUserKey(tenantKey)) {
                Message msg = new Message();
                msg.what = 1002;
                myMessageHandler.sendMessage(msg);
                return false;
            }
            if (!mUtil.SetCheckCode(loginCode)) {
                Message msg = new Message();
                msg.what = 1002;
                myMessageHandler.sendMessage(msg);
                return false;
            }
            mUtil.SetBranchCode(branchCode);
            mUtil.SetOperatorCode(OperatorCode1);


            String lastTenantCode = DbSQLite.GetSysParm("ChangeTenantCode", "");
            SissLog.Log("登陆id --->  " + tenantCodeResp + " == " + lastTenantCode);
            boolean result = tenantCodeResp.equalsIgnoreCase(lastTenantCode);
            // ChangeTenantCode is overwritten with the new tenant code on every successful login.
            DbSQLite.SetSysParm("ChangeTenantCode", tenantCodeResp);

            // Long.valueOf throws on a non-numeric id, sending control to the catch after
            // ChangeTenantCode has already been written.
            apx.TenantId = Long.valueOf(TenantId);
            apx.BranchId = Long.valueOf(BranchId);
            apx.OperatorCode = OperatorCode1;
            apx.IsCashier = IsCashier.equalsIgnoreCase("Y");
            apx.PosGrant = PosGrant;
            apx.DiscountLimit = (short) DiscountLimit;

            // A branch code different from the stored one clears LastBillNo; this comparison must
            // run before BranchCode is overwritten below.
            if (!branchCode.equalsIgnoreCase(DbSQLite.GetSysParm("BranchCode", "")))
                DbSQLite.SetSysParm("LastBillNo", "");
            // commit writes the preference synchronously before the system parameters are saved.
            SharedPreferences.Editor mEditor = mContext.getSharedPreferences("cloudPos", android.content.Context.MODE_PRIVATE).edit();
            mEditor.putLong("LastLoginTenant", apx.TenantId);
            mEditor.commit();
            DbSQLite.SetSysParm("LastLoginTenant", tenantCodeResp);
            DbSQLite.SetSysParm("LastLoginCode", OperatorCode);
            // The password is stored after encryption through CloudUtil.
            DbSQLite.SetSysParm("OperatorPwd", mUtil.Encrypt(OperatorPwd));
            DbSQLite.SetSysParm("TenantCode", tenantCodeResp);
            DbSQLite.SetSysParm("TenantName", TenantName);
            DbSQLite.SetSysParm("BranchId", BranchId);
            DbSQLite.SetSysParm("BranchCode", branchCode);
            DbSQLite.SetSysParm("BranchName", branchName);
            DbSQLite.SetSysParm("ValidDate", ValidDate);
            DbSQLite.SetSysParm("OperatorId", OperatorId1);
            DbSQLite.SetSysParm("OperatorCode", OperatorCode1);
            DbSQLite.SetSysParm("OperatorName", OperatorName);
            DbSQLite.SetSysParm("HTTPURL", apx.HTTPURL);
            DbSQLite.SetSysParm("DiscountLimit", "" + DiscountLimit);
            DbSQLite.SetSysParm("PosGrant", "" + PosGrant);
            DbSQLite.SetSysParm("IsCashier", IsCashier);
            DbSQLite.SetSysParm("TimeZone", timeZone);
            return true;
        } catch (Exception e) {
            // Any failure posts a 1002 with the exception message to myMessageHandler and returns
            // false; values already written stay as they are.
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * @param Context 上下文Context
     * @return 判断网络是否连接
     * @方法描述：判断网络连通方法
     */
    public static Boolean checkNetwork(final Context Context) {
        // Reachability here means the server's test connection endpoint answers through
        // HttpHelper.HttpGetRequest, unlike the ExtFunc.checkNetwork call at the top of run.
        return HttpHelper.HttpGetRequest("client/clientsystem/testconnection", Context);
    }

    public int executeCommand(final String host, long timeout) throws IOException, InterruptedException, TimeoutException {
        // Runs ping with three packets and a 100 second deadline as a separate process, then waits
        // up to timeout milliseconds for its exit code. If the wait runs out it throws
        // TimeoutException, and a timeout of 0 makes join wait without limit. The process is
        // destroyed in every case.
        final Process process = Runtime.getRuntime().exec("ping -c " + 3 + " -w" + " 100" + " " + host);
        final PingWorker worker = new PingWorker(process);
        worker.start();
        try {
            worker.join(timeout);
            if (worker.exit != null)
                return worker.exit;

            else {
                throw new TimeoutException();
            }
        } catch (InterruptedException ex) {
            // Stops the worker, restores this thread's interrupt flag and rethrows, so callers
            // still see the interruption.
            worker.interrupt();
            Thread.currentThread().interrupt();
            throw ex;
        } finally {
            process.destroy();
        }
    }

    /**
     * Waits for the process on its own thread so the caller can limit the wait with join; exit
     * stays null until the process ends, and the caller treats null as a timeout.
     */
    class PingWorker extends Thread {
        private final Process process;
        private Integer exit;

        public PingWorker(Process process) {
            this.process = process;
        }

        @Override
        public void run() {
            try {
                exit = process.waitFor();
            } catch (InterruptedException ignore) {
                return;
            }
        }
    }

}
