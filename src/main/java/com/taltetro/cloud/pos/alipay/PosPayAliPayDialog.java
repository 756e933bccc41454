/*
 * A payment dialog that takes an amount and a voucher number, hands them to AliUtil.pay, and
 * passes AliUtil's result on to the caller. The constructor stores the sale way, the bill numbers
 * and the unsigned amount. onCreate builds the views and connects AliUtil's listener to this
 * dialog's own mSureListener. A successful pay therefore dismisses the dialog first and then
 * reports upward. In RETURN mode the inputs and the OK button are disabled, and pay starts by
 * itself once the view is ready, so the caller should set mSureListener before calling show().
 */
package com.taltetro.cloud.pos.alipay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.util.ButtonUtil;

public class PosPayAliPayDialog extends Dialog {
    private double mNeedPay = 0.00D;
    private PosEnumSellWay mSaleWay;
    private EditText etAmount = null;
    private EditText etVoucherNo = null;
    private Context mContext;
    /**
     * Set by the caller; when it is null a successful payment only closes the dialog.
     */
    public OnSureListener mSureListener = null;
    private AliUtil aliUtil;
    private String mBillNo;
    private String mSourceBillNo;

    public PosPayAliPayDialog(Context context, int theme, PosEnumSellWay salewaynew, String mainguid, double needpay, String oribillno) {
        super(context, theme);
        mContext = context;
        mSaleWay = salewaynew;
        mBillNo = mainguid;
        // The sign is dropped, so a needpay of -12.50 on a return is stored and shown as 12.50.
        mNeedPay = Math.abs(needpay);
        mSourceBillNo = oribillno;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alipay);
        // 点击dialog外，不会消失
        this.setCanceledOnTouchOutside(false);

        // AliUtil is created here rather than in the constructor, so pay can only run after the
        // dialog has been shown.
        aliUtil = new AliUtil(mContext);

        etAmount = findViewById(R.id.etAmount);
        etAmount.setHint(String.format("", mNeedPay));
        etAmount.setText(String.format("", mNeedPay));
        // Puts the cursor after the prefilled text so that typing appends to it.
        etAmount.setSelection(etAmount.length());

        etVoucherNo = findViewById(R.id.etVoucherNo);
        etVoucherNo.setText("");
        TextView tvPaymentName = findViewById(R.id.tvPaymentName);
        if (mSaleWay == PosEnumSellWay.RETURN) {
            tvPaymentName.setText(getContext().getString(R.string.pospay_paymentname_return));
            etAmount.setEnabled(false);
            etVoucherNo.setEnabled(false);
        }

        // Dismisses before relaying, so the caller's handler runs with the dialog already closed;
        // payamt and voucherno are passed through unchanged.
        aliUtil.mSureListener = new AliUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String voucherno) {
                dismiss();
                if (mSureListener != null) {
                    mSureListener.onSure(payamt, voucherno);
                }
            }
        };

        // 确定按钮
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap that ButtonUtil reports as a fast repeat is dropped, so one bill does not
                // start two pay calls.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }

                String voucherno = etVoucherNo.getText().toString();
                String payamt = etAmount.getText().toString();

                // The amount goes to AliUtil as raw field text; no parsing or validation happens
                // in this class.
                aliUtil.pay(voucherno, payamt, mBillNo, mSourceBillNo, mSaleWay);

            }
        });

        //取消
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (mSaleWay == PosEnumSellWay.RETURN) {
            buttonOk.setEnabled(false);
            // post defers the call until after onCreate returns and the button is attached, and it
            // still runs on the UI thread. The voucher used is the source bill number, not the
            // disabled voucher field.
            buttonOk.post(new Runnable() {
                @Override
                public void run() {
                    String voucherno = mSourceBillNo;
                    String payamt = etAmount.getText().toString();

                    aliUtil.pay(voucherno, payamt, mBillNo, mSourceBillNo, mSaleWay);
                }
            });
        } else {
            etVoucherNo.requestFocus();
        }
    }

    public interface OnSureListener {
        public void onSure(double payamt, String voucherno);
    }
}
