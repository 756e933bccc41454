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

/**
 * 收银
 */

public class PosPaymentDialog extends Dialog {
    public static final int CHECK_BILL_TOTAL = 3;
    private static final String TAG = "PosPaymentDialog";
    private final int MESSAGE_PROGESS_TEXT = 100;
    private final int MESSAGE_PRINTER_SUCCESS = 101;
    private final int MESSAGE_PRINTER_FAILED = 102;
    public double paiedCash;
    public EditText tvInputView;
    public double mTotalNeedPay;
    public double mTotalPaiedAmt;
    private Boolean payOver = false;
    String isPosin;
    WxPayDialog wxpaydialog;//微信付款dialog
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
    private StringBuffer mInputString = new StringBuffer("");
    private boolean isFirstInput = true;
    private boolean isCommitting = false;
    private int needScore = -1;
    private String isKool = "0";
    private String keyVaule = "";
    private double mTotalSaleAmt = 0;
    private Printer mPrinter = new Printer();
    private BillInfo mPrintBillInfo = new BillInfo();
    private ArrayList<SaleFlow> mPrintSaleFlow = new ArrayList<>();
    private ArrayList<PayFlow> mPrintPayFlow = new ArrayList<>();
    private List<Payment> paylist = new ArrayList<Payment>();
    private Payment paymentBank;//银联
    private Payment paymentZFB;//支付宝
    private Payment paymentWx;//微信
    private Payment paymentSXP;//卡券
    private Payment paymentValue;//储值卡
    private Payment paymentSyt;
    private Payment paymentScore;//积分支付

    private MyKeyNumView2 keyView;
    private RelativeLayout rl;
    private Handler ha = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ProgressBarUtil.dismissBar();
            ShowAlertMessage.ShowAlertDialog(posMain, msg.obj + "", 0);
        }

        ;
    };
    private int CHECK_COUNT = 1;
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            String ShowMessage;
            switch (msg.what) {
                case 100://进度文字
                    ProgressBarUtil.setMessage(msg.obj.toString());
                    super.handleMessage(msg);
                    break;
                case 101://打印成功
                    SissLog.writeLog("打印成功 开始生成新的单号");
                    ProgressBarUtil.dismissBar();
                    posMain.resetNewBillDisplay(true);//重置界面信息
                    dismiss();
                    super.handleMessage(msg);
                    break;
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
                case 1000://提交成功
                    //计算积分
                    CountScore();
                    //生成新的单号
                    try {
                        posMain.resetNewBill();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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
                    String posinType = posMain.getSharedPreferences("isPosin", 0).getString("isPosin", "0");
                    if (posinType.equals("5")) {//判断打印机版本
                        mPrinter.printerType = 6;
                    } else if (posinType.equals("19") || posinType.equals("21")) {
                        mPrinter.printerType = 8;
                    }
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
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    private PosMainActivity mcontext;
    private Button btnSure;
    //现金
    private TextView cash;
    private Button btnface;
    private boolean isCancelValue;
    private int w;

    public PosPaymentDialog(Context context, int theme, PosMainActivity acMain, int intWidth, int intHeight) {
        super(context, theme);
        mcontext = (PosMainActivity) context;
        this.mIntWidth = intWidth;
        this.mIntHeight = intHeight;
        this.posMain = acMain;
        mAppctx = (ApplicationExt) acMain.getApplicationContext();
    }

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
        if (ButtonUtil.isFastDoubleClick()) {
            if (!isHotKeyGo) {
                return;
            }

        }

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
            aliPay();
        }

    }
}
