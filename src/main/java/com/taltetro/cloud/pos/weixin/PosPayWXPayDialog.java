/*
 * Dialog that collects a payment auth code for a given amount and bill or, for a return sale,
 * starts a refund of the source bill without a click. The constructor stores the sale way, bill
 * numbers and amount. onCreate inflates the layout, creates a WxUtil and routes its success
 * callback so that it dismisses the dialog and forwards the amount and trade number to
 * mSureListener. The OK button hands the typed code, the shown amount and the bill number to
 * WxUtil.pay.
 */
package com.taltetro.cloud.pos.weixin;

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
import com.taltetro.cloud.pos.util.ExtFunc;

import org.json.JSONObject;

public class PosPayWXPayDialog extends Dialog {

    private Context mContext;
    private double mNeedPay = 0;
    private TextView etAmount = null;
    private EditText etVoucherNo = null;
    private PosEnumSellWay mSaleWay;
    private String mBillNo;
    private String mSourceBillNo;
    private WxUtil util;

    public interface OnSureListener {
        void onSure(double payamt, String voucherno);
    }

    public OnSureListener mSureListener = null;

    public PosPayWXPayDialog(Context context, int theme, PosEnumSellWay SaleWay, String billNo, double amt, String sourceNo) {
        super(context, theme);
        mContext = context;
        mSaleWay = SaleWay;
        mBillNo = billNo;
        // Math.abs makes the amount non-negative, so a negative return amount such as -8.5 is
        // shown as 8.50.
        mNeedPay = ExtFunc.round(Math.abs(amt), 2);
        mSourceBillNo = sourceNo;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_wxpay);
        this.setCanceledOnTouchOutside(false);
        util = new WxUtil(mContext);
        etAmount = (TextView) findViewById(R.id.etAmount);
        etAmount.setText(String.format("%.2f",mNeedPay));
        etVoucherNo = (EditText) findViewById(R.id.etVoucherNo);
        etVoucherNo.setText("");
        TextView tvPaymentName = (TextView) findViewById(R.id.tvPaymentName);
        // For returns the amount and code fields are read-only, and the refund is started further
        // down instead.
        if (mSaleWay == PosEnumSellWay.RETURN) {
            tvPaymentName.setText(getContext().getString(R.string.pospay_paymentname_return));
            etAmount.setEnabled(false);
            etVoucherNo.setEnabled(false);
        }
        util.mSureListener = new WxUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeNo) {
                PosPayWXPayDialog.this.dismiss();
                // Checked when the callback fires, so a listener assigned after show() still
                // receives the result.
                if (mSureListener != null) {
                    mSureListener.onSure(payamt, tradeNo);
                }

            }
        };
        Button button = (Button) findViewById(R.id.buttonOk);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so that one click does not start two payments.
                if (ButtonUtil.isFastDoubleClick()) return;
                String AuthCode = etVoucherNo.getText().toString();
                String TotalFee = etAmount.getText().toString();
                util.pay(AuthCode, TotalFee, mBillNo);
            }
        });

        button = (Button) findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosPayWXPayDialog.this.dismiss();
            }
        });

        if (mSaleWay == PosEnumSellWay.RETURN) {
            button = (Button) findViewById(R.id.buttonOk);
            button.setEnabled(false);
            // Posting defers the refund until the message queue runs after onCreate. It passes the
            // source bill as the one to refund, together with the displayed amount text.
            button.post(new Runnable() {
                @Override
                public void run() {
                    String TotalFee = etAmount.getText().toString();
                    util.refund(mSourceBillNo, TotalFee, mBillNo);
                }
            });
        } else
            etVoucherNo.requestFocus();
    }

    JSONObject postParam ;

}
