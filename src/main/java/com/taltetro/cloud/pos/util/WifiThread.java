/*
 * Runs a background loop that, every 30 seconds, probes the server's test-connection endpoint and
 * keeps the last result in the static ApplicationExt.netInfo. When a probe succeeds while netInfo
 * is still false, and the tenant code or session key held by CloudUtil is empty, it runs
 * ShankeHands and then LoginRequest to rebuild the session. Any change in reachability is
 * broadcast from the UI thread with action "net_work_status_action". Pausing, resuming and closing
 * share the thread's own monitor: run waits in onThreadWait until onThreadResume or closeThread
 * calls notify.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import org.json.JSONObject;

public class WifiThread extends Thread {
    /**
     * Set only through closeThread or setClose; the run loop stops at its next check, and
     * onThreadWait will not start waiting once it is true.
     */
    private boolean isClose = false;
    public boolean isPause = false;
    public Boolean isNet;
    private ApplicationExt apx;
    /**
     * Filled by ShankeHands from the hex "HexOperatorId", so "1f" gives 31; it stays 0 when that
     * value is empty.
     */
    private long mOperatorId = 0;
    private Boolean hasNet = false;
    private PosMainActivity posMain;
    private CloudUtil mUtil;

    /**
     * Created with the looper of the thread that constructs this WifiThread and overrides nothing,
     * so the 1002 error messages sent to it get no handling in this class.
     */
    private Handler myMessageHandler = new Handler() {
    };

    public WifiThread(PosMainActivity posMa) {
        posMain = posMa;
        apx = (ApplicationExt) posMa.getApplicationContext();
        mUtil = new CloudUtil();
    }

    public synchronized void onThreadPause() {
        isPause = true;
    }

    private void onThreadWait() {
        try {
            synchronized (this) {
                // The check and the wait run under the same lock that onThreadResume and
                // closeThread hold, so a notify cannot slip in between them. A spurious wake-up
                // only returns to run, which checks isPause again.
                if (isPause && !isClose) {
                    this.wait();
                }
            }

        } catch (Exception e) {
            // The interrupt sent by closeThread ends the wait here; the run loop then sees isClose
            // and exits.
            e.printStackTrace();
        }
    }

    public synchronized void onThreadResume() {
        isPause = false;
        this.notify();
    }

    public synchronized void closeThread() {
        try {
            // Notify and setClose both happen while this method holds the lock, so the woken
            // thread sees isClose as true once it gets the lock back. The interrupt also cuts
            // short a 30-second sleep.
            this.notify();
            setClose(true);
            this.interrupt();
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
        while (!isClose && !this.isInterrupted()) {
            if (!this.isPause) {
                isNet = checkNetwork(posMain);
                // A session rebuild is tried only when the previous cycle recorded the network as
                // down.
                if (isNet && !ApplicationExt.netInfo) {
                    String tenantCode = mUtil.RequestTenantCode();
                    String sessionKey = mUtil.RequestSessionKey();

                    // The handshake and login run only if one of the cached values is empty. The
                    // tenant code is then read from the local "TenantCode" parameter, which
                    // defaults to "".
                    if (TextUtils.isEmpty(tenantCode) || TextUtils.isEmpty(sessionKey)) {
                        tenantCode = DbSQLite.GetSysParm("TenantCode", "");
                        if (ShankeHands(tenantCode, apx.Operator)) {
                            String operator = apx.Operator;
                            long operatorId = (long) this.mOperatorId;
                            String pwd = apx.mPassword;
                            // Logs in with the operator code and password held on the application
                            // object and the operator id just set by ShankeHands.
                            LoginRequest(true, "", operatorId, operator, pwd);
                        }
                    }
                }

                // Broadcasts only on a change, compared before netInfo is updated: netInfo false
                // and probe true sends flag true, while a later cycle with both true sends
                // nothing.
                if ((isNet && !ApplicationExt.netInfo)
                        || (!isNet && ApplicationExt.netInfo)) {
                    sendMesageWithIsNet(isNet);
                }

                ApplicationExt.netInfo = isNet;

                try {
                    // 线程休眠30秒
                    sleep(30000);
                } catch (InterruptedException e) {
                    // An interrupt from closeThread lands here; the cleared interrupt flag does
                    // not matter because isClose is already set.
                    e.printStackTrace();
                }
            } else {
                // wifi操作线程暂停
                onThreadWait();
                Log.v("sfdfsghhg", "我被终端了");
            }
        }

        Log.v("sfdfsghhg", "我被终端了");
    }

    private void sendMesageWithIsNet(final boolean isNet) {
        // Posts the broadcast to the UI thread, so listeners receive it in order with other UI
        // work.
        posMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("net_work_status_action");
                intent.putExtra("flag", isNet);
                posMain.sendBroadcast(intent);
            }
        });
    }

    /**
     * 检测本地网络环境
     */
    public static Boolean checkNetwork(Context context) {
        String url = "client/clientsystem/testconnection";
        // The result comes straight from HttpHelper.HttpGetRequest on this relative path.
        return HttpHelper.HttpGetRequest(url, context);
    }

    private boolean ShankeHands(String TenantCode, String operatorCode) {
        try {
            String sNone = "";

            // Turns a null tenant code into "" so the encrypted value starts with an empty field
            // instead of "null".
            if (TenantCode == null)
                TenantCode = "";


            JSONObject jsonstrin = new JSONObject();

            jsonstrin.put("AppName", mUtil.AppName());
            jsonstrin.put("PKV", mUtil.PKV());
            // Encrypts the tenant code and operator code as one tab-separated value.
            jsonstrin.put("TenantCode", mUtil.Encrypt(TenantCode + "\t" + operatorCode));

            JSONObject jsonresult = HttpHelper.RequestToPlatform(posMain, "platform/api/clientsystem/shakehands", jsonstrin,
                    myMessageHandler);
            if (jsonresult == null) {
                // 获取数据失败，立即返回失败
                return false;
            }
            sNone = jsonresult.optString("RegisterType");

            // getString throws if "Shakehands" or any later key is missing; the catch below then
            // returns false.
            sNone = jsonresult.getString("Shakehands");
            String hexOperatorId = jsonresult.getString("HexOperatorId");
            if (TextUtils.isEmpty(hexOperatorId))
                mOperatorId = 0;
            else
                mOperatorId = Long.parseLong(hexOperatorId, 16);
            // 记录主机地址
            apx.HTTPURL = jsonresult.getString("HostName");
            if (TextUtils.isEmpty(apx.HTTPURL)) {
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = "获取主机信息失败!";
                myMessageHandler.sendMessage(msg);
                return false;
            }
            // 补全协议头和结尾斜杠
            apx.HTTPURL = apx.HTTPURL.trim().toLowerCase();
            if (!apx.HTTPURL.startsWith("http://"))
                apx.HTTPURL = "http://" + apx.HTTPURL;
            if (!apx.HTTPURL.endsWith("/"))
                apx.HTTPURL += "/";
            Log.d("Http Url:", apx.HTTPURL);
            // The handshake value is stored in CloudUtil; LoginRequest later reads it back through
            // RequestShakehands as the SessionKey.
            if (!mUtil.SetShakehands(sNone)) {
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = "SetShakehands失败!";
                myMessageHandler.sendMessage(msg);
                return false;
            }

            return true;
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return false;
        }
    }

    private boolean LoginRequest(boolean shortLogin, String shortToken, long aOperatorId, String aOperatorCode, String aPassword) {
        try {
            String sShortLogin = DbSQLite.GetSysParm("shortLogin", "");
            String sNone = "";
            String sSpt = "";

            // 生成登录报文
            JSONObject jsonstrin = new JSONObject();
            // Sets the operator code before the packet is built, since the CloudUtil calls below
            // may depend on it.
            mUtil.SetOperatorCode(aOperatorCode);

            jsonstrin.put("AppName", mUtil.AppName());
            jsonstrin.put("PKV", mUtil.PKV());
            jsonstrin.put("SessionKey", mUtil.RequestShakehands());
            jsonstrin.put("TenantCode", mUtil.RequestTenantCode());
            // When the local "shortLogin" parameter equals "N", this sends "Y" plus the hex
            // operator id (31 gives "Y1f"); otherwise it sends "N" plus the operator code.
            jsonstrin.put("OperatorCode", mUtil.Encrypt((sShortLogin.equals("N")) ? ("Y" + Long.toHexString(aOperatorId)) : ("N" + aOperatorCode)));
            jsonstrin.put("Password", mUtil.Encrypt(aPassword));

            // Http提交数据
            JSONObject jsonresult = HttpHelper.RequestWithReturn(posMain, "client/clientsystem/login", jsonstrin,
                    myMessageHandler);
            if (jsonresult == null) {
                // 获取数据失败，立即返回失败
                return false;
            }
            // Each getString call requires its key to be present; a missing key throws, and the
            // catch sends message 1002 and returns false. Only the tenant code (sSpt) is kept from
            // these reads.
            sNone = jsonresult.getString("TenantId");

            sNone = jsonresult.getString("TenantName");
            if (sNone == null)
                sNone = "";

            sNone = jsonresult.getString("TenantCode");
            sSpt = sNone;
            sNone = jsonresult.getString("LoginCode");
            sNone = jsonresult.getString("TenantKey");
            sNone = jsonresult.getString("BranchId");
            sNone = jsonresult.getString("BranchCode");
            sNone = jsonresult.getString("BranchName");


            String timeZone = DateUtil.DEFAULT_TIMEZONE;
            // TimeZone is optional; if it is absent or null, DateUtil.DEFAULT_TIMEZONE is stored.
            if (jsonresult.has("TimeZone") && !jsonresult.isNull("TimeZone")) {
                timeZone = jsonresult.getString("TimeZone");
            }

            sNone = jsonresult.getString("ValidDate");
            sNone = jsonresult.getString("OperatorId");
            sNone = jsonresult.getString("OperatorCode");
            sNone = jsonresult.getString("OperatorName");
            sNone = jsonresult.getString("IsCashier");
            int iGrant = jsonresult.getInt("PosGrant");
            int discountlimit = jsonresult.getInt("DiscountLimit");
            mUtil.SetOperatorCode(jsonresult.getString("OperatorCode"));

            // If CloudUtil rejects the tenant key or the login code, message 1002 is sent with no
            // text.
            if (!mUtil.SetUserKey(jsonresult.getString("TenantKey"))) {
                Message msg = new Message();
                msg.what = 1002;
                myMessageHandler.sendMessage(msg);
                return false;
            }
            if (!mUtil.SetCheckCode(jsonresult.getString("LoginCode"))) {
                Message msg = new Message();
                msg.what = 1002;
                myMessageHandler.sendMessage(msg);
                return false;
            }
            mUtil.SetBranchCode(jsonresult.getString("BranchCode"));
            mUtil.SetOperatorCode(jsonresult.getString("OperatorCode"));

            String mstr = DbSQLite.GetSysParm("ChangeTenantCode", "");

            SissLog.Log("登陆id --->  " + sSpt + " == " + mstr);
            boolean isFristLogin = false;
            // Compares the returned tenant code with the stored "ChangeTenantCode", ignoring case,
            // and then stores the new code for the next comparison.
            if (!sSpt.equalsIgnoreCase(mstr)) {
                isFristLogin = true;
            }
            DbSQLite.SetSysParm("ChangeTenantCode", sSpt);

            // Long.valueOf throws on a non-numeric id, and the catch handles it.
            apx.TenantId = Long.valueOf(jsonresult.getString("TenantId"));
            apx.BranchId = Long.valueOf(jsonresult.getString("BranchId"));
            apx.OperatorCode = jsonresult.getString("OperatorCode");
            apx.IsCashier = (jsonresult.getString("IsCashier").equalsIgnoreCase("Y")) ? true : false;
            apx.PosGrant = iGrant;
            apx.DiscountLimit = (short) discountlimit;

            String s = jsonresult.getString("BranchCode");
            // When the branch code differs from the stored one, ignoring case, the saved last bill
            // number is cleared.
            if (!s.equalsIgnoreCase(DbSQLite.GetSysParm("BranchCode", ""))) {
                DbSQLite.SetSysParm("LastBillNo", "");
            }

            // The tenant id is also written to the "cloudPos" shared preferences. commit writes it
            // before this method continues.
            SharedPreferences prefs = posMain.getSharedPreferences("cloudPos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LastLoginTenant", apx.TenantId);
            editor.commit();

            // Caches the login results in local system parameters; the password is stored only in
            // its encrypted form.
            DbSQLite.SetSysParm("LastLoginTenant", sSpt);
            DbSQLite.SetSysParm("LastLoginCode", aOperatorCode);
            DbSQLite.SetSysParm("OperatorPwd", mUtil.Encrypt(aPassword));
            DbSQLite.SetSysParm("TenantCode", sSpt);
            DbSQLite.SetSysParm("TenantName", jsonresult.getString("TenantName"));
            DbSQLite.SetSysParm("BranchId", jsonresult.getString("BranchId"));
            DbSQLite.SetSysParm("BranchCode", jsonresult.getString("BranchCode"));
            DbSQLite.SetSysParm("BranchName", jsonresult.getString("BranchName"));
            DbSQLite.SetSysParm("ValidDate", jsonresult.getString("ValidDate"));
            DbSQLite.SetSysParm("OperatorId", jsonresult.getString("OperatorId"));
            DbSQLite.SetSysParm("OperatorCode", jsonresult.getString("OperatorCode"));
            DbSQLite.SetSysParm("OperatorName", jsonresult.getString("OperatorName"));
            DbSQLite.SetSysParm("HTTPURL", apx.HTTPURL);
            DbSQLite.SetSysParm("DiscountLimit", "" + discountlimit);
            DbSQLite.SetSysParm("PosGrant", "" + iGrant);
            DbSQLite.SetSysParm("IsCashier", jsonresult.getString("IsCashier"));
            DbSQLite.SetSysParm("TimeZone", timeZone);


            return true;
        } catch (Exception ex) {

            // Any exception during the login is reported as message 1002, carrying the exception's
            // message.
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            myMessageHandler.sendMessage(msg);
            ex.printStackTrace();
            return false;
        }
    }
}
