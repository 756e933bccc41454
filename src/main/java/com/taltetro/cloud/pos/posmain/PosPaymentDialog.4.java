package com.taltetro.cloud.pos.posmain;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.view.MyTextView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosPaymentDialog extends Dialog {
    private PosMainActivity posMain;
    private int mIntWidth;
    private int mIntHeight;

    public  EditText tvInputView;
    public double paiedCash;
    private TextView tvChgAmount;
    private MyTextView tvTotalNeedPay;
    private MyTextView tvTotalPaied;
    private MyTextView tvTotalRemain;
    String isPosin;
    private double mTotalSaleAmt;
    public double mTotalNeedPay;
    public double  mTotalPaiedAmt;

    /***
     * 取消支付
     */
    private void cancelPospay(){
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        JSONObject sendchange =new JSONObject();
        try {
            sendchange.put("status", ViceScreenActivity.DoubleScreenStatus_15);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("PosPaymentDialog","发送param应付金额:"+sendchange.toString());
        if (isPosin.equals("17")){
            DataPacket mImageData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,sendchange.toString(),null);
            ApplicationExt.mDSKernel.sendData(mImageData);
        }else if (isPosin.equals("23") | isPosin.equals("25") |isPosin.equals("26") |isPosin.equals("27")){
            if (PosMainActivity.nativeViceScreenDispay != null){
                PosMainActivity.nativeViceScreenDispay.updateData(sendchange);
            }
        }else if (isPosin.equals("24")){
            ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,DataFTUtil.jso2Bundle(sendchange),null);

        }


        try {
            if (posMain.mListPayFlow.size() > 0) {
                for (PayFlow rPayFlow : posMain.mListPayFlow) {
                    if (rPayFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.AliPay.getValue())) {
                        ShowAlertMessage.ShowAlertDialog(this.getContext(), this.getContext().getString(R.string.pospay_Message1029), 3);
                        return;
                    }
                }
                ShowAlertMessage.showOkeyDialog(
                        getContext(),
                        R.string.pospay_Message1022,
                        2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                doClose(true);
                            }
                        },
                        false);
                return;
            }
            doClose(false);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), ex.toString(), 3);
            return;
        }
    }


    public void refreshChange() {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("###0.##");
        double tempGeneralAmt = 0.0;
        if (tvInputView.length() == 0)
            tempGeneralAmt = 0;
        else
            tempGeneralAmt = ExtFunc.parseDouble(tvInputView.getText().toString());

        format.format(tempGeneralAmt);

        String paiedStr = format.format(mTotalPaiedAmt + tempGeneralAmt);

        tvTotalPaied.setColorId(Color.BLACK);
        tvTotalPaied.setAmtStr(paiedStr);
        tvTotalPaied.postInvalidate();
        paiedCash=tempGeneralAmt;

       //应收 = mTotalNeedPay - mTotalPaiedAmt - tempGeneralAmt
        String needStr = format.format(mTotalNeedPay - mTotalPaiedAmt - tempGeneralAmt);

        String changeStr = format.format(tempGeneralAmt - mTotalNeedPay + mTotalPaiedAmt);

        if (ExtFunc.parseDouble(changeStr)> 0){
            tvChgAmount.setTextSize(getsize(changeStr));
            tvChgAmount.setText(changeStr);
        }else {
            tvChgAmount.setTextSize(getsize("0"));
            tvChgAmount.setText("0");
        }

        if ((mTotalNeedPay - mTotalPaiedAmt - tempGeneralAmt) < 0) {
            tvTotalRemain.setColorId(Color.RED);
            tvTotalRemain.setAmtStr("0");
            tvTotalRemain.postInvalidate();

        } else {
            tvTotalRemain.setColorId(Color.RED);
            tvTotalRemain.setAmtStr(needStr);
            tvTotalRemain.postInvalidate();

        }


        change(tvInputView);

        //双屏数据
        JSONObject sendchange =new JSONObject();
        try {
            sendchange.put("status", ViceScreenActivity.DoubleScreenStatus_1);
            sendchange.put("totalneedpay",tvTotalNeedPay.getAmtStr());
            sendchange.put("genaral_pay",tvTotalPaied.getAmtStr());
            sendchange.put("change",tvChgAmount.getText().toString());
            sendchange.put("flag",tvInputView.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("PosPaymentDialog","发送param收银:"+sendchange.toString());
        if (isPosin.equals("17")){
            DataPacket mImageData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,sendchange.toString(),null);
            ApplicationExt.mDSKernel.sendData(mImageData);
        }else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26")|isPosin.equals("27")){
            if (PosMainActivity.nativeViceScreenDispay != null){
                PosMainActivity.nativeViceScreenDispay.updateData(sendchange);
            }
        }else if (isPosin.equals("24")){
            ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,DataFTUtil.jso2Bundle(sendchange),null);

        }

    }

    private int getsize(String str) {
       Resources mResources= posMain.getResources();
        int mInt =0;
        if (str.length() < 5){
            mInt = (int) mResources.getDimension(R.dimen.MAIN_LOGIN_TITLE_SIZE);
        }else if (str.length() > 7){
            mInt = (int) mResources.getDimension(R.dimen.POSMAIN_GRID_SMALL_PRICE_TEXTSIZE);
        }else{
            mInt = (int) mResources.getDimension(R.dimen.POSMAIN_DIALOG_NUMBER_SIZE);
        }
        return mInt;
    }

    public void calculateNeedPayAmt() {
        mTotalSaleAmt = 0.0;
        mTotalNeedPay = 0.0;
   mTotalSaleAmt=posMain.mBillInfo.SaleMoney;

        mTotalSaleAmt = ExtFunc.round(mTotalSaleAmt, 2);
        mTotalSaleAmt = Math.abs(mTotalSaleAmt);
        mTotalNeedPay = ExtFunc.smallChangeRound(posMain.mBillInfo.SaleWay, mTotalSaleAmt);
        DecimalFormat format=new DecimalFormat();
        format.applyPattern("###0.##");
        tvTotalNeedPay.setTextSize(getsize(format.format(mTotalNeedPay)));
        tvTotalNeedPay.setColorId(Color.BLACK);
        tvTotalNeedPay.setAmtStr(format.format(mTotalNeedPay));
        tvTotalNeedPay.postInvalidate();

        //展示折扣金额
        double discount = 0;
        for (SaleFlow flow:posMain.mListSaleFlow) {
            if (flow.DiscountType == PosEnumDiscountType.None) {
                continue;
            }
            if (flow.OriginalPrice != 0) {
                discount += ExtFunc.round(flow.SaleQty * flow.OriginalPrice,2) - flow.SaleMoney;
            }
        }

        View layout = findViewById(R.id.layout_dis);
        if (discount <= 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        TextView tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvDiscount.setText(String.format("%.2f", discount));

        //发送应付金额
        JSONObject sendAmount =new JSONObject();
        try {
            sendAmount.put("status", ViceScreenActivity.DoubleScreenStatus_12);
            sendAmount.put("totalneedpay",tvTotalNeedPay.getAmtStr());
            sendAmount.put("genaral_pay",tvTotalPaied.getAmtStr());
            sendAmount.put("discount",tvDiscount.getText().toString());
            //找零
            double shouldAmount=mTotalPaiedAmt+paiedCash-mTotalNeedPay;
            if (shouldAmount>0){
                sendAmount.put("change",""+shouldAmount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("PosPaymentDialog","发送param应付金额:"+sendAmount.toString());
        if (isPosin.equals("17")){
            DataPacket mImageData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,sendAmount.toString(),null);
            ApplicationExt.mDSKernel.sendData(mImageData);
        }else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") |isPosin.equals("27")){
            if (PosMainActivity.nativeViceScreenDispay != null){
                PosMainActivity.nativeViceScreenDispay.updateData(sendAmount);
            }
        }else if (isPosin.equals("24")){
            ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,DataFTUtil.jso2Bundle(sendAmount),null);

        }
        refreshAmtInfo(true);
    }
    /**
     * 发送已收金额
     */
    public void sendSumiAlreadyReceive(){
        JSONObject sendPatment =new JSONObject();
        try {
            sendPatment.put("status", ViceScreenActivity.DoubleScreenStatus_6);
            sendPatment.put("genaral_pay",tvTotalPaied.getAmtStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("PosPaymentDialog","发送param应付金额:"+sendPatment.toString());
        if (isPosin.equals("17")){
            DataPacket mImageData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,sendPatment.toString(),null);
            ApplicationExt.mDSKernel.sendData(mImageData);
        }else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") |isPosin.equals("27")){
            if (PosMainActivity.nativeViceScreenDispay != null){
                PosMainActivity.nativeViceScreenDispay.updateData(sendPatment);
            }
        }else if (isPosin.equals("24")){
            ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,DataFTUtil.jso2Bundle(sendPatment),null);

        }
    }
    /**
     *
     * @param carryCash 为true时向副屏发送应付金额，否则发送更多支付状态
     */
    public void calculateNeedPayAmt2(boolean carryCash) {
        mTotalSaleAmt = 0.0;
        mTotalNeedPay = 0.0;
        mTotalSaleAmt=posMain.mBillInfo.SaleMoney;

        mTotalSaleAmt = ExtFunc.round(mTotalSaleAmt, 2);
        mTotalSaleAmt = Math.abs(mTotalSaleAmt);
        mTotalNeedPay = ExtFunc.smallChangeRound(posMain.mBillInfo.SaleWay, mTotalSaleAmt);
        DecimalFormat format=new DecimalFormat();
        format.applyPattern("###0.##");
        tvTotalNeedPay.setTextSize(getsize(format.format(mTotalNeedPay)));
        tvTotalNeedPay.setColorId(Color.BLACK);
        tvTotalNeedPay.setAmtStr(format.format(mTotalNeedPay));
        tvTotalNeedPay.postInvalidate();

        //展示折扣金额
        double discount = 0;
        for (SaleFlow flow:posMain.mListSaleFlow) {
            if (flow.DiscountType == PosEnumDiscountType.None) {
                continue;
            }
            if (flow.OriginalPrice != 0) {
                discount += ExtFunc.round(flow.SaleQty * flow.OriginalPrice,2) - flow.SaleMoney;
            }
        }

        View layout = findViewById(R.id.layout_dis);
        if (discount <= 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        TextView tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvDiscount.setText(String.format("%.2f", discount));

        if (carryCash){
            //发送应付金额
            JSONObject sendAmount =new JSONObject();
            try {
                sendAmount.put("status", ViceScreenActivity.DoubleScreenStatus_12);
                sendAmount.put("totalneedpay",tvTotalNeedPay.getAmtStr());
                sendAmount.put("discount",tvDiscount.getText().toString());
                //找零
                double shouldAmount=mTotalPaiedAmt+paiedCash-mTotalNeedPay;
                if (shouldAmount>0){
                    sendAmount.put("change",""+shouldAmount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("PosPaymentDialog","发送param应付金额:"+sendAmount.toString());
            if (isPosin.equals("17")){
                DataPacket mImageData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,sendAmount.toString(),null);
                ApplicationExt.mDSKernel.sendData(mImageData);
            }else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") |isPosin.equals("27")){
                if (PosMainActivity.nativeViceScreenDispay != null){
                    PosMainActivity.nativeViceScreenDispay.updateData(sendAmount);
                }
            }else if (isPosin.equals("24")){
                ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,DataFTUtil.jso2Bundle(sendAmount),null);

            }
        }else {
            scanBusiness(ViceScreenActivity.DoubleScreenStatus_17);
        }

        refreshAmtInfo2(true);
    }

   //发送更多支付页面的双屏
    private void scanBusiness(String statu){
        JSONObject sendAmount =new JSONObject();
        try {
            sendAmount.put("status",statu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("PosPaymentDialog","点击更多支付:"+sendAmount.toString());
        if (isPosin.equals("17")){
            DataPacket mImageData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,sendAmount.toString(),null);
            ApplicationExt.mDSKernel.sendData(mImageData);
        }else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") |isPosin.equals("27")){
            if (PosMainActivity.nativeViceScreenDispay != null){
                PosMainActivity.nativeViceScreenDispay.updateData(sendAmount);
            }
        }else if (isPosin.equals("24")){
            ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,DataFTUtil.jso2Bundle(sendAmount),null);

        }

    }

    public void showMemberInfo() {
        TextView tvMember = (TextView) findViewById(R.id.tvMember);

        if (posMain.mBillInfo.MemberInfo.MemberId != 0) {
            tvMember.setVisibility(View.VISIBLE);
        } else {
            tvMember.setVisibility(View.INVISIBLE);
            return;
        }

        tvMember.setText(posMain.getString(R.string.member1)
                + "  " + posMain.mBillInfo.MemberInfo.MemberName
                + "  " + posMain.mBillInfo.MemberInfo.CategoryName
                + posMain.getString(R.string.gang) + (int) posMain.mBillInfo.MemberInfo.DiscountRate + posMain.getString(R.string.dis));
    }

    public void suppressSoftInput(EditText mEtInput) {
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void change(EditText editText) {
        CharSequence chars = editText.getText();
        if (chars instanceof Spannable) {
            Spannable spanText = (Spannable) chars;
            Selection.setSelection(spanText, chars.length());
        }
    }

    private void doBillDiscount() {
        if (posMain.mListPayFlow.size() > 0) {
            Toast.makeText(
                    this.getContext(),
                    this.getContext().getString(R.string.pospay_Message1015),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        boolean existsDiscountBill = false;
        for (SaleFlow tSaleFlow : this.posMain.mListSaleFlow) {
            if (tSaleFlow.DiscountType.compareTo(PosEnumDiscountType.DiscountBill) == 0) {
                existsDiscountBill = true;
                break;
            }
        }

        if (existsDiscountBill) {
            ShowAlertMessage.showAlertDialog(
                    getContext(),
                    this.getContext().getString(R.string.pospay_Message1016),
                    1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (doRollBack()) {
                                posMain.refreshBillSaleFlowDisplay();
                                calculateNeedPayAmt();

                                refreshAmtInfo(true);
                            }

                        }
                    },false
            );
            return;
        }
        PosPayBillDiscountDialog rPosPayBillDiscountDialog = new PosPayBillDiscountDialog
                (
                    getContext(),
                    R.style.DialogFloating,
                    (int) (this.mIntWidth * 0.5F),
                    (int) (this.mIntHeight * 0.65),
                    mTotalNeedPay - mTotalPaiedAmt);

                rPosPayBillDiscountDialog.mSureListener = new PosPayBillDiscountDialog.OnSureListener() {
                    @Override
                    public void onSure(short doDiscountType, double doDiscountRate) {
                        doBillDiscount(doDiscountType, doDiscountRate, false);
                        //写本地日志
                        SissLog.writePosOperLog("整单折扣",
                                posMain.mCurrentBillNo,
                                "",
                                doDiscountRate,
                                0,
                                posMain.mBillInfo.MemberInfo.MemberCode,
                                "整单折扣",
                                "");
                    }
                };

        rPosPayBillDiscountDialog.show();
    }
}
