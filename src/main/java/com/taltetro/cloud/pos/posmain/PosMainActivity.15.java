package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.CreatedItem;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.posmain.component.PosAddSaleDialog;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.scan.CaptureActivityHandler;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, View.OnClickListener {
    public static NativeViceScreenDispay nativeViceScreenDispay;
    private View d;
    /*当前销售主信息*/
    public final BillInfo mBillInfo;
    /*营业员信息*/
    public final Salesman mSalesmanInfo;
    /*销售明细集合*/
    public final ArrayList<SaleFlow> mListSaleFlow;
    public PosMainSaleFlowListAdapter mSaleFlowAdapter;
    /*付款明细集合*/
    public final ArrayList<PayFlow> mListPayFlow;
    public PosPaymentDialog dlgPayment;
    public double wAmt;
    private RelativeLayout layoutLeft;
    boolean isItemVisible;
    private CreatedItem searchItem;
    LinearLayout llitemDetail;
    LinearLayout layoutRight;
    private boolean isHotKeyGo;
    private EditText etBarcode;
    private CaptureActivityHandler handler;
    private PosPaymentDialog dialog;
    private TextView tvChooseOperator;
    public BluetoothCommunication mBluetoothPrinter;
    private JSONObject salesmanGetResponse;
    private Handler myMessageHandler;
    private final Handler mDataDownLoadHandler;
    private Context mContext;
    private boolean mDownloading;
    private final Handler mBluetoothPrinterHander;

    String isPosin;

    private void doSettlementPay(int action) {
        if (dlgPayment != null && dlgPayment.isShowing())
            return;

        try {
            double saleMoney;
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
                return;
            }

            saleMoney = 0d;
            for (SaleFlow mTempSale: mListSaleFlow) {
                saleMoney += mTempSale.SaleMoney;
            }

            wAmt = ExtFunc.smallChangeRound(mBillInfo.SaleWay, saleMoney);

            //do display
            layoutLeft = findViewById(R.id.layout_left);
            int leftWidth = layoutLeft.getWidth();
            FrameLayout flDisplay = findViewById(R.id.linearLayoutItemDisplay);
            RelativeLayout relativeTop = findViewById(R.id.layout_top);
            int dialogWeight = flDisplay.getWidth(); //上面商品信息显示框的宽度
            int dialogHeight = flDisplay.getHeight() + 5 + ((int) getResources().getDimension(R.dimen.POSMAIN_TOP_HEIGHT));//上面商品信息显示框的高度
            ImageView ivYing = findViewById(R.id.ivYing);//侧边被遮挡部分
            LinearLayout layoutCategory = findViewById(R.id.layout_category);
            Log.v("结算UI", leftWidth + "   " + dialogWeight + "   " + dialogHeight);
            dlgPayment = new PosPaymentDialog(this , R.style.posmain_pay_dialog,this
                    ,dialogWeight,dialogHeight,action);
            dlgPayment.show();
            Window dialogWin = dlgPayment.getWindow();
            WindowManager.LayoutParams lp = dialogWin.getAttributes();
            dialogWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWin.setGravity(Gravity.TOP | Gravity.LEFT);
            lp.x = leftWidth + ivYing.getWidth(); // 新位置X坐标
            lp.y = (int) relativeTop.getHeight(); // 新位置Y坐标
            lp.width = dialogWeight; // 宽度
            lp.height = dialogHeight;
            dialogWin.setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, ex.toString(), 3);
        }
    }

    private void posmainMorefuncMemberCleaned(int flg) {
        long MemberId2;

        MemberId2 = mBillInfo.MemberInfo.MemberId;
        try {
            mBillInfo.MemberInfo.MemberId = 0;

            if (!updateAllItemPriceInSaleFlows(0))
            {
                mBillInfo.MemberInfo.MemberId = MemberId2;
                showMessage(getString(R.string.posmain_Message0024));
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", ViceScreenActivity.DoubleScreenStatus_3);

                if(isPosin.equals("17")){
                    DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), null);
                    ApplicationExt.mDSKernel.sendData(packet);
                }

                if(isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
                    if(PosMainActivity.nativeViceScreenDispay!=null){
                        PosMainActivity.nativeViceScreenDispay.updateData(jsonObject);
                    }
                }else if(isPosin.equals("24")) {
                    ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jsonObject), null);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mBillInfo.MemberInfo.MemberCode = "";
            mBillInfo.MemberInfo.MemberName = "";
            mBillInfo.MemberInfo.Birthday = "";
            mBillInfo.MemberInfo.AccountScore = 0;
            mBillInfo.MemberInfo.MemberCategoryId = 0;
            mBillInfo.MemberInfo.CategoryCode = "";
            mBillInfo.MemberInfo.CategoryName = "";
            mBillInfo.MemberInfo.DiscountRate = 0;
            mBillInfo.MemberInfo.Scheme = "";
            mBillInfo.MemberInfo.IsCountScore = "";
            mBillInfo.MemberInfo.cardNum = 0;
            DbSQLite.myBeginTransaction();
            DbSQLite.setCurrentBillInfo(mBillInfo);
            DbSQLite.myCommitTransaction();
            if (flg != 0)
                showMessage(getString(R.string.posmain_morefunc_member_message_cleaned));
        } catch (Exception ex) {
            try {
                {
                    DbSQLite.myRollbackTransaction();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(PosMainActivity.this, ex.toString(), 3);
        }
    }

    private void posmainMorefuncSaleManCleaned() {
        mSalesmanInfo.Id = 0;
        mSalesmanInfo.Code = "";
        mSalesmanInfo.Name = "";
        tvChooseOperator.setText(mContext.getString(R.string.chooseoperator));

        //营业员未输入
        for (SaleFlow mSaleFlow : mListSaleFlow) {
            mSaleFlow.SalesmanId = 0;
            mSaleFlow.SalesmanCode = "";
            try {
                DbSQLite.updateSaleFlow(mSaleFlow);
            } catch (Exception ex) {
                ex.printStackTrace();
                ShowAlertMessage.ShowAlertDialog(this, ex.toString(), 3);
            }
        }
    }

    /**
     * 积分计算
     */
    public int CountTotalSaleScore() {
        if ("N".equals(mBillInfo.MemberInfo.IsCountScore))
            return 0;
        int totalScore = 0;
        String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
        String ScoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
        String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

        if ("0".equals(ScoreType)) {//按金额
            if (!"0".equals(ScoreRang)) {//按金额,适用范围:仅积分商品
                double saleAmt = 0.00;
                double ScoreCdl = ExtFunc.parseDouble(ScoreCardinal);
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    SaleFlow sf = mListSaleFlow.get(i);
                    if ("Y".equals(sf.isScore)) {
                        saleAmt += (sf.SalePrice * sf.SaleQty);
                    }
                }
                if (ScoreCdl > 0) {
                    totalScore = (int) (saleAmt / ScoreCdl);
                }
            } else {//按金额，适用范围:全部
                double saleAmt = 0.00;
                double ScoreCdl = ExtFunc.parseDouble(ScoreCardinal);
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    saleAmt += mListSaleFlow.get(i).SaleMoney;
                }
                if (ScoreCdl > 0) {
                    totalScore = (int) (saleAmt / ScoreCdl);
                }
            }
        } else {//按商品
            for (int i = 0; i < mListSaleFlow.size(); i++) {
                SaleFlow sf = mListSaleFlow.get(i);
                if ("Y".equals(sf.isScore)) {
                    totalScore += (sf.ScoreValue * sf.SaleQty);
                }
            }
        }
        return totalScore;
    }

    public void CountTotalReturnScore() {
        int totalScore = 0;
        if (!"N".equals(mBillInfo.MemberInfo.IsCountScore)) {

            String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
            String ScoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
            String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

            if ("0".equals(ScoreType)) {//按金额
                double saleAmt = 0.00;
                double ScoreCdl = ExtFunc.parseDouble(ScoreCardinal);
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    SaleFlow sf = mListSaleFlow.get(i);
                    if (sf.SaleQty < 0) {
                        sf.CurrentReturnQty = -sf.SaleQty;
                    }
                    if (sf.CurrentReturnQty > 0) {
                        if ("0".equals(ScoreRang)) {
                            saleAmt += (sf.SalePrice * sf.CurrentReturnQty);
                        } else {
                            if ("Y".equals(sf.isScore)) {
                                saleAmt += (sf.SalePrice * sf.CurrentReturnQty);
                            }
                        }
                    }
                }
                if (ScoreCdl > 0) {
                    totalScore = (int) (saleAmt / ScoreCdl);
                }
            } else {//按商品
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    SaleFlow sf = mListSaleFlow.get(i);
                    if (sf.SaleQty < 0) {
                        sf.CurrentReturnQty = -sf.SaleQty;
                    }
                    if (sf.CurrentReturnQty > 0 && "Y".equals(sf.isScore)) {
                        totalScore += (sf.ScoreValue * sf.CurrentReturnQty);
                    }
                }
            }
        }
        try {
            DbSQLite.SetSysParm("ReturnMoneyScore", "" + totalScore);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Boolean checkSaleman() {
        try {
            JSONArray salesmanList = new JSONArray(salesmanGetResponse.getString("SalesmanList"));
            if (salesmanList.length() == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 关闭启动和更新进度条
     */
    private synchronized void closeResumeProgressBar(int downLoadFlg,
                                                     String message) {
        switch (downLoadFlg) {
            case 0:
                if (mDownloading) {
                    ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
                }
                break;
            case 1:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDownloading = false;
                ProgressBarUtil.dismissBar();
                break;
            case 2:
                if (mDownloading) {
                    ProgressBarUtil.setMessage(message);
                }
                break;
            default:
                break;
        }
    }

    private synchronized void onDownload() {
        if (ProgressBarUtil.progressBar != null) {
            return;
        }
        mDownloading = true;
        ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DataDownLoadUtil downLoadUtil = new DataDownLoadUtil(PosMainActivity.this, mDataDownLoadHandler);
        downLoadUtil.onDownload();
    }

    private void HideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etBarcode.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean ConnectBluetoothPrinterHander() {
        try {
            if (ExtFunc.ParseInt(DbSQLite.GetSysParm("UsePrinter", "0")) != 2)
                return true;

            String mBlueDeviceAddr = DbSQLite.GetSysParm("BluePrinterAddress", "");
            if (mBlueDeviceAddr.length() == 0) {
                return true;
            }

            if (mBluetoothPrinter != null) {
                if (mBluetoothPrinter.getState() == 3) {
                    return true;
                }
            }

            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null) {
                Message msg = mBluetoothPrinterHander.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.posmain_Message0015));
                msg.setData(bundle);
                mBluetoothPrinterHander.sendMessage(msg);
                return true;
            } else if (!mBtAdapter.isEnabled()) {
                Message msg = mBluetoothPrinterHander.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.posmain_Message0016));
                msg.setData(bundle);
                mBluetoothPrinterHander.sendMessage(msg);
                return true;
            }

            BluetoothDevice mBlueDevice = mBtAdapter.getRemoteDevice(mBlueDeviceAddr);
            if (mBlueDevice == null) {
                Message msg = mBluetoothPrinterHander.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.posmain_Message0019));
                msg.setData(bundle);
                mBluetoothPrinterHander.sendMessage(msg);
                return true;
            }
            mBluetoothPrinter = new BluetoothCommunication(PosMainActivity.this, mBluetoothPrinterHander);
            mBluetoothPrinter.setmDevice(mBlueDevice);
            mBluetoothPrinter.startConnect();
            return true;
        } catch (Exception ex) {
            Log.v("ConnectBluetoothHander", "连接蓝牙打印机失败");
            ex.printStackTrace();
            return false;
        }
    }

    public void isShowAutoAddGoods(boolean isdoAutoAddGoods,final CreatedItem createdItem) {
        if (createdItem.ItemCode.length() == 13 || createdItem.ItemCode.length() == 15) {
            String balancecode = DbSQLite.GetSysParm("balancecode", "");
            if (!TextUtils.isEmpty(balancecode)) {
                String code_prefix2 = createdItem.ItemCode.substring(0, 2);
                String sys_code_prefix2 = balancecode.substring(0, 2);
                if (code_prefix2.equals(sys_code_prefix2)) {
                    createdItem.MeasureFlag = "Z";// 设置为称重商品
                    createdItem.ItemCode = createdItem.ItemCode.substring(2, 7);
                }
            }
        }
        if (isdoAutoAddGoods) {
            String title = String.format(getString(R.string.posmain_Message0032),createdItem.ItemCode);
            ShowAlertMessage.showAlertDialogThreeBtn(PosMainActivity.this
                    , title, 0
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LinearLayout layout_right = PosMainActivity.this.findViewById(R.id.layout_right);
                            int addsaleDialogWeight = layout_right.getWidth();
                            PosAddSaleDialog pst = new PosAddSaleDialog(PosMainActivity.this
                                    , addsaleDialogWeight, createdItem
                                    , myMessageHandler);
                            pst.show();
                        }
                    }
                    , getResources().getString(R.string.PosAddSaleDialog_auto_add)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }
                    , getResources().getString(R.string.PosAddSaleDialog_not_add)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (SissTBox.isTBox()) {
                                myMessageHandler.sendMessage(
                                        myMessageHandler.obtainMessage(11, searchItem)
                                );
                            }
                        }
                    }
                    , "     ", false
            );
        }
    }


    public void checkNoCodeConsume(){
        String isAutoPriceCreate = DbSQLite.GetSysParm("IsAutoPriceCreate", "");
        if(isAutoPriceCreate.equalsIgnoreCase("y")){
            try {
                CreatedItem item = DbSQLite.getItemByCode("99999999");
                if(item==null){
                    String message = getResources().getString(R.string.checkNoCodeConsume_msg);
                    ShowAlertMessage.ShowAlertDialogOneBtn(this,message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDownload();
                        }
                    },false);
                }else{
                    //启动消息推送
                    mContext.startService(new Intent("com.taltetro.cloud.service.PushService2"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            //启动消息推送
            mContext.startService(new Intent("com.taltetro.cloud.service.PushService2"));
        }
    }

    private boolean isSoftShowing() {
        //获取当前屏幕的高度
        int screenHeight = this.getWindow().getDecorView().getHeight();

        //获取切割矩形
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        Log.e("input", "isSoftShowing->");

        return (screenHeight - rect.bottom != 0);
    }

    private void deleteGood() {
        showMain();
        if(mListSaleFlow.size()<=0){
            return;
        }
        SaleFlow curSaleFlow
                = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());

        //删除该行
        mListSaleFlow.remove(mSaleFlowAdapter.getCurrentRow());
        mSaleFlowAdapter.setCurrentRow(mListSaleFlow.size() - 1);
        refreshBillSaleFlowDisplay();
        sendDoubleScreenData();
        try {
            DbSQLite.deleteSaleFlow(curSaleFlow);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void changePriceOrDiscount() {
        if(mListPayFlow.size() > 0  ||  mListSaleFlow.size() == 0) {
            return;
        }

        HideInputMethod();
        isItemVisible = true;
        llitemDetail.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.GONE);
        initDetailData(mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow()));
    }

    private void chooseMember() {
        //防止连环点
        if (!ButtonUtil.isFastDoubleClick()||isHotKeyGo) {
            if(!ExtFunc.checkNetwork(mContext)){
                ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.notnetnotuse),1);
                return;
            }
            onMemberShip(dialog);
        }
    }

    private void btnPay() {
        showMain();
        HideInputMethod();
        mSaleFlowAdapter.notifyDataSetChanged();
        refreshTotalInfo();
        ProgressBarUtil.dismissBar();
        doSettlementPay();

        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void doSettlementPay() {

        if (dlgPayment != null && dlgPayment.isShowing()) {
            return;
        }

        try {
            double mAmt, wAmt;
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
                return;
            }

            mAmt = 0d;
            for (SaleFlow mTempSale : mListSaleFlow) {
                mAmt += mTempSale.SaleMoney;
            }

            wAmt = ExtFunc.smallChangeRound(mBillInfo.SaleWay, mAmt);

            //do display
            layoutLeft = findViewById(R.id.layout_left);
            int leftWidth = layoutLeft.getWidth();
            FrameLayout flDisplay = findViewById(R.id.linearLayoutItemDisplay);
            RelativeLayout relativeTop = findViewById(R.id.layout_top);
            int dialogWeight = flDisplay.getWidth(); //上面商品信息显示框的宽度
            int dialogHeight = flDisplay.getHeight() + 5 + ((int) getResources().getDimension(R.dimen.POSMAIN_TOP_HEIGHT));//上面商品信息显示框的高度
            ImageView ivYing = findViewById(R.id.ivYing);//侧边被遮挡部分
            LinearLayout layoutCategory = findViewById(R.id.layout_category);
            Log.v("结算UI", leftWidth + "   " + dialogWeight + "   " + dialogHeight);
            dlgPayment = new PosPaymentDialog(this, R.style.posmain_pay_dialog, this
                    , dialogWeight, dialogHeight);
            dlgPayment.show();
            Window dialogWin = dlgPayment.getWindow();
            WindowManager.LayoutParams lp = dialogWin.getAttributes();
            dialogWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWin.setGravity(Gravity.TOP | Gravity.LEFT);
            lp.x = leftWidth + ivYing.getWidth(); // 新位置X坐标
            lp.y = (int) relativeTop.getHeight(); // 新位置Y坐标
            lp.width = dialogWeight; // 宽度
            lp.height = dialogHeight;
            dialogWin.setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, ex.toString(), 3);
        }
    }


}
