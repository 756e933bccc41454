/*
 * Shows a numeric keypad dialog for entering a bill discount, either as a whole-number rate or as
 * a money amount. The radio group sets mDiscountType and clears the entry. Each keypad button
 * passes its label to onNumberClicked, which builds mInputString within the current mode's limits
 * and mirrors it in tvInputView. The confirm button parses the text and checks it against the
 * mode's range, then dismisses the dialog and hands the type and value to mSureListener.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

public class PosPayBillDiscountDialog extends Dialog {

	private StringBuilder mInputString = new StringBuilder("");
	private double        mNeedAmt     = 0d;
	/**
	 * 0 means rate mode and 1 means amount mode; it starts at 0 and only the radio group changes
	 * it.
	 */
	private short         mDiscountType= 0;

	private TextView tvInputView = null;
	public OnSureListener mSureListener = null;

	private int mWidth = 0;
	private int mHeight= 0;

	public PosPayBillDiscountDialog(Context context, int theme, int width, int height, double needamt) {
		super(context, theme);
		mWidth = width;
		mHeight= height;
		mNeedAmt = needamt;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_paydiscount);

		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);

		// layout size
		RelativeLayout linearPayDiscount = (RelativeLayout)findViewById(R.id.linearPayDiscount);
		// Overrides the root layout's size with the width and height given to the constructor.
		ViewGroup.LayoutParams layoutParams = linearPayDiscount.getLayoutParams(); 
		layoutParams.width  = mWidth; 
		layoutParams.height = mHeight; 
		linearPayDiscount.setLayoutParams(layoutParams);

		// 0-9数字和 .
		tvInputView = (TextView)findViewById(R.id.tvInputView);

		Button buttonNum0 = (Button)findViewById(R.id.buttonNum0);
		Button buttonNum1 = (Button)findViewById(R.id.buttonNum1);
		Button buttonNum2 = (Button)findViewById(R.id.buttonNum2);
		Button buttonNum3 = (Button)findViewById(R.id.buttonNum3);
		Button buttonNum4 = (Button)findViewById(R.id.buttonNum4);
		Button buttonNum5 = (Button)findViewById(R.id.buttonNum5);
		Button buttonNum6 = (Button)findViewById(R.id.buttonNum6);
		Button buttonNum7 = (Button)findViewById(R.id.buttonNum7);
		Button buttonNum8 = (Button)findViewById(R.id.buttonNum8);
		Button buttonNum9 = (Button)findViewById(R.id.buttonNum9);
		Button buttonDot  = (Button)findViewById(R.id.buttonDot);

		Button buttonSure = (Button)findViewById(R.id.buttonSure);

		// All digit buttons and the dot share one listener, which uses the button's own text as
		// the character to add.
		View.OnClickListener myListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				try {
					Button btn = (Button)view;
					onNumberClicked(btn.getText().toString());
				} catch(Exception e) {
					e.printStackTrace();
				}
			} 
		};
		buttonNum0.setOnClickListener(myListener);
		buttonNum1.setOnClickListener(myListener);
		buttonNum2.setOnClickListener(myListener);
		buttonNum3.setOnClickListener(myListener);
		buttonNum4.setOnClickListener(myListener);
		buttonNum5.setOnClickListener(myListener);
		buttonNum6.setOnClickListener(myListener);
		buttonNum7.setOnClickListener(myListener);
		buttonNum8.setOnClickListener(myListener);
		buttonNum9.setOnClickListener(myListener);
		buttonDot.setOnClickListener(myListener);
		// The dialog opens in rate mode, so the dot starts disabled and rates stay whole numbers.
		buttonDot.setEnabled(mDiscountType == 0 ? false : true);

		Button btnBackspace = (Button)findViewById(R.id.btnBackspace);
		btnBackspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInputString.length() > 0) {
					mInputString.delete(mInputString.length() - 1, mInputString.length());
					tvInputView.setText(mInputString.toString());
				}
			}
		});
		btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mInputString.delete(0, mInputString.length());
				tvInputView.setText("");

				return true;
			}
		});

		RadioGroup radioGroup = findViewById(R.id.memberRadioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The entry is cleared on every mode change, because a rate typed so far would be
				// misread as an amount, and the reverse.
				mInputString.setLength(0);
				tvInputView.setText(mInputString);

				buttonDot.setEnabled(checkedId != R.id.btnRate);
				if (checkedId == R.id.btnAmount) {
					mDiscountType = 1;
					tvInputView.setHint(R.string.pospay_discountedAmount);
					buttonDot.setEnabled(true);
				} else if (checkedId == R.id.btnRate) {
					mDiscountType = 0;
					tvInputView.setHint(R.string.pospay_discountRate);
				}
			}
		});

		buttonSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Ignores a tap that follows the previous one too quickly, so one press cannot
					// confirm twice.
					if (ButtonUtil.isFastDoubleClick()) return;

					String sDiscountValue = mInputString.toString();
					double realDiscount   = 0d;
					int    discount       = 0;

					// Empty input counts as 0, which rate mode rejects and amount mode compares
					// against mNeedAmt.
					if (sDiscountValue.length() == 0) {
						realDiscount   = 0d;
					} else {
						realDiscount   = ExtFunc.parseDouble(sDiscountValue);
					}

					if (mDiscountType == 0) {
						// The rate is truncated to an int and stored back so the value passed on
						// is whole; "85" gives 85, while "0" or an empty entry fails the 1 to 99
						// check and shows a toast.
						discount = (int)realDiscount;
						realDiscount = discount;
						if (discount <= 0 || discount > 99) {
							String msg = getContext().getString(R.string.pospay_Message1013);
							Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
							return;
						}
					} else if (realDiscount > mNeedAmt) {
						// In amount mode the only limit is the amount owed: with mNeedAmt 50, an
						// entry of 60 is refused and 50 is accepted.
						String msg = getContext().getString(R.string.pospay_Message1014);
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
						return;
					}

					// The value is delivered only when a listener is set; the dialog is dismissed
					// first, then onSure receives the mode and the value.
					if (mSureListener != null) {
						PosPayBillDiscountDialog.this.dismiss();

						mSureListener.onSure(mDiscountType, realDiscount);
					}
				} catch (Exception e) {
					e.printStackTrace();

					ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
				}
			}
		});
	}

	private void onNumberClicked(String sNum) {
		// In rate mode the displayed text is capped at two characters, so rates run from 1 to 99.
		if (mDiscountType == 0 && tvInputView.length() >= 2) {
			return;
		}

		int dotIndex = mInputString.indexOf(".");
		if(dotIndex < 0) {
			// Without a dot, the entry grows to at most ten characters, and the display is
			// refreshed either way.
			if (mInputString.length() < 10) mInputString.append(sNum);
			tvInputView.setText(mInputString);
		} else {
			// After a dot, another character is accepted only while fewer than two digits follow
			// it, and a second dot is ignored; "12." becomes "12.5", then "12.50", and further
			// digits are dropped.
			if ((dotIndex + 1) == mInputString.length() ||
					mInputString.length() == (dotIndex + 2)) {
				if (!sNum.equalsIgnoreCase(".")) {
					mInputString.append(sNum);
					tvInputView.setText(mInputString);
				}
			}
		}
	}

	public interface OnSureListener {
		void onSure(short discType, double discValue);
	}

}
