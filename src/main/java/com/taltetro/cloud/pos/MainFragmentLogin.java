/*
 * Login page: a tap on the login button checks the three fields, then a worker thread runs login.
 * Login chains three requests: a handshake with the platform, the login itself and a
 * system-parameter download. Each request feeds keys and codes into the shared CloudUtil before
 * the next is built. Every outcome returns to the UI thread as a message to myMessageHandler,
 * which opens the navigation activity, the activation dialog, an update prompt or an error alert.
 * A second thread, started from onActivityCreated, compares the installed version with the
 * platform's. checkVersion and saveLogin call methods on mOwnerActivity, so setOwnerActivity has
 * to run before them.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 登录页：握手、登录、下载系统参数，成功后进入导航页
 */
public class MainFragmentLogin extends Fragment implements View.OnClickListener {
    /**
     * These codes share one switch with HttpHelper's failure codes, so their values must stay
     * distinct from MSG_HTTPREQUEST_FAILED and MSG_HTTPREQUEST_EXCEPTION.
     */
    private static final int MSG_LOGIN_OK = 1;
    private static final int MSG_ACTIVATE = 2;
    private static final int MSG_NEW_VERSION = 3;

    private MainActivity mOwnerActivity = null;
    private ApplicationExt mAppcts = null;
    private CloudUtil mUtil = null;
    private EditText etTenant, etOperator, etPassword;

    /**
     * Bound to the looper of the thread that builds the fragment, so the worker threads touch the
     * UI only by posting messages here.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The bar is closed before any branch, for the version prompt as well as for login
            // results, so every ending of a login attempt hides it.
            ProgressBarUtil.dismissBar();
            // Replies can arrive after the activity has gone; they are dropped rather than opening
            // activities or dialogs on a finishing activity.
            if (mOwnerActivity == null || mOwnerActivity.isFinishing())
                return;
            switch (msg.what) {
                case MSG_LOGIN_OK:
                    startActivity(new Intent(mOwnerActivity, NavigationActivity.class));
                    mOwnerActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case MSG_ACTIVATE:
                    // The trimmed tenant text is passed as both of the first two string arguments;
                    // msg.obj holds the activation options that activateInit received.
                    String tenant = etTenant.getText().toString().trim();
                    new ActivationDialog(mOwnerActivity, R.style.DialogFloating, tenant, tenant,
                            etPassword.getText().toString(), (JSONObject) msg.obj).show();
                    break;
                case MSG_NEW_VERSION:
                    // The text and the download URL are the statics that checkVersion filled
                    // before posting this message; the listener given here starts the download.
                    ShowAlertMessage.showAlertDialogTwoBtn(mOwnerActivity, ApplicationExt.message, 1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mOwnerActivity.startDownload(ApplicationExt.url);
                                }
                            }, getString(R.string.login_update), null, getString(R.string.login_later), false);
                    break;
                case HttpHelper.MSG_HTTPREQUEST_FAILED:
                case HttpHelper.MSG_HTTPREQUEST_EXCEPTION:
                    // Both HttpHelper failure codes and sendError carry the text in msg.obj;
                    // String.valueOf turns a null text into "null" instead of throwing.
                    ShowAlertMessage.ShowAlertDialog(mOwnerActivity, String.valueOf(msg.obj), 3);
                    break;
                default:
            }
        }
    };

    public void setOwnerActivity(MainActivity ownerActivity) {
        mOwnerActivity = ownerActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mAppcts = (ApplicationExt) getActivity().getApplicationContext();
        mUtil = new CloudUtil(getActivity());
        etTenant = view.findViewById(R.id.login_tenant);
        etOperator = view.findViewById(R.id.login_operator);
        etPassword = view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_button).setOnClickListener(this);

        // Prefills the fields from the tenant and operator that saveLogin stored after the last
        // successful login.
        etTenant.setText(DbSQLite.GetSysParm("LastLoginTenant", ""));
        etOperator.setText(DbSQLite.GetSysParm("LastLoginCode", ""));
        try {
            ApplicationExt.nowVersion = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // With an empty version name, any non-empty version from the server differs from it,
            // so checkVersion would always prompt.
            ApplicationExt.nowVersion = "";
        }
        ((TextView) view.findViewById(R.id.login_version)).setText(ApplicationExt.nowVersion);
        // Runs after nowVersion is set, because the request sends that value.
        checkVersion();
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap made in quick succession, so two login threads cannot run at once.
        if (ButtonUtil.isFastDoubleClick())
            return;
        final String tenant = etTenant.getText().toString().trim();
        final String operator = etOperator.getText().toString().trim();
        // The password is not trimmed, so spaces count as part of it, unlike in the tenant and
        // operator codes.
        final String password = etPassword.getText().toString();
        // Refuses an empty field before any request is made and before the progress bar appears.
        if (TextUtils.isEmpty(tenant) || TextUtils.isEmpty(operator) || TextUtils.isEmpty(password)) {
            ShowAlertMessage.ShowAlertDialog(getActivity(), getString(R.string.login_input_empty), 2);
            return;
        }
        ProgressBarUtil.showBar(getActivity(), R.string.ProgressMessageWait);
        // Network calls stay off the UI thread; the result returns only through myMessageHandler.
        new Thread() {
            public void run() {
                login(tenant, operator, password);
            }
        }.start();
    }

    /** 检查新版本，有新版本时提示下载 */
    private void checkVersion() {
        new Thread() {
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("AppName", mUtil.AppName());
                    json.put("PKV", mUtil.PKV());
                    json.put("Version", ApplicationExt.nowVersion);
                    JSONObject result = HttpHelper.RequestToPlatform(mOwnerActivity, AppDefine.API_APKVERSION, json,
                            new Handler(mOwnerActivity.getMainLooper()));
                    // Any difference counts, not only a higher version: a server version of
                    // "1.2.0" matches an installed "1.2.0" and returns, while "1.1.0" would still
                    // prompt.
                    if (result == null || result.getString("Version").equals(ApplicationExt.nowVersion))
                        return;
                    // These statics carry the reply to the handler, which reads message and url
                    // when MSG_NEW_VERSION arrives.
                    ApplicationExt.newVresion = result.getString("Version");
                    ApplicationExt.url = result.getString("Url");
                    ApplicationExt.size = result.getInt("Size");
                    ApplicationExt.message = result.optString("Description");
                    myMessageHandler.sendEmptyMessage(MSG_NEW_VERSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void login(String tenant, String operator, String password) {
        try {
            // 握手
            JSONObject json = new JSONObject();
            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            // Tenant and operator are joined with a tab and encrypted together, for example
            // "T001\t1001".
            json.put("TenantCode", mUtil.Encrypt(tenant + "\t" + operator));
            JSONObject result = HttpHelper.RequestToPlatform(mOwnerActivity, "platform/api/clientsystem/shakehands", json,
                    myMessageHandler);
            if (result == null)
                return;
            // RegisterType "0" sends an unactivated tenant to the activation path instead of
            // logging in.
            if ("0".equals(result.optString("RegisterType"))) {
                activateInit(tenant);
                return;
            }
            String hexOperatorId = result.getString("HexOperatorId");
            // An empty id gives 0; "3E9" gives 1001; non-hex text throws and ends as an error
            // alert through the catch below.
            long operatorId = TextUtils.isEmpty(hexOperatorId) ? 0 : Long.parseLong(hexOperatorId, 16);
            String host = result.getString("HostName").trim().toLowerCase();
            // Short-circuit: an empty host fails without calling SetShakehands; otherwise the
            // handshake value must be accepted before continuing.
            if (TextUtils.isEmpty(host) || !mUtil.SetShakehands(result.getString("Shakehands"))) {
                sendError(getString(R.string.login_shakehands_failed));
                return;
            }
            if (!host.startsWith("http://"))
                host = "http://" + host;
            if (!host.endsWith("/"))
                host += "/";
            mAppcts.HTTPURL = host;
            // 续费页的通行证地址随服务器切换测试/正式环境（同 NavigationFragmentPage1.gotToOrderPcHtml）
            mAppcts.HTTPURL1 = host.contains("test") ? "http://passport.test.cloudpos.example/" : "http://passport.cloudpos.example/";
            // Stores the typed codes in CloudUtil before the login request is built from it.
            mUtil.SetTenantCode(tenant);
            mUtil.SetOperatorCode(operator);

            // 登录
            json = new JSONObject();
            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            // The session key comes from the handshake value that SetShakehands accepted above.
            json.put("SessionKey", mUtil.RequestShakehands());
            json.put("TenantCode", mUtil.RequestTenantCode());
            String shortLogin = DbSQLite.GetSysParm("shortLogin", "");
            // When shortLogin is "N", the operator id from the handshake is sent with a "Y" prefix
            // (1001 gives "Y3e9", since toHexString is lowercase). Otherwise the typed code is
            // sent with an "N" prefix (for example "N1001").
            json.put("OperatorCode", mUtil.Encrypt(shortLogin.equals("N") ? ("Y" + Long.toHexString(operatorId)) : ("N" + operator)));
            json.put("Password", mUtil.Encrypt(password));
            result = HttpHelper.RequestWithReturn(mOwnerActivity, "client/clientsystem/login", json, myMessageHandler);
            if (result == null)
                return;
            // Both keys must be accepted; if SetUserKey fails, SetCheckCode is not called.
            if (!mUtil.SetUserKey(result.getString("TenantKey")) || !mUtil.SetCheckCode(result.getString("LoginCode"))) {
                sendError(getString(R.string.login_shakehands_failed));
                return;
            }
            mUtil.SetBranchCode(result.getString("BranchCode"));
            // Replaces the typed operator code with the server's value for later requests.
            mUtil.SetOperatorCode(result.getString("OperatorCode"));
            // Runs before the parameter download; a missing required field throws here and ends in
            // the catch, with nothing started.
            saveLogin(result, tenant, operator, password);

            // 系统参数
            json = new JSONObject();
            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            json.put("TenantCode", mUtil.RequestTenantCode());
            // This session key is read after SetUserKey and SetCheckCode have run, so it depends
            // on the login reply.
            json.put("SessionKey", mUtil.RequestSessionKey());
            result = HttpHelper.RequestWithReturn(mOwnerActivity, AppDefine.API_SYSTEMPARM, json, myMessageHandler);
            if (result == null)
                return;
            JSONObject parms = result.getJSONObject("SystemParms");
            // Every key the server returns is written, overwriting any earlier value under the
            // same name.
            for (Iterator<String> keys = parms.keys(); keys.hasNext(); ) {
                String key = keys.next();
                DbSQLite.SetSysParm(key, parms.getString(key));
            }
            // Navigation starts only after all three steps have returned a result.
            myMessageHandler.sendEmptyMessage(MSG_LOGIN_OK);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(e.getMessage());
        }
    }

    /** 登录结果写入会话和系统参数 */
    private void saveLogin(JSONObject result, String tenant, String operator, String password) throws Exception {
        // getString and getInt throw on a missing field and fail the whole login. The opt fields
        // default instead: SheetGrant to 0, MaxChangeAmount to 0 and isRecharge to "N".
        String tenantCode = result.getString("TenantCode");
        mAppcts.TenantId = Long.valueOf(result.getString("TenantId"));
        mAppcts.BranchId = Long.valueOf(result.getString("BranchId"));
        mAppcts.OperatorCode = result.getString("OperatorCode");
        mAppcts.Operator = operator;
        mAppcts.mPassword = password;
        mAppcts.IsCashier = result.getString("IsCashier").equalsIgnoreCase("Y");
        mAppcts.PosGrant = result.getInt("PosGrant");
        mAppcts.SheetGrant = result.optInt("SheetGrant");
        // Cast to short: values outside -32768..32767 wrap around.
        mAppcts.DiscountLimit = (short) result.getInt("DiscountLimit");
        mAppcts.MaxChangeAmount = result.optDouble("MaxChangeAmount", 0);
        mAppcts.isRecharge = result.optString("IsRecharge", "N");

        if (!result.getString("BranchCode").equalsIgnoreCase(DbSQLite.GetSysParm("BranchCode", "")))
            DbSQLite.SetSysParm("LastBillNo", "");
        SharedPreferences prefs = mOwnerActivity.getSharedPreferences("cloudPos", Context.MODE_PRIVATE);
        // This preference holds the numeric TenantId, while the DbSQLite parameter of the same
        // name below holds the typed tenant code.
        prefs.edit().putLong("LastLoginTenant", mAppcts.TenantId).commit();
        mOwnerActivity.getSharedPreferences("PushServer", Context.MODE_PRIVATE).edit()
                .putString("PushServer", result.optString("PushServer")).commit();

        DbSQLite.SetSysParm("ChangeTenantCode", tenantCode);
        DbSQLite.SetSysParm("LastLoginTenant", tenant);
        DbSQLite.SetSysParm("LastLoginCode", operator);
        // Only the encrypted form is written as a system parameter.
        DbSQLite.SetSysParm("OperatorPwd", mUtil.Encrypt(password));
        DbSQLite.SetSysParm("TenantCode", tenantCode);
        DbSQLite.SetSysParm("TenantName", result.getString("TenantName"));
        DbSQLite.SetSysParm("BranchId", result.getString("BranchId"));
        DbSQLite.SetSysParm("BranchCode", result.getString("BranchCode"));
        DbSQLite.SetSysParm("BranchName", result.getString("BranchName"));
        DbSQLite.SetSysParm("ValidDate", result.getString("ValidDate"));
        DbSQLite.SetSysParm("OperatorId", result.getString("OperatorId"));
        DbSQLite.SetSysParm("OperatorCode", result.getString("OperatorCode"));
        DbSQLite.SetSysParm("OperatorName", result.getString("OperatorName"));
        DbSQLite.SetSysParm("HTTPURL", mAppcts.HTTPURL);
        DbSQLite.SetSysParm("DiscountLimit", "" + mAppcts.DiscountLimit);
        DbSQLite.SetSysParm("PosGrant", "" + mAppcts.PosGrant);
        DbSQLite.SetSysParm("IsCashier", result.getString("IsCashier"));
        // isNull is true for a missing key or a JSON null, and both fall back to
        // DateUtil.DEFAULT_TIMEZONE.
        DbSQLite.SetSysParm("TimeZone", result.isNull("TimeZone") ? DateUtil.DEFAULT_TIMEZONE : result.getString("TimeZone"));
    }

    /** 租户未激活：取激活选项并打开激活对话框 */
    private void activateInit(String tenant) throws Exception {
        JSONObject json = new JSONObject();
        json.put("AppName", mUtil.AppName());
        json.put("PKV", mUtil.PKV());
        // Here the tenant is sent unencrypted, unlike in the handshake.
        json.put("TenantCode", tenant);
        JSONObject result = HttpHelper.RequestToPlatform(mOwnerActivity, AppDefine.API_ACCOUNT_ACTIVATION, json, myMessageHandler);
        if (result == null)
            return;
        // The activation options travel as msg.obj, for the handler's MSG_ACTIVATE branch.
        Message msg = myMessageHandler.obtainMessage(MSG_ACTIVATE, result);
        myMessageHandler.sendMessage(msg);
    }

    private void sendError(String message) {
        // Uses the exception code so that local errors share the handler's alert branch with
        // HttpHelper's failures.
        Message msg = myMessageHandler.obtainMessage(HttpHelper.MSG_HTTPREQUEST_EXCEPTION, message);
        myMessageHandler.sendMessage(msg);
    }
}
