package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.baifu.TransType;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.print.JBPrinter;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.print.StrInnerPrinter;
import com.taltetro.cloud.pos.util.DialogUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.weixin.WxPayDialog;
import java.util.ArrayList;
import org.json.JSONObject;

public class PosPaymentDialog extends Dialog {
    private PosMainActivity posMain;
    private ApplicationExt mAppctx;

    // 小票打印相关变量
    private BillInfo mPrintBillInfo;
    private ArrayList<SaleFlow> mPrintSaleFlow;
    private ArrayList<PayFlow> mPrintPayFlow;

    public double mTotalNeedPay; // 总的需要支付的金额
    private Payment paymentZFB;
    public double mTotalPaiedAmt;
    public double paiedCash;// 已付的现金
    // 单据查询次数
    private int CHECK_COUNT;

    private Handler myMessageHandler;

    WxPayDialog wxpaydialog;

    private void JBPrint() {
        // 调用打印
        mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;

        JBPrinter jb = new JBPrinter(mAppctx);
        jb.needAmount = mTotalNeedPay;
        jb.flagSaveChangeAmtData = mAppctx.FlagSavePayChange;
        jb.showPrintAgainText = false;
        try {
            jb.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);

            Message message = myMessageHandler.obtainMessage();
            message.what = 101;

            myMessageHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = myMessageHandler.obtainMessage();
            message.what = 102;
            myMessageHandler.sendMessage(message);
        }
    }

    private boolean CommenPrint(StrInnerPrinter jb) {
        boolean isPrintSuc = false;
        // 调用打印
        mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;

        jb.needAmount = mTotalNeedPay;
        jb.flagSaveChangeAmtData = mAppctx.FlagSavePayChange;
        jb.showPrintAgainText = false;
        try {
            jb.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);

            Message message = myMessageHandler.obtainMessage();
            message.what = 101;

            myMessageHandler.sendMessage(message);
            isPrintSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
            Message message = myMessageHandler.obtainMessage();
            message.what = 102;
            myMessageHandler.sendMessage(message);
        }
        return isPrintSuc;

    }

    // 关闭结算界面，需要时先清除支付流水
    private void doClose(boolean isDoCancelData) {
        if (isDoCancelData) {
            try {

                DbSQLite.cancelPayFlow();
            } catch (Exception e) {
                e.printStackTrace();
                ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
                return;
            }
            posMain.mListPayFlow.clear();
        }
        // 恢复数据----
        doRollBack();

        posMain.refreshBillSaleFlowDisplay();

        posMain.onCloseSettlement(false);
        this.dismiss();
    }

    public void showAliPay() {
        try {
            final Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
            if (payment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }
            WxPayDialog dialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent, needpay, 2, "付款界面");
            dialog.show();
            dialog.aliListenner = new WxPayDialog.OnAliSucessListenner() {
                @Override
                public void onSucess(double money, String orderid) {
                    try {
                        doAliPayBarcode(payment, money, orderid);
                        doCashPay();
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

    public void showWxPay() {
        try {
            final Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
            if (payment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }
            WxPayDialog dialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent, needpay, 1, "付款界面");
            dialog.show();
            dialog.wxListenner = new WxPayDialog.OnWxSucessListenner() {
                @Override
                public void onSucess(double money, String orderid) {
                    try {
                        doAliPayBarcode(payment, money, orderid);
                        doCashPay();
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

    public void showScanToWxPay(WxPayDialog dialog) {
        try {
            final Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
            if (payment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            dialog.wxListenner = new WxPayDialog.OnWxSucessListenner() {
                @Override
                public void onSucess(double money, String orderid) {
                    try {
                        doAliPayBarcode(payment, money, orderid);
                        doCashPay();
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

    public void showScanToAliPay(WxPayDialog dialog) {
        try {
            final Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
            if (payment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            dialog.aliListenner = new WxPayDialog.OnAliSucessListenner() {
                @Override
                public void onSucess(double money, String orderid) {
                    try {
                        doAliPayBarcode(payment, money, orderid);
                        doCashPay();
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

    /*
     * 查询单据号
     *
     * @param billnum 单据号
     */
    public void checkConsumebyBillNum(final String billnum) {
        SissLog.Log(CHECK_COUNT + " ===查询单据号----> " + billnum);
        new Thread() {
            public void run() {
                try {
                    CHECK_COUNT = CHECK_COUNT + 1;
                    JSONObject jsonRequest = HttpHelper.getPostJson();
                    jsonRequest.put("BillNo", billnum);

                    JSONObject jsonReturn = HttpHelper.RequestWithReturn(getContext(), "client/clientbill/billcheckquery", jsonRequest, myMessageHandler);

                    if (jsonReturn == null)
                        return;

                    SissLog.Log("单据查询----> " + jsonReturn.toString());

                    // 查不到单据
                    if (jsonReturn.isNull("Bill")) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                                1002, " "));
                    } else {
                        JSONObject jsonBill = jsonReturn.getJSONObject("Bill");
                        billCommitSuc(jsonBill.getString("OperDate"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();// 捕获异常
                }
            }
        }.start();
    }

    // 调起 Koolpay 收款
    public void startKoolpay(Activity activity, String totalPayAmt) {
        try {
            int transAmount = (int) Double.parseDouble(totalPayAmt);
            Intent intent = new Intent();
            intent.setAction("cn.calmero.pos.PayExScreen");
            intent.putExtra("ex_action", "pay");
            intent.putExtra("transAmount", transAmount + "");
            activity.startActivityForResult(intent, 150521);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), getContext().getString(R.string.posmain_Message0036), 3);
        }
    }

    private void scanPay(){
        if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ShowAlertMessage.ShowAlertDialog(posMain, mAppctx.getResources().getString(R.string.returnpaynoaliandwx), 0);
            return;
        }
        String wx_submch = DbSQLite.GetSysParm("wx_sub_mch_id", "");
        String isAliV2 = DbSQLite.GetSysParm("isUserAliPayV2", "");

        if (wx_submch.equals("") && isAliV2.equalsIgnoreCase("N")) {
            ShowAlertMessage.ShowAlertDialog(posMain, mAppctx.getResources().getString(R.string.wxandralinosetmuchid), 0);
        } else {

            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }

            final WxPayDialog dialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent, needpay, 0, "付款界面", true);
            dialog.show();

            WxPayDialog.setWhatPayListenner(new WxPayDialog.ShowWhatPayListenner() {
                @Override
                public void showWhat(int ptp) {
                    if (ptp == 2) {
                        showScanToAliPay(dialog);
                    } else if (ptp == 1) {
                        showScanToWxPay(dialog);
                    }
                }
            });
        }
    }

    private void aliPay(){
        if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ShowAlertMessage.ShowAlertDialog(posMain, mAppctx.getResources().getString(R.string.returnpaynoali), 0);
            return;
        }
        SharedPreferences sharedata = posMain.getSharedPreferences("isPosin", 0);
        String iswhat = sharedata.getString("isPosin", "0");

        if (iswhat.equals("13")) {
            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }

            onCallPayComponent(21, needpay + "");
        } else if (iswhat.equals("15")) {
            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }

            JiuleiPay(needpay, 2);
        } else {
            String isAliV2 = DbSQLite.GetSysParm("isUserAliPayV2", "");

            if (isAliV2.equalsIgnoreCase("N")) {
                ShowAlertMessage.ShowAlertDialog(posMain, mAppctx.getResources().getString(R.string.alinosetmuchid), 0);
            } else {
                showAliPay();//支付宝扫码
            }
        }
    }

    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        if (a.isDestroyed() || a.isFinishing()) {
            Log.i("PAYDLG", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
            return false;
        } else {
            return true;
        }
    }

    public void showSXPay() {
        try {
            final Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
            final Payment paymentZFB = DbSQLite.queryPaymentByCode("SXP_ALI");
            final Payment paymentWX = DbSQLite.queryPaymentByCode("SXP_WX");
            if (payment == null || paymentZFB == null || paymentWX == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message10272), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;
            if (isValidContext(posMain)) {
                wxpaydialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent, needpay, 3, "付款界面");
                wxpaydialog.show();
                wxpaydialog.sxListenner = new WxPayDialog.OnSxSucessListenner() {
                    @Override
                    public void onSucess(double money, String orderid) {
                        try {
                            // 单号以 1 开头记为支付宝，其余记为微信
                            if (orderid.startsWith("1"))
                                doAliPayBarcode(paymentZFB, money, orderid);
                            else
                                doAliPayBarcode(paymentWX, money, orderid);
                            doCashPay();
                            SissTBox.Beep();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void morePay(){
        double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

        if (needpay <= 0.0) {
            Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
            return;
        }
        MorePaymenDialog dialog = new MorePaymenDialog(posMain, R.style.DialogMorePay, PosPaymentDialog.this, needpay, posMain);
        dialog.show();
    }

    private void wxPay(){
        if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ShowAlertMessage.ShowAlertDialog(posMain, mAppctx.getResources().getString(R.string.returnpaynowx), 0);
            return;
        }
        SharedPreferences sharedata = posMain.getSharedPreferences("isPosin", 0);
        String iswhat = sharedata.getString("isPosin", "0");

        if (iswhat.equals("13")) {
            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }
            onCallPayComponent(11, needpay + "");
        } else if (iswhat.equals("15")) {
            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }
            JiuleiPay(needpay, 2);
        } else {
            String wx_submch = DbSQLite.GetSysParm("wx_sub_mch_id", "");

            if (wx_submch.equals("")) {
                ShowAlertMessage.ShowAlertDialog(posMain, mAppctx.getResources().getString(R.string.wxnosetmuchid), 0);
            } else {
                showWxPay();//微信扫码
            }
        }
    }

    public void onCallPayComponent(final int action, final String money) {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dralero.cpay.payment", "com.dralero.cpay.paycomponent.EntryActivity"));
        intent.putExtras(createBundle(action, money));
        posMain.startActivityForResult(intent, 586);
        posMain.stlistenner = new PosMainActivity.StListenner() {
            @Override
            public void sucess(String vals) {
                try {
                    Payment payment = null;
                    if (action == 0) {
                        payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                    } else if (action == 21) {
                        payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
                    } else if (action == 11) {
                        payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
                    }
                    doPayMoneyWithPayWay(payment, ExtFunc.parseDouble(money), "st", "", 0L);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void JiuleiPay(double money, int what) {
        Bundle bundle = new Bundle();
        bundle.putInt("amount", (int) (float) (money * 100.0));
        bundle.putInt("payway", what);
        bundle.putInt("transactionType", 1);
        Intent intent = new Intent("com.jl.pay");
        intent.putExtras(bundle);
        posMain.startActivityForResult(intent, 5916);
        posMain.Jllistenner = new PosMainActivity.JtListenner() {
            @Override
            public void sucess(Payment payment, double payamt,
                               String bankNum, String code) {
                doPayMoneyWithPayWay(payment, payamt, bankNum, code, 0L);

            }
        };
    }

    private Bundle createBundle(int action, String ammoney) {
        Bundle bundle = new Bundle();
        //移动支付的方式 0对应银行卡,11对应微信,21对应支付宝
        bundle.putInt("trans_tp", action);
        //交易类型码
        bundle.putString("trans_code", "T00001");
        //交易金额
        bundle.putString("trans_amt", ammoney);
        //调用方包名
        bundle.putString("caller_id", posMain.getPackageName());
        //调用方校验串
        bundle.putString("caller_secret", posMain.getPackageName());
        //商品信息摘要
        bundle.putString("goods_abs", "商品信息摘要");
        //详细商品数据
        bundle.putString("goods_detail", "示例零售商品");
        //商品标签
        bundle.putString("goods_tag", "jlsjdf");
        //附加数据
        bundle.putString("attach", "附加数据");
        //扩展信息
        bundle.putString("control_info", "00000000");
        //收银条打印联数
        bundle.putInt("print_pages", 1);
        //可优惠部分金额
        bundle.putString("discountable_amount", "0.00");
        //不可优惠部分金额
        bundle.putString("undiscountable_amount", "0.00");

        return bundle;

    }

    public void ispayByValue() {
        if (!ExtFunc.checkNetwork(posMain)) {
            return;
        }
        ShowAlertMessage.showAlertDialogTwoBtn(posMain, "是否进行储值卡付款",
                1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        valueCardPay();
                    }
                }, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }, "取消", false);
    }

    private void scorePay() {
        double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

        if (DbSQLite.GetSysParm("IsAllowScorePaying", "N").equals("N")) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getString(R.string.noallowscore), 0);
        } else {
            new ValueCardPayDialog(posMain, R.style.DialogMorePay, posMain, needpay, PosPaymentDialog.this, 1).show();
        }
    }


    private void valueCardPay() {
        double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

        if (DbSQLite.GetSysParm("IsMemberSavingOpen", "N").equals("N")) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getResources().getString(R.string.norecharge), 0);
        } else {
            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }

            ValueCardPayDialog dialog = new ValueCardPayDialog(posMain,
                    R.style.DialogMorePay, posMain, needpay,
                    PosPaymentDialog.this, 0);
            dialog.show();
            DialogUtil.showTitelAll(dialog);
        }
    }

    public void BaifuPay(int amt) {
        posMain.execAidlMethod(amt + "", TransType.TRANS_SALE);
    }

    private boolean checkSamePayment(long payid) {
        for (PayFlow record : posMain.mListPayFlow) {
            if (record.PaymentId == payid)
                return true;
        }
        return false;
    }
}
