/*
 * Builds and shows centered AlertDialogs titled with the app name, and can sound a beep chosen by
 * BeepLevel first. Most show methods follow one sequence: beep, build the buttons and listeners,
 * create the dialog, center its window, show it inside a try/catch, and then optionally start a
 * countdown on one button through setTimeWork. The countdown keeps its seconds in the static
 * TIME_COUNT, so countdowns that overlap read and decrement the same counter. The weixin level
 * plays a raw sound through a static MediaPlayer, which closeMedia stops and releases.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.print.SissTBox;

public class ShowAlertMessage {

	/**
	 * 蜂鸣器的等级。
	 *
	 */
	public interface BeepLevel {
		/**
		 * Values passed as beepLevel: beep maps INFO, WARN and ERROR to SissTBox calls and weixin
		 * to a sound file, while NONE and any unknown value stay silent.
		 */
		int NONE = 0;
		int INFO = 1;
		int WARN = 2;
		int ERROR = 3;
		int weixin = 4;
	}

	/**
	 * 主UI上显示消息。
	 * 
	 * @param alertMsg
	 *            需要显示的消息。
	 * @param acitvity
	 *            主UI对象，参考相关Acitvity。
	 * @param beepLevel
	 *            蜂鸣器的级别。取值请参考<code>ShowAlertMessage.BeepLevel </code>
	 */
	public static void showAlertDialogUIMain(String alertMsg,
			final Activity acitvity, final int beepLevel) {
		final Context context = acitvity;
		// runOnUiThread runs the work on the main thread, at once if already there and otherwise
		// by posting it, so callers on background threads can still show a dialog.
		acitvity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ShowAlertDialog(context, alertMsg, beepLevel);

			}
		});

	}

	public static final void ShowAlertDialog(final Context context,
			String alertMsg, int beepLevel) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(myTitle).setMessage(alertMsg)
				.setPositiveButton(context.getString(R.string.OK), null);
		AlertDialog dialog = builder.create();
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		// If show throws, the exception is only printed and the method returns normally, so the
		// caller gets no signal.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void ShowAlertDialog(final Context context,
			OnClickListener clickListener, String alertMsg, int beepLevel,
			String OKButtonText) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(myTitle).setMessage(alertMsg)
				.setPositiveButton(OKButtonText, clickListener);
		AlertDialog dialog = builder.create();
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seconds left on the running countdown; setTimeWork sets it and its runnable decrements it,
	 * and every dialog shares this one value.
	 */
	private static int TIME_COUNT;

	public static final void ShowAlertDialog(final Context context,
			int messageId, int beepLevel, boolean isTime) {
		// Passes a null listener, so the OK button only dismisses the dialog.
		ShowAlertDialog(context, messageId, beepLevel, null, isTime);
	}

	public static final void ShowAlertDialog(final Context context,
			int messageId, int beepLevel,
			OnClickListener okClickLister, boolean isTime) {
		beep(beepLevel, context);
		String alertMsg = context.getString(messageId);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// OK goes in the negative slot, which is why the countdown below targets BUTTON_NEGATIVE.
		builder.setTitle(myTitle)
				.setMessage(alertMsg)
				.setNegativeButton(context.getString(R.string.OK),
						okClickLister);
		AlertDialog dialog = builder.create();
		// The back key cannot close this dialog; only its button can.
		dialog.setCancelable(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getButton returns a view only after show, so the countdown must start after the dialog
		// is shown.
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	private static void beep(int beepLevel, Context context) {
		switch (beepLevel) {
		case BeepLevel.INFO:
			SissTBox.Beep();
			break;
		case BeepLevel.WARN:
			SissTBox.beepWarn();
			break;
		case BeepLevel.ERROR:
			SissTBox.BeepError();
			break;
		case BeepLevel.weixin:
			soundOfTip(context);
			break;
		case BeepLevel.NONE:
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the player from the latest soundOfTip call; each call replaces it, and closeMedia acts
	 * only on this current one.
	 */
	private static MediaPlayer mp;

	private static void soundOfTip(Context context) {
		mp = MediaPlayer.create(context, R.raw.weixin);
		mp.start();
	}

	public static final void ShowEditTextDialog(final Context context,
			final CharSequence errorMsg,
			OnClickListener okClickLister, boolean isTime) {
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(myTitle)
				.setView(LayoutInflater.from(context).inflate(
						R.layout.input_validate_code_view, null))
				.setPositiveButton(R.string.OK, okClickLister)
				.setNegativeButton(R.string.CANCEL, null);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog's views exist only once it is shown, so the field is looked up after show;
		// setError shows errorMsg as that field's error.
		EditText inputCode = (EditText) dialog
				.findViewById(R.id.input_validate_code);
		inputCode.setError(errorMsg);
		if (isTime) {
			// The countdown runs on the Cancel button, which sits in the negative slot.
			Button button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	public static final void showAlertDialog(final Context context,
			String alertMsg, int beepLevel,
			OnClickListener okClickListener, boolean isTime) {
		// Uses OK and CANCEL strings and no cancel listener; see the next method for which slot
		// each one lands in.
		showAlertDialog(context, alertMsg, beepLevel, R.string.OK,
				R.string.CANCEL, null, okClickListener, isTime);
	}

	public static final void showAlertDialog(final Context context,
			String alertMsg, int beepLevel, int positiveResoureId,
			int negationResourceId, OnClickListener cancelClick,
			OnClickListener okClickListener, boolean isTime) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The slots are crossed: the positive button gets the negationResourceId text with
		// cancelClick, and the negative one gets positiveResoureId with okClickListener. With the
		// defaults, OK sits in the negative slot, the one the countdown targets.
		builder.setTitle(myTitle)
				.setMessage(alertMsg)
				.setPositiveButton(context.getString(negationResourceId),
						cancelClick)
				.setNegativeButton(context.getString(positiveResoureId),
						okClickListener);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		// Neither the back key nor a touch outside can close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	public static final void showAlertDialogTwoBtn(final Context context,
			String alertMsg, int beepLevel, OnClickListener positiveClickLister,
			String btnYesText, OnClickListener negativeClickLister,
			String btnNoText, boolean isTime) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(myTitle).setMessage(alertMsg)
				.setPositiveButton(btnYesText, positiveClickLister)
				.setNegativeButton(btnNoText, negativeClickLister);
		AlertDialog dialog = builder.create();
		// Only touches outside are blocked; the back key can still cancel this dialog.
		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
		// The background is set after show because the button does not exist before then.
		Button btnYes = dialog.getButton(Dialog.BUTTON_POSITIVE);
		btnYes.setBackgroundResource(R.drawable.btn_pos_blue_bg);
	}

	public static final void showAlertDialog(final Context context,
			String alertMsg, int beepLevel,
			OnClickListener okClickListener, OnClickListener midClickListener,
			OnClickListener cancelClick, boolean isTime) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Uses platform OK and Cancel text and the app's NO for the middle button; the countdown
		// below runs on that neutral button.
		builder.setTitle(myTitle)
				.setMessage(alertMsg)
				.setPositiveButton(android.R.string.ok, okClickListener)
				.setNeutralButton(R.string.NO, midClickListener)
				.setNegativeButton(android.R.string.cancel, cancelClick);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_NEUTRAL);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	public static final void showAlertDialogThreeBtn(final Context context,
			String alertMsg, int beepLevel,
			OnClickListener okClickListener, String strPos,
			OnClickListener midClickListener, String strNeu,
			OnClickListener cancelClick, String strNeg,
			boolean isTime) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(myTitle)
				.setMessage(alertMsg)
				.setPositiveButton(strPos, okClickListener)
				.setNeutralButton(strNeu, midClickListener)
				.setNegativeButton(strNeg, cancelClick);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The positive button is styled after show, since getButton returns it only then.
		Button btnYes = dialog.getButton(Dialog.BUTTON_POSITIVE);
		btnYes.setBackgroundResource(R.drawable.btn_pos_blue_bg);
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_NEUTRAL);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	public static final void showOkeyDialog(Context context, int alertMsg,
			int beepLevel, OnClickListener cancelClick, boolean isTime) {
		// Resolves the string resource and delegates to the String overload.
		showOkeyDialog(context, context.getString(alertMsg), beepLevel,
				cancelClick, isTime);
	}

	public static final void showOkeyDialog(final Context context,
			String alertMsg, int beepLevel,
			OnClickListener cancelClick, boolean isTime) {
		beep(beepLevel, context);
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// OK is in the negative slot with cancelClick, and CANCEL is in the positive slot with no
		// listener; the countdown goes on OK.
		builder.setTitle(myTitle).setMessage(alertMsg)
				.setNegativeButton(context.getString(R.string.OK), cancelClick)
				.setPositiveButton(R.string.CANCEL, null);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	/**
	 * Unlike the other show methods, this one sounds no beep.
	 */
	public static final void ShowAlertDialogOneBtn(final Context context,
			String alertMsg, OnClickListener okClickLister, boolean isTime) {
		String myTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(myTitle).setMessage(alertMsg)
				.setPositiveButton(context.getString(R.string.OK), okClickLister);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isTime) {
			Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
			ShowAlertMessage.setTimeWork(context, dialog, button);
		}
	}

	/**
	 * 设置自动超时的弹出框插件
	 * 
	 * @param dlg
	 *            关联的弹出框
	 * @param btn
	 *            关联的弹出框的按钮
	 */
	public static void setTimeWork(final Context context, final AlertDialog dlg,
			final Button btn) {
		// Reads the start value from the "time" system parameter, defaulting to "2"; a non-numeric
		// value makes parseInt throw NumberFormatException.
		int time = Integer.parseInt(DbSQLite.GetSysParm("time", "2"));
		TIME_COUNT = time;
		// A Handler built without a Looper binds to the calling thread's Looper, so this must be
		// called on a thread that has one; changing the button text also requires the UI thread.
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 changes anything: it sets the button text from the bundle. Messages
				// 1 and 2 leave the button unchanged.
				switch (msg.what) {
				case 0:
					Button blinkView = (Button) msg.obj;
					blinkView.setText(msg.getData().getString("showTime"));
					break;
				case 1:

					break;
				case 2:
					Button noBtn = (Button) msg.obj;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The original label is captured once, so each tick replaces the old suffix instead of
		// adding another.
		final String text = btn.getText().toString();
		handle.post(new Runnable() {

			public void run() {

				// Trace with time 2: the first tick shows "OK【2】" and leaves 1; one second later
				// it shows "OK【1】" and leaves 0; the next tick sends message 2 and stops.
				if (TIME_COUNT <= 0) {
					handle.sendMessage(handle.obtainMessage(2, btn));
					// Resetting to 5 does not restart anything, because this branch does not
					// reschedule the runnable.
					TIME_COUNT = 5;
				} else {
					String alertMsg = text + "【" + (TIME_COUNT--) + "】";
					Bundle data = new Bundle();
					data.putString("showTime", alertMsg);
					Message msg = new Message();
					msg.setData(data);
					msg.obj = btn;
					msg.what = 0;
					handle.sendMessage(msg);
					// Reschedules itself every second while seconds remain.
					handle.postDelayed(this, 1000);
				}
			}
		});
	}

	/**
	 * Stopping is needed only while the player is playing; release then frees the player from the
	 * latest soundOfTip call.
	 */
	public static void closeMedia() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
	}
}
