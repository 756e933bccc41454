/*
 * Runs the checkout step of a sale or a return as a full-screen dialog over PosMainActivity. It
 * shows the amount due, paid, remaining and change, takes cash from an on-screen keypad or a
 * keyboard or scanner, and hands card, wallet, value-card, score and other tenders to sub-dialogs,
 * external apps or terminal SDKs. Each tender ends in doPayMoneyWithPayWay, which writes PayFlow
 * rows to DbSQLite in a transaction and only then appends them to posMain.mListPayFlow and raises
 * mTotalPaiedAmt. Once mTotalPaiedAmt reaches mTotalNeedPay, commit starts a worker thread that
 * uploads the bill or saves it locally, and billCommitSuc then posts message 1000 so
 * myMessageHandler can count score, reset the bill and print. Most amount changes are also sent to
 * a secondary display through one of three channels chosen by the isPosin preference.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.customview.MyKeyNumView2;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.view.MyTextView;
import com.taltetro.cloud.pos.weixin.WxPayDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import sunmi.ds.data.DataPacket;
import android.content.SharedPreferences;
import android.widget.Toast;
import com.taltetro.cloud.pos.print.SissTBox;
import java.util.Collections;
import java.util.Comparator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.taltetro.cloud.face.FaceCamera;
import java.text.DecimalFormat;
import android.content.res.Resources;
import android.os.Build;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import java.lang.reflect.Method;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
import com.taltetro.cloud.pos.print.StPrinter;
import com.taltetro.cloud.pos.print.oS2XPrinter;
import com.taltetro.cloud.pos.util.HttpHelper;
import java.util.Iterator;
import org.json.JSONArray;
import tools.LedJBInterface;
import android.app.Activity;
import android.content.ComponentName;
import com.taltetro.cloud.pos.baifu.TransType;
import com.taltetro.cloud.pos.print.JBPrinter;
import com.taltetro.cloud.pos.print.StrInnerPrinter;
import com.taltetro.cloud.pos.util.DialogUtil;

/**
 * 收银
 */

public class PosPaymentDialog extends Dialog {

    public static final int CHECK_BILL_TOTAL = 3;
    private static final String TAG = "PosPaymentDialog";
    /**
     * These three constants carry the same values as the literal cases 100, 101 and 102 in
     * myMessageHandler and in the print methods. The handler switches on the literals, so changing
     * a constant here alone does not change routing.
     */
    private final int MESSAGE_PROGESS_TEXT = 100;
    private final int MESSAGE_PRINTER_SUCCESS = 101;
    private final int MESSAGE_PRINTER_FAILED = 102;              //已经付款 总金额
    /**
     * Cash currently typed into tvInputView, set by refreshChange. It becomes a PayFlow only when
     * doCashPay passes it to doPayMoneyWithPayWay, and until then every "remaining" figure
     * subtracts it.
     */
    public double paiedCash = 0;
    public EditText tvInputView;

    /**
     * Amount due after small-change rounding. It is never negative because calculateNeedPayAmt
     * takes the absolute value of the bill's SaleMoney before rounding.
     */
    public double mTotalNeedPay = 0;               //金额 总金额
    /**
     * Sum of the tenders already recorded. onCreate rebuilds it from existing Pay-flag flows, and
     * each successful doPayMoneyWithPayWay replaces it with currentPaiedAmt. When change is not
     * split into its own flow, that sum includes the change.
     */
    public double mTotalPaiedAmt = 0;
    /**
     * Set by doCashPay just before cash is recorded. The next refreshAmtInfo or refreshAmtInfo2
     * then shows mTotalPaiedAmt alone instead of adding paiedCash, which is not cleared, so the
     * cash is not counted twice. The flag is cleared there.
     */
    private Boolean payOver = false;
    /**
     * Value of the "isPosin" shared preference, read in onCreate. It picks the secondary-display
     * channel and, in several methods, the payment and print route. Code that runs before onCreate
     * sees null here.
     */
    String isPosin;
    WxPayDialog wxpaydialog;//微信付款dialog
    /**
     * Row counter for new PayFlow rows. doPayMoneyWithPayWay restarts it at the current number of
     * flows and pre-increments it for each new row, so with three flows the next rows get 4, 5 and
     * so on.
     */
    private int rowNo;
    private int mIntWidth = 0;
    private int mIntHeight = 0;
    private ApplicationExt mAppctx = null;
    private PosMainActivity posMain = null;
    private MyTextView tvTotalNeedPay = null;
    private MyTextView tvTotalPaied = null;
    private MyTextView tvTotalRemain = null;
    private TextView tvChgAmount = null;
    private TextView tvPayInfo = null;
    /**
     * Keypad buffer shown in tvInputView. The TextWatcher overwrites it with the field's text on
     * every change, so the field and the buffer stay equal.
     */
    private StringBuffer mInputString = new StringBuffer("");
    /**
     * True until the first keypad or quick-add press. That first press clears whatever preset text
     * the field holds before adding the new input.
     */
    private boolean isFirstInput = true;
    /**
     * Guard that keeps commit from starting a second upload thread for the same bill. The shown
     * failure paths in saveDataToDb and in the 1001/1002 handling clear it again.
     */
    private boolean isCommitting = false;
    private int needScore = -1;
    /**
     * When "1", the Ali, Wx and bank-card entry points route to the value-card, score and
     * startKoolpay flows instead of their own payments.
     */
    private String isKool = "0";
    /**
     * Shortcut character the TextWatcher strips from the start or end of the typed text,
     * lower-cased when it is one of the code_input3 characters. The key listener looks it up as a
     * key command and then clears it.
     */
    private String keyVaule = "";
    /**
     * Bill SaleMoney rounded to two decimals and made positive, before small-change rounding. Its
     * difference to mTotalNeedPay becomes the SmallChange PayFlow in doPayMoneyWithPayWay.
     */
    private double mTotalSaleAmt = 0;
    /**
     * billCommitSuc copies the bill, sale flows and pay flows into these print fields. Printing,
     * the success dialog and score counting then read this copy while posMain moves on to a new
     * bill.
     */
    private Printer mPrinter = new Printer();
    private BillInfo mPrintBillInfo = new BillInfo();
    private ArrayList<SaleFlow> mPrintSaleFlow = new ArrayList<>();
    private ArrayList<PayFlow> mPrintPayFlow = new ArrayList<>();
    /**
     * Payment methods ordered by SortNo. Its first two entries set the look and the action of the
     * two quick-pay buttons in onCreate.
     */
    private List<Payment> paylist = new ArrayList<Payment>();
    /**
     * The seven fixed payments loaded by initPayData. Each gets a distinct drawable in imgId, and
     * the quick-pay buttons compare imgId values to decide which payment flow a button starts.
     */
    private Payment paymentBank;//银联
    private Payment paymentZFB;//支付宝
    private Payment paymentWx;//微信
    private Payment paymentSXP;//卡券
    private Payment paymentValue;//储值卡
    private Payment paymentSyt;
    private Payment paymentScore;//积分支付

    private MyKeyNumView2 keyView;
    private RelativeLayout rl;
    /**
     * Shows an alert after closing the progress bar and is used by saveDataToDb on the commit
     * thread. The no-argument Handler binds to the looper of the thread that creates the dialog,
     * so the alert runs there and not on the worker thread.
     */
    private Handler ha = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ProgressBarUtil.dismissBar();
            ShowAlertMessage.ShowAlertDialog(posMain, msg.obj + "", 0);
        }

        ;
    };
    /**
     * Counts bill-check attempts after a failed commit. doPayMoneyWithPayWay resets it to 1, each
     * checkConsumebyBillNum thread adds one, and once it is above 3 the 1001/1002 case stops
     * retrying and shows the failure.
     */
    private int CHECK_COUNT = 1;
    /**
     * Drives the end of checkout. Worker threads post 100 for progress text, 101 or 102 for the
     * print result, 1000 after a successful commit, and 1001 or 1002 after a failure, which starts
     * a bill check.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            String ShowMessage;
            switch (msg.what) {
                // Only updates the progress text; the progress bar stays open.
                case 100://进度文字
                    ProgressBarUtil.setMessage(msg.obj.toString());
                    super.handleMessage(msg);
                    break;
                // Printing succeeded: closes the progress bar, resets posMain's display for the
                // next bill and closes this dialog.
                case 101://打印成功
                    SissLog.writeLog("打印成功 开始生成新的单号");
                    ProgressBarUtil.dismissBar();
                    posMain.resetNewBillDisplay(true);//重置界面信息
                    dismiss();
                    super.handleMessage(msg);
                    break;
                // Printing failed. The alert text is the failure text plus any error detail plus a
                // question; obj may be null or the literal text "null", and both give an empty
                // middle line.
                case 102://打印失败
                    ProgressBarUtil.dismissBar();
                    String failedMsg1 = getContext().getString(R.string.pospay_Message1008);
                    String confMsg = getContext().getString(R.string.posmain_Message0020);

                    if (msg.obj != null
                            && !msg.obj.toString().equalsIgnoreCase("null")) {
                        ShowMessage = failedMsg1 + "\r\n" + msg.obj.toString()
                                + "\r\n" + confMsg;
                    } else {
                        ShowMessage = failedMsg1 + "\r\n" + "" + "\r\n" + confMsg;
                    }
                    // The bill display is reset before the question, so the next bill is ready
                    // whichever button is pressed. The second button prints again from the saved
                    // print copy; the first closes settlement and this dialog.
                    posMain.resetNewBillDisplay(true);//重置界面信息
                    String okRecommit = getContext().getString(R.string.posmain_Message0021);
                    String cancelRecommit = getContext().getString(R.string.posmain_Message0022);
                    //关闭结算或重新打印
                    ShowAlertMessage.showAlertDialogTwoBtn(getContext(),
                            ShowMessage, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    posMain.onCloseSettlement(false);
                                    ProgressBarUtil.dismissBar();
                                    dismiss();
                                }
                            }, okRecommit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    checkPrinterAndPrint();
                                }
                            }, cancelRecommit, false);
                    super.handleMessage(msg);
                    break;
                // CountScore reads posMain's current bill and sale flows, so it runs before
                // resetNewBill starts the next bill number. An exception from resetNewBill is only
                // logged, so printing still goes ahead.
                case 1000://提交成功
                    //计算积分
                    CountScore();
                    //生成新的单号
                    try {
                        posMain.resetNewBill();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Opens the cash drawer when any tender on the printed bill has PaymentId 1,
                    // which is also the id doCashPay gives its fallback cash payment.
                    if (mPrintPayFlow != null) {
                        Boolean b = false;
                        for (PayFlow payflow : mPrintPayFlow) {
                            if (payflow.PaymentId == 1) {
                                b = true;
                                break;
                            }
                        }
                        if (b) {
                            posMain.totalOpenCash();
                        }
                    }
                    // The isPosin preference overrides the printer type for some values before the
                    // print check below: "5" sets type 6, and "19" or "21" set type 8.
                    String posinType = posMain.getSharedPreferences("isPosin", 0).getString("isPosin", "0");
                    if (posinType.equals("5")) {//判断打印机版本
                        mPrinter.printerType = 6;
                    } else if (posinType.equals("19") || posinType.equals("21")) {
                        mPrinter.printerType = 8;
                    }
                    // No printing when the printer type is 0 or the billPrint parameter is "N". In
                    // that case the dialog closes at once; otherwise it closes when the print
                    // thread posts 101.
                    String billPrint = DbSQLite.GetSysParm("billPrint", "Y");
                    if (mPrinter.getPrinterType() == 0 || billPrint.equalsIgnoreCase("N")) {
                        //	提交成功后，售卖屏录入下一笔数据
                        Log.i(TAG, "打印机未开启");
                        ProgressBarUtil.dismissBar();
                        posMain.resetNewBillDisplay(true);//重置界面信息
                        dismiss();
                    } else {
                        Log.i(TAG, "正在打印");
                        ProgressBarUtil.setMessage(getContext().getString(R.string.pospay_Message1019));
                        checkPrinterAndPrint();
                    }
                    //弹出付款成功窗口
                    if (DbSQLite.GetSysParm("sw_dialog", "3").equals("3")) {
                        new PaymentSuccessDialog(mcontext, mTotalNeedPay, mTotalPaiedAmt, PosPaymentDialog.this, mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow, R.style.myNewsDialogStyle).show();

                    }
                    super.handleMessage(msg);
                    break;
                case 1001://提交失败
                case 1002://核对单据失败
                    ShowAlertMessage.ShowAlertDialog(mAppctx, msg.obj + "", 0);
                    // Each failure first shows the message. After more than three bill checks it
                    // gives up, clears isCommitting so the cashier can commit again, and returns
                    // without another check.
                    if (CHECK_COUNT > 3) {
                        String failedMsg = "交易失败!\r\n" + msg.obj;
                        ProgressBarUtil.dismissBar();
                        isCommitting = false;
                        ShowAlertMessage.showOkeyDialog(getContext(),
                                failedMsg, 3, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, false);
                        super.handleMessage(msg);
                        return;
                    }
                    //后台补单
                    checkConsumebyBillNum(posMain.mCurrentBillNo);
                // The 1001/1002 case has no break. After starting checkConsumebyBillNum it falls
                // into default, which only passes the message to the base Handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * The constructor's context cast to PosMainActivity. PaymentSuccessDialog is built with it in
     * the 1000 case.
     */
    private PosMainActivity mcontext;
    private Button btnSure;
    //现金
    private TextView cash;
    private Button btnface;
    /**
     * When true, the member button does nothing.
     */
    private boolean isCancelValue;
    /**
     * payStep from the second constructor. When it is 1, onCreate records posMain.wPayment for
     * posMain.wAmt as soon as the dialog is built.
     */
    private int w;

    /**
     * The context must be a PosMainActivity, and acMain's application context must be
     * ApplicationExt; otherwise these casts throw ClassCastException.
     */
    public PosPaymentDialog(Context context, int theme, PosMainActivity acMain, int intWidth, int intHeight) {
        super(context, theme);
        mcontext = (PosMainActivity) context;
        this.mIntWidth = intWidth;
        this.mIntHeight = intHeight;
        this.posMain = acMain;
        mAppctx = (ApplicationExt) acMain.getApplicationContext();
    }

    /**
     * Same as the first constructor, plus payStep kept in w for onCreate.
     */
    public PosPaymentDialog(Context context, int theme, PosMainActivity acMain, int intWidth, int intHeight, int payStep) {
        super(context, theme);
        this.mIntWidth = intWidth;
        this.mIntHeight = intHeight;
        this.posMain = acMain;
        this.w = payStep;
        mAppctx = (ApplicationExt) acMain.getApplicationContext();
        mcontext = (PosMainActivity) context;
    }

    /**
     * ali
     */
    public void btnAlipay(boolean isHotKeyGo) {
        // The fast-double-click guard applies only to on-screen taps. A hot-key call, isHotKeyGo
        // true, goes through even inside the click window.
        if (ButtonUtil.isFastDoubleClick()) {
            if (!isHotKeyGo) {
                return;
            }

        }

        // Network payments need a connection; without one an alert is shown and nothing is
        // started.
        if (!ExtFunc.checkNetwork(posMain)) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getString(R.string.notnetnotpay), 1);

            return;
        }
        //储值卡或支付宝
        if (isKool.equals("1")) {
            valueCardPay();
        } else {
            JSONObject param = new JSONObject();
            try {
                param.put("status", ViceScreenActivity.DoubleScreenStatus_13);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "发送param支付宝:" + param.toString());
            // The secondary display gets status 13 through one of three channels chosen by
            // isPosin. Any other isPosin value sends nothing. The single | still evaluates every
            // equals call, with the same result as ||.
            if (isPosin.equals("17")) {
                DataPacket dp = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, param.toString(), null);
                ApplicationExt.mDSKernel.sendData(dp);
            } else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                if (null != PosMainActivity.nativeViceScreenDispay) {
                    PosMainActivity.nativeViceScreenDispay.updateData(param);
                }
            } else if (isPosin.equals("24")) {
                ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(param), null);
            }
            // aliPay refuses returns and chooses between the external component, JiuleiPay and the
            // scan dialog.
            aliPay();
        }

    }

    /**
     * Reads the isPosin preference again through mAppctx rather than using the field, so it works
     * even if onCreate has not yet set the field.
     */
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
            // With preference "10" it charges through BaifuPay in cents, without sending status
            // 19. Here the typed cash is not subtracted, e.g. due 12.35 and recorded 2.00 give
            // round(1035.0) = 1035.
            if (posinType.equals("10")) {
                BaifuPay((int) Math.round((mTotalNeedPay - mTotalPaiedAmt) * 100));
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
        // All three payment codes must exist, the SXPay one and the two SXP sub-payments, or a
        // toast is shown and nothing opens.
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
            // The listener is attached after show(). On success the order number decides the
            // sub-payment: a leading "1" records SXP_ALI, anything else SXP_WX. doCashPay, which
            // commits once the total is covered, runs only when the record succeeded.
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
        // If any of the seven lookups returns null, the imgId assignment throws, the catch only
        // logs it, and paylist keeps its earlier contents because clear() has not run yet. On the
        // first call that means an empty list, which onCreate treats as "no payment methods".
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


            // The seven fixed payments come first, then everything from getAllpayment.
            paylist.clear();
            paylist.add(paymentWx);
            paylist.add(paymentZFB);
            paylist.add(paymentBank);
            paylist.add(paymentValue);
            paylist.add(paymentScore);
            paylist.add(paymentSyt);
            paylist.add(paymentSXP);
            paylist.addAll(allpayment);

            // Sorts ascending by SortNo. Collections.sort is stable, so entries with equal SortNo
            // keep their insertion order, with the fixed payments ahead of the rest.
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

    /**
     * Quick-button AliPay path: refuses returns, sends status 13 to the secondary display, then
     * routes by preference. "13" calls the payment component with action 21, "15" calls JiuleiPay
     * with payway 2, and any other value opens showAliPay unless isUserAliPayV2 is "N".
     */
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

        // This local isPosin hides the field and is read from the preference again.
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
    /**
     * Quick-button WxPay path, built like Ali: refuses returns, sends status 19, then routes by
     * preference. "13" calls the component with action 11, "15" calls JiuleiPay with payway 2, and
     * any other value needs a non-empty wx_sub_mch_id before showWxPay opens.
     */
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

    /**
     * Bank-card routing by preference. "10" charges through BaifuPay in cents, e.g. 35.8 becomes
     * 3580. "13" uses component action 0 and "15" uses JiuleiPay payway 1. Any other value opens a
     * manual entry dialog whose confirm records the card payment through doBankCardPay.
     */
    private void bank(double remainAmt){
        SharedPreferences sp = ApplicationExt.mContext.getSharedPreferences("isPosin",Context.MODE_PRIVATE);
        String isPosin= sp.getString("isPosin", "0");
        if(isPosin.equals("10")){
            BaifuPay((int) Math.round(remainAmt * 100));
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

    /**
     * Refuses returns and needs the SissPayCode parameter set before the parameterless showSXPay
     * opens the scan dialog.
     */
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



    /**
     * Fallback for any paylist entry that is not one of the fixed payments. The confirmed order
     * number is stored in the shared Payment's meno, so doPayMoneyWithPayWay copies it into the
     * new PayFlow.
     */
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the preference once here; most later routing compares against this field.
		isPosin = ApplicationExt.mContext.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_paymoney);
		// The dialog cannot be cancelled by back or outside taps; back goes to onBackPressed,
		// which runs cancelPospay.
		setCancelable(false);
		LinearLayout llPayment = (LinearLayout) findViewById(R.id.LinearLayoutPayment);
		// Sizes the dialog to the caller's width and height, and the left pane and member row to
		// 45 percent of the width, e.g. 1280 gives 576.
		ViewGroup.LayoutParams params = llPayment.getLayoutParams();
		params.width = mIntWidth;
		params.height = mIntHeight;
		llPayment.setLayoutParams(params);
		LinearLayout layoutPaymentLeft = (LinearLayout) findViewById(R.id.layoutPaymentLeft);
		ViewGroup.LayoutParams params2 = layoutPaymentLeft.getLayoutParams();
		params2.width = (int) (mIntWidth * 0.45f);
		layoutPaymentLeft.setLayoutParams(params2);
		LinearLayout layoutMemberInfo = (LinearLayout) findViewById(R.id.tableRow2);
		ViewGroup.LayoutParams params3 = layoutMemberInfo.getLayoutParams();
		params3.width = (int) (mIntWidth * 0.45f);
		layoutMemberInfo.setLayoutParams(params3);
		Button btnBillDiscount = (Button) findViewById(R.id.btnBillDiscount); // 整单折扣按钮
		btnBillDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ButtonUtil.isFastDoubleClick())
					return;

				doBillDiscount();
			}
		});
		// paylist must be filled before the two quick buttons below are given their look and
		// actions.
		initPayData();
		final TextView btnWx = (TextView) findViewById(R.id.tv_pay1); // 微信
		final TextView btnZfb = (TextView) findViewById(R.id.tv_pay2); // 支付宝
		// When paylist is empty, none of the listeners or views below are set up and only the
		// toast in the else branch shows.
		if (!paylist.isEmpty()) {
			Payment payment = paylist.get(0);
			if (payment.imgId == 0) {
				btnWx.setText(payment.Name);
			} else {
				btnWx.setBackgroundResource(payment.imgId);
			}

			// With fewer than two methods, onCreate returns here after styling the first button,
			// so no listener, total or member info below is set up.
			if (paylist.isEmpty() || paylist.size() < 2) {
				Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				payment = paylist.get(1);
				if (payment.imgId == 0) {
					btnZfb.setText(payment.Name);
				} else {
					btnZfb.setBackgroundResource(payment.imgId);
				}
			}
			btnWx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotpay),
								Toast.LENGTH_LONG);
						return;
					}
					if (paylist.isEmpty()) {
						Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
								Toast.LENGTH_LONG).show();
					} else {
						// The button's payment is identified by its drawable id. Entries from
						// getAllpayment keep whatever imgId they have, so any value that matches
						// none of the fixed drawables goes to xpay.
						int id = paylist.get(0).imgId;
						if (ButtonUtil.isFastDoubleClick())
							return;

						// Remaining amount, including the typed cash, e.g. due 50, recorded 20 and
						// typed 10 give 20. Zero or less means nothing is left to collect.
						double remainAmt = mTotalNeedPay - mTotalPaiedAmt
								- paiedCash; // 剩余需要支付的应收款
						if (remainAmt <= 0) {
							Toast.makeText(
									ApplicationExt.mContext,
									ApplicationExt.mContext.getResources()
											.getString(R.string.money_enough),
									Toast.LENGTH_LONG).show();
							return;
						}
						// checkSamePayment allows each payment id only once per bill. For WxPay
						// and AliPay a repeat does nothing; for bank card, value card and score an
						// alert explains why.
						if (id == paymentWx.imgId) {
							if (!checkSamePayment(paymentWx.Id)) {
								Wx(remainAmt);//微信付款
							}
						} else if (id == paymentZFB.imgId) {
							if (!checkSamePayment(paymentZFB.Id)) {
								Ali(remainAmt);//支付宝付款
							}
						}else if (id == paymentBank.imgId) {
							if (!checkSamePayment(paymentBank.Id)) {
								bank(remainAmt);//银行卡付款
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentBank.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}  else if (id == paymentValue.imgId) {
							if (!checkSamePayment(paymentValue.Id)) {
								valueCardPay();//会员储值付款
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentValue.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						} else if (id == paymentScore.imgId) {
							if (!checkSamePayment(paymentScore.Id)) {
								scorePay();//积分付款
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentScore.Name+"只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}else if(id == paymentSyt.imgId){

							// The Koolpay amount is in cents as a string, e.g. 20.5 gives "2050".
							startKoolpay(posMain, (int) Math.round(remainAmt*100)+"");

						} else if (id == paymentSXP.imgId) {//随行付收款

							sXPay(remainAmt);

						} else {
							// Any other payment is collected through the generic confirm dialog.
							xpay(paylist.get(0), remainAmt);
						}
					}
				}
			});
			btnZfb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotpay),
								Toast.LENGTH_LONG);
						return;
					}
					if (paylist.isEmpty() && paylist.size() < 2) {
						Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
								Toast.LENGTH_LONG).show();
					} else {

						// Same dispatch as the first quick button, applied to the second paylist
						// entry.
						int id = paylist.get(1).imgId;
						if (ButtonUtil.isFastDoubleClick())
							return;

						double remainAmt = mTotalNeedPay - mTotalPaiedAmt
								- paiedCash; // 剩余需要支付的应收款
						if (remainAmt <= 0) {
							Toast.makeText(
									ApplicationExt.mContext,
									ApplicationExt.mContext.getResources()
											.getString(R.string.money_enough),
									Toast.LENGTH_LONG).show();
							return;
						}
						if (id == paymentWx.imgId) {
							if (!checkSamePayment(paymentWx.Id)) {
								Wx(remainAmt);
							}
						} else if (id == paymentZFB.imgId) {
							if (!checkSamePayment(paymentZFB.Id)) {
								Ali(remainAmt);
							}
						}else if (id == paymentBank.imgId) {
							if (!checkSamePayment(paymentBank.Id)) {
								bank(remainAmt);
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentBank.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}  else if (id == paymentValue.imgId) {
							if (!checkSamePayment(paymentValue.Id)) {
								valueCardPay();
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentValue.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						} else if (id == paymentScore.imgId) {
							if (!checkSamePayment(paymentScore.Id)) {
								scorePay();
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentScore.Name+"只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}else if(id == paymentSyt.imgId){

							startKoolpay(posMain, (int) Math.round(remainAmt*100)+"");

						} else if (id == paymentSXP.imgId) {//随行付收款

							sXPay(remainAmt);

						}else {
							xpay(paylist.get(1), remainAmt);
						}
					}
				}
			});
			// posMain calls this back after a BaifuPay sale. Success records a BankCard tender
			// with "BF" appended to the voucher number and with the order number; failure only
			// shows the error.
			posMain.baifuListenner = new PosMainActivity.BaifuSuccessListenner() {
				@Override
				public void success(double payamt, String voucherNo,
                                    String orderNo) {
					try {
						Payment payment = DbSQLite
								.queryPaymentByCode(PosEnumPayWay.BankCard
										.getValue());
						if (payment == null) {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.pospay_Message1010),
									Toast.LENGTH_SHORT).show();
							return;
						} else
							doPayMoneyWithPayWay(payment, payamt, voucherNo
									+ "BF", orderNo, 0L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fail(String error) {
					ShowAlertMessage.ShowAlertDialog(posMain, error,
							Toast.LENGTH_LONG);
				}
			};

			ImageView btnBankCard = (ImageView) findViewById(R.id.btnBankCard); // 银行卡
			btnBankCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotpay),
								Toast.LENGTH_LONG);
						return;
					}
					// This remaining amount does not subtract typed cash, unlike the quick
					// buttons.
					double remainAmt = mTotalNeedPay - mTotalPaiedAmt;
					if (isKool.equals("1")){
						// With isKool "1" the amount goes to startKoolpay unrounded, e.g.
						// "1035.0000000001". startKoolpay parses and rounds it to 1035.
						startKoolpay(posMain, remainAmt*100+"");
					}else {
						// Otherwise the remaining amount goes to the "more payments" dialog.
						morePay();
					}
				}
			});
			Button btnCancel = (Button) findViewById(R.id.btnCancel); // 取消按钮
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelPospay();
				}
			});
			// The member button has no double-click guard but needs a network connection;
			// posMain.onMemberShip receives this dialog.
			Button btnGuazhang = (Button) findViewById(R.id.btnMember); // 挂账,会员按钮
			btnGuazhang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotuse),
								Toast.LENGTH_LONG);
						return;
					}
					if (!isCancelValue) {
						posMain.onMemberShip(PosPaymentDialog.this);
					}


				}
			});
			// 总应收款
			tvTotalNeedPay = (MyTextView) findViewById(R.id.tvTotalNeedPay);

			// 总直付
			tvTotalPaied = (MyTextView) findViewById(R.id.tvTotalPaied);

			// 总剩余
			tvTotalRemain = (MyTextView) findViewById(R.id.tvTotalRemain);
			tvChgAmount = (TextView) findViewById(R.id.tvChgAmount);
			tvPayInfo = (TextView) findViewById(R.id.tvPayInfo);
			rl = (RelativeLayout) findViewById(R.id.rl);
			cash = (TextView) findViewById(R.id.cash);
			keyView = (MyKeyNumView2) findViewById(R.id.kvKeym);
			tvInputView = (EditText) findViewById(R.id.tvInputView);
			tvInputView.setText("");
			// setText inside onTextChanged calls this watcher again with the shortened text, while
			// the outer call goes on with its own local s. That outer call then re-applies the
			// leading-zero rule and resets mInputString.
			tvInputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// Characters in code_input2 count as ordinary input. Any other first or last
					// character is treated as a shortcut, and if it appears in code_input3 it is
					// kept lower-cased.
					String code2Chars = posMain.getResources().getString(
							R.string.code_input2);
					String code3Chars = posMain.getResources().getString(
							R.string.code_input3);

					if (s != null) {
						// 首尾字符不在可输入字符中时, 作为快捷键值记下并从输入中去掉
						int end2 = s.length();
						String subString;
						if (end2 > 0) {
							subString = s.subSequence(0, 1).toString();
							if (!code2Chars.contains(subString)) {
								if (code3Chars.contains(subString)) {
									keyVaule = subString.toLowerCase();
								} else {
									keyVaule = subString;
								}
								s = s.subSequence(1, end2);
								tvInputView.setText(s);
							}
						}

						end2 = s.length();
						if (end2 > 0) {
							subString = s.subSequence(end2 - 1, end2)
									.toString();
							if (!code2Chars.contains(subString)) {
								if (code3Chars.contains(subString)) {
									keyVaule = subString.toLowerCase();
								} else {
									keyVaule = subString;
								}
								s = s.subSequence(0, end2 - 1);
								tvInputView.setText(s);
							}
						}

						// Strips leading zeros from whole numbers: "05" becomes "5" and "007"
						// becomes "7". Anything starting with "00" is rewritten to its ParseInt
						// value, whatever follows.
						if (end2 > 1 && s.toString().startsWith("0")
								&& ExtFunc.ParseInt(s.toString()) >= 1
								|| s.toString().startsWith("00")) {
							int money = ExtFunc.ParseInt(s.toString());
							tvInputView.setText(money + "");
							s = tvInputView.getText().toString();
						}
					}

					// mInputString follows the field exactly, and refreshChange recalculates paid,
					// remaining and change from it.
					mInputString.delete(0, mInputString.length());
					mInputString.append(s);
					Log.e("PosPaymentDialog", "log1");
					refreshChange();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// When the field loses focus it takes focus back after 100 ms, so scanner and keyboard
			// input keeps landing in it.
			tvInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						tvInputView.postDelayed(new Runnable() {
							@Override
							public void run() {
								tvInputView.requestFocusFromTouch();

							}
						}, 100);
					}
				}
			});
			tvInputView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Enter on key-down takes the typed cash. Returning false lets the event
					// continue to the default handling.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (ButtonUtil.isFastDoubleClick())
								return false;
							doCashPay();
							return false;
						}
					}
					// Every other key event, down or up, looks up the stored shortcut character as
					// a key command. Clearing keyVaule means only the first event after a stripped
					// character sees it; command 30 opens bill discount and command 33 opens
					// member lookup.
					int keyCmd = 0;
					try {
						keyCmd = DbSQLite.queryKeyEventByKeyVaule(keyVaule);
						keyVaule = "";
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (keyCmd == 30) { // 整单折扣
						doBillDiscount();
					}
					if (keyCmd == 33) { // 会员
						if (!ExtFunc.checkNetwork(posMain)) {
							ShowAlertMessage.ShowAlertDialog(posMain,
									posMain.getString(R.string.notnetnotuse),
									Toast.LENGTH_LONG);
							return false;
						}
						posMain.onMemberShip(PosPaymentDialog.this);
					}
					return false;
				}
			});
			// Keeps the system soft keyboard from opening for the amount field.
			aa(tvInputView);

			keyView.listenner = new MyKeyNumView2.onInputListenner() {
				@Override
				public void getInput(String input) {
					// Input is refused once the bill is exactly paid.
					if (mTotalNeedPay == mTotalPaiedAmt) {
						Toast.makeText(getContext(),
								getContext().getString(R.string.pospay_Message1001),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (isFirstInput) {
						isFirstInput = false;
						mInputString.delete(0, mInputString.length());
						tvInputView.setText(mInputString);
					}
					// Allows up to 8 characters before a decimal point and at most two after it.
					// "12.3" plus "4" gives "12.34", after which further digits are ignored, and a
					// second "." is ignored too.
					int pointIndex = mInputString.indexOf(".");
					if (pointIndex < 0) { // 无小数点
						if (mInputString.length() < 8) {
							mInputString.append(input);
						}
						tvInputView.setText(mInputString);
					} else if (pointIndex + 1 == mInputString.length()
							|| mInputString.length() == pointIndex + 2) { // 小数点后不足两位时才追加
						if (!input.equalsIgnoreCase(".")) {
							mInputString.append(input);
							tvInputView.setText(mInputString);
						}
					}
					Log.e("PosPaymentDialog", "log2");
					refreshChange();
				}

				@Override
				public void sure() {
					// The keypad's sure key works as backspace: it removes the last character and
					// marks the first input as done.
					if (mInputString.length() > 0) {
						mInputString.delete(mInputString.length() - 1,
								mInputString.length());
						tvInputView.setText(mInputString.toString());
					}
					isFirstInput = false;
					Log.e("PosPaymentDialog", "log3");
					refreshChange();
				}
			};

			// Quick-add buttons add a note value to the typed amount, e.g. "12.5" plus 50 shows
			// "62.5". The ###0.## pattern drops trailing zeros and rounds to two decimals with
			// DecimalFormat's default HALF_EVEN mode.
			View.OnClickListener rmbAddListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFirstInput) {
						isFirstInput = false;
						mInputString.delete(0, mInputString.length());
						tvInputView.setText(mInputString);
					}
					double money = 0;
					String temp = mInputString.toString();
					money = ExtFunc
							.parseDouble(mInputString.toString());
					switch (v.getId()) {
					case R.id.btn_rmb_20:
						money += 20;
						break;
					case R.id.btn_rmb_50:
						money += 50;
						break;
					case R.id.btn_rmb_100:
						money += 100;
						break;
					}
					mInputString.delete(0, mInputString.length());
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("###0.##");
					mInputString.append(df.format(money));
					tvInputView.setText(mInputString);
					Log.e("PosPaymentDialog", "log4");
					refreshChange();
				}
			};
			ExtFunc.d("", "SCREEN_SIZE :%f",
					mAppctx.SCREEN_SIZE);
			findViewById(R.id.btn_rmb_20).setOnClickListener(rmbAddListener);
			findViewById(R.id.btn_rmb_50).setOnClickListener(rmbAddListener);
			findViewById(R.id.btn_rmb_100).setOnClickListener(rmbAddListener);

			ValueCardPayDialog.setonValueChangeListener(new ValueCardPayDialog.Valuelistener() {
				@Override
				public void cardChange(boolean changed) {
				}
			});

			// The confirm button takes the typed cash through doCashPay, which returns at once if
			// the total is not yet covered.
			btnSure = (Button) findViewById(R.id.btnSure);
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					doCashPay();
				}
			});
			btnface = (Button) findViewById(R.id.btnface);
			btnface.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(ApplicationExt.mContext,
							FaceCamera.class);
					ApplicationExt.mContext.startActivity(intent);
				}
			});
			// In return mode the labels and amounts turn red, the change row is hidden and the
			// input box gets a red background.
			if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
				// 改变显示
				TextView tvTotalName = (TextView) findViewById(R.id.tvTotalName);
				TextView tvPaiedName = (TextView) findViewById(R.id.tvPaiedName);
				TextView tvChangeName = (TextView) findViewById(R.id.tvChangeName);
				TextView tvRemainName = (TextView) findViewById(R.id.tvRemainName);

				tvTotalName.setText(getContext().getString(R.string.pospay_totalreturn));
				tvPaiedName.setText(getContext().getString(R.string.pospay_totalrtnamt));
				tvRemainName.setText(getContext().getString(R.string.pospay_remainamt2));
				tvTotalName.setTextColor(Color.RED);
				tvPaiedName.setTextColor(Color.RED);
				tvTotalRemain.setTextColor(Color.BLACK);
				tvTotalNeedPay.setTextColor(Color.RED);
				tvTotalPaied.setTextColor(Color.RED);
				tvChangeName.setVisibility(View.GONE);
				tvChgAmount.setVisibility(View.GONE);
				cash.setTextColor(Color.RED);
				tvInputView.setTextColor(Color.RED);
				rl.setBackgroundResource(R.drawable.editbox_common_bg_red);

			} else {
				TextView tvRemainName = (TextView) findViewById(R.id.tvRemainName);
				tvRemainName
						.setText(getContext().getString(R.string.pospay_remainamt1));
			}

			// 计算需收款
			calculateNeedPayAmt();

			// 显示会员信息
			showMemberInfo();
			// calculateNeedPayAmt must run before the member info and settlement state, because it
			// sets mTotalNeedPay and refreshes every amount view.
			posMain.onCloseSettlement(true);

			// 计算已收款
			for (PayFlow pf : posMain.mListPayFlow) {
				// Only Pay-flag flows count. Each is converted at its currency rate and rounded,
				// e.g. 10 at rate 6.5 adds 65.00.
				if (pf.PayFlag != PosEnumPayFlag.Pay.ordinal()) {
					continue;
				}
				mTotalPaiedAmt += ExtFunc.round(pf.PayAmt * pf.CurrencyRate, 2);
			}
			// Return flows are stored negative, so the absolute value keeps the paid total
			// positive like mTotalNeedPay.
			mTotalPaiedAmt = Math.abs(mTotalPaiedAmt);
			// payStep 1 records the payment posMain prepared before the dialog opened; no order or
			// voucher number is passed.
			if (w == 1) {
				doPayMoneyWithPayWay(posMain.wPayment, posMain.wAmt, "", "", 0L);
			}
		} else {
			Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
					Toast.LENGTH_LONG).show();
		}

	}

    /***
     * 取消支付
     */
    private void cancelPospay(){
        // Sends status 15 to the secondary display before deciding how to close.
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
            // If any tender is recorded, an AliPay tender blocks cancelling with a message.
            // Otherwise the cashier must confirm, and doClose(true) then deletes the recorded
            // flows.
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
            // With no tenders, the dialog closes without touching pay flows; the bill discount is
            // still rolled back in doClose.
            doClose(false);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), ex.toString(), 3);
            return;
        }
    }


    /**
     * Recalculates paid, remaining and change from the typed amount and sends them with status 1.
     * Example: due 50, recorded 20, typed 40 shows paid 60, remaining 0 (because 50 - 20 - 40 < 0)
     * and change 10.
     */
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
        // Saves the typed amount so other methods subtract it from what is left to collect.
        paiedCash=tempGeneralAmt;

       //应收 = mTotalNeedPay - mTotalPaiedAmt - tempGeneralAmt
        String needStr = format.format(mTotalNeedPay - mTotalPaiedAmt - tempGeneralAmt);

        // Change is typed cash plus recorded tenders minus the amount due; it is shown only when
        // positive and shown as "0" otherwise.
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


        // Moves the caret to the end of the field so further typing appends.
        change(tvInputView);

        //双屏数据
        JSONObject sendchange =new JSONObject();
        // The secondary display gets the values as shown on screen, including the raw typed text
        // under "flag".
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

    /**
     * Picks a text size from the string length: under 5 characters is large, over 7 is small, and
     * 5 to 7 is medium, e.g. "123.45" is medium.
     */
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
   // The amount due comes from the bill's SaleMoney, rounded to two decimals, made positive and
   // then passed to smallChangeRound with the sale way.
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
        // Only discounted lines with a non-zero original price add to the shown discount, e.g. 3 ×
        // 9.99 = 29.97 sold for 25.00 adds 4.97.
        for (SaleFlow flow:posMain.mListSaleFlow) {
            if (flow.DiscountType == PosEnumDiscountType.None) {
                continue;
            }
            if (flow.OriginalPrice != 0) {
                discount += ExtFunc.round(flow.SaleQty * flow.OriginalPrice,2) - flow.SaleMoney;
            }
        }

        View layout = findViewById(R.id.layout_dis);
        // The discount row is hidden when the total discount is zero or less.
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
            // Change is sent only when typed cash plus recorded tenders go above the amount due.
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
        // Refreshes paid, remaining and change, and resets the input field if something is still
        // due.
        refreshAmtInfo(true);
    }
    /**
     * 发送已收金额
     */
    public void sendSumiAlreadyReceive(){
        // Sends status 6 with the paid amount as shown in tvTotalPaied.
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
        // Same calculation as calculateNeedPayAmt. With carryCash false it sends status 17 instead
        // of the amounts, and it finishes with refreshAmtInfo2.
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
        // Sends only the given status, with no amounts, through the same three display channels.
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

        // A MemberId of 0 means no member, and the label is hidden (INVISIBLE, so it keeps its
        // space).
        if (posMain.mBillInfo.MemberInfo.MemberId != 0) {
            tvMember.setVisibility(View.VISIBLE);
        } else {
            tvMember.setVisibility(View.INVISIBLE);
            return;
        }

        // The member's discount rate is cast to int, so 95.5 is shown as 95.
        tvMember.setText(posMain.getString(R.string.member1)
                + "  " + posMain.mBillInfo.MemberInfo.MemberName
                + "  " + posMain.mBillInfo.MemberInfo.CategoryName
                + posMain.getString(R.string.gang) + (int) posMain.mBillInfo.MemberInfo.DiscountRate + posMain.getString(R.string.dis));
    }

    public void suppressSoftInput(EditText mEtInput) {
        // On SDK 10 and lower the field gets no input type. On newer systems the window hides the
        // soft keyboard, and setShowSoftInputOnFocus(false) is called by reflection; getMethod
        // finds only public methods, and if none exists by that name the exception is caught.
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

    // 付款金额输入框只接收屏幕数字键盘和扫码枪/外接键盘的输入，不弹出系统软键盘
    private void aa(EditText editText) {
        // Only suppresses the soft keyboard; scanner and keypad input still reach the field.
        suppressSoftInput(editText);
    }

    public void change(EditText editText) {
        CharSequence chars = editText.getText();
        // Selection only applies when the text is Spannable, as an EditText's Editable is; the
        // caret moves to the end.
        if (chars instanceof Spannable) {
            Spannable spanText = (Spannable) chars;
            Selection.setSelection(spanText, chars.length());
        }
    }

    private void doBillDiscount() {
        // Bill discount is refused once any tender is recorded, because it would change the amount
        // due.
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

        // If a bill discount already exists, confirming the alert rolls it back and recalculates
        // the amounts instead of applying a new one.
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
        // The discount dialog takes half the width and 65 percent of the height, and gets the
        // amount still due.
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

    private void doBillDiscount(short doDiscountType, double doDiscountRate, boolean isGrant) {
        // Expects at least one sale flow. A single line whose price already differs from its
        // original price cannot be discounted.
        SaleFlow sf0 = posMain.mListSaleFlow.get(0);
        if (posMain.mListSaleFlow.size() == 1 && sf0.SalePrice != sf0.OriginalPrice) {
            ShowAlertMessage.ShowAlertDialog(posMain, "已享受折扣的商品不再打折", 1);
            return;
        }

        // Sums the current SaleMoney of all lines, already discounted ones included.
        double totalAmt = 0d;
        for (SaleFlow sf1 : posMain.mListSaleFlow) {
            totalAmt += sf1.SaleMoney;
        }
        double discountAmt;
        // Type 0 treats the rate as the percentage to pay, and type 1 as the amount to pay. Either
        // way discountAmt is the target bill total, e.g. 90 percent of 100 gives 90.
        if (doDiscountType == 0) {
            discountAmt = totalAmt * doDiscountRate / 100;
        } else {
            discountAmt = doDiscountRate;

        }

        // Lines whose price still equals the original price are the only ones the discount
        // changes; already discounted lines keep their money.
        double discountedMoney = 0d;
        double undiscountedMoney = 0d;
        for (SaleFlow sf1 : posMain.mListSaleFlow) {
            if (sf1.SalePrice == sf1.OriginalPrice) {
                undiscountedMoney += sf1.SaleMoney;
            } else {
                // sf is discounted.
                discountedMoney += sf1.SaleMoney;
            }
        }
        if (undiscountedMoney == 0) {
            ShowAlertMessage.ShowAlertDialog(posMain, "已享受折扣的商品不再打折", 1);
            return;
        }
        // The target cannot be below what the discounted lines already cost. For type 0 the
        // message shows that floor as a percentage, e.g. 20 of 100 gives 20.0.
        if (discountAmt < discountedMoney) {
            if (doDiscountType == 1) {
                ShowAlertMessage.ShowAlertDialog(posMain, "金额折不能小于" + discountedMoney, 1);
            } else {
                double antiTotalDisc = ExtFunc.round(discountedMoney * 100 / totalAmt, 2);
                ShowAlertMessage.ShowAlertDialog(posMain, "折扣比率不能小于" + antiTotalDisc, 1);
            }
            return;
        }
        double discDiff = discountAmt - discountedMoney;

        // Undiscounted lines must make up the rest. Example: total 100, discounted 20,
        // undiscounted 80, target 90: discDiff 70 and discountRate 87.5, so each undiscounted
        // price is multiplied by 0.875.
        double discountRate = ExtFunc.round(discDiff / undiscountedMoney * 100, 2);
        // realDiscPercent is the percentage of the total the customer pays, e.g. amount 85 on a
        // total of 100 gives 85.
        double realDiscPercent = doDiscountType == 1 ? discountAmt * 100 / totalAmt : doDiscountRate;
        SaleFlow firstflow = null;
        boolean rollback = false;
        boolean reload = false;
        try {
            ExtFunc.w("", "discountRate:%f,value:%f", discountRate, doDiscountRate);

            // is need discount grant?
            if (!isGrant && ((mAppctx.PosGrant & PosEnumOperatorGrant.DiscountBill.getValue()) == 0 || mAppctx.DiscountLimit == 0
                    || mAppctx.DiscountLimit > realDiscPercent)) {
                // A supervisor grant is required when the operator lacks the DiscountBill bit, has
                // a limit of 0, or has a limit above the percentage paid, e.g. limit 80 and 75
                // paid. The grant dialog calls this method again with isGrant true.
                String msg = getContext().getString(R.string.pospay_Message1017);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getString(R.string.TITLE)).setMessage(msg)
                        .setNegativeButton(getContext().getString(R.string.YES), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String grantMsg = String.format(getContext().getString(R.string.pospay_Message1018), (int) doDiscountRate);
                                DialogPosGrantCheck mPwdDlg = new DialogPosGrantCheck(getContext(), R.style.DialogFloating, PosEnumOperatorGrant.DiscountBill, (int) doDiscountRate, grantMsg);
                                mPwdDlg.mSureListener = new DialogPosGrantCheck.OnSureListener() {
                                    @Override
                                    public void onSure() {
                                        doBillDiscount(doDiscountType, doDiscountRate, true);
                                    }
                                };
                                mPwdDlg.show();
                            }
                        }).setPositiveButton(getContext().getString(R.string.NO), null);
                AlertDialog alert = builder.create();
                alert.getWindow().setGravity(Gravity.CENTER);
                alert.show();
                return;
            }

            // from here on the flows in memory are changed, so reload them on failure
            reload = true;
            // Only undiscounted lines are changed. Their old type, price and money go into the Bak
            // fields so doRollBack can restore them, and the first such line is kept to take the
            // rounding remainder.
            int sumQty = 0;
            double sumAmt = 0;
            for (SaleFlow sf : posMain.mListSaleFlow) {
                if (sf.SalePrice != sf.OriginalPrice) {
                    continue;
                }
                if (sumQty == 0) {
                    sumQty++;
                    firstflow = sf;
                }
                sf.BakDiscountType2 = sf.DiscountType;
                sf.BakSalePrice2 = sf.SalePrice;
                sf.BakSaleMoney2 = sf.SaleMoney;
                // Prices are rounded to cents first and money is price times quantity, so the line
                // sums can miss the target by a few cents.
                sf.SalePrice = ExtFunc.round(0.01 * discountRate * sf.SalePrice, 2);
                sf.SaleMoney = ExtFunc.round(sf.SaleQty * sf.SalePrice, 2);
                sf.DiscountType = PosEnumDiscountType.DiscountBill;
                sumAmt += sf.SaleMoney;
                ExtFunc.w("", "SalePrice:%.2f,SaleMoney:%.2f,tempMoney:%f", sf.SalePrice, sf.SaleMoney, sumAmt);
            }
            // The absolute value makes return bills, with negative amounts, compare like sales.
            sumAmt = Math.abs(sumAmt);
            // For an amount discount the first changed line takes the rounding difference, e.g.
            // target 65 with a rounded sum of 64.99 adds 0.01 to it. Percentage discounts keep the
            // rounded sum.
            if (doDiscountType == 1) {
                if (sumAmt != discDiff) {
                    int undiscountFlows = posMain.mListSaleFlow.size();
                    firstflow.SaleMoney += discDiff - sumAmt;
                }
            }

            // Only lines now marked DiscountBill are written, in one transaction. On failure the
            // transaction is rolled back and the lines are reloaded from the database to undo the
            // changes in memory.
            DbSQLite.myBeginTransaction();
            rollback = true;
            for (SaleFlow sf : posMain.mListSaleFlow) {
                if (sf.DiscountType != PosEnumDiscountType.DiscountBill) {
                    continue;
                }
                DbSQLite.updateSaleFlow(sf);
            }
            DbSQLite.myCommitTransaction();
            rollback = false;
            reload = false;
            posMain.refreshBillSaleFlowDisplay();

            calculateNeedPayAmt();
            refreshAmtInfo(true);
        } catch (Exception ex) {
            if (rollback) {
                try {
                    DbSQLite.myRollbackTransaction();
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }

            if (reload) {
                try {
                    DbSQLite.querySaleFlows(posMain.mListSaleFlow);
                    posMain.refreshBillSaleFlowDisplay();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    ShowAlertMessage.ShowAlertDialog(getContext(), ex2.toString(), 3);
                }
            }
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), ex.toString(), 3);

        }
        return;
    }


    private boolean doRollBack() {
        try {
            // Restores every DiscountBill line from its Bak fields and clears them in one
            // transaction. It returns true after commit; on failure it rolls back, shows the error
            // and returns false.
            DbSQLite.myBeginTransaction();
            for (SaleFlow sf2 : posMain.mListSaleFlow) {
                if (sf2.DiscountType != PosEnumDiscountType.DiscountBill) {
                    continue;
                }
                sf2.DiscountType = sf2.BakDiscountType2;
                sf2.SalePrice = sf2.BakSalePrice2;
                sf2.SaleMoney = sf2.BakSaleMoney2;

                sf2.BakSalePrice2 = 0;
                sf2.BakSaleMoney2 = 0;
                sf2.BakDiscountType2 = PosEnumDiscountType.None;
                DbSQLite.updateSaleFlow(sf2);
            }
            DbSQLite.myCommitTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DbSQLite.myRollbackTransaction();
            } catch (Exception e1) {
                e.printStackTrace();
            }
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
            return false;
        }
    }

    private void doCashPay() {
        // Cash is accepted only when recorded tenders plus typed cash cover the amount due.
        if (mTotalPaiedAmt + paiedCash < mTotalNeedPay) {
            return;
        }

        // change ?
        if ((mTotalPaiedAmt + paiedCash) - mTotalNeedPay > mAppctx.MaxChangeAmount & "N".equals(DbSQLite.GetSysParm("IsGiveChange", "N"))) {
            // When IsGiveChange is "N", change above MaxChangeAmount is refused, e.g. limit 100,
            // due 50, typed 200 gives 150 change, which is refused. The single & means GetSysParm
            // is always called.
            String msg = String.format(posMain.getString(R.string.pospay_Message1006), mAppctx.MaxChangeAmount);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Without a cash payment in the database, a built-in cash payment with id 1, rate 1.0
            // and code "CAS" is used.
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
            if (py == null) {
                py = new Payment();
                py.Id = 1L;
                py.TenantId = 0L;
                py.Code = "CAS";
                py.Name = "现金";
                py.CurrencyId = 1L;
                py.CurrencyCode = "RMB";
                py.CurrencyName = "人民币";
                py.CurrencyRate = 1.0;
            }

            // Set before recording so the next refresh shows the recorded total without adding the
            // still-set paiedCash.
            payOver = true;
            // Cash is recorded only when some was typed, or when the bill is zero so that a zero
            // tender completes it.
            if (paiedCash > 0 || mTotalNeedPay == 0.0d) {
                doPayMoneyWithPayWay(py, paiedCash, "", "", 0);
            }

            // With no tenant name, the thank-you text sent to the secondary display uses only the
            // branch name.
            final String tenantName = DbSQLite.GetSysParm("TenantName", "");
            final String branchName = DbSQLite.GetSysParm("BranchName", "");
            Log.e("PosPaymentDialog", "TenantName值:" + tenantName + "BranchName:" + branchName);
            String shopName;
            if (TextUtils.isEmpty(tenantName)) {
                shopName = branchName + "已收到您的付款";
            } else {
                shopName = tenantName + " [ " + branchName + " ] " + "已收到您的付款";

            }
            JSONObject param = new JSONObject();
            try {
                param.put("status", ViceScreenActivity.DoubleScreenStatus_14);
                param.put("shopName", shopName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("PosPaymentDialog", "发送param点击收银:" + param.toString());
            if (isPosin.equals("17")) {
                DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, param.toString(), null);

                ApplicationExt.mDSKernel.sendData(packet);
            } else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                if (PosMainActivity.nativeViceScreenDispay != null) {
                    PosMainActivity.nativeViceScreenDispay.updateData(param);

                }

            } else if (isPosin.equals("24")) {
                ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(param), null);

            }

            // commit goes ahead only when the recorded total now covers the amount due, so a
            // failed cash record leaves the bill open.
            commit();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    private boolean doAliPayBarcode(Payment thePayment, double aliPaiedAmt, String payVoucherNo) {
        // Records a scan tender for any given payment, the WxPay and SXP ones included, with the
        // scan's order id as voucher number.
        return doPayMoneyWithPayWay(thePayment, aliPaiedAmt, payVoucherNo, "", 0);
    }

    /**
     * Looks up the AliPay payment itself; a missing one gives a toast and nothing is recorded.
     */
    private void doAliPayBarcode(double payamt, String payVoucherNo) {
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
            if (py == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG).show();
                return;
            }

            doPayMoneyWithPayWay(py, payamt, payVoucherNo, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    /**
     * refno becomes the voucher number and systemNo the order number; doPayMoneyWithPayWay keeps
     * the order number only for PaymentId 2.
     */
    public void doBankCardPay(double cardPaiedAmt,
                              String refno,
                              String systemNo) {
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
            if (py == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1010), Toast.LENGTH_SHORT).show();
                return;
            }

            doPayMoneyWithPayWay(py, cardPaiedAmt, refno, systemNo, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    /**
     * A null payment gives a toast instead of a record.
     */
    public void doXPay(double cardPaiedAmt,
                       Payment pay,
                       String refno,
                       String systemNo) {
        try {

            if (pay == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1010), Toast.LENGTH_SHORT).show();
                return;
            }

            doPayMoneyWithPayWay(pay, cardPaiedAmt, refno, systemNo, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    /**
     * Records a Koolpay tender; a missing KoolPay payment gives a toast.
     */
    public void doKoolPay(double kpPaidAmt, String payVoucherNo) {
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.KoolPay.getValue());
            if (py == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1030), Toast.LENGTH_SHORT).show();
                return;
            }

            doPayMoneyWithPayWay(py, kpPaidAmt, payVoucherNo, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    private boolean isOnlyCard(boolean isOnlyCard) {
        for (SaleFlow sale
                : posMain.mListSaleFlow) {
            // Returns true only when every sale flow has a MemberCard discount type. For an empty
            // list it returns the argument.
            if (sale.DiscountType != PosEnumDiscountType.MemberCard) {
                isOnlyCard = false;
                break;
            } else {
                isOnlyCard = true;
            }
        }
        return isOnlyCard;
    }

    /**
     * 增加一个支付渠道，并根据金额和支付币种，保存到数据库
     */
    public synchronized boolean doPayMoneyWithPayWay(Payment thisPay, double paid, String PayVoucherNo, String orderNo, long jifenSocer) {

        // Return bills show the running tender list in red.
        if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvPayInfo.setTextColor(Color.RED);
        }
        // A new tender restarts the bill-check retry count.
        CHECK_COUNT = 1;
        try {

            rowNo = posMain.mListPayFlow.size();
            double paidRounded = ExtFunc.round(paid, 2);
            // A zero amount is refused only while nothing is paid and the bill is not zero; zero
            // tenders after a first payment, or on a zero bill, go through.
            if (paidRounded <= 0 && mTotalNeedPay != 0) {
                //1，支付金额值为==0=0.00或者空的时候
                //2，总金额不等于0
                if ("0".equals(tvTotalPaied.getAmtStr())) {      //已付款的总价==0的时候
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1002), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            //获得现金支付
            Payment smallChangePayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
            // The cash payment is needed for the change flow built below.
            if (smallChangePayment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1003), Toast.LENGTH_SHORT).show();
                return false;
            }


            /*
             * 二，支付渠道的转换率*paid，得到换算成人民币的实际支付金额（2位小数）
             */
            double paid_amt = ExtFunc.round(thisPay.CurrencyRate * paidRounded, 2);

            //如果进行了设置，这样全部的支付渠道都进行找零
            //或者支付渠道的转换率不为1的时候，就可以进行找零
            boolean isChangeByPayWay = mAppctx.FlagSavePayChange;
            // paid_amt is the tender in local currency, e.g. 10 at rate 6.5 gives 65.00. A rate
            // other than 1 always splits change into its own flow, even when FlagSavePayChange is
            // off.
            if (thisPay.CurrencyRate != 1)
                isChangeByPayWay = true;

            // A return cannot pay out more than the amount due.
            if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                //判断退款的情况下不能大于应付金额
                if (mTotalPaiedAmt + paid_amt > mTotalNeedPay) {//已有的金额加上新加的金额大于需要的金额
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1021), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (mTotalPaiedAmt + paid_amt > mTotalNeedPay) {
                //如果存在找零情况，则大于最大找零的金额提醒
                double changeAmount = mTotalPaiedAmt + paid_amt - mTotalNeedPay;
                // For sales, change above MaxChangeAmount is refused when IsGiveChange is "N".
                if (changeAmount > mAppctx.MaxChangeAmount & ("N").equals(DbSQLite.GetSysParm("IsGiveChange", "N"))) {
                    String str = String.format(posMain.getString(R.string.pospay_Message1006), mAppctx.MaxChangeAmount);
                    Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            //在付款信息中显示本次付款
            if (paidRounded != 0) {
                // Appends a line with payment name and amount to the on-screen tender list; zero
                // tenders add no line.
                String paynowMoney = tvPayInfo.getText().toString();
                paynowMoney = paynowMoney + thisPay.Name + ":   " + paidRounded + "元\n";
                tvPayInfo.setText(paynowMoney);
            }

            //不按支付方式找零时，超出应付的部分计为找零
            double changeAmount = 0;
            // When change is not split, the tender keeps its full amount and the excess becomes
            // its ChgAmount. Example: due 50, nothing paid, 100 cash: paid_amt 50, change 50,
            // currentPaiedAmt 100.
            if (!isChangeByPayWay && mTotalPaiedAmt + paid_amt > mTotalNeedPay) {
                double changyuan = ExtFunc.round(mTotalNeedPay - mTotalPaiedAmt, 2);
                changeAmount = paid_amt - changyuan;
                //找零打印
                Log.v("找零", String.format("%.2f", changeAmount));
                paid_amt = changyuan;

            }

            //本次付款后的已付总额
            double currentPaiedAmt = ExtFunc.round(mTotalPaiedAmt + paid_amt + changeAmount, 2);

            // The main PayFlow is null when every sale line is a member-card line, so only the
            // helper rows below are written.
            PayFlow payFlow = null;

            if (!isOnlyCard(false)) {
                //保存PayFlow支付记录

                payFlow = new PayFlow();
                payFlow.RowNo = ++rowNo;
                payFlow.PayFlag = PosEnumPayFlag.Pay.ordinal();

                payFlow.PaymentId = thisPay.Id;
                payFlow.PaymentCode = thisPay.Code;
                payFlow.PaymentName = thisPay.Name;
                payFlow.CurrencyId = thisPay.CurrencyId;
                payFlow.CurrencyCode = thisPay.CurrencyCode;
                payFlow.CurrencyName = thisPay.CurrencyName;
                payFlow.CurrencyRate = thisPay.CurrencyRate;
                payFlow.PayCardNo = PayVoucherNo;
                payFlow.meno = thisPay.meno;
                // PaymentId 2 keeps the order number. Any other payment with a score value stores
                // the member code as card number and the score.
                if (payFlow.PaymentId == 2) {
                    payFlow.payOrderNo = orderNo;
                } else if (jifenSocer != 0) {
                    payFlow.PayCardNo = posMain.mBillInfo.MemberInfo.MemberCode;
                    payFlow.payScore = (int) jifenSocer;
                }
                //退货情况下的话，直接乘以-1
                if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    // Return tenders are stored negative and never carry change.
                    payFlow.PayAmt = paidRounded * -1;
                    payFlow.ChgAmount = 0;
                } else {
                    payFlow.PayAmt = paidRounded;
                    payFlow.ChgAmount = changeAmount;
                }
            }

            //已付足且应付金额与销售金额不同时，记录两者的差额
            PayFlow smallChangePayFlow = null;
            // Once fully paid on a bill whose due amount was rounded, the rounding difference is
            // written as its own row, e.g. sale 50.03, due 50.00 gives 0.03, negated for returns.
            if (currentPaiedAmt >= mTotalNeedPay && mTotalNeedPay != mTotalSaleAmt) {
                //获得零钱支付
                Payment smallChange = DbSQLite.queryPaymentByCode(PosEnumPayWay.SmallChange.getValue());
                if (smallChange == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1004), Toast.LENGTH_SHORT).show();
                    return false;
                }

                smallChangePayFlow = new PayFlow();
                smallChangePayFlow.RowNo = ++rowNo;
                smallChangePayFlow.PayFlag = 1;
                smallChangePayFlow.PaymentId = smallChange.Id;
                smallChangePayFlow.PaymentCode = smallChange.Code;
                smallChangePayFlow.PaymentName = smallChange.Name;
                smallChangePayFlow.CurrencyId = smallChange.CurrencyId;
                smallChangePayFlow.CurrencyCode = smallChange.CurrencyCode;
                smallChangePayFlow.CurrencyName = smallChange.CurrencyName;
                smallChangePayFlow.CurrencyRate = 1;
                smallChangePayFlow.ChgAmount = 0;
                smallChangePayFlow.PayAmt = ExtFunc.round(mTotalSaleAmt - mTotalNeedPay, 2);
                //退货情况下的话，直接乘以-1
                if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    smallChangePayFlow.PayAmt = smallChangePayFlow.PayAmt * -1;
                }
            }


            //如果支付的总金额大于应付总金额，则保存一个找零为负的记录
            PayFlow changePayFlow = null;
            // With split change, a cash row with PayFlag 2 holds the change as a negative amount,
            // e.g. due 50 and paid 100 give -50.
            if (isChangeByPayWay & currentPaiedAmt > mTotalNeedPay) {
                changePayFlow = new PayFlow();
                changePayFlow.RowNo = ++rowNo;
                changePayFlow.PayFlag = 2;
                changePayFlow.PaymentId = smallChangePayment.Id;
                changePayFlow.PaymentCode = smallChangePayment.Code;
                changePayFlow.PaymentName = smallChangePayment.Name;
                changePayFlow.CurrencyId = smallChangePayment.CurrencyId;
                changePayFlow.CurrencyName = smallChangePayment.CurrencyName;
                changePayFlow.CurrencyCode = smallChangePayment.CurrencyCode;
                changePayFlow.CurrencyRate = smallChangePayment.CurrencyRate;
                changePayFlow.PayAmt = ExtFunc.round(mTotalNeedPay - currentPaiedAmt, 2);
                changePayFlow.ChgAmount = 0;
            }


            //计算会员卡的记录
            PayFlow memberPayFlow = null;
            // A member-card payment must exist. One zero-amount row for it is written straight
            // away when any sale line uses a MemberCard discount; the loop stops after the first
            // such line.
            Payment memberPayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.MemberCard.getValue());
            if (memberPayment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1003), Toast.LENGTH_SHORT).show();
                return false;
            }

            for (SaleFlow saleFlow : posMain.mListSaleFlow) {
                if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {

                    memberPayFlow = new PayFlow();
                    memberPayFlow.RowNo = ++rowNo;
                    memberPayFlow.PayFlag = 0;
                    memberPayFlow.PaymentId = memberPayment.Id;
                    memberPayFlow.PaymentCode = memberPayment.Code;
                    memberPayFlow.PaymentName = memberPayment.Name;
                    memberPayFlow.CurrencyId = memberPayment.CurrencyId;
                    memberPayFlow.CurrencyName = memberPayment.CurrencyName;
                    memberPayFlow.CurrencyCode = memberPayment.CurrencyCode;
                    memberPayFlow.CurrencyRate = memberPayment.CurrencyRate;
                    memberPayFlow.PayAmt = 0;

                    DbSQLite.addPayFlow(memberPayFlow);
                    break;
                }
            }


            //四，保存支付记录到本地数据库，并更新界面显示的已付款金额，和应找零用户显示
            try {

                // The tender, small-change and change rows and the operation log are written in
                // one transaction.
                DbSQLite.myBeginTransaction();
                if (payFlow != null) {
                    DbSQLite.addPayFlow(payFlow);
                }

                if (smallChangePayFlow != null) {
                    DbSQLite.addPayFlow(smallChangePayFlow);
                }

                if (changePayFlow != null) {

                    DbSQLite.addPayFlow(changePayFlow);
                }


                //支付记录的插入
                SissLog.writePosOperLog("付款", posMain.mCurrentBillNo, thisPay.Code, paidRounded, 0,
                        posMain.mBillInfo.MemberInfo.MemberCode, thisPay.Name, "");

                // posMain's list receives the rows only after the commit, so a failed insert
                // leaves memory unchanged.
                DbSQLite.myCommitTransaction();

                //只有上面全部插入数据库成功后，才进行内存的执行
                if (payFlow != null) {
                    posMain.mListPayFlow.add(payFlow);
                }

                if (smallChangePayFlow != null) {
                    posMain.mListPayFlow.add(smallChangePayFlow);
                }

                if (changePayFlow != null) {
                    posMain.mListPayFlow.add(changePayFlow);
                }

                if (memberPayFlow != null) {
                    posMain.mListPayFlow.add(memberPayFlow);
                }

            } catch (Exception e) {
                e.printStackTrace();
                DbSQLite.myRollbackTransaction();
                ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
                return false;
            }

            //更新已付款金额
            mTotalPaiedAmt = currentPaiedAmt;

            // The new total is stored first, so the refresh below shows it. refreshAmtInfo(false)
            // then skips rewriting the input field, and mInputString keeps the typed cash.
            change(tvInputView);
            mInputString.delete(0, mInputString.length());    //点击确认之前删除
            DecimalFormat df2 = new DecimalFormat();
            df2.applyPattern("###0.##");
            mInputString.append(df2.format(paiedCash));
            refreshAmtInfo(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
            return false;
        }
    }

    /**
     * Like refreshAmtInfo, but it clamps a negative remaining to "0", starts the change figure
     * from the calculated change, and overwrites the change text only when a positive change is
     * found.
     */
    private synchronized void refreshAmtInfo2(boolean isReturnNeedlyPay) {

        //实时显示已付款
        DecimalFormat df = new DecimalFormat("###0.##");
        if (payOver) {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt));
            tvTotalPaied.postInvalidate();
            payOver = false;
        } else {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt + paiedCash));
            tvTotalPaied.postInvalidate();
        }

        //一旦支付成功，就发送电子钱包支付成功的推送消息

        sendSumiAlreadyReceive();

        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        double paid = 0;
        // Remaining is due minus recorded minus typed, e.g. 50 - 20 - 10 = 20. It stays 0 once the
        // recorded total reaches the amount due.
        if (mTotalNeedPay > mTotalPaiedAmt)
            paid = mTotalNeedPay - mTotalPaiedAmt - paiedCash;
        if (paid < 0) {                   //小于0,赋值=0
            tvTotalRemain.setColorId(Color.RED);
            tvTotalRemain.setAmtStr(0 + "");
            tvTotalRemain.postInvalidate();
        } else {
            tvTotalRemain.setColorId(Color.RED);
            tvTotalRemain.setAmtStr(df.format(paid));
            tvTotalRemain.postInvalidate();
        }

        //待找零金额
        double changeAmount = 0;
        changeAmount = mTotalPaiedAmt + paiedCash - mTotalNeedPay;
        if (changeAmount < 0) {
            tvChgAmount.setText("0");
            tvChgAmount.setTextSize(getsize("" + 0));
            changeAmount = 0;
        } else {
            tvChgAmount.setTextSize(getsize("" + changeAmount));
            tvChgAmount.setText(changeAmount + "");       //待找零
        }


        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        if ((isReturnNeedlyPay && paid > 0)) {
            // Before the first key press the field is reset to "0" and the method returns,
            // skipping the change display and the automatic commit below.
            if (isFirstInput) {
                tvInputView.setText("0");
                change(tvInputView);
                return;
            } else {
                mInputString.delete(0, mInputString.length());    //点击确认之前删除
                mInputString.append(df.format(paiedCash));
                tvInputView.setText(mInputString.toString());
                change(tvInputView);
            }
        }

        // The first flow with non-zero ChgAmount, or the first SmallChange-flag flow, sets the
        // change shown and sent to the customer display.
        double moneyChange = changeAmount;
        //批量付款
        for (PayFlow payflow : posMain.mListPayFlow) {
            if (payflow.ChgAmount != 0) {
                //如果找零大于0，则进行提示
                moneyChange = payflow.ChgAmount;
                break;
            } else if (payflow.PayFlag == PosEnumPayFlag.SmallChange.ordinal()) {

                moneyChange = ExtFunc.round(payflow.PayAmt * payflow.CurrencyRate, 2);
                break;
            }
        }

        if (moneyChange > 0) {
            tvChgAmount.setText(df.format(Math.abs(moneyChange)));

        }

        //对外显操作
        if (Math.abs(moneyChange) > 0) {
            //找零操作
            posMain.showToCustDisp(PosEnumOperatorStatus.CHG, "0", String.format("%.2f", Math.abs(moneyChange)));
        } else {

            // With no change, the customer display shows the remaining amount instead.
            posMain.showToCustDisp(PosEnumOperatorStatus.PAY, "0", String.format("%.2f", paid));
        }

        //如果有订单号，则直接提交
        if (!posMain.wOrderNo.equals("")) {
            // A bill with a posMain order number commits on every refresh; commit itself waits
            // until the total is covered and ignores repeats while one is running.
            commit();
        }
    }

    private synchronized void refreshAmtInfo(boolean isReturnNeedlyPay) {


        //实时显示已付款
        DecimalFormat df = new DecimalFormat("###0.##");
        if (payOver) {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt));
            tvTotalPaied.postInvalidate();
            payOver = false;
        } else {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt + paiedCash));
            tvTotalPaied.postInvalidate();
        }

        //一旦支付成功，就发送电子钱包支付成功的推送消息

        sendSumiAlreadyReceive();

        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        double paid = 0;
        // Remaining is calculated as in refreshAmtInfo2 but not clamped, so typed cash above the
        // rest can show a negative amount.
        if (mTotalNeedPay > mTotalPaiedAmt)
            paid = mTotalNeedPay - mTotalPaiedAmt - paiedCash;
        tvTotalRemain.setColorId(Color.RED);
        tvTotalRemain.setAmtStr(df.format(paid));
        tvTotalRemain.postInvalidate();

        //待找零金额
        double changeAmount = 0;
        // Change from recorded plus typed cash; shown as "0" when negative.
        changeAmount = mTotalPaiedAmt + paiedCash - mTotalNeedPay;
        if (changeAmount < 0) {
            tvChgAmount.setText("0");
            tvChgAmount.setTextSize(getsize("" + 0));
        } else {
            tvChgAmount.setTextSize(getsize("" + changeAmount));
            tvChgAmount.setText(changeAmount + "");       //待找零
        }


        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        if ((isReturnNeedlyPay && paid > 0)) {
            // Before the first key press the field is reset to "0" and the method returns early.
            if (isFirstInput) {
                tvInputView.setText("0");
                change(tvInputView);
                return;
            } else {
                mInputString.delete(0, mInputString.length());    //点击确认之前删除
                mInputString.append(df.format(paiedCash));
                tvInputView.setText(mInputString.toString());
                change(tvInputView);
            }
        }

        // The change text is overwritten from the flows: the first flow with ChgAmount, or the
        // first SmallChange-flag flow, and "0" when neither exists.
        double moneyChange = 0;
        //批量付款
        for (PayFlow payflow : posMain.mListPayFlow) {
            if (payflow.ChgAmount != 0) {
                //如果找零大于0，则进行提示
                moneyChange = payflow.ChgAmount;
                break;
            } else if (payflow.PayFlag == PosEnumPayFlag.SmallChange.ordinal()) {

                moneyChange = ExtFunc.round(payflow.PayAmt * payflow.CurrencyRate, 2);
                break;
            }
        }

        tvChgAmount.setText(df.format(Math.abs(moneyChange)));

        //对外显操作
        if (Math.abs(moneyChange) > 0) {
            //找零操作
            posMain.showToCustDisp(PosEnumOperatorStatus.CHG, "0", String.format("%.2f", Math.abs(moneyChange)));
        } else {

            posMain.showToCustDisp(PosEnumOperatorStatus.PAY, "0", String.format("%.2f", paid));
        }

        //如果有订单号，则直接提交
        if (!posMain.wOrderNo.equals("")) {
            // Auto-commit for bills that carry a posMain order number.
            commit();


        }
    }

    /**
     * 执行提交到服务器事宜
     */
    private synchronized void commit() {
        try {
            // Runs only once the recorded tenders, not typed cash, cover the amount due;
            // isCommitting stops a second upload thread.
            if (mTotalPaiedAmt >= mTotalNeedPay) {  //判断金额支付是否完全
                if (isCommitting) {
                    return;
                }
                isCommitting = true;

                // The progress bar stays open until the 101/102 print result or an error message
                // closes it.
                ProgressBarUtil.showBar(getContext(), getContext().getString(R.string.ProgressMessageWait));
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5);
                            // Member bills and bills with an order number are uploaded; all others
                            // are saved only in the local bill tables. Any exception is posted as
                            // 1002, which starts a bill check.
                            DbSQLite.setCurrentBillNo(posMain.mCurrentBillNo);
                            //有会员或有订单号时提交到服务器，否则存入本地数据库
                            if (posMain.mBillInfo.MemberInfo.MemberId != 0 || !posMain.wOrderNo.equals("")) {
                                commitToServer();
                            } else {
                                saveDataToDb();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Message ms = new Message();
                            ms.what = 1002;
                            ms.obj = e.toString();
                            myMessageHandler.sendMessage(ms);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }

    }

    /**
     * 将交易的整个单据内容保存到本地单据内容（用来存放没有网络时的交易的内容）
     * 本地内容：
     * 销售表 saveSaleFlow
     * 付款表 savePayFlow
     * 单据表 BillTable
     */
    private void saveDataToDb() {

        try {
            /**1，获取新的单号**/
            posMain.mCurrentBillNo = posMain.getNewBillNo();
            // A new bill number replaces mCurrentBillNo before saving, and the UI thread shows it.
            posMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    posMain.showBillNo();
                }
            });

            SissLog.writeLog("开始存入数据单号" + posMain.mCurrentBillNo);
            /**2,开始将获取的数据插入到数据库中**/
            NotNetDbSQLite.myBeginTransaction();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and parsing back drops the milliseconds, e.g. 10:15:05.789 is stored as
            // the epoch time of 10:15:05.000.
            String operDate = sdf.format(new Date());
            //将日期字符串转换为毫秒
            String GMTTime = String.valueOf((sdf.parse(operDate)).getTime());
            saveSaleData(operDate, GMTTime);    //存储该用户销售
            NotNetDbSQLite.myCommitTransaction();
            SissLog.writeLog("存入数据成功,准备打印" + posMain.mBillInfo.BillNo);
            //3，所有数据插入成功之后，进行销售单打印
            billCommitSuc(operDate);

        } catch (JSONException e) {
            //弹出json格式化错误提示
            isCommitting = false;
            // Both failure paths clear isCommitting and report the error through ha.
            Message m = ha.obtainMessage();
            m.obj = e.getMessage();
            ha.sendMessage(m);
        } catch (Exception e) {

            isCommitting = false;
            NotNetDbSQLite.myRollbackTransaction();
            e.printStackTrace();
            Message m = ha.obtainMessage();
            m.obj = e.getMessage();
            ha.sendMessage(m);

        } finally {
            //无论什么情况，关闭数据库
            NotNetDbSQLite.myRelase();
        }
    }

    //保存销售数据到本地数据库
    private void saveSaleData(String date, String GMTTime) throws Exception {
        //保存订单相关数据
        List<SaleFlow> sellFolws = new ArrayList<SaleFlow>();
        // Copies the current sale flows before stamping each with the bill number.
        sellFolws.addAll(posMain.mListSaleFlow);   //获取本地销售单的数据

        // 封装billinfo
        NotNetBill bill = new NotNetBill();
        bill.billNo = posMain.mCurrentBillNo;
        bill.ClientCode = DbSQLite.GetSysParm("ClientCode", "");
        bill.SaleWay = posMain.mBillInfo.SaleWay.getValue();    //销售方式===添加到订单中
        // Returns are saved with a negative sale amount, as a string.
        if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            bill.SaleMoney = mTotalSaleAmt * -1 + "";  //销售总金额
        } else {
            bill.SaleMoney = mTotalSaleAmt + "";  //销售总金额
        }


        // A member bill is stored as a hex member id and marked Done "Y".
        if (posMain.mBillInfo.MemberInfo.MemberId != 0) {  //添加会员（用户不为0的时候
            bill.HexMemberId = Long.toHexString(posMain.mBillInfo.MemberInfo.MemberId);
            bill.Done = "Y";
        }
        // The source bill id is stored as a decimal string here.
        if (posMain.mBillInfo.SourceBillId > 0) {
            bill.SourceHexId = posMain.mBillInfo.SourceBillId + "";
        }
        if (posMain.mBillInfo.SourceBillNo.length() > 0) {
            bill.SourceBillNo = posMain.mBillInfo.SourceBillNo;
        }
        Log.i("PosPaymentDialog", "存到数据库date值:" + date);


        boolean isOnPayForValue = false;

        //加入支付记录
        for (PayFlow pay : posMain.mListPayFlow) {
            // Every pay flow is stamped with the bill number, time and sale way before it is
            // written.
            pay.num = bill.billNo;   //添加销售单的单号
            pay.time = GMTTime;
            pay.saleWay = posMain.mBillInfo.SaleWay.getValue();  //添加销售方式
            NotNetDbSQLite.addNotNetPayFlow(pay);
            //判断是否存在储值卡金额.
            if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {  //储值卡的时候
                isOnPayForValue = true;
            }
        }

        bill.Date = date;
        //如果存在储值卡支付渠道，则直接将状态改为已完成（状态值为10）
        if (isOnPayForValue) {
            // A bill with a ValueCard tender is saved with status 10 and Done "Y"; other bills get
            // status 0.
            bill.Status = 10;
            bill.Done = "Y";
        } else {
            bill.Status = 0;
        }


        //加入销售商品记录
        for (SaleFlow sale : sellFolws) {
            sale.num = bill.billNo;   //添加销售单的单号
            NotNetDbSQLite.addNotNetSaleFlow(sale);
        }
        Log.e("$$", "addNotNetBill");
        NotNetDbSQLite.addNotNetBill(bill);
    }

	private void commitToServer() throws Exception {
		try {
			// Gets a new bill number first, so the upload, the local copy and the print all use
			// it.
			posMain.mCurrentBillNo = posMain.getNewBillNo();
			posMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					posMain.showBillNo();
				}
			});
			SissLog.writeLog("会员单-开始上传" + posMain.mCurrentBillNo);
			JSONObject request = new JSONObject();
			JSONObject bill = new JSONObject();
			JSONArray saleflows = new JSONArray();
			JSONArray payflows = new JSONArray();
			bill.put("BillNo", posMain.mCurrentBillNo);
			bill.put("ClientCode", DbSQLite.GetSysParm("ClientCode", ""));
			bill.put("SaleWay", posMain.mBillInfo.SaleWay.getValue());
			if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
				bill.put("SaleMoney", mTotalSaleAmt * -1);
			}else {
				bill.put("SaleMoney", mTotalSaleAmt);
			}
			if (posMain.mBillInfo.MemberInfo.MemberId != 0) {
				bill.put("HexMemberId",
						Long.toHexString(posMain.mBillInfo.MemberInfo.MemberId));
			}
			if (posMain.mBillInfo.SourceBillId > 0) {
				bill.put("SourceHexId",
						Long.toHexString(posMain.mBillInfo.SourceBillId));
			}
			if (posMain.mBillInfo.SourceBillNo.length() > 0) {
				bill.put("SourceBillNo", posMain.mBillInfo.SourceBillNo);
			}

			if(!posMain.wOrderNo.equals("")){
				bill.put("WechatMallSheetNo", posMain.wOrderNo);
			}

			Iterator<SaleFlow> saleiter = posMain.mListSaleFlow.iterator();
			int i = 0;
			while (saleiter.hasNext()) {
				SaleFlow saleflow = saleiter.next();
				JSONObject item = new JSONObject();
				// Member-card lines also send the card id.
				if (saleflow.DiscountType == PosEnumDiscountType.MemberCard) {
					item.put("MemberTimesCardId", saleflow.cardID);
				}
				// Sale rows are sent with RowNo plus one, so 0 is sent as 1.
				item.put("RowNo", saleflow.RowNo + 1);
				item.put("HexItemId", Long.toHexString(saleflow.ItemId));
				item.put("ItemCode", saleflow.ItemCode);
				item.put("OriginalPrice", saleflow.OriginalPrice);
				item.put("Price", saleflow.SalePrice);
				item.put("Qty", saleflow.SaleQty);
				item.put("Amount", saleflow.SaleMoney);
				item.put("DiscountType", saleflow.DiscountType.ordinal());
				if(saleflow.SalesmanId != 0){
					item.put("SalesmanId",saleflow.SalesmanId);
				}
				saleflows.put(i, item);
				i++;
			}
			bill.put("SaleFlows", saleflows);
			SimpleDateFormat datesimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateString = datesimpleDateFormat.format(new Date());
			long millsec = datesimpleDateFormat.parse(dateString).getTime();
			String time = String.valueOf(millsec);
			bill.put("OperDate", dateString);
			// Pay flows are stamped with the bill's BillNo, time and sale way; saveSaleData later
			// sets num again to the new bill number.
			for (PayFlow payflow : posMain.mListPayFlow) {
				payflow.num = posMain.mBillInfo.BillNo;
				payflow.time = time;
				payflow.saleWay = posMain.mBillInfo.SaleWay.getValue();
			}
			Payment paymentWx = DbSQLite.queryPaymentByCode("SXP_WX");// 自定义
			Payment paymentAli = DbSQLite.queryPaymentByCode("SXP_ALI");// 自定义
			String sxOrderDate = DbSQLite.GetSysParm("sxOrderDate", "");

			Iterator<PayFlow> payiter = posMain.mListPayFlow.iterator();
			i = 0;

			while (payiter.hasNext()) {
				PayFlow payflow = payiter.next();
				// When a tender uses the SXP_WX or SXP_ALI payment, OperDate is replaced by the
				// stored sxOrderDate.
				if ((paymentWx != null && payflow.PaymentId == paymentWx.Id)
						|| (paymentAli != null && payflow.PaymentId == paymentAli.Id)) {
					bill.put("OperDate", sxOrderDate);
				}
				JSONObject item = new JSONObject();
				item.put("RowNo", payflow.RowNo);
				item.put("PayFlag", payflow.PayFlag);
				item.put("PaymentId", payflow.PaymentId);
				item.put("CurrencyId", payflow.CurrencyId);
				// PaymentId 8 also sends the score and card number; PaymentId 2 sends the order
				// number.
				if (payflow.PaymentId == 8) {// 积分支付额外数据
					item.put("PayScore", payflow.payScore);
					item.put("PayCardNo", payflow.PayCardNo);
				}
				if(payflow.PaymentId == 2){
					item.put("payOrderNo", payflow.payOrderNo);
				}
				item.put("CurrencyRate", payflow.CurrencyRate);
				// A non-empty card number is put again under the same key, which JSONObject.put
				// replaces.
				if (payflow.PayCardNo.length() > 0) {
					item.put("PayCardNo", payflow.PayCardNo);
				}
				// Tenders with change send their net amount, e.g. 100 with 50 change sends 50.
				if (payflow.ChgAmount != 0) {
					item.put("PayAmt", payflow.PayAmt - payflow.ChgAmount);
				}
				else {
					item.put("PayAmt", payflow.PayAmt);
				}
				payflows.put(i, item);
				i++;
			}
			bill.put("PayFlows", payflows);
			request.put("AppName", posMain.mUtil.AppName());
			request.put("PKV", posMain.mUtil.PKV());
			request.put("TenantCode", posMain.mUtil.RequestTenantCode());
			request.put("SessionKey", posMain.mUtil.RequestSessionKey());
			request.put("Bill", bill);

			JSONObject response = HttpHelper.RequestWithReturn(getContext(),
					"client/clientbill/commit", request, myMessageHandler);
			// A null response ends the upload without saving or printing.
			if (response == null) {
				return;
			}
			// After a successful upload the bill is also saved locally, and printing uses the
			// OperDate the server returns.
			NotNetDbSQLite.myBeginTransaction();
			saveSaleData(dateString, time);
			NotNetDbSQLite.myCommitTransaction();
			SissLog.writeLog("会员单上传成功,开始打印");
			billCommitSuc(response.getString("OperDate"));
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}

	}

	@Override
	public void onBackPressed() {
		// The dialog is not cancelable, so the base onBackPressed does not close it; cancelPospay
		// decides whether to close.
		super.onBackPressed();
		cancelPospay();
	}

	public void billCommitSuc(String OperDate) {
		Log.i("PosPaymentDialog","打印的date值:"+OperDate);
		// Copies the committed bill, sale flows and pay flows into the print fields so later steps
		// do not depend on posMain's current bill.
		mPrintBillInfo.OperDate = OperDate;
		mPrintBillInfo.SalemanCode = posMain.mSalesmanInfo.Code;
		mPrintBillInfo.SalemanName = posMain.mSalesmanInfo.Name;
		mPrintSaleFlow.clear();
		mPrintPayFlow.clear();
		mPrintBillInfo.BillNo = posMain.mCurrentBillNo;
		mPrintBillInfo.SaleWay = posMain.mBillInfo.SaleWay;
		mPrintBillInfo.SaleMoney = posMain.mBillInfo.SaleMoney;
		mPrintBillInfo.MemberInfo.MemberId = posMain.mBillInfo.MemberInfo.MemberId;
		mPrintBillInfo.MemberInfo.MemberCode = posMain.mBillInfo.MemberInfo.MemberCode;
		mPrintBillInfo.MemberInfo.MemberName = posMain.mBillInfo.MemberInfo.MemberName;
		mPrintBillInfo.MemberInfo.remainScore = posMain.mBillInfo.MemberInfo.remainScore;
		mPrintBillInfo.MemberInfo.remainValue = posMain.mBillInfo.MemberInfo.remainValue;
		mPrintBillInfo.MemberInfo.IsCountScore = posMain.mBillInfo.MemberInfo.IsCountScore;

		mPrintSaleFlow.addAll(posMain.mListSaleFlow);
		mPrintPayFlow.addAll(posMain.mListPayFlow);
		// Called on the commit or bill-check thread; the message moves the rest of the work to
		// myMessageHandler's looper.
		Message msg = new Message();
		msg.what = 1000;
		myMessageHandler.sendMessage(msg);
	}

	private void print() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		try {
			// Prints through posMain's wPrinter; any exception is reported as 102 without detail.
			posMain.wPrinter.needAmount = mTotalNeedPay;
			posMain.wPrinter.PrintBill(mPrintBillInfo, mPrintSaleFlow,
					mPrintPayFlow);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 101;
			myMessageHandler.sendMessage(msg);
		}
		catch (Exception e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
		}
	}

	public int CountTotalSaleScore() {
		// A member with IsCountScore "N" earns no score.
		if ("N".equals(posMain.mBillInfo.MemberInfo.IsCountScore)) {
			return 0;
		}
		String scoreType = DbSQLite.GetSysParm("ScoreType", "0");
		String scoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
		String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
		int totalScore = 0;
		// With ScoreType "0", score is amount divided by ScoreCardinal and truncated, e.g. 257.5 /
		// 10 gives 25. A cardinal of 0 or less gives 0.
		if ("0".equals(scoreType)) {
			double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
			double scoreTotal = 0;
			int i;
			// ScoreRang "0" counts all SaleMoney; any other value counts price times quantity of
			// lines marked isScore "Y".
			if ("0".equals(scoreRang)) {
				for (i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					scoreTotal += saleFlow.SaleMoney;
				}
				if (dScoreCardinal > 0) {
					totalScore = (int) (scoreTotal / dScoreCardinal);
				}
			}
			else {
				for (i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					if ("Y".equals((saleFlow.isScore))) {
						scoreTotal += saleFlow.SalePrice * saleFlow.SaleQty;
					}
				}
				if (dScoreCardinal > 0) {
					totalScore = (int) (scoreTotal / dScoreCardinal);
				}
			}
		}
		else {
			// Any other ScoreType adds each scoring line's ScoreValue times quantity.
			for (int i = 0; i < posMain.mListSaleFlow.size(); i++) {
				SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
				if ("Y".equals(saleFlow.isScore)) {
                    totalScore += saleFlow.ScoreValue * saleFlow.SaleQty;
				}
			}
		}
		
		// When IsScorePayingNoScoring is "Y", each PaymentId 8 tender on the printed bill removes
		// its amount divided by ScoreCardinal, e.g. 30 / 10 removes 3. No lower limit is applied.
		if ("Y".equals(DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y"))) {
			if(mPrintPayFlow != null){
				for(PayFlow flow : mPrintPayFlow){
					if(flow.PaymentId == 8){
						double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
						totalScore -= dScoreCardinal > 0 ? (int)(flow.PayAmt / dScoreCardinal) : 0;
					}
				}
			}
		}
		return totalScore;
	}

	public void CountTotalReturnScore() {
		int totalReturnScore = 0;
		// Stores the score to take back for a return in the ReturnMoneyScore parameter.
		if ("N".equals(posMain.mBillInfo.MemberInfo.IsCountScore)) {
			totalReturnScore = 0;
		}
		else {			
			String scoreType = DbSQLite.GetSysParm("ScoreType", "0");
			String scoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
			String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
			if ("0".equals(scoreType)) {
				double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
				double ReturnScoreTotal = 0;
				int i;
				for (i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					// A negative quantity is turned into CurrentReturnQty on the flow itself, e.g.
					// -2 sets 2, before the returned lines are counted.
					if (saleFlow.SaleQty < 0) {
						saleFlow.CurrentReturnQty = -saleFlow.SaleQty;
					}
					if (saleFlow.CurrentReturnQty > 0) {
						if ("0".equals(scoreRang)) {
							ReturnScoreTotal += saleFlow.SalePrice * saleFlow.CurrentReturnQty;
						}
						else {
							if ("Y".equals(saleFlow.isScore)) {
								ReturnScoreTotal += saleFlow.SalePrice * saleFlow.CurrentReturnQty;
							}
						}
					}
				}
				
				if (dScoreCardinal > 0) {
					totalReturnScore = (int) (ReturnScoreTotal / dScoreCardinal);
				}
			}
			else {
				for (int i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					if (saleFlow.SaleQty < 0) {
						saleFlow.CurrentReturnQty = -saleFlow.SaleQty;
					}
					if (saleFlow.CurrentReturnQty > 0) {
						if ("Y".equals(saleFlow.isScore)) {
							totalReturnScore += saleFlow.ScoreValue * saleFlow.CurrentReturnQty;
						}
					}
				}
			}
			
			// Score-paid tenders reduce the returned score the same way as in CountTotalSaleScore.
			if ("Y".equals(DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y"))) {
				if(mPrintPayFlow != null){
					for(PayFlow flow : mPrintPayFlow){
						if(flow.PaymentId == 8){
							double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
							totalReturnScore -= dScoreCardinal > 0 ? (int)(flow.PayAmt / dScoreCardinal) : 0;
						}
					}
				}
			}
		}
		try {
			DbSQLite.SetSysParm("ReturnMoneyScore", "" + totalReturnScore);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void checkPrinterAndPrint() {
		new Thread() {

			public void run() {

				// The preference picks a device printer. Each route posts its own 101 or 102 and
				// returns; other values reach the generic printer below.
				String strIndex = posMain.getSharedPreferences("isPosin",
						Context.MODE_PRIVATE).getString("isPosin", "0");
				if (strIndex.equals("10")) {
					BaiFuPrint();
					return;
				}
				if (strIndex.equals("13")) {
					ShengtPrint();
					return;
				}
				// Preference "14" closes the LED, waits 500 ms, and prints on a further thread.
				if (strIndex.equals("14")) {
					LedJBInterface.closeLed();
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							JBPrint();
						}
					}).start();
					return;
				}
				if (isPosin.equals("25") | strIndex.equals("22") | strIndex.equals("17")) {
					print();
					return;
				}
				// Preference "24" prints on the built-in printer. If that reports failure,
				// execution goes on to the generic printer below.
				if (strIndex.equals("24")) {
					if (CommenPrint(ApplicationExt.landi_c7)) {
						return;
					}
				}else if(strIndex.equals("19") || strIndex.equals("21")){
					LklPrint();
					return;
				}else if(strIndex.equals("28")){
					oS2XPrint();
					return;
				}
				Message msg = myMessageHandler.obtainMessage();
				StringBuilder buffer = new StringBuilder();

				// printer type 2: bluetooth; wait up to 50 x 100 ms for state 3 (connected)
				if (mPrinter.getPrinterType() == 2) {
					// Reconnects when there is no connected printer object or its state is 0.
					if (posMain.mBluetoothPrinter == null
							|| posMain.mBluetoothPrinter.getState() == 0) {
						posMain.ConnectBluetoothPrinterHander();
					}
					int tryConnectNumber = 0;
					while (tryConnectNumber < 50) {
						tryConnectNumber++;
						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (posMain.mBluetoothPrinter.getState() == 3) {
							break;
						}
					}
					if (posMain.mBluetoothPrinter.getState() != 3) {
						msg.what = 102;
						myMessageHandler.sendMessage(msg);
						return;
					}
				}

				mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
				// The printer's error text lands in buffer and goes out as the 102 message text.
				boolean flag = mPrinter.PrintBill(getContext(),
						posMain.mBluetoothPrinter, mTotalNeedPay,
						mAppctx.FlagSavePayChange, false, mPrintBillInfo,
						mPrintSaleFlow, mPrintPayFlow, buffer);
				if (flag) {
					msg.what = 101;

				}
				else {
					msg.what = 102;
					msg.obj = buffer.toString();
				}
				myMessageHandler.sendMessage(msg);

			}

		}.start();
	}

	private void CountScore() {
		if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.SALE.getValue()) {
			try {
				// Stores the sale score as a double string, e.g. 25 becomes "25.0".
				DbSQLite.SetSysParm("totoalScore", "" + (double)CountTotalSaleScore());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
		{
			CountTotalReturnScore();
		}
	}

	private void oS2XPrint() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		try {
			oS2XPrinter printer = new oS2XPrinter(posMain);
			printer.needAmount = mTotalNeedPay;
			printer.showPrintAgainText = false;
			// Prints only after the device connects; a failed connection posts 102.
			boolean isSuccess = printer.connectDevice();
			if(isSuccess){
				printer.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);
				
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 101;
				myMessageHandler.sendMessage(msg);
			}else{
				Toast.makeText(posMain, "连接失败,请重试！", Toast.LENGTH_LONG).show();
				
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 102;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
		}
	}
	
	private void LklPrint() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		try {
			posMain.lklPrinter.needAmount = mTotalNeedPay;
			posMain.lklPrinter.showPrintAgainText = false;
			posMain.lklPrinter.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 101;
			myMessageHandler.sendMessage(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
		}
	}

	private void BaiFuPrint() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		BaiFuPrinter printer = new BaiFuPrinter(mAppctx, mPrintBillInfo,
				mPrintSaleFlow, mPrintPayFlow);
		printer.needAmount = mTotalNeedPay;
		try {
			if (printer.print()) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 101;
				myMessageHandler.sendMessage(msg);
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 102;
				myMessageHandler.sendMessage(msg);
			}
			printer.close();
		}
		catch (Exception e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
			return;
		}
	}

	private void ShengtPrint() {

		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;

		// Without posMain's device factory, 102 is posted with an init-failure text and nothing is
		// printed.
		if (posMain.factory == null) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			msg.obj = "设备初始化失败";
			myMessageHandler.sendMessage(msg);

		}
		else {
			StPrinter printer = new StPrinter(mAppctx, posMain.factory);
			printer.needAmount = mTotalNeedPay;
			printer.flagSaveChangeAmtData = mAppctx.FlagSavePayChange;
			printer.showPrintAgainText = false;// 只打印一次
			try {
				printer.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);
				// After printing, posMain opens the cash drawer, then 101 is posted.
				posMain.openStCashBox();
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 101;
				myMessageHandler.sendMessage(msg);
			}
			catch (Exception e) {
				e.printStackTrace();
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 102;
				myMessageHandler.sendMessage(msg);
			}
		}

	}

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

    /**
     * Returns true only when PrintBill finished without throwing; the 101 or 102 message is posted
     * either way.
     */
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
        // Pay flows are deleted in the database first. If that fails, the error is shown and the
        // dialog stays open with the flows kept in memory.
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

        // doRollBack has already undone any bill discount; the sale list is redrawn before
        // settlement closes.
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
            // The amount sent to the scan dialog excludes typed cash; nothing opens once it is
            // covered.
            double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

            if (needpay <= 0.0) {
                Toast.makeText(ApplicationExt.mContext, ApplicationExt.mContext.getResources().getString(R.string.money_enough), Toast.LENGTH_LONG).show();
                return;
            }
            WxPayDialog dialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent, needpay, 2, "付款界面");
            dialog.show();
            // On a successful scan the tender is recorded, and doCashPay commits if the total is
            // now covered.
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
            // Mode 1 opens the WxPay scan; the result is recorded through doAliPayBarcode with the
            // WxPay payment.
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

            // Attaches a WxPay result handler to a scan dialog that is already open.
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

            // Attaches an AliPay result handler to a scan dialog that is already open.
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
        // Asks the server whether the bill was saved after a failed commit.
        SissLog.Log(CHECK_COUNT + " ===查询单据号----> " + billnum);
        new Thread() {
            public void run() {
                try {
                    // Runs on a new thread and adds one to CHECK_COUNT before the request.
                    CHECK_COUNT = CHECK_COUNT + 1;
                    JSONObject jsonRequest = HttpHelper.getPostJson();
                    jsonRequest.put("BillNo", billnum);

                    JSONObject jsonReturn = HttpHelper.RequestWithReturn(getContext(), "client/clientbill/billcheckquery", jsonRequest, myMessageHandler);

                    if (jsonReturn == null)
                        return;

                    SissLog.Log("单据查询----> " + jsonReturn.toString());

                    // 查不到单据
                    if (jsonReturn.isNull("Bill")) {
                        // An unknown bill posts 1002 again, which retries until CHECK_COUNT passes
                        // 3.
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                                1002, " "));
                    } else {
                        JSONObject jsonBill = jsonReturn.getJSONObject("Bill");
                        // A found bill finishes like a normal commit, with the server's OperDate.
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
            // The amount string is parsed as a double and rounded, e.g. "1035.0" gives 1035, and
            // sent as text with request code 150521.
            int transAmount = (int) Math.round(Double.parseDouble(totalPayAmt));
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

        // Needs at least one of the two scan setups: a WxPay sub-merchant id, or isUserAliPayV2
        // other than "N".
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

            // The scan dialog reports the scanned type: 2 attaches the AliPay handler and 1 the
            // WxPay handler to the same dialog.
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
            // Preferences "13" and "15" send the remaining amount to an external app; any other
            // value uses the AliPay scan dialog.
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
        // The context must be an Activity, or the cast throws.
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
            // Opens the scan dialog only while posMain is still alive, and keeps it in
            // wxpaydialog.
            if (isValidContext(posMain)) {
                wxpaydialog = new WxPayDialog(posMain, PosPaymentDialog.this, R.style.MyTransparent, needpay, 3, "付款界面");
                wxpaydialog.show();
                // An order id starting with "1" is recorded as SXP_ALI, anything else as SXP_WX.
                // doCashPay runs whatever the record returned.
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
        // Passes the remaining amount and this dialog so the chosen tender can be recorded here.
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

        // Preferences "13" and "15" send the remaining amount to an external app; any other value
        // needs wx_sub_mch_id before the WxPay scan dialog opens.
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
        // Starts the external payment component with request code 586 and the bundle built by
        // createBundle.
        posMain.startActivityForResult(intent, 586);
        posMain.stlistenner = new PosMainActivity.StListenner() {
            @Override
            public void sucess(String vals) {
                try {
                    Payment payment = null;
                    // Action 0 records a BankCard tender, 21 AliPay and 11 WxPay, all with voucher
                    // "st". Any other action leaves payment null, and doPayMoneyWithPayWay fails
                    // inside its own try and shows the error.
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
        // Sends the amount in cents. For 12.35, money * 100 is 1234.9999999999998 as a double, the
        // float cast rounds it to 1235.0 and the int cast keeps 1235.
        bundle.putInt("amount", (int) (float) (money * 100.0));
        bundle.putInt("payway", what);
        bundle.putInt("transactionType", 1);
        Intent intent = new Intent("com.jl.pay");
        intent.putExtras(bundle);
        posMain.startActivityForResult(intent, 5916);
        // On success the external app's payment, amount, bank number and code are recorded as a
        // tender.
        posMain.Jllistenner = new PosMainActivity.JtListenner() {
            @Override
            public void sucess(Payment payment, double payamt,
                               String bankNum, String code) {
                doPayMoneyWithPayWay(payment, payamt, bankNum, code, 0L);

            }
        };
    }

    private Bundle createBundle(int action, String ammoney) {
        // trans_amt carries the amount string as given, e.g. "20.5", not in cents.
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
        // Without a connection nothing happens; otherwise the cashier confirms before the
        // value-card dialog opens.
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

        // Score payment needs IsAllowScorePaying set; the dialog opens in mode 1 with the
        // remaining amount.
        if (DbSQLite.GetSysParm("IsAllowScorePaying", "N").equals("N")) {
            ShowAlertMessage.ShowAlertDialog(posMain, posMain.getString(R.string.noallowscore), 0);
        } else {
            new ValueCardPayDialog(posMain, R.style.DialogMorePay, posMain, needpay, PosPaymentDialog.this, 1).show();
        }
    }


    private void valueCardPay() {
        double needpay = mTotalNeedPay - mTotalPaiedAmt - paiedCash;

        // Value-card payment needs IsMemberSavingOpen set and something still to pay; the dialog
        // opens in mode 0.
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
        // Sends the amount in cents as text with a sale transaction type; posMain reports the
        // result through baifuListenner, set in onCreate.
        posMain.execAidlMethod(amt + "", TransType.TRANS_SALE);
    }

    private boolean checkSamePayment(long payid) {
        // Checks every flow, including change and small-change rows, so the cash id used by a
        // change row also counts as used.
        for (PayFlow record : posMain.mListPayFlow) {
            if (record.PaymentId == payid)
                return true;
        }
        return false;
    }
}
