/*
 * A wait dialog that neither the back key nor an outside touch can dismiss. The caller sets
 * mCancelListener and calls setAlowCancel to show the cancel button; pressing it hides the button,
 * shows the cancel message and notifies the listener.
 */
package com.taltetro.cloud.pos.alipay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;

public class AliPayWaitDialog extends Dialog {

	private TextView tvMsg;
	private Button btnCancelPay;

	public OnCancelListener mCancelListener = null;

	public AliPayWaitDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Sets up the non-cancelable wait layout with the cancel button hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alipaywait);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		tvMsg = (TextView) findViewById(R.id.tvProgressBar);

		btnCancelPay = (Button) findViewById(R.id.btnCancelPay);
		// Hidden until setAlowCancel is called.
		btnCancelPay.setVisibility(View.INVISIBLE);
		btnCancelPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				// Hiding the button first blocks a second cancel from the same screen.
				btnCancelPay.setVisibility(View.INVISIBLE);
				OnCancel();
			}
		});

	}

	/**
	 * Works only after onCreate, since btnCancelPay is assigned there.
	 */
	public void setAlowCancel() {
		btnCancelPay.setVisibility(View.VISIBLE);
	}

	public void setMsg(String strMsg) {
		tvMsg.setText(strMsg);
	}

	/**
	 * With no listener set, nothing happens here, although the button has already been hidden.
	 */
	private synchronized void OnCancel() {
		if (mCancelListener != null) {
			setMsg(getContext().getString(R.string.pospay_alipay_cancel));
			mCancelListener.onCancel();

		}
	}

	public interface OnCancelListener {
		public void onCancel();
	}

}
