package com.taltetro.cloud.pos.posmain;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.weixin.WxPayDialog;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosPaymentDialog extends Dialog
{
    private Payment paymentWx;
    private Payment paymentZFB;
    private Payment paymentBank;
    private Payment paymentValue;
    private Payment paymentScore;
    private Payment paymentSyt;
    private Payment paymentSXP;
    private ApplicationExt mAppctx;
    private PosMainActivity posMain;
    public double mTotalNeedPay;//需要支付的金额
    public double mTotalPaiedAmt;//已经支付的金额
    public double paiedCash; // 已经支付的现金

    private List<Payment> paylist;
    String isPosin;
    private String isKool;

    public void btnWxpay(boolean isHotKey){


		SharedPreferences sp = mAppctx.getSharedPreferences("isPosin",Context.MODE_PRIVATE);
		String posinType= sp.getString("isPosin", "0");
        if (ButtonUtil.isFastDoubleClick()&&!isHotKey)
            return;

        if(!ExtFunc.checkNetwork(posMain))
        {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getString(R.string.notnetnotpay),1);
            return;
        }

        if(isKool.equals("1")) {
            scorePay();

        }else {
            if (posinType.equals("10")) {
                BaifuPay((int) ((mTotalNeedPay - mTotalPaiedAmt) * 100));
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("status", ViceScreenActivity.DoubleScreenStatus_19);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("PosPaymentDialog", "发送para微信:" + json.toString());

                if (isPosin.equals("17")) {
                    DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
                    ApplicationExt.mDSKernel.sendData(packet);
                } else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                    if (PosMainActivity.nativeViceScreenDispay != null)
                        PosMainActivity.nativeViceScreenDispay.updateData(json);
                } else if (isPosin.equals("24")) {
                    ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(json), null);
                }
                wxPay();
            }
        }
    }

    /**
     *无卡支付
     */
    public void showSXPay(boolean isHotKey){
        //防止快速点击
        if (ButtonUtil.isFastDoubleClick()&&!isHotKey)
            return;
        try {

            final Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
            final     Payment paymentZFB = DbSQLite.queryPaymentByCode("SXP_ALI");
            final    Payment paymentWX = DbSQLite.queryPaymentByCode("SXP_WX");
            if(payment==null||paymentZFB==null||paymentWX==null){

                Toast.makeText(getContext(),getContext().getString(R.string.pospay_Message10272), Toast.LENGTH_LONG).show();
                return;
            }
            //未缴款金额 未支付金额 扣除现金
            double sxp = mTotalNeedPay - mTotalPaiedAmt-paiedCash;
            WxPayDialog wxPayDialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent,sxp,3,"付款界面");
            wxPayDialog.show();
            wxPayDialog.sxListenner = new WxPayDialog.OnSxSucessListenner(){
                @Override
                public void onSucess(double payamt, String orderNo) {

                    try {
                        if(orderNo.startsWith("1")){

                            if(doAliPayBarcode(paymentZFB,payamt,orderNo))
                            {
                                doCashPay();
                            }
                        }else{
                            if(doAliPayBarcode(paymentWX,payamt,orderNo))
                            {
                                doCashPay();
                            }
                        }
                        SissTBox.Beep();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 初始支付方式
     */
    public void initPayData(){
        try
        {
            paymentWx = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
            paymentWx.imgId = R.drawable.ic_wxpay;
       
            paymentZFB = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
            paymentZFB.imgId = R.drawable.ic_alipay;
        
            paymentBank = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
            paymentBank.imgId = R.drawable.ic_bankpay;
       
            paymentValue = DbSQLite.queryPaymentByCode(PosEnumPayWay.ValueCard.getValue());
            paymentValue.imgId = R.drawable.ic_valuecard;
          
            paymentScore = DbSQLite.queryPaymentByCode(PosEnumPayWay.Score.getValue());
            paymentScore.imgId = R.drawable.ic_score;
        
            paymentSyt = DbSQLite.queryPaymentByCode(PosEnumPayWay.KoolPay.getValue());
            paymentSyt.imgId = R.drawable.ic_kool;
            
            //无卡支付
            paymentSXP = DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
            paymentSXP.imgId = R.drawable.sixunpay_android;
           
            List<Payment> allpayment = DbSQLite.getAllpayment();


            paylist.clear();
            paylist.add(paymentWx);
            paylist.add(paymentZFB);
            paylist.add(paymentBank);
            paylist.add(paymentValue);
            paylist.add(paymentScore);
            paylist.add(paymentSyt);
            paylist.add(paymentSXP);
            paylist.addAll(allpayment);

            Collections.sort(paylist, new Comparator<Payment>() {
                @Override
                public int compare(Payment lhs, Payment rhs) {
                    return (lhs.SortNo-rhs.SortNo);
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void Ali(double remainAmt){

        if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.returnpaynoali), 0);
            return;
        }

        try{
            JSONObject json = new JSONObject();
            json.put("status", ViceScreenActivity.DoubleScreenStatus_13);
            Log.e("PosPaymentDialog", "发送param支付宝:" + json.toString());

            if (isPosin.equals("17")) {
                DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
                ApplicationExt.mDSKernel.sendData(packet);
            } else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                if (PosMainActivity.nativeViceScreenDispay != null)
                    PosMainActivity.nativeViceScreenDispay.updateData(json);
            } else if (isPosin.equals("24")) {
                ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(json), null);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        SharedPreferences sp = ApplicationExt.mContext.getSharedPreferences("isPosin",Context.MODE_PRIVATE);
        String isPosin= sp.getString("isPosin", "0");
        if(isPosin.equals("13"))
        {
            onCallPayComponent(21,""+remainAmt);
        }
        else if(isPosin.equals("15")){
            JiuleiPay(remainAmt,2);
        }
        else {
            {
                if(DbSQLite.GetSysParm("isUserAliPayV2","").equalsIgnoreCase("N"))
                {
                    ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.alinosetmuchid), 0);
                }else{
                    showAliPay();
                }

            }
        }



    }
    private void Wx(double remainAmt){
        if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.returnpaynowx), 0);
            return;
        }

        try{
            JSONObject json = new JSONObject();
            json.put("status", ViceScreenActivity.DoubleScreenStatus_19);
            Log.e("PosPaymentDialog", "发送para微信:" + json.toString());

            if (isPosin.equals("17")) {
                DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
                ApplicationExt.mDSKernel.sendData(packet);
            } else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                if (PosMainActivity.nativeViceScreenDispay != null)
                    PosMainActivity.nativeViceScreenDispay.updateData(json);
            } else if (isPosin.equals("24")) {
                ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(json), null);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        SharedPreferences sp = ApplicationExt.mContext.getSharedPreferences("isPosin",Context.MODE_PRIVATE);
        String isPosin= sp.getString("isPosin", "0");
        if(isPosin.equals("13"))
        {

            onCallPayComponent(11,""+remainAmt);
        }
        else if(isPosin.equals("15")){
            JiuleiPay(remainAmt,2);
        }
        else {
            if (DbSQLite.GetSysParm("wx_sub_mch_id", "").equals("")) {
                ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.wxnosetmuchid), 0);
            } else {
                showWxPay();
            }

        }
    }

    private void bank(double remainAmt){
        SharedPreferences sp = ApplicationExt.mContext.getSharedPreferences("isPosin",Context.MODE_PRIVATE);
        String isPosin= sp.getString("isPosin", "0");
        if(isPosin.equals("10")){
            BaifuPay((int) (remainAmt * 100));
        }
        else if(isPosin.equals("13"))
        {

            onCallPayComponent(0,""+remainAmt);
        }
        else if(isPosin.equals("15")){
            JiuleiPay(remainAmt,1);
        }
        else {
            final PosPayBankCardDialog payBankCardDialog = new PosPayBankCardDialog(posMain, R.style.DialogFloating, remainAmt, "银行卡支付");
            payBankCardDialog.mSureListener = new PosPayBankCardDialog.OnSureListener() {
                @Override
                public void onSure(double payamt, String orderNo, String posSerial) {
                    doBankCardPay(payamt, orderNo, posSerial);

                }
            };
            payBankCardDialog.show();
        }
    }

    private void sXPay(double remainAmt){
        if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.returnpaynoaliandsx), 0);
            return;
        }
        if (DbSQLite.GetSysParm("SissPayCode", "").equals("")) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.sxnosetmuchid), 0);
        } else {
            showSXPay();
        }

    }



    private void xpay(final Payment payment, double remainAmt){
            final PosPayBankCardDialog payBankCardDialog = new PosPayBankCardDialog(posMain, R.style.DialogFloating, remainAmt, payment.Name);
            payBankCardDialog.mSureListener = new PosPayBankCardDialog.OnSureListener() {
                @Override
                public void onSure(double payamt, String orderNo, String posSerial) {
                    payment.meno = orderNo;
                    doXPay(payamt, payment, orderNo, posSerial);


                }
            };
            payBankCardDialog.show();
        }

}
