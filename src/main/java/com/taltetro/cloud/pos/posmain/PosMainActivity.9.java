package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import cn.calmero.jni.PrinterInterface;
import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.gprinter.io.GpEquipmentPort;
import com.newland.pospp.openapi.manager.INewlandCashDrawerManager;
import com.newland.pospp.openapi.manager.INewlandManagerCallback;
import com.newland.pospp.openapi.manager.INewlandOpenDrawerCallback;
import com.newland.pospp.openapi.manager.ServiceManagersHelper;
import com.newland.pospp.openapi.model.CapabilityProvider;
import com.newland.pospp.openapi.model.NewlandError;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.MySettingActivity;
import com.taltetro.cloud.pos.OrdersMsnPcAty;
import com.taltetro.cloud.pos.PassCodeActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.UserbindingActivity;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.display.PosinCashDrawer;
import com.taltetro.cloud.pos.display.STDisplay;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.print.LkLPrinter;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.util.ArrayList;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback,
        View.OnClickListener {

    private Context mContext;

    public final ArrayList<SaleFlow> mListSaleFlow;
    public PosMainSaleFlowListAdapter mSaleFlowAdapter;
    public DeviceFactory factory;

    private ApplicationExt mAppcts;
    public LkLPrinter lklPrinter;

    private static String onlineUrl = "http://www16.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1&timestamp=1497922823532&zdkf_type=1&";



    private UsbManager manager;

    private static final byte[] OPENCASHBOX = { 0x1b, 0x70, 0x00, (byte) 0xc8,
            (byte) 0xc8 };



    public BluetoothCommunication mBluetoothPrinter;


    public String mCurrentBillNo = "";

    public CloudUtil mUtil;

    /**
     * 更多
     *
     * @param code 功能代码
     */
    public synchronized void onClickedMoreFunc(String code) {
        try {
            if (code.equalsIgnoreCase("report")) {// 日结打印
                // 检测断网数据
                if (this.checkHasDataToUpload()) {
                    ShowAlertMessage.showAlertDialogTwoBtn(mContext, "\u68c0\u6d4b\u5230\u6709\u65ad\u7f51\u6570\u636e\u5b58\u5728,\u662f\u5426\u5148\u8fdb\u884c\u4e0a\u4f20?", 1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            new NotNetDataSearchDialog(R.style.MyTransparent, mContext, PosMainActivity.this).show();
                        }
                    }, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }, "\u53d6\u6d88", false);

                } else
                    onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));


            } else if (code.equalsIgnoreCase("salesearch")) {// 销售查询

                if (ExtFunc.checkNetwork(mContext)) {
                    Intent intent = new Intent(PosMainActivity.this,
                            SearchSaleActivity.class);
                    startActivityForResult(intent, 5);
                } else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("return")) {// 商品退货
                doItemReturn(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue()));


            } else if (code.equalsIgnoreCase("retbybill")) {// 按小票退货
                if (ExtFunc.checkNetwork(mContext)) {
                    // 检测断网数据
                    if (this.checkHasDataToUpload()) {
                        ShowAlertMessage.showAlertDialogTwoBtn(mContext, "\u68c0\u6d4b\u5230\u6709\u65ad\u7f51\u6570\u636e\u5b58\u5728,\u662f\u5426\u5148\u8fdb\u884c\u4e0a\u4f20?", 1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                new NotNetDataSearchDialog(R.style.MyTransparent, mContext, PosMainActivity.this).show();
                            }
                        }, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }, "\u53d6\u6d88", false);

                    } else
                        doReturnByBillNo(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()));


                } else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("openbox")) {// 打开钱箱
                openCash();


            } else if (code.equalsIgnoreCase("downitems")) {// 下载商品
                if (ExtFunc.checkNetwork(mContext))
                    onDownload();
                else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("Online")) {// 在线客服
                if (ExtFunc.checkNetwork(mContext)) {
                    String buyerId = DbSQLite.GetSysParm("TenantCode", "");
                    String buyerName = DbSQLite.GetSysParm("TenantName", "");
                    String ExclusiveKfCode = DbSQLite.GetSysParm("ExclusiveKfCode", "");
                    String url = onlineUrl + "kf=" + ExclusiveKfCode + "&u_cust_id=" + buyerId + "&u_cust_name=[" + buyerId + "]"
                            + buyerName;
                    url = url.trim();
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("Backstage")) {// 续费并跳转后台
                if (ExtFunc.checkNetwork(mContext))
                    gotToBackStage();
                else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("hotkeys")) {// 设置快捷键
                gotoSetKeys();


            } else if (code.equalsIgnoreCase("set")) {// 参数设置
                onSetting();


            } else if (code.equalsIgnoreCase("notnetdata")) {// 断网数据上传
                new NotNetDataSearchDialog(R.style.MyTransparent, mContext, PosMainActivity.this).show();

            } else if (code.equalsIgnoreCase("returnmain")) {// 返回主界面，退出登录
                logout();
            } else if (code.equalsIgnoreCase("ordermng")) {// 收银订单管理
                startActivity(new Intent(mContext, OrdersMsnPcAty.class));
            }

        } catch (Exception ex) {
            System.err.println(ex.toString());
            ShowAlertMessage.ShowAlertDialog(this, ex.getMessage(), 3);
        }
    }

    private void gotoSetKeys() {
        SetHotkeysDialog dialog = new SetHotkeysDialog(R.style.MyTransparent, mContext, this);

        dialog.show();
    }

    // 打开钱箱
    private void openCash() {
        if (!ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.OpenCashBox.getValue())) {
            Toast.makeText(PosMainActivity.this, R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences preferences = getSharedPreferences("isPosin", MODE_PRIVATE);
        String isPosin = preferences.getString("isPosin", "0");

        if (isPosin.equals("3")) {
            STDisplay stDisplsy2 = STDisplay.getSTDisplsy2();
            if (stDisplsy2 != null) {
                stDisplsy2.openCashBox();
            }
        } else if (isPosin.equals("1") || isPosin.equals("16")) {
            PosinCashDrawer cashDrawer = new PosinCashDrawer(mContext);
            cashDrawer.open();
        } else if (isPosin.equals("4")) {
            byte[] cashdraw = OPENCASHBOX;
            PrinterInterface.write(cashdraw, cashdraw.length);
        } else if (SissTBox.isTBox()) {
            SissTBox.OpenDrawer();
        } else if (isPosin.equals("12") ) {
            kickOutPin2();

        } else if (isPosin.equals("13") ) {
            openStCashBox();

        } else if (isPosin.equals("20")) {
            Intent intentCashBox = new Intent("android.intent.action.CASHBOX");
            intentCashBox.putExtra("cashbox_open", true);
            mContext.sendBroadcast(intentCashBox);

        } else if (isPosin.equals("19") || isPosin.equals("21")) {

            if (lklPrinter != null) {
                lklPrinter.openCashBox();
            }
        } else if (isPosin.equals("24")){
            if (ApplicationExt.landi_c7 != null) {
                try {
                    ApplicationExt.landi_c7.openMyCashBox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (isPosin.equals("26")) {// 海信
            if (ApplicationExt.hisenseAIDLcom != null) {
                try {
                    ApplicationExt.hisenseAIDLcom.openMyCashBox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (isPosin.equals("27")) { // 新大陆
            new ServiceManagersHelper(mContext)
                    .getCashDrawerManager(new INewlandManagerCallback.INewlandCashDrawerCallback() {
                        @Override
                        public void onSuccess(INewlandCashDrawerManager ganManager,
                                              CapabilityProvider capabilities) {
                            ganManager.openDrawer(new INewlandOpenDrawerCallback() {
                                @Override
                                public void onSuccess() {

                                }
                                @Override
                                public void onError(NewlandError error) {
                                    Log.e("openDrawer", "code == " + error.getCode() + "");
                                    Toast.makeText(getApplicationContext(), error.getReason(getApplicationContext()), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        public void onError(NewlandError error) {
                            Log.e("getCashDrawerManager", "code == " + error.getCode() + "");
                            Toast.makeText(getApplicationContext(), error.getReason(getApplicationContext()), Toast.LENGTH_SHORT).show();
                        }
                    });
        }else if (isPosin.equals("28")){
            try{
                Intent intentCashBox = new Intent("android.intent.action.CASHBOX");
                intentCashBox.putExtra("cashbox_open", true);
                mContext.sendBroadcast(intentCashBox);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (Build.MODEL.equalsIgnoreCase("rk3288")) {
                return;
            }
            openCashBox();


        }
    }

    public void openStCashBox() {
        try {
            factory.getSystemDev().popCashBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清除当前销售流水，并恢复会员卡次数
     */
    private void deleteAll() {

        try{
            int i;

            int count = mListSaleFlow.size();

            if (mListSaleFlow.size() <= 0)
                return;

            for (i = 0; i < count; i++) {
                DbSQLite.deleteSaleFlow(mListSaleFlow.get(i));
            }
            DbSQLite.myBeginTransaction();

            for (i = 0; i < count; i++) {

                if (mListSaleFlow.get(i).DiscountType == PosEnumDiscountType.MemberCard) {//如果是会员
                    String cardId = mListSaleFlow.get(i).cardID;
                    CardItem cardItem = DbSQLite.queryCardItemByCardID(cardId);
                    if (cardItem != null)
                        DbSQLite.updateCardNum(cardId, ExtFunc.ParseInt(cardItem.tempUseNum));
                }
            }

            DbSQLite.myCommitTransaction();

            mListSaleFlow.removeAll(mListSaleFlow);
            mSaleFlowAdapter.notifyDataSetChanged();
            refreshTotalInfo();
        } catch (Exception e) {
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
        }
    }

    // 赠送
    private void forFree(boolean isGranted) {
        if (mListSaleFlow.size() == 0)
            return;

        if (!isGranted) {
            ExtFunc.grantOperation(this, R.string.grant_title_012, PosEnumOperatorGrant.ForFree,
                    () -> forFree(true));
            return;
        }

        SaleFlow saleFlow = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
        if (saleFlow.IsDiscount.equalsIgnoreCase("Y")) {//是否允许打折
            saleFlow.BakSaleMoneyOfItem = saleFlow.SalePrice;
            saleFlow.SalePrice = 0;
            saleFlow.SaleMoney = 0;
            saleFlow.DiscountType = PosEnumDiscountType.PosPresent;

            Constant.isForFree = true;

            refreshBillSaleFlowDisplay();
            try {
                DbSQLite.updateSaleFlow(saleFlow);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            showMessage(getString(R.string.nofree));
    }


    /**
     * 跳转续费后台
     */
    private void gotToBackStage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = "";

        ApplicationExt app = (ApplicationExt) getApplicationContext();

        String shortLogin = DbSQLite.GetSysParm("shortLogin", "y");
        String tenantCode = DbSQLite.GetSysParm("TenantCode", "");
        String accountCode = DbSQLite.GetSysParm("OperatorCode", "");
        String accountPassword = DbSQLite.GetSysParm("OperatorPwd", "");
        String Encryptpwd = mUtil.Encrypt(accountPassword);
        SissLog.Log("\u83b7\u53d6\u5bc6\u7801---> " + "******" + " == "+shortLogin);

        String h5url = "http://passport.possvc.example/";
        if (app.HTTPURL.contains("test")) {
            h5url = "http://passport.test.possvc.example/";
        }

        if (shortLogin.equalsIgnoreCase("N")) {
            url = h5url + String.format("Account/Login?LoginType=%s&&UserAccount=%s&&Password=%s&&PKV=%s&&IsPayFor=false", "0", DbSQLite.GetSysParm("LastLoginCode", ""), Encryptpwd, mUtil.PKV());
        } else {
            url = h5url + String.format("Account/Login?LoginType=%s&&TenantCode=%s&&UserAccountN=%s&&PasswordN=%s&&PKV=%s&&IsPayFor=false", "1", tenantCode, accountCode, Encryptpwd, mUtil.PKV());
        }
        SissLog.Log("\u7eed\u8d39url---> " + url);
        Uri content_url = Uri.parse(url);

        intent.setData(content_url);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.showAlertDialogUIMain(
                    mContext.getResources().getString(R.string.warning_do_not_have_browser),
                    this, 1);
        }

    }


    // 绑定
    private void userBind() {

        Intent intent = new Intent(this, UserbindingActivity.class);
        startActivity(intent);

    }


    // 重置密码
    private void onResetPsd() {
        Intent intent = new Intent(this, PassCodeActivity.class);
        startActivity(intent);
    }

    private void onSetting() {

        if (ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.PosSetting.getValue())) {
            SissLog.writePosOperLog("\u8bbe\u7f6e", null, null, 0, 0, null, "\u53c2\u6570\u8bbe\u7f6e\u66f4\u6539", null);

            // 根据当前单号回写最大流水号
            try {
                long mCount = Long.parseLong(mCurrentBillNo.substring(mCurrentBillNo.length() - 4, mCurrentBillNo.length()));
                DbSQLite.SetSysParm("BillMaxNo", mCount - 1 + "");
                DbSQLite.SetSysParm("LastBillNo", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(PosMainActivity.this,
                    MySettingActivity.class);
            startActivityForResult(intent, 1406161815);
        } else {
            Toast.makeText(this, R.string.navigation_grantinvalid, Toast.LENGTH_SHORT).show();
        }
    }


    private void openCashBox() {

        final Printer mPrinter = new Printer();

        new Thread() {
            @Override
            public void run() {

                if (mPrinter.getPrinterType() == 2) {

                    if (mBluetoothPrinter.getState() == 0) {
                        ConnectBluetoothPrinterHander();
                    }

                    // 最多等待约2秒蓝牙连接
                    for (int i = 0; i < 20; i++) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mBluetoothPrinter.getState() == 3) {
                            break;
                        }
                    }

                }

                mPrinter.openCashbox(PosMainActivity.this, mBluetoothPrinter);

            }

        }.start();

    }

}
