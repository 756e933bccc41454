/*
 * Shows a numeric keypad dialog that builds a positive number as text and passes it to a
 * caller-supplied listener. Digit and dot buttons share one click handler, which passes the button
 * label to onNumberClicked. That method grows mInputString and mirrors it into tvInputView, and
 * backspace trims or clears the same buffer. Sure parses the buffer and calls mSureListener.onSure
 * only for a nonzero value, so the listener must be assigned before the user presses Sure.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;

/**
 * 数字输入对话框
 */
public class DialogNumberInput extends Dialog {
	private String mTitle = null;
	private StringBuffer mInputString = new StringBuffer("");
	private TextView tvInputView = null;
	/**
	 * Public so the caller can set it after construction; while it is null, Sure does nothing.
	 */
	public OnSureListener mSureListener = null;
	
	public DialogNumberInput(Context context, int theme,String title) {
		super(context, theme);
		this.mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_number);
		setCanceledOnTouchOutside(true);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(this.mTitle);

		//数字输入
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
		Button buttonDot = (Button)findViewById(R.id.buttonDot);
		Button buttonSure = (Button)findViewById(R.id.buttonSure);

		// The key is the button's visible label, so each of these buttons must be labelled with a
		// single digit or a dot for onNumberClicked to build a parseable number.
		View.OnClickListener onNumberButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Button btn = (Button) v;
					String key = btn.getText().toString();
					onNumberClicked(	key);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		buttonNum0.setOnClickListener(onNumberButtonClicked);
		buttonNum1.setOnClickListener(onNumberButtonClicked);
		buttonNum2.setOnClickListener(onNumberButtonClicked);
		buttonNum3.setOnClickListener(onNumberButtonClicked);
		buttonNum4.setOnClickListener(onNumberButtonClicked);
		buttonNum5.setOnClickListener(onNumberButtonClicked);
		buttonNum6.setOnClickListener(onNumberButtonClicked);
		buttonNum7.setOnClickListener(onNumberButtonClicked);
		buttonNum8.setOnClickListener(onNumberButtonClicked);
		buttonNum9.setOnClickListener(onNumberButtonClicked);
		buttonDot.setOnClickListener(onNumberButtonClicked);
		buttonSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Presses that ButtonUtil reports as a rapid repeat are dropped, so onSure is not
				// fired twice for one tap.
				if(ButtonUtil.isFastDoubleClick()){  return; }
				
				if(mSureListener != null) {
					try {
						String sNum = mInputString.toString();
						// An empty buffer or a lone dot makes Double.valueOf throw, and the catch
						// only prints it, so onSure is skipped. A zero value such as "0.00" is
						// also ignored. The listener receives the raw text, not the parsed double.
						double dNum = Double.valueOf(sNum);
						if(dNum == 0) return;
						mSureListener.onSure(getContext(), sNum);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		tvInputView = (TextView) findViewById(R.id.tvInputView);
		tvInputView.setHint(R.string.tips_inputed_number_validaty);
		tvInputView.setText("");

		Button btnBackspace = (Button) findViewById(R.id.btnBackspace);
		btnBackspace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mInputString.length() > 0) {
					mInputString.delete(mInputString.length() - 1, mInputString.length());
					tvInputView.setText(mInputString.toString());
				}
			}
		});
		// Returning true consumes the long press, so the one-character delete in onClick does not
		// also run.
		btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mInputString.delete(0, mInputString.length());
				tvInputView.setText("");
				return true;
			}
		});
	}

    /**
     * Before a point is typed, any key, including the dot, is appended while the buffer has fewer
     * than four characters: "12" then "." gives "12.", but "1234" accepts nothing more. After a
     * point, only non-dot keys are appended, and only while zero or one digit follows it, so
     * "12.5" then "7" gives "12.57" and later keys are ignored.
     */
    private void onNumberClicked(String number) {
		//"-1"为从未按过小数点
		int dotIndex = mInputString.indexOf(".");
		if(dotIndex < 0) {
			// 长度在4位以内
			if(mInputString.length() < 4)
				mInputString.append(number);
			tvInputView.setText(mInputString);
			return;
		}
		
		// 如果小数点后不超过一位
		if(dotIndex+1 == mInputString.length() || (dotIndex+2) == mInputString.length()) {
			if(!number.equalsIgnoreCase(".")) {
				mInputString.append(number);
				tvInputView.setText(mInputString);
			}
		}
	}

	
	/**
	 * 确定事件委托类  
	 *
	 */
	public interface OnSureListener {
		void onSure(Context context, String sInputNumber);
	}
}
