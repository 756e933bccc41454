/*
 * Bottom-docked dialog that edits the text of another TextView. The user types into etMemo and
 * then presses either the keyboard's done action or the OK button; both copy the text into the
 * source view and close the dialog. The window is forced to full width at the bottom, and the soft
 * keyboard resizes it rather than covering the field.
 */
package com.taltetro.cloud.pos.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ExtFunc;

public class CommonMemoInputDialog extends Dialog implements TextView.OnEditorActionListener, View.OnClickListener{

	private static final String TAG = "CommonMemoInputDialog";

	private TextView mSourceView;
	private EditText etMome;

	public CommonMemoInputDialog(Context context, TextView editText){
		super(context, R.style.DialogFloating);
		this.mSourceView=editText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_text_input_dialog);
		etMome = (EditText) findViewById(R.id.etMemo);
		etMome.setOnEditorActionListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		ExtFunc.d(TAG, String.format("actionId:%d", actionId));
		// Other action ids are still consumed by the return of true, so the keyboard's default
		// handling for them never runs.
		if(actionId == EditorInfo.IME_ACTION_DONE){//actionID =  6; 也表示IME键为回车事件。
			actionDone();
		}
		return true;
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		// These values are written on every attribute change, so calling code cannot resize or
		// move the window.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		super.onWindowAttributesChanged(params);
	}

	@Override
	public void onClick(View v) {
		actionDone();
	}

	private void actionDone(){
		// The source text is replaced even when the memo is empty.
		mSourceView.setText(etMome.getText());
		dismiss();
	}
}
