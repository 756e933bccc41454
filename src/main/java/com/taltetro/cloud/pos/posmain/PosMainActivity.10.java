package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.evenbusMsg.SumiScanMsg;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, View.OnClickListener {
    public final  BillInfo              mBillInfo               = new BillInfo();
    public final  Salesman              mSalesmanInfo           = new Salesman();
    public final  ArrayList<SaleFlow>   mListSaleFlow           = new ArrayList<SaleFlow>();
    private       TextView              tvChooseOperator;
    public        PosMainSaleFlowListAdapter mSaleFlowAdapter;
    private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();
    private Context                  mContext;
    private double  testMoney;
    private        JSONObject        salesmanGetResponse   = null;
    public static NativeViceScreenDispay nativeViceScreenDispay;
    private ReturnByBillDialog Rdialog;
    private View d;
    private PosPaymentDialog dialog;
    public PosPaymentDialog dlgPayment;
    String isPosin;
    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    long t2;
    private Handler myMessageHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if(requestCode == 1 && data!=null) {
           ArrayList list = (ArrayList) data.getExtras().getSerializable("data");
           EventBus.getDefault().post(new SumiScanMsg(list));
       }

        if (requestCode==0&&resultCode==1){
            try {
                Payment payWay = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                dialog.doPayMoneyWithPayWay(payWay,testMoney, "", "",0);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (requestCode == 1406161815) {
            String lie = DbSQLite.GetSysParm("lie", "3");
            swipeMenuRecyclerView.setLayoutManager(new GridLayoutManager(this, Integer.parseInt(lie)));
            initPosMain();
            Log.d("onActivityResult", "onActivityResult");
        } else if (requestCode == 586) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String type = bundle.getString("resp_code");
                if ("00".equals(type)) {
                    if (stlistenner != null) {
                        stlistenner.sucess(bundle.getString("trans_am"));
                    }
                }
            }

        } else if (requestCode == 150521) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        renderViews(bundle);
                        listenner = null;
                    }
                } else {
                    listenner = null;
                }
            } else {
                listenner = null;
            }
        }else if(resultCode ==23 ){
              String code = data.getStringExtra("code");
              try {
                  Item item = DbSQLite.getItemDispay(code);
                  item.OriginalPrice = item.SalePrice;
                  String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(item.Id,mBillInfo.MemberInfo.MemberCategoryId);
                  if(TextUtils.isEmpty(minSpecPrice)){//判断是否是打折
                      String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(item.Id,mBillInfo.MemberInfo.MemberCategoryId);
                      if(!TextUtils.isEmpty(minSpecDiscount)){
                          double discount = Double.parseDouble(minSpecDiscount);
                          item.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                          item.SalePrice = item.SalePrice * (discount / 100);
                      }
                  } else {
                      item.SalePrice =Double.parseDouble(minSpecPrice);
                      item.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
                  }
                  if(!item.MeasureFlag.equalsIgnoreCase("p"))
                  {
                      MeasureDailog measureDailog = new MeasureDailog(mContext, R.style.DialogMorePay,item);
                      measureDailog.mSureListener = new MeasureDailog.OnSureListener() {
                          @Override
                          public void onSure(Item item) {
                              addItemToSaleFlow(item);

                          }
                      };
                    measureDailog.show();
                  }else {
                      addItemToSaleFlow(item);
                  }

              }catch (Exception ex){
                    ex.printStackTrace();
              }
        }  else if(requestCode == 5916){
            try{
                System.out.println("支付九磊返回");
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    return ;
                int payway = bundle.getInt("payway");//支付类型：1.银行卡 2.微信 3.支付宝
                int amount = bundle.getInt("amount");//本次交易的实际金额（单位：分）
                double double_money = (double)amount;
                double dou =double_money/100;
               String voucherno = "JL" + bundle.getString("voucherno");
              String pan = bundle.getString("pan");
                    Payment pay = null;
             if (payway==1){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                } else if (payway==2){
                    pay =DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
                } else if (payway==3){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
                }
              if (Jllistenner!=null) {
                  Jllistenner.sucess(pay, dou, voucherno, pan);
                  Jllistenner = null;
              }
            }catch (Exception IMEIEx){
                IMEIEx.printStackTrace();
            }
        } else if(requestCode == 59161){
            try{
                System.out.println("支付九磊返回");
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    return ;
                int payway = bundle.getInt("payway");//支付类型：1.银行卡 2.微信 3.支付宝
                int amount = bundle.getInt("amount");//本次交易的实际金额（单位：分）
                double double_money = (double)amount;
                double dou =double_money/100;
                String voucherno = bundle.getString("voucherno");
                String pan = "JL" + bundle.getString("pan");
                Payment pay = null;
                if (payway==1){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                }  else if (payway==2){
                    pay =DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
                } else if (payway==3){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
                }
                if (Jllistenner!=null) {
                    Jllistenner.sucess(pay, dou, voucherno, pan);
                    Jllistenner = null;
                }
            }catch (Exception IMEIEx){
                IMEIEx.printStackTrace();
            }
        }
    }

    private void showOperator(){
        new PosMainSaleManDialog(this, salesmanGetResponse, new PosMainSaleManDialog.OnSalemanSuccessListener() {
            @Override
            public void OnSalemanSuccessed(Salesman salesman) {
                mSalesmanInfo.Id = salesman.Id;
                mSalesmanInfo.Code = salesman.Code;
                mSalesmanInfo.Name = salesman.Name;
                tvChooseOperator.setText(mContext.getString(R.string.SaleManDialogEdinputViewLabel) + salesman.Name);
                try {
                    DbSQLite.SetSysParm("assisName", mContext.getString(R.string.SaleManDialogEdinputViewLabel) + salesman.Name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (SaleFlow sf : mListSaleFlow) {
                    sf.SalesmanId = salesman.Id;
                    sf.SalesmanCode = salesman.Code;
                    try {
                        DbSQLite.updateSaleFlow(sf);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShowAlertMessage.ShowAlertDialog(mContext, e.toString() ,3);
                    }
                }
            }
        }).show();
    }
    rechargeListenner listenner;

    public interface rechargeListenner {
        void onreturn(String msg);
    }

    public interface StListenner {
        void sucess(String msg);

    }

    public StListenner stlistenner;

    public interface JtListenner {
        void sucess(Payment payway,double amount,String voucerno,String texno);
    }

    public JtListenner Jllistenner;

    private void getOperator() {
        try {
            ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jsRequest = new JSONObject();
                        CloudUtil cloudUtil = new CloudUtil(mContext);
                        jsRequest.put("AppName", cloudUtil.AppName());
                        jsRequest.put("PKV", cloudUtil.PKV());
                        jsRequest.put("TenantCode", cloudUtil.RequestTenantCode());
                        jsRequest.put("SessionKey", cloudUtil.RequestSessionKey());
                        salesmanGetResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/salesmangetlist", jsRequest, myMessageHandler);
                        if (salesmanGetResponse == null)
                            return;
                        Message msg = new Message();
                        msg.what = 123;
                        myMessageHandler.sendMessage(msg);
                    } catch (JSONException e) {
                    }
                }
            }.start();
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage().toString());
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(),3);
        }
    }

    private String formatAmountStr(String amount) {
        String str = "";
        int len = amount.length();
        if (len == 0) {
            str = "";
        } else if (len == 1) {
            str = "0.0" + amount;
        } else if (len == 2) {
            str = "0." + amount;
        } else {
            str = amount.substring(0, len - 2) + "." + amount.substring(len - 2, len);
        }
        return str;
    }

    private void renderViews(Bundle bundle) {
        String actionString = bundle.getString("ex_action");
        String result = bundle.getString("result");
        String totalAmount = bundle.getString("totalAmount");
        StringBuffer str = new StringBuffer();
        if (!result.equals("0")) {
            if(!TextUtils.isEmpty(totalAmount)) {
                if(!totalAmount.equals("-1")) {
                }
            }
            String actualAmount = bundle.getString("actualAmount");
            JSONArray jsonArray = null;
            try {
                String detailList = bundle.getString("detailList");//交易列表详细参数。
                if (!TextUtils.isEmpty(detailList)) {
                    jsonArray = new JSONArray(detailList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null && jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        str.append(jsonObj.optString("txnId"));
                        str.append(",");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (str.length() > 0) {
                    int index = str.lastIndexOf(",");
                    str.deleteCharAt(index);
                }
            }
            if (!TextUtils.isEmpty(actualAmount)) {
                actualAmount = formatAmountStr(actualAmount);
                if ("pay".equals(actionString)) {
                    if (listenner != null) {
                        listenner.onreturn(str.toString());
                        listenner = null;
                    } else {
                        dlgPayment.doKoolPay(Double.valueOf(actualAmount), str.toString());
                    }
                } else {
                    Rdialog.dokoolCommit(Double.valueOf(actualAmount), str.toString());
                }
            }
        }
    }

    /**
     * 挂账单
     */
    private void onFetchBillFromSuspended(){
        try {
            Log.d(TAG, "pending");
            if (mListSaleFlow.size() > 0) {
                if(mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.nosuspend),Toast.LENGTH_SHORT);
                    return;
                }
                clearMemberData(null,0);
                DbSQLite.myBeginTransaction();
                String suspendBillNo = ExtFunc.foramtSuspendedBillNo();
                if (DbSQLite.markBillSuspended(suspendBillNo)) {
                    DbSQLite.myCommitTransaction();
                    Log.d(TAG, "markBillSuspended");
                    newBillAfterSuspended();
                    resetNewBillDisplay(false);
                    Toast.makeText(this, getString(R.string.SuspendedBillSuccessed), Toast.LENGTH_SHORT).show();
                    SissLog.writePosOperLog("挂单", suspendBillNo, "", 0.0, 0.0, mBillInfo.MemberInfo.MemberCode, "挂单", "");
                } else {
                    DbSQLite.myRollbackTransaction();
                }

                try {
                    JSONObject js = new JSONObject();
                    js.put("status", ViceScreenActivity.DoubleScreenStatus_4);

                    if(isPosin.equals("17")){
                        DataPacket data = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, js.toString(),null);
                        ApplicationExt.mDSKernel.sendData(data);
                    }
                    if(isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
                        if(nativeViceScreenDispay!=null){
                            nativeViceScreenDispay.updateData(js);
                        }
                    }else if(isPosin.equals("24")){
                        ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(js),null);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } else {
                if (!DbSQLite.hasSuspendedBill()) {
                    Toast.makeText(this, getString(R.string.NoSuspendedBill), Toast.LENGTH_SHORT).show();
                    return;
                }
                new PosmainFetchBillDialog(this, R.style.DialogFloating, new PosmainFetchBillDialog.onFetchBillListener() {
                    @Override
                    public void onFetchBill() {
                        mListSaleFlow.clear();
                        DbSQLite.querySaleFlowsWithMoneyNZ(mListSaleFlow);
                        mSaleFlowAdapter.notifyDataSetChanged();
                        showSaleWay();
                        String billNo = showBillNo().toString();
                        showTotalInfo();
                        sendDoubleScreenData();
                        SissLog.writePosOperLog("挂单", "", billNo, 0.0, 0.0, mBillInfo.MemberInfo.MemberCode, "取挂单", "");
                    }
                }).show();
            }
            refreshFetch();
        } catch (Exception e) {
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this,e.toString(),3);
        }
    }

    /**
     * 显示商品库存信息
     */
    private void onStockQuery(boolean operatorChecked){
        if(!operatorChecked){
            ExtFunc.grantOperation(this, R.string.grant_title_006, PosEnumOperatorGrant.ItemStockQuery, new DialogPosGrantCheck.OnSureListener() {
                @Override
                public void onSure() {
                    onStockQuery(true);
                }
            });
            return;
        }
        try {
            Log.d(TAG, "stock");
            int dialogWidth = 0;
            int dialogHeight = 0;
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPosMain);
            dialogWidth = (int) (layout.getWidth() * 0.8F);
            dialogHeight = (int) (layout.getHeight() * 0.55F);
            PosMainMoreFuncStockQueryDialog stockQueryDialog = new PosMainMoreFuncStockQueryDialog(PosMainActivity.this, R.style.DialogFloating, dialogWidth, dialogHeight);
            Window stockQueryWindow = stockQueryDialog.getWindow();
            WindowManager.LayoutParams lstockQueryp = stockQueryWindow.getAttributes();
            stockQueryWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lstockQueryp.width = dialogWidth;
            lstockQueryp.height = dialogHeight;
            stockQueryWindow.setAttributes(lstockQueryp);
            stockQueryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this,e.toString(),3);
        }
    }

    /**
     * 交班
     */
    private void onCashReport(boolean operatorChecked){
        if(!operatorChecked){
            ExtFunc.grantOperation(this, R.string.grant_title_005, PosEnumOperatorGrant.CashierReport, new DialogPosGrantCheck.OnSureListener() {
                @Override
                public void onSure() {
                    onCashReport(true);
                }
            });
            return;
        }
        try {
            if (mListSaleFlow.size() > 0) {
                Toast.makeText(this, getString(R.string.posmain_Message0014), Toast.LENGTH_SHORT).show();
                return;
            }
            PosSaleCashReportDialog saleCashReportDialog = new PosSaleCashReportDialog(PosMainActivity.this, R.style.MyTransparent, this);
            saleCashReportDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
        }
    }

    /**
     * 切换营业员
     */
    private void onSalesman(){
        Log.d(TAG, "salesman");
        if (mSalesmanInfo.Id != 0) {
            ShowAlertMessage.showAlertDialog(PosMainActivity.this, getString(R.string.posmain_morefunc_saleman_message_existed), 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    posmainMorefuncSaleManCleaned();
                }
            }, false);
        } else {
            getOperator();
        }
    }

    public void clearMemberData(PosPaymentDialog dialog, int memberCleanType){
        if(mBillInfo.MemberInfo.MemberId!=0) {
            posmainMorefuncMemberCleaned(memberCleanType);
            if(dialog!=null) {
                dialog.calculateNeedPayAmt();
                dialog.showMemberInfo();
            }
            showMemberInfo();
        }
    }

    /**
     * 进行商品搜索
     */
    public boolean goToSearchOfKey(String input) {
        if (ButtonUtil.isFastDoubleClick2())
            return true;
        showMain();
        if (input.length() == 0) {
            HideInputMethod();
        } else {
            searchItemByText(input, true, 0);
            Log.e("input", "goToSearchOfKey->" + (System.currentTimeMillis() - t2));
        }
        return true;
    }


}
