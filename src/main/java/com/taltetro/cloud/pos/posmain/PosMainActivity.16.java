package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.LabelPrintSettingActivity;
import com.taltetro.cloud.pos.MySettingActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.baifu.BCKServiceConnImpl;
import com.taltetro.cloud.pos.baifu.TransType;
import com.taltetro.cloud.pos.baifu.Utils;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, View.OnClickListener, SurfaceHolder.Callback {

    private Context mContext;

    public static NativeViceScreenDispay nativeViceScreenDispay;
    protected BCKServiceConnImpl BCKConn;
    private boolean isHotKeyGo=false;
    private double PayAmt;
    private View mView;
    public PosPaymentDialog dlgPayment;
    private String error;
    public DeviceFactory factory;
    private String flowNo;
    String isPosin;
    private PosMainMemberDialog posMainMemberDialog;
    private HashMap<String, String> response;
    public String mCurrentBillNo = "";
    private ApplicationExt mAppcts;
    private PosMainPrintMenu menu;
    public final BillInfo mBillInfo;
    public final ArrayList<SaleFlow> mListSaleFlow;
    public PosMainSaleFlowListAdapter mSaleFlowAdapter;
    private EditText etBarcode;
    private TextView tvChooseMember;
    private String keyVaule;
    private Handler han;


    private void cancelGoods() {
        if (mListSaleFlow.size() == 0) return;
        ShowAlertMessage.showAlertDialogTwoBtn(mContext, mContext.getString(R.string.deletecomfirm), 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    deleteAll();
                    JSONObject jso1 = new JSONObject();
                    jso1.put("status", ViceScreenActivity.DoubleScreenStatus_4);
                    if (isPosin.equals("17")){
                        DataPacket packet=UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,jso1.toString(),null);
                        ApplicationExt.mDSKernel.sendData(packet);
                    }
                    if (isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
                        if (null !=nativeViceScreenDispay)nativeViceScreenDispay.updateData(jso1);
                    }else if (isPosin.equals("24")){
                        ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jso1), null);
                    }
                    showMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }, "取消", false);
    }

    private void sendGood() {
        SaleFlow sale = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
        //已赠送的商品(售价为0且有原价),恢复原价
        if (sale.OriginalPrice != 0.00 && sale.SalePrice == 0.00) {
            sale.SalePrice = sale.OriginalPrice;
            sale.SaleMoney = sale.SalePrice * sale.SaleQty;
            mSaleFlowAdapter.notifyDataSetChanged();
            refreshTotalInfo();
            try {
                DbSQLite.updateSaleFlow(sale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            forFree(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ForFree.getValue()));
        showMain();
        sendDoubleScreenData();

    }

    private void chooseOperator() {

        if (ButtonUtil.isFastDoubleClick()&&!isHotKeyGo) return;
        if (!ExtFunc.checkNetwork(mContext)) {
            ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            return;
        }

        onSalesman();
    }

    private void hotkeyPay(int type){

        double moneyForm = dlgPayment.mTotalNeedPay - dlgPayment.mTotalPaiedAmt-dlgPayment.paiedCash;

        MorePaymenDialog mMorepayment = new MorePaymenDialog(PosMainActivity.this, R.style.DialogMorePay,
                dlgPayment, moneyForm,PosMainActivity.this);
        mMorepayment.initData();


        if (type==0) mMorepayment.newVauleCardPay();
        if (type==1) mMorepayment.newScorePay();
        if (type==2)mMorepayment.newBankPay();

    }

    /**
     * 执行快捷键对应的功能
     */
    public void setkeys(int keycode, KeyEvent event) {
        isHotKeyGo = true;
        int keyType = 0;
        try {
            keyType = DbSQLite.queryKeyEventByKeyVaule(keyVaule);
            keyVaule = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keyType == 0 && keycode != KeyEvent.KEYCODE_DPAD_UP && keycode != KeyEvent.KEYCODE_DPAD_DOWN) return;

        //上下键切换当前选中行
        if (keycode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            int currentRow = mSaleFlowAdapter.getCurrentRow();
            if (mListSaleFlow.size() >= 2 && currentRow > 0) {
                showMain();
                mSaleFlowAdapter.setCurrentRow(currentRow - 1);
                mSaleFlowAdapter.notifyDataSetChanged();
                etBarcode.requestFocusFromTouch();
            }
        }
        if (keycode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            int currentRow = mSaleFlowAdapter.getCurrentRow();
            if (mListSaleFlow.size() >= 2 && currentRow < mListSaleFlow.size() - 1) {
                showMain();
                mSaleFlowAdapter.setCurrentRow(currentRow + 1);
                mSaleFlowAdapter.notifyDataSetChanged();
            }
        }
        if (ButtonUtil.isFastDoubleClick2()) {
            etBarcode.setText("");
            return;
        }
        if (keyType == 29) deleteGood();
        if (keyType == 30) changePriceOrDiscount();
        if (keyType == 106) changePriceOrDiscount();
        if (keyType == 31) changePriceOrDiscount();
        if (keyType == 32) {
            showMain();
            onFetchBillFromSuspended();
        }
        if (keyType == 33) chooseMember();
        if (keyType == 34)
            doItemReturn(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue()));
        if (keyType == 35) {
            if (!ExtFunc.checkNetwork(mContext)) {
                ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            } else {
                doReturnByBillNo(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()));
            }
        }
        if (keyType == 36) btnPay();
        if (keyType == 37) totalOpenCash();
        if (keyType == 38) cancelGoods();
        if (keyType == 39 && mListSaleFlow.size() != 0) sendGood();
        if (keyType == 40) chooseOperator();
        if (keyType == 41)
            onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));
        if (keyType == 42) {
            if (!ExtFunc.checkNetwork(mContext)) {
                ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            } else {
                startActivityForResult(new Intent(this, SearchSaleActivity.class), 5);
            }
        }
        if (keyType == 43) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) dlgPayment.btnWxpay(isHotKeyGo);
            }
        }
        if (keyType == 44) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) dlgPayment.btnAlipay(isHotKeyGo);
            }
        }
        if (keyType == 158) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) dlgPayment.showSXPay(isHotKeyGo);
            }
        }
        if (keyType == 45) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) hotkeyPay(0);
            }
        }
        if (keyType == 46) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) hotkeyPay(2);
            }
        }
        if (keyType == 47) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) hotkeyPay(1);
            }
        }
        //当前行数量加一
        if (keyType == 70 && mListSaleFlow.size() != 0 && mSaleFlowAdapter.mSaleListener != null) {
            mSaleFlowAdapter.getView(mSaleFlowAdapter.getCurrentRow(), null, null);
            mSaleFlowAdapter.mSaleListener.onAdd1(mSaleFlowAdapter.getCurrentRow(),
                    mSaleFlowAdapter.tvNum, mSaleFlowAdapter.tvQtyPriceMoney);
            mSaleFlowAdapter.notifyDataSetChanged();
        }
        //当前行数量减一
        if (keyType == 69 && mListSaleFlow.size() != 0 && mSaleFlowAdapter.mSaleListener != null) {
            mSaleFlowAdapter.getView(mSaleFlowAdapter.getCurrentRow(), null, null);
            mSaleFlowAdapter.mSaleListener.onDec1(mSaleFlowAdapter.getCurrentRow(),
                    mSaleFlowAdapter.tvNum, mSaleFlowAdapter.tvQtyPriceMoney);
            mSaleFlowAdapter.notifyDataSetChanged();
        }
        if (keyType == 48) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
            }
        }
        //切换小票打印开关
        if (keyType == 49) {
            try {
                if (DbSQLite.GetSysParm("billPrint", "Y").equalsIgnoreCase("Y")) {
                    DbSQLite.SetSysParm("billPrint", "N");
                    Toast.makeText(mContext, "打印机关闭", Toast.LENGTH_LONG).show();
                } else {
                    DbSQLite.SetSysParm("billPrint", "Y");
                    Toast.makeText(mContext, "打印机打开", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (keyType == 50) onSetting();
        if (keyType == 51) new NotNetDataSearchDialog(R.style.MyTransparent, mContext, this).show();
        if (keyType == 52) {
            if (!ExtFunc.checkNetwork(mContext)) {
                ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            } else {
                onDownload();
            }
        }
        if (keyType == 53) gotoSetKeys();
        if (keyType == 54) startActivity(new Intent(this, LabelPrintSettingActivity.class));
        if (keyType == 111) {
            chooseMember();
            if (posMainMemberDialog != null) posMainMemberDialog.readCardForKey();
        }
        Log.e("whatType", keyType + "start," + keyVaule);
        isHotKeyGo = false;
        etBarcode.requestFocusFromTouch();
        Log.e("whatType", keyType + "end," + keyVaule);
        etBarcode.setText("");
    }


    private void deviceTypeIsKoolPos() {
        String model = Build.MODEL;
        SissLog.Log("--------------------------------------------"+model);
        if (model.contains("koolpos")){
            try {
                DbSQLite.SetSysParm("isKoolpos", "1");
            } catch (Exception e) {
                ShowAlertMessage.ShowAlertDialog(this, e.getMessage(), 3);
            }
        }
    }

    /**
     * 显示会员信息
     */
    public void showMemberInfo() {
        tvChooseMember = (TextView) this.findViewById(R.id.tvChooseMember);
        //显示会员折扣信息
        if (mBillInfo.MemberInfo.MemberId != 0) {
            tvChooseMember.setText(getString(R.string.member2) + mBillInfo.MemberInfo.MemberName + "  " +
                    mBillInfo.MemberInfo.CategoryName + getString(R.string.gang) + (int) mBillInfo.MemberInfo.DiscountRate + getString(R.string.dis));

            try {
                DbSQLite.SetSysParm("vipName", getString(R.string.member2) + mBillInfo.MemberInfo.MemberName);
                DbSQLite.SetSysParm("VipCode", mBillInfo.MemberInfo.MemberCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            tvChooseMember.setText(mContext.getString(R.string.choosemember));

        }
    }

    private void setInterNetStatu(boolean isLinked) {
        ImageView internetView = (ImageView) findViewById(R.id.tv_internet_status);

        if (isLinked) {
            internetView.setImageResource(R.drawable.wifi);
        } else {
            internetView.setImageResource(R.drawable.nowifi);
        }

    }

    private void showPrintfun(View v) {

        menu = new PosMainPrintMenu(this, new PosMainPrintMenu.OnSelectItemListener() {
            @Override
            public void onSelectItem(String funcName) {

                if (menu == null) return;
                menu.dismiss();
                menu = null;
                try {
                    DbSQLite.SetSysParm("BillMaxNo", (Long.parseLong(mCurrentBillNo.substring(mCurrentBillNo.length() - 4, mCurrentBillNo.length())) - 1) + "");
                    DbSQLite.SetSysParm("LastBillNo", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent myintent = new Intent(PosMainActivity.this, MySettingActivity.class);
                myintent.putExtra("set", "1");
                startActivityForResult(myintent, 1406161815);

            }
        });
        menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menu.setWidth(ExtFunc.dip2px(mContext, 220));
        menu.showAsDropDown(v, -50, 10);
    }

    private String getbeForeTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        Date currentDay = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(currentDay);
    }

    public String getCurrentTimeM() {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        String time = df.format(new Date());

        return time;
    }

    public String getCurrentTime() throws ParseException {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        Date date = df.parse(df.format(new Date()));

        long time = date.getTime();

        return String.valueOf(time);
    }
    /**
     * 判断机型
     */
    private void isBaiFu(){
        String model = Build.MODEL;
        SharedPreferences sp = getSharedPreferences("isPosin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SissLog.Log("----------"+Build.MODEL);
        /*百富机型*/

        if (model.contains("d800")) {
            editor.putString("isPosin", "10");
            editor.commit();
        }else if (model.contains("C960F")) {
            editor.putString("isPosin", "13");
            editor.commit();
            factory= DeviceFactory.getInstance();
            factory.init(getApplicationContext(), EnumSDKType.CPAY_SDK);
        }else  if (model.contains("8916")) {
            editor.putString("isPosin", "15");
            editor.commit();
        }

    }

    /**
     * 通过aidl调用
     * @param str_amt
     *            交易金额，精确到分
     * @param type
     *            交易类型
     */
    public void execAidlMethod(final String str_amt, final TransType type) {

        BCKConn = BCKServiceConnImpl.getInstance(mContext);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String appId = null;
                try {
                    response = new HashMap<String, String>();
                    // 交易之前，先判断银行卡应用是否已安装
                    if (!Utils.isThirdAppExist(mContext, "com.pax.cup")) {
                        ShowAlertMessage.showAlertDialogUIMain("请先安装银行卡应用",PosMainActivity.this,1);
                        return;
                    }
                    // 把appId 传进调我们aidl 接口 进行传参
                    PackageInfo pi = mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0);
                    appId = pi.packageName; // 包名

                    JSONObject param = new JSONObject();
                    // { "appId":"com.pax.mpos","transAmount":1 }
                    param.put("appId", appId);
                    param.put("transAmount", str_amt);
                    String inputParams = param.toString();// 消费参数

                    String result = null;
                    switch (type) {
                        case TRANS_SALE:// 消费

                            result = BCKConn.getBankCP().sale(inputParams);

                            break;
                        case TRANS_SALE_VOID: // 消费撤销

                            result = BCKConn.getBankCP().saleVoid(inputParams);

                            break;
                        case TRANS_REFUND:// 退货

                            result = BCKConn.getBankCP().refund(inputParams);

                            break;
                        default:
                            break;
                    }
                    // [{"respCategory":"C","respCode":"0x00","respDesc":"当前交易不支持脱机，请联机处理"}]
                    JSONObject response = new JSONObject(result);
                    String respCategory = response.getString("respCategory");
                    String respCode = response.getString("respCode");
                    String respDesc = response.getString("respDesc");
                    PosMainActivity.this.response.put("respCode", respCode);
                    PosMainActivity.this.response.put("respDesc", respDesc);

                    System.out.println(result.toString());// 打印日志

                    // 判断返回码 取值范围为: “F” -失败 | “C” -取消 | “A” -成功

                    if ("C".equals(respCategory) || "F".equals(respCategory)) {
                        error = response.getString("respDesc");
                        Message message =
                                han.obtainMessage();
                        message.what = 2 ;
                        han.sendMessage(message);

                        return;
                    }
                    if (!"A".equals(respCategory)) {
                        return;
                    }
                    String flow_no = response.getString("referNo");
                    flowNo = flow_no;
                    int transAmount = response.getInt("transAmount");
                    PayAmt = (double) transAmount / 100;
                    /*pay success*/
                    Message message = han.obtainMessage();// 获取消息
                    message.what = 1; /* 消息参数 方法 */
                    han.sendMessage(message); /* 发送消息 */
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



}
