/*
 * Shows a dialog for paying by bank card, or refunding on a return sale: the user confirms or
 * edits an amount prefilled with the sum due and may enter a voucher number. On OK the amount is
 * parsed, rounded to two places, and checked to be above zero and not above the sum due. It is
 * then passed with the voucher text to the OnSureListener. The caller must assign mSureListener
 * before OK has any effect.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

public class PosPayBankCardDialog extends Dialog {

    /**
     * Sum still due; it is prefilled as the amount and used as the upper limit on OK.
     */
    private double mNeedPay = 0;
    private EditText etAmount = null;
    private EditText etVoucherNo = null;
    /**
     * Assigned directly by the caller; while it is null, OK does nothing and the dialog stays
     * open.
     */
    public OnSureListener mSureListener = null;
    PosMainActivity activity;
    private String title;

    public PosPayBankCardDialog(PosMainActivity activity, int themeResId, double needPay, String title) {
        super(activity, themeResId);
        this.activity = activity;
        mNeedPay = needPay;
        this.title = title;
        getWindow().setGravity(Gravity.CENTER);
    }

    public interface OnSureListener {
        void onSure(double amount, String note, String payIdentifier);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bankcard);
        setCanceledOnTouchOutside(false);

        etAmount = (EditText) findViewById(R.id.etAmount);
        // Hint and text both show the due sum to two decimals. The cursor goes to the end, so
        // typing continues after the prefilled value.
        etAmount.setHint(String.format("%.2f", mNeedPay));
        etAmount.setText(String.format("%.2f", mNeedPay));
        etAmount.setSelection(etAmount.length());

        etVoucherNo = (EditText) findViewById(R.id.etVoucherNo);
        etVoucherNo.setText("");
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        TextView textViewOperator = (TextView) findViewById(R.id.textViewOperator);
        TextView tvMessage = (TextView) findViewById(R.id.tvShowMessage);
        // For a return sale the operator and message labels switch to the refund texts; otherwise
        // the layout's own texts stay.
        if (activity.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            textViewOperator.setText(activity.getString(R.string.bankreturnmoney));
            tvMessage.setText(activity.getString(R.string.bankreturncardnum));
        }
        if (title.equals("银行卡支付")) {
        }
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                try {
                    if (ButtonUtil.isFastDoubleClick()) {
                        return;
                    }
                    if (mSureListener != null) {
                        String amount = etAmount.getText().toString();
                        String voucherNo = etVoucherNo.getText().toString();
                        // An empty field counts as 0 and is rejected below. Example with mNeedPay
                        // 50: "60" fails the limit check and shows the message formatted with
                        // 50.0, while "30" reaches onSure as 30.0.
                        double pay = amount.length() == 0 ? 0 : ExtFunc.parseDouble(amount);
                        pay = ExtFunc.round(pay, 2);
                        if (pay <= 0) {
                            String errorMsg = getContext().getString(R.string.pospay_Message1011);
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The limit compares against the rounded amount, so the check matches the
                        // value that is actually sent.
                        if (mNeedPay < pay) {
                            String errorMsg = getContext().getString(R.string.pospay_Message1012);
                            Toast.makeText(getContext(), String.format(errorMsg, mNeedPay), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The fixed "11" is passed as the payment identifier, and the listener
                        // runs before the dialog closes.
                        mSureListener.onSure(pay, voucherNo, "11");
                        dismiss();
                    }
                } catch (Exception e) {
                    // A failing parse or listener leaves the dialog open and shows the exception
                    // text.
                    e.printStackTrace();
                    ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
                }
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            // Cancel closes the dialog without calling the listener, so no payment is reported.
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
