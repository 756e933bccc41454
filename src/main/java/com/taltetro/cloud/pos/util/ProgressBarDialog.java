/*
 * Shows a progress dialog with a message line that the user can't dismiss. The message view is
 * looked up in onCreate, so setMsg needs the dialog to have been created first.
 */
package com.taltetro.cloud.pos.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

/**
 * @title:简单进度条对话框
 * @description:通过 #{@link ProgressBarUtil} 类进行统一管理
 */
public class ProgressBarDialog extends Dialog {
	private TextView tvMsg;

	public ProgressBarDialog(Context context, int theme) {
		super(context, theme);
		Log.v("DialogProgress:", "DialogProgress new");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progressbar);
		Log.v("DialogProgress:", "DialogProgress onCreate");
		// Together with the next line, this blocks both the back key and outside touches, so only
		// code can close the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		tvMsg = findViewById(R.id.tvProgressBar);
	}

	/**
	 * tvMsg is set only in onCreate, so calling this before the dialog is created finds no view.
	 */
	public void setMsg(String msg) {
		tvMsg.setText(msg);
	}
}
