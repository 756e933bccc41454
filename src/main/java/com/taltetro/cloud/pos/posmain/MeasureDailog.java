/*
 * Shows a dialog where the cashier enters a sale amount or a quantity for one item, with a scale
 * feeding the quantity, and writes the result back into the item. onCreate picks one of two scale
 * readers by device model and starts it. Each reading arrives in a WeightFinishBlock, which puts
 * the weight in the quantity field (tvInputView2) and runs calculation or calculationBY to fill
 * the amount field (tvInputView1) from SalePrice. An on-screen keypad appends to whichever field
 * last gained focus, tracked by type. The confirm button turns the two fields into sale values,
 * hands the item to OnSureListener and dismisses, which cancels the scale reader.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.weight.BaoYinWeight;
import com.taltetro.cloud.weight.DaHuaWeight;
import com.taltetro.cloud.weight.WeightBase;
import com.taltetro.cloud.weight.WeightFinishBlock;

import java.lang.reflect.Method;

public class MeasureDailog extends Dialog {
    protected static final String TAG = "MeasureDailog";
    /**
     * Keypad buffers for the amount field (1) and the quantity field (2); digit keys append here,
     * the whole buffer is copied into the field, and the clear buttons empty them.
     */
    private StringBuffer mInputString1 = new StringBuffer("");
    private StringBuffer mInputString2 = new StringBuffer("");
    private EditText tvInputView1 = null;
    private EditText tvInputView2 = null;
    /**
     * One-shot flags for calculation(): once weightComputed is non-zero the quantity is no longer
     * filled from the amount, and once amountComputed is non-zero the amount is no longer filled
     * from the quantity; block resets amountComputed when a new weight arrives.
     */
    private int weightComputed = 0;
    private int amountComputed = 0;
    /**
     * Selects the field the keypad writes to: 1 after the amount field gains focus, 2 after the
     * quantity field does; while it is -1, key presses are ignored.
     */
    private int type = -1;
    private TextView tvName;
    private Item item;
    /**
     * Receives the updated item when the confirm button succeeds; it may stay null.
     */
    public OnSureListener mSureListener = null;
    Context mContext;
    WeightBase weight;
    long cur_time;
    long cur_time2;
    String fileName;

    /**
     * Callback for the BaoYinWeight reader: a zero reading clears both fields, and any other
     * reading replaces the quantity and lets calculationBY work out the amount.
     */
    private WeightFinishBlock blockBY = new WeightFinishBlock() {

        @Override
        public void doWork(boolean result, double weight, String info) {
            if (weight == 0) {
                tvInputView1.setText("");
                tvInputView2.setText("");
                return;
            }

            tvInputView2.setText(weight + "");
            calculationBY();

        }
    };

    /**
     * Callback for the DaHuaWeight reader; zero readings are ignored so the fields keep their
     * values. When the reading's string form differs from the shown quantity, the amount is
     * cleared and amountComputed reset so calculation() refills it: quantity "1.2" followed by
     * reading 1.25 at price 8 gives an amount of 10.0.
     */
    private WeightFinishBlock block = new WeightFinishBlock() {

        @Override
        public void doWork(boolean result, double weight, String info) {
            if (weight == 0)
                return;
            if (!(weight + "").equals(tvInputView2.getText().toString())) {
                tvInputView1.setText("");
                amountComputed = 0;
            }
            tvInputView2.setText(weight + "");
            calculation();
        }
    };

    private Handler hander = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }

    };
    /**
     * Runs the debounced recalculations on the thread that created the dialog.
     */
    private Handler handler_t = new Handler();
    /**
     * Debounce delay in milliseconds for the two text watchers.
     */
    int delaytime = 200;
    /**
     * Debounces edits of the amount field: each change stores the time and reposts webthread, so
     * only the last change in a burst runs, about delaytime ms later.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count)

        {
            temp = s;
        }


        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after)

        {

        }

        @Override
        public void afterTextChanged(Editable s) {


            cur_time = System.currentTimeMillis();

            if (handler_t != null) {
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }
    };

    /**
     * Posted to handler_t as a Runnable rather than started, so run() executes on that handler's
     * thread. It turns the amount into a quantity at SalePrice, rounded to 2 places: amount "25"
     * at price 12.5 gives 2.0. A zero price or a zero result leaves the quantity as it is.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - cur_time >= delaytime) {
                String str = tvInputView1.getText().toString();
                if (item.SalePrice == 0)
                    return;
                double money = ExtFunc.round(ExtFunc.parseDouble(str) / item.SalePrice,
                        2);
                if (money != 0)
                    tvInputView2.setText(money + "");
            }
        }
    });
    /**
     * Same debounce as mTextWatcher, for the quantity field, rescheduling webthread2.
     */
    TextWatcher mTextWatcher2 = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count)

        {
            temp = s;
        }


        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after)

        {

        }

        @Override
        public void afterTextChanged(Editable s) {


            cur_time2 = System.currentTimeMillis();


            if (handler_t != null) {
                handler_t.removeCallbacks(webthread2);
                handler_t.postDelayed(webthread2, delaytime);
            }
        }
    };
    /**
     * Mirror of webthread: quantity times SalePrice, rounded to 2 places, goes into the amount
     * field, so quantity 1.5 at price 12.5 gives 18.75.
     */
    private Thread webthread2 = new Thread(new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - cur_time >= delaytime) {

                String str = tvInputView2.getText().toString();
                if (item.SalePrice == 0)
                    return;
                double money = ExtFunc.round(ExtFunc.parseDouble(str) * item.SalePrice,
                        2);
                if (money != 0)
                    tvInputView1.setText(money + "");
            }
        }
    });

    /**
     * Only stores the item and context; the scale and the views are set up in onCreate.
     */
    public MeasureDailog(Context context, int theme, Item item) {
        super(context, theme);
        this.item = item;
        mContext = context;
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Stops the scale reader created in onCreate before the dialog closes, in both device
     * branches.
     */
    @Override
    public void dismiss() {
        if ("PES1250".equals(Build.MODEL)) {
            weight.cancel();
        } else {
            weight.cancel();
        }

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_measure);
        // The scale's serial port path and decimal precision come from system parameters, with the
        // shown defaults when they are unset.
        fileName = DbSQLite.GetSysParm("ElectronicScalePort",
                "/dev/ttymxc2");
        int prec = ExtFunc.ParseInt(DbSQLite.GetSysParm("ElectronicScalePrec", "2"));
        // The device model selects the scale reader and its callback; both readers report through
        // the Handler and the block defined above.
        if ("PES1250".equals(Build.MODEL)) {
            weight = new BaoYinWeight(mContext);
            weight.readWeight(hander, blockBY, fileName, prec + "");
        } else {
            weight = new DaHuaWeight();
            weight.readWeight(hander, block, fileName, prec + "", true);
        }

        this.setCanceledOnTouchOutside(true);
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
        Button buttonNumDot = (Button) findViewById(R.id.buttonDot);
        Button buttonSure = (Button) findViewById(R.id.buttonSure);
        // One listener serves all digit and dot buttons: the button's label is the key passed to
        // onNumberClicked.
        View.OnClickListener tmpOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Button btn = (Button) v;
                    onNumberClicked(btn.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        buttonNum0.setOnClickListener(tmpOnClickListener);
        buttonNum1.setOnClickListener(tmpOnClickListener);
        buttonNum2.setOnClickListener(tmpOnClickListener);
        buttonNum3.setOnClickListener(tmpOnClickListener);
        buttonNum4.setOnClickListener(tmpOnClickListener);
        buttonNum5.setOnClickListener(tmpOnClickListener);
        buttonNum6.setOnClickListener(tmpOnClickListener);
        buttonNum7.setOnClickListener(tmpOnClickListener);
        buttonNum8.setOnClickListener(tmpOnClickListener);
        buttonNum9.setOnClickListener(tmpOnClickListener);
        buttonNumDot.setOnClickListener(tmpOnClickListener);
        // 数据输入框
        tvInputView1 = (EditText) findViewById(R.id.tvInputView);
        tvInputView2 = (EditText) findViewById(R.id.tvInputView2);
        tvName = (TextView) findViewById(R.id.tvName);
        // The title reads as name (code), a label from resources, then the price after a yen sign.
        tvName.setText(item.ItemName + "(" + item.ItemCode + ")" + "  " + getContext().getString(R.string.BillFormatGoodsCost)
                + ":\u00a5" + item.SalePrice);

        // Both fields take input only from the on-screen keypad.
        disableSoftKeyboard(tvInputView1);
        disableSoftKeyboard(tvInputView2);
        // Gaining focus routes keypad input to the amount field; calculation runs both on gaining
        // and on losing focus, so leaving a filled amount can fill an empty quantity.
        tvInputView1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    type = 1;
                }
                calculation();
            }
        });
        // Only gaining focus matters here: it routes keypad input to the quantity field and runs
        // calculation.
        tvInputView2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    type = 2;
                    calculation();
                }
            }
        });
        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that follows the first too quickly, so the item is not
                // handed over twice.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                // 保存数据
                String str1 = tvInputView1.getText().toString();
                String str2 = tvInputView2.getText().toString();
                // 总金额为空,总数量为空
                if (str1.equals("") && str2.equals("")) {
                    ShowAlertMessage.ShowAlertDialog(getContext(),
                            getContext().getString(R.string.inputmoney), 0);
                    return;
                }
                // 数量为空，金额不为空
                if (str2.equals("") && !str1.equals("")) {
                    // With no price, the amount is taken as the total for one unit; otherwise the
                    // quantity is amount / price rounded to 2 places, so 30 at 12.5 gives 2.4.
                    if (item.SalePrice == 0) {
                        item.SaleQty = 1;
                        item.saleMoney = ExtFunc.parseDouble(str1);
                    } else {
                        if (item.SalePrice == 0)
                            return;
                        item.SaleQty = ExtFunc.round(ExtFunc.parseDouble(str1)
                                / item.SalePrice, 2);
                        item.saleMoney = ExtFunc.parseDouble(str1);
                    }
                } else if (str1.equals("") && !str2.equals("")) {
                    // Only a quantity was given, so saleMoney keeps whatever the item already
                    // held.
                    item.SaleQty = ExtFunc.parseDouble(str2);
                } else {
                    Log.d(TAG, "输入重量和金额");
                    // Both fields were given, so the unit price is rederived as amount / quantity
                    // (30 and 2.4 give 12.5); a zero quantity stops here without handing the item
                    // over or closing.
                    item.SaleQty = ExtFunc.parseDouble(str2);
                    if (item.SaleQty == 0) {
                        return;
                    }
                    item.saleMoney = ExtFunc.parseDouble(str1);
                    item.SalePrice = ExtFunc.round(ExtFunc.parseDouble(str1)
                            / ExtFunc.parseDouble(str2), 2);
                }
                // The item passed to the constructor is changed in place and the same object goes
                // to the listener; dismiss then also stops the scale.
                if (mSureListener != null) {
                    mSureListener.onSure(item);
                }
                dismiss();
            }
        });
        Button btnBackspace1 = (Button) findViewById(R.id.btnBackspace1);
        Button btnBackspace2 = (Button) findViewById(R.id.btnBackspace2);
        btnBackspace1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole amount, buffer and field together, so the next key starts a new
                // number.
                mInputString1.delete(0, mInputString1.length());
                tvInputView1.setText("");
            }
        });
        btnBackspace2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputString2.delete(0, mInputString2.length());
                tvInputView2.setText("");
            }
        });

    }

    String tempStr1;
    String tempStr2;

    /**
     * BaoYin 秤读数后数量和金额的联动
     */
    public void calculationBY() {
        // Decides which field to derive by comparing against the snapshot taken at the end of the
        // previous call. If the quantity is unchanged or empty and the amount changed, the
        // quantity becomes amount / price. If the amount is unchanged or empty and the quantity
        // changed, the amount becomes quantity * price. The non-short-circuit | evaluates both
        // tests. On the first call the snapshots are null, so only the empty-field tests can
        // match.
        String str1 = tvInputView1.getText().toString();
        String str2 = tvInputView2.getText().toString();
        // 总金额为空,总数量为空
        if (str1.equals("") && str2.equals(""))
            return;
        // 数量为空，金额不为空
        if ((str2.equals("") && !str1.equals(""))
                | (str2.equals(tempStr2) && !str1.equals(tempStr1))) {

            // A zero price cannot be divided by, so nothing changes and the snapshot is not
            // updated.
            if (item.SalePrice == 0)
                return;
            double money = ExtFunc.round(ExtFunc.parseDouble(str1) / item.SalePrice,
                    2);
            tvInputView2.setText(money + "");

        } else if ((str1.equals("") && !str2.equals(""))
                | (str1.equals(tempStr1) && !str2.equals(tempStr2))) {
            // Example: a scale reading of 0.8 with the amount unchanged at price 12.5 gives 10.0.
            double money = ExtFunc.round(ExtFunc.parseDouble(str2) * item.SalePrice,
                    2);
            tvInputView1.setText(money + "");

        }

        // The snapshot is taken after any update, so the next reading is compared against what is
        // now shown.
        tempStr1 = tvInputView1.getText() + "";
        tempStr2 = tvInputView2.getText() + "";
    }

    /**
     * 数量文本框和金额文本框之间的联动
     */
    public void calculation() {
        // Fills only an empty field from the other one at SalePrice, each direction at most once
        // until its flag is reset; when both fields hold text, nothing is done.
        String str1 = tvInputView1.getText().toString();
        String str2 = tvInputView2.getText().toString();
        // 总金额为空,总数量为空
        if (str1.equals("") && str2.equals(""))
            return;
        // 数量为空，金额不为空
        if (str2.equals("") && !str1.equals("")) {
            if (weightComputed == 0) {
                if (item.SalePrice == 0)
                    return;
                double money = ExtFunc.round(ExtFunc.parseDouble(str1) / item.SalePrice,
                        2);
                tvInputView2.setText(money + "");
                weightComputed += 1;
            }
        } else if (str1.equals("") && !str2.equals("")) {

            if (amountComputed == 0) {
                double money = ExtFunc.round(ExtFunc.parseDouble(str2) * item.SalePrice,
                        2);
                tvInputView1.setText(money + "");
                amountComputed += 1;
            }
        }
    }

    public void disableSoftKeyboard(EditText mEtInput) {
        // On API 10 and below, TYPE_NULL keeps the keyboard away from the field. Newer versions
        // hide the window's soft keyboard and call setShowSoftInputOnFocus(false) through
        // reflection; if that lookup or call throws, the stack trace is printed and only the
        // window setting applies.
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击了数字键
     */
    private void onNumberClicked(String key) {
        // Routes a key to the field selected by type; nothing happens while type is -1.
        if (type == 1)
            onNumberClicked1(key);
        if (type == 2)
            onNumberClicked2(key);
    }

    /**
     * 点击了数字键
     */
    private void onNumberClicked1(String key) {
        // Without a dot, keys append until the buffer holds 10 characters, and a dot key starts
        // the fraction. Once a dot is present, only digits are accepted, and only while fewer than
        // two follow it: "12." takes "5" to become "12.5", then "0" to become "12.50", and rejects
        // any later key.
        int dotIndex = mInputString1.indexOf(".");
        if (dotIndex < 0) {
            if (mInputString1.length() < 10) {
                mInputString1.append(key);
            }
            tvInputView1.setText(mInputString1);
            change(tvInputView1);
        } else {
            // 小数点后不得超过2位
            if ((dotIndex + 1 == mInputString1.length() || mInputString1.length() == dotIndex + 2)
                    && !key.equalsIgnoreCase(".")) {
                mInputString1.append(key);
                tvInputView1.setText(mInputString1);
                change(tvInputView1);
            }
        }
    }

    /**
     * 点击了数字键
     */
    private void onNumberClicked2(String key) {
        // Same rules as onNumberClicked1, applied to the quantity buffer and field.
        int dotIndex = mInputString2.indexOf(".");
        if (dotIndex < 0) {
            if (mInputString2.length() < 10) {
                mInputString2.append(key);
            }
            tvInputView2.setText(mInputString2);
            change(tvInputView2);
        } else {
            // 小数点后不得超过2位
            if ((dotIndex + 1 == mInputString2.length() || mInputString2.length() == dotIndex + 2)
                    && !key.equalsIgnoreCase(".")) {
                mInputString2.append(key);
                tvInputView2.setText(mInputString2);
                change(tvInputView2);
            }
        }
    }

    /**
     * 将EditText光标移到末尾
     */
    public void change(EditText edit) {
        // Used after setText so the cursor sits after the last typed key.
        CharSequence text = edit.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Implemented by the caller to receive the item once the confirm button has filled in its sale
     * values.
     */
    public interface OnSureListener {
        void onSure(Item item);
    }
}
