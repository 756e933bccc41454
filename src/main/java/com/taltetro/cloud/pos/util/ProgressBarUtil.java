/*
 * Manages one shared progress dialog held in a static field. showBar builds a new dialog unless
 * one is already showing, centres it, makes it cancelable and sets the message. setMessage updates
 * the text only while the dialog is visible. Both dismissBar variants close the dialog and clear
 * the field, so the next showBar builds a fresh one.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import com.taltetro.cloud.pos.R;

/**
 * @title:简易进度条
 */
public class ProgressBarUtil {
	private final static String TAG = ProgressBarUtil.class.getSimpleName();		//Log信息
	public static ProgressBarDialog progressBar = null;

	/**
	 * 显示进度条
	 * @param context
	 * @param msg			可传入NULL，将无字
	 */
	public synchronized static void showBar(Context context, String msg) {
		Log.d(TAG,"showBar");
		// A dialog that exists but is hidden is replaced, so the new one is bound to the context
		// passed in.
		if(progressBar == null || !progressBar.isShowing()) {
			progressBar = new ProgressBarDialog(context, R.style.MyProgressDialog);
			Log.d(TAG,"initBar");
		}
		progressBar.getWindow().setGravity(Gravity.CENTER);
		progressBar.setCancelable(true);
		progressBar.show();
		progressBar.setMsg(msg);
	}
	/**
	 * 显示进度条
	 * @param context
	 * @param resId				从资源文件中获取提示信息
	 */
	public synchronized static void showBar(Context context, int resId) {
		String msg = context.getResources().getString(resId);
		showBar(context, msg);
	}
	/**
	 * 动态修改进度条信息
	 * @param msg
	 */
	public static void setMessage(String msg) {
		if(progressBar != null && progressBar.isShowing())
			progressBar.setMsg(msg);
	}
	/**
	 * 是否正在加载
	 */
	public static boolean isShowing() {
		return progressBar != null && progressBar.isShowing();
	}
	/**
	 * 关闭进度条
	 */
	public synchronized static void dismissBar(Context mContext) {
		Log.d(TAG,"dismissBar");
		// This returns at once when no dialog exists. Otherwise the dismissal is posted to the
		// Activity's UI thread, so the context must be an Activity, and the state is checked again
		// when the Runnable runs.
		if (progressBar == null) return;
		((Activity) (mContext)).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressBar != null && progressBar.isShowing()){
					progressBar.dismiss();
					progressBar = null;
				}
			}
		});
	}

	/**
	 * 关闭进度条
	 */
	public synchronized static void dismissBar() {
		Log.d(TAG,"dismissBar");
		// Unlike the overload above, this dismisses on the calling thread, and any exception
		// thrown by dismiss is caught and printed.
		if(progressBar != null && progressBar.isShowing()) {
			try {
				progressBar.dismiss();
				progressBar = null;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
