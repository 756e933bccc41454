/*
 * Base for dialogs shown in a transparent, titleless and non-cancelable window that is sized as a
 * fraction of the screen, with the background dimmed. Subclasses call setupTheme and may change
 * the fractions with setFrameRatio. onResume applies the fractions, onStart adds the dim, and
 * onDestroy hides the soft keyboard.
 */
package com.taltetro.cloud;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Fractions of the screen width and height. For example, 0.8 on a 1080-pixel-wide display
	 * gives an 864-pixel-wide dialog.
	 */
	protected double mWidthFrameRatio = 0.8;
	protected double mHeightFrameRatio = 0.75;

	/**
	 * requestWindowFeature only takes effect before the window's content is set, so call this
	 * early in the dialog's setup.
	 */
	protected void setupTheme() {
		// 透明背景
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		// no header
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// cancelable=false 时，点menu和back键都不能隐藏Dialog
		setCancelable(false);
	}

	protected void setFrameRatio(double width, double height) {
		mWidthFrameRatio = width; // 修改对话框宽度比例
		mHeightFrameRatio = height; // 修改对话框高度比例
	}

	@Override
	public void onStart() {
		super.onStart();

		// 全屏背景变暗
		try {
			Window window = getDialog().getWindow();
			if (window != null) {
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.dimAmount = 0.5f;
				attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(attributes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every resume, so a ratio changed with setFrameRatio is applied the next time the
	 * fragment resumes. The int cast truncates fractional pixels.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 控制Dialog的大小
		getDialog().getWindow().setLayout(
				(int) (getResources().getDisplayMetrics().widthPixels * mWidthFrameRatio),
				(int) (getResources().getDisplayMetrics().heightPixels * mHeightFrameRatio));
	}

	protected abstract void initView(View container);

	protected abstract void initData();

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 隐藏输入框
		hideKeyboard(getView());
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideKeyboard(View v) {
		// onDestroy passes getView(), which is null when the fragment created no view, so a null
		// view returns with nothing to do.
		if (v == null) {
			return;
		}

		try {
			// 隐藏输入框
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
