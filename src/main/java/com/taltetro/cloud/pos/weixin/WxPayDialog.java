/*
 * Collects a payment code for a fixed amount, either typed on an on-screen keypad or delivered by
 * a scanner, and hands it to the payment helper chosen by the type field: WxUtil, AliUtil2 or
 * SxPayUtil. Scans reach the dialog as EventBus SumiScanMsg events or DataObservable updates, both
 * registered only between onStart and onStop, and every input route ends in doScanPay. initView
 * must run before doScanPay because it builds the helpers for the starting type and wires their
 * success callbacks. On success a helper's callback dismisses the dialog and reports the amount
 * and trade number to the matching listener, or to the RechargeDialog when no listener is set.
 */
package com.taltetro.cloud.pos.weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.observable.DataObservable;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.alipay.AliUtil2;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.evenbusMsg.SumiScanMsg;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosPaymentDialog;
import com.taltetro.cloud.pos.posmain.RechargeDialog;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CameraProvider;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SxPayUtil;
import com.taltetro.cloud.scan.CaptureActivity;
import com.taltetro.cloud.scan.ScanActivity;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The dialog itself is the click listener for the back, delete and scan controls, and the Observer
 * registered with DataObservable.
 */
public class WxPayDialog extends Dialog implements View.OnClickListener, Observer {
    private double money;
    private EditText tvInputView;
    private TextView tvBack;
    private TextView tvMoney;
    private ImageView ivDelete;
    private ImageView ivScan;
    /**
     * Holds only what the keypad entered; a scanned code is written straight into tvInputView and
     * is not copied here.
     */
    private StringBuffer mInputString1 = new StringBuffer("");
    private Dialog dg;
    private PosMainActivity pos;
    private Activity mContext;
    /**
     * Text shown in tvBack, taken from the qrcode argument; tapping that view dismisses the
     * dialog.
     */
    private String back = "";
    private WxUtil wxUtil;
    private ImageView iv;
    private TextView tvTitle;
    private SxPayUtil sxUtil;
    /**
     * doScanPay may overwrite this from the scanned prefix, and the new value stays for later
     * attempts.
     */
    private int type = 0;//0,由条码判断支付方式，1.微信2.支付宝3.随行付
    private RechargeDialog dialog;
    private AliUtil2 aliUtil;
    /**
     * Only the first constructor sets this; with the other two it stays false, so prefix detection
     * in doScanPay is skipped.
     */
    private boolean isScan;
    public interface OnWxSucessListenner {
        public void onSucess(double payamt, String tradeNo);
    }
    public OnWxSucessListenner wxListenner;
    /**
     * The amount goes through ExtFunc.round with two places before it is stored, as in the other
     * constructors.
     */
    public WxPayDialog(PosMainActivity context, Dialog posPaymentDialog, int themeResId, double money, int wxOrAli, String qrcode, boolean isScan) {
        super(context, themeResId);
        this.money = ExtFunc.round(money, 2);
        this.dg = posPaymentDialog;
        this.type=wxOrAli;
        this.back=qrcode;
        this.isScan =isScan;
        pos = context;
    }

    public interface OnAliSucessListenner {
        public void onSucess(double payamt, String tradeNo);
    }
    public OnAliSucessListenner aliListenner;

    public interface OnSxSucessListenner {
        public void onSucess(double payamt, String tradeNo);
    }
    public OnSxSucessListenner sxListenner;
    /**
     * Same as the first constructor but leaves isScan false, so the type given here is never
     * replaced by prefix detection.
     */
    public WxPayDialog(PosMainActivity context, PosPaymentDialog posPaymentDialog, int themeResId, double money, int wxOrAli, String qrcode) {
        super(context, themeResId);
        this.money = ExtFunc.round(money, 2);
        this.dg = posPaymentDialog;
        this.type=wxOrAli;
        this.back=qrcode;
        pos = context;
    }

    /**
     * The RechargeDialog is kept in dialog; a success callback calls its pay method with an empty
     * first argument and the trade number when no listener is set.
     */
    public WxPayDialog(PosMainActivity context, RechargeDialog rechargeDialog, int themeResId, double money, int wxOrAli, String qrcode) {
        super(context, themeResId);
        this.money = ExtFunc.round(money, 2);
        this.dialog = rechargeDialog;
        this.type=wxOrAli;
        this.back=qrcode;
        pos = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxalipay);
        initView();
    }


    /**
     * Builds only the helpers the starting type needs: type 1 gets WxUtil, type 2 AliUtil2, type 0
     * both, type 3 SxPayUtil, and any other value none.
     */
    private void initView() {
        iv = (ImageView) findViewById(R.id.iv);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        if(type==1) {//展示微信
            wxUtil = new WxUtil(pos);
            wxUtil.mSureListener = new WxUtil.OnSureListener() {
                @Override
                public void onSure(double payamt, String tradeNo) {
                    // Dismissal comes first and is skipped when the activity is finishing or
                    // destroyed; the result is forwarded either way.
                    if (isValidContext(pos)) {
                        dismiss();
                    }
                    if(wxListenner!=null){
                        wxListenner.onSucess(payamt,tradeNo);
                    }else {
                        if(dialog!=null){
                            dialog.pay("", tradeNo);
                        }
                    }
                }
            };
            iv.setImageResource(R.drawable.logo_wx);
            tvTitle.setText(R.string.wxpaytitle);
        }else if(type==2){//展示支付宝
            aliUtil =new AliUtil2(pos,pos.mListSaleFlow);
            aliUtil.mSureListener = new AliUtil2.OnSureListener() {
                @Override
                public void onSure(double payamt, String tradeNo) {
                    if (isValidContext(pos)) {
                        dismiss();
                    }
                    if(aliListenner!=null){
                        aliListenner.onSucess(payamt,tradeNo);
                    }else {
                        if(dialog!=null){
                            dialog.pay("", tradeNo);
                        }
                    }
                }
            };
            tvTitle.setText(R.string.alipaytitle);
            iv.setImageResource(R.drawable.logo_zfb);
        }else if(type==0){//由条码判断支付方式
            // Both helpers are created so doScanPay can use either one if prefix detection later
            // sets type to 1 or 2.
            wxUtil = new WxUtil(pos);
            wxUtil.mSureListener = new WxUtil.OnSureListener() {
                @Override
                public void onSure(double payamt, String tradeNo) {
                    if (isValidContext(pos)) {
                        dismiss();
                    }
                    if(wxListenner!=null){
                        wxListenner.onSucess(payamt,tradeNo);
                    }else {
                        if(dialog!=null){
                            dialog.pay("", tradeNo);
                        }
                    }
                }
            };
            aliUtil =new AliUtil2(pos,pos.mListSaleFlow);
            aliUtil.mSureListener = new AliUtil2.OnSureListener() {
                @Override
                public void onSure(double payamt, String tradeNo) {
                    if (isValidContext(pos)) {
                        dismiss();
                    }
                    if(aliListenner!=null){
                        aliListenner.onSucess(payamt,tradeNo);
                    }else {
                        if(dialog!=null){
                            dialog.pay("", tradeNo);
                        }
                    }
                }
            };
            iv.setImageResource(R.drawable.scan_one);
            tvTitle.setText(R.string.scanpaytitle);
        }else if(type==3){//展示随行付
            // Only this branch creates sxUtil, so the type 3 route works only for a dialog that
            // started with type 3.
            sxUtil = new SxPayUtil(pos);
            sxUtil.mSureListener = new SxPayUtil.OnSureListener() {
                @Override
                public void onSure(double amt, String tradeNo) {
                    if (isValidContext(pos)) {
                        dismiss();
                    }
                    if(sxListenner!=null){
                        sxListenner.onSucess(amt,tradeNo);
                    }else {
                        if(dialog!=null){
                            dialog.pay("", tradeNo);
                        }
                    }
                }
            };
            tvTitle.setText(R.string.sxpaytitle);
            iv.setImageResource(R.drawable.scan_one);
        }
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setText(back);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvInputView = (EditText) findViewById(R.id.etFlow);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivScan = (ImageView) findViewById(R.id.ivScan);
        // The amount shows as Java's default double text, so 12.5 appears as 12.5, not 12.50; the
        // same text is sent to the helpers.
        tvMoney.setText("" + money);
        disableSoftKeyboard(tvInputView);

        tvBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        Button buttonNum0 = (Button) findViewById(R.id.buttonNum0);
        Button buttonNum1 = (Button) findViewById(R.id.buttonNum1);
        Button buttonNum2 = (Button) findViewById(R.id.buttonNum2);
        Button buttonNum3 = (Button) findViewById(R.id.buttonNum3);
        Button buttonNum4 = (Button) findViewById(R.id.buttonNum4);
        Button buttonNum5 = (Button) findViewById(R.id.buttonNum5);
        Button buttonNum6 = (Button) findViewById(R.id.buttonNum6);
        Button buttonNum7 = (Button) findViewById(R.id.buttonNum7);
        Button buttonNum8 = (Button) findViewById(R.id.buttonNum8);
        Button buttonNum9 = (Button) findViewById(R.id.buttonNum9);
        Button buttonDot = (Button) findViewById(R.id.buttonDot);
        Button buttonSure = (Button) findViewById(R.id.buttonSure);

        // One listener serves every digit button and the dot button, using the button's label as
        // the character to enter.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Button button = (Button) v;
                    onNumberClicked(button.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        buttonNum0.setOnClickListener(onClickListener);
        buttonNum1.setOnClickListener(onClickListener);
        buttonNum2.setOnClickListener(onClickListener);
        buttonNum3.setOnClickListener(onClickListener);
        buttonNum4.setOnClickListener(onClickListener);
        buttonNum5.setOnClickListener(onClickListener);
        buttonNum6.setOnClickListener(onClickListener);
        buttonNum7.setOnClickListener(onClickListener);
        buttonNum8.setOnClickListener(onClickListener);
        buttonNum9.setOnClickListener(onClickListener);
        buttonDot.setOnClickListener(onClickListener);
        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doScanPay();
            }
        });

        tvInputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter from a hardware keyboard or scanner submits the code; returning false
                // still lets the EditText handle the key.
                if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) & (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    doScanPay();
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scans are only received while the dialog is started; onStop undoes both registrations.
        EventBus.getDefault().register(this);
        DataObservable.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        DataObservable.getInstance().deleteObserver(this);
    }

    /**
     * Request code passed with ScanActivity, so its result goes to the hosting activity's
     * onActivityResult, not to this dialog.
     */
    public final static int START_SCAN = 1;

    /**
     * Launched from PosMainActivity rather than from the dialog, because a Dialog cannot start an
     * activity for a result.
     */
    public void startScan() {
        Intent intent = new Intent(pos, ScanActivity.class);
        intent.putExtra("PLAY_SOUND", true);
        intent.putExtra("IS_SHOW_SETTING", false);
        pos.startActivityForResult(intent, START_SCAN);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SumiScanMsg event) {
        // Only the first entry of the list is used; its VALUE replaces the input text and is
        // submitted at once.
        ArrayList<HashMap<String, String>> list = event.getMessage();
        if (list != null) {
            String TYPE = list.get(0).get("TYPE");
            String resultValue = list.get(0).get("VALUE");
            tvInputView.setText(resultValue);
            doScanPay();
        }
    }

    /**
     * Detection runs only when the system parameter scan equals 3 and isScan is true; otherwise
     * the current type decides the route.
     */
    private void doScanPay() {
        String isIntelligent = DbSQLite.GetSysParm("scan", "2");
        String[] prefixs =
                {
                        "10", "11", "12", "13",
                        "14", "15"

                };
        if ("3".equals(isIntelligent)&&isScan) {
            String tag = tvInputView.getText().toString();
            // Codes shorter than two characters leave type unchanged, including a type set by an
            // earlier detection.
            if (tag != null && tag.length() >= 2) {
                String prefix = tag.substring(0, 2);
                type = 0;
                // Example: a code starting 28 selects type 2, one starting 134 selects type 1
                // through prefix 13, and one starting 99 stays at type 0 and ends in the error
                // alert.
                if ("28".equals(prefix)) {
                    type = 2;
                } else {
                    for (int i = 0; i < prefixs.length; ++i) {
                        if (prefixs[i].equals(prefix)) {
                            type = 1;
                            break;
                        }
                    }
                }
            }
        }

        // The static listener hears the chosen type before any payment starts, type 0 included.
        if (whatPayListenner != null) {
            whatPayListenner.showWhat(type);
        }

        if (type == 1) {
            // Helpers get the raw input text and the amount as text; success comes back through
            // the onSure callbacks set in initView.
            wxUtil.pay(tvInputView.getText().toString(), "" + money, "");
        } else if (type == 2) {
            try {
                // If getCurrentTime throws ParseException, the exception is printed and
                // aliUtil.pay is never reached.
                aliUtil.pay(tvInputView.getText().toString(),""+money,getCurrentTime(),"", PosEnumSellWay.SALE,pos.mListSaleFlow);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            try {
                sxUtil.pay(tvInputView.getText().toString(), "" + money, pos.mListSaleFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Reached for type 0 or any value outside 1 to 3; the alert tells the cashier the
            // payment code is wrong.
            ShowAlertMessage.ShowAlertDialog(pos,"付款码有误,请检查!",0);
        }
    }
    /**
     * Returns the current epoch time in milliseconds as text, cut to whole seconds by formatting
     * and parsing again: at 10:15:30.750 the .750 part is lost, so the value ends in 000.
     */
    private String getCurrentTime() throws ParseException{
        SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String   dateString   =   formatter.format(new   Date());
        Date   strtodate   =   formatter.parse(dateString);
        long now   =   strtodate.getTime();
        return String.valueOf(now);
    }


    /**
     * Before a dot, any key including the dot is appended while the buffer is under 20 characters;
     * after a dot, only digits are taken, and only until two follow it. Example: 12. then 5 gives
     * 12.5, then 0 gives 12.50, and a further 3 is ignored.
     */
    private void onNumberClicked(String number) {
        int point = mInputString1.indexOf(".");
        if (point < 0) {
            if (mInputString1.length() < 20) {
                mInputString1.append(number);
            }
            // The field is reset from the buffer even when the length cap blocked the key, which
            // also replaces any scanned text.
            tvInputView.setText(mInputString1);
            change(tvInputView);
        } else {
            int length = mInputString1.length();
            if (point + 1 == length || point + 2 == length) {
                if (!number.equalsIgnoreCase(".")) {
                    mInputString1.append(number);
                    tvInputView.setText(mInputString1);
                    change(tvInputView);
                }
            }
        }
    }

    /**
     * Moves the cursor to the end so the next character appears after the existing text.
     */
    public void change(EditText et) {
        CharSequence text = et.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Reports whether the package manager lists the camera feature for this device.
     */
    private boolean checkCameraDevice(Context context) {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The context must be an Activity because it is cast without a check. A false result stops
     * dismiss calls against an activity that is finishing or destroyed.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        if ((a.isDestroyed() || a.isFinishing())) {
            Log.i("WxPayDialog", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps coming too quickly after the previous one are dropped, as ButtonUtil decides.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ivDelete) {
            // Clears both the field and the keypad buffer so the next key starts a fresh code.
            tvInputView.setText(null);
            mInputString1.delete(0, mInputString1.length());
        } else if (id == R.id.ivScan) {
            SharedPreferences isPosin = pos.getSharedPreferences("isPosin", 0);
            String registSBID = isPosin.getString("isPosin", "0");
            // A stored isPosin value of 22 selects ScanActivity; any other value, including the
            // default 0, uses CaptureActivity if a back camera exists.
            if (registSBID.equals("22")) {
                startScan();
            }  else {
                if (CameraProvider.hasBackFacingCamera()) {
                    // Sets the shared static Constant.type to 2 before starting CaptureActivity,
                    // which is started without waiting for a result.
                    Constant.type = 2;
                    Intent intent = new Intent();
                    intent.setClass(pos, CaptureActivity.class);
                    pos.startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(pos,"机器没有摄像头可用",1);
                }
            }

        } else if (id == R.id.tvBack) {
            if (isValidContext(pos)) {
                dismiss();
            }
        }
    }

    /**
     * Keeps the on-screen keyboard hidden while the field still takes focus and key input from the
     * keypad and from hardware scanners; on SDK 10 and below, clearing the input type does this.
     */
    public void disableSoftKeyboard(EditText mEtInput) {
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // setShowSoftInputOnFocus is looked up by reflection; if the lookup or call fails,
                // the error is printed and only the window-level hiding applies.
                Method setShowInputMethod = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowInputMethod.setAccessible(true);
                setShowInputMethod.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(Observable arg0, Object data) {
        tvInputView.setText(data.toString());
        try {
            Thread.sleep(200);
            doScanPay();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public interface ShowWhatPayListenner {
        public void showWhat(int type);
    }

    /**
     * Static, so one listener is shared by every WxPayDialog and stays set until replaced.
     */
    private static ShowWhatPayListenner whatPayListenner;

    public static void setWhatPayListenner(ShowWhatPayListenner listenner) {
        whatPayListenner = listenner;
    }
}
