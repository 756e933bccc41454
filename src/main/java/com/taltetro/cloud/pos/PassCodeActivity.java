/*
 * Lets the operator change the login password. The OK button validates the three fields on the UI
 * thread, then doUpdatePass shows a progress bar and posts the encrypted old and new passwords to
 * the server on a background thread. The outcome comes back as Message codes to myMessageHandler.
 * That handler clears the fields and closes the screen on success, or shows an alert on failure.
 * The shared ProgressBarUtil.progressBar doubles as an in-flight flag, so only one request runs at
 * a time.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import org.json.JSONObject;

/**
 * 修改密码
 */

public class PassCodeActivity extends Activity {
	private EditText	etOldPassCode;
	private EditText	etNewPassCode;
	private EditText	etCofirmPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);
		etOldPassCode = (EditText) findViewById(R.id.etOldPassCode);
		etNewPassCode = (EditText) findViewById(R.id.etNewPassCode);
		etCofirmPass = (EditText) findViewById(R.id.etCofirmPass);
		etOldPassCode.setText("");
		etNewPassCode.setText("");
		etCofirmPass.setText("");

		final Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/*
		 * 保存操作
		 */
		final Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				// Rapid repeated taps are dropped before any validation runs.
				if (ButtonUtil.isFastDoubleClick())return;
				// All three fields are trimmed, so surrounding spaces never become part of the
				// password or the comparison.
				String oldPass = etOldPassCode.getText().toString().trim();
				// Each empty field takes focus and stops the save, checked in the order old, new,
				// confirm, so the first empty one gets focus.
				if (oldPass.length() == 0) {
					etOldPassCode.requestFocus();
					return;
				}

				String cofirmPass = etCofirmPass.getText().toString().trim();
				String newPass = etNewPassCode.getText().toString().trim();
				if (newPass.length() == 0) {
					etNewPassCode.requestFocus();
					return;
				}
				if (cofirmPass.length() == 0) {
					etCofirmPass.requestFocus();
					return;
				}
				// The new and confirm values must match exactly, including case, before any
				// request is made.
				if (!cofirmPass.equals(newPass)) {
					Toast.makeText(PassCodeActivity.this, R.string.MsgPassCodeCofirm, Toast.LENGTH_SHORT).show();
					return;
				}

				doUpdatePass();
			}
		});

		final Button btnICON = (Button) findViewById(R.id.btnICON);
		final LinearLayout layoutMsgBar = (LinearLayout) findViewById(R.id.layoutUpdatePass);
		// This is posted to the layout so it runs after the view hierarchy is set up. It then
		// copies the icon button's height parameter into its width, making the button square.
		layoutMsgBar.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = btnICON.getLayoutParams();
				params.width = params.height;
				btnICON.setLayoutParams(params);
			}
		});
		btnICON.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * The Handler is created with the activity, so handleMessage runs on that thread's looper and
	 * can touch views. Code 1000 means success, and 1001 and 1002 carry an error text in msg.obj.
	 * Every branch dismisses the progress bar, which also clears the guard in doUpdatePass.
	 */
	private final Handler	myMessageHandler	= new Handler() {
													@Override
													public void handleMessage(Message msg) {
														switch (msg.what) {
														case 1000:
															// 修改服务端成功
															etOldPassCode.setText("");
															etNewPassCode.setText("");
															etCofirmPass.setText("");
															ProgressBarUtil.dismissBar();
															Toast.makeText(PassCodeActivity.this, R.string.UpdatePassSuccess, Toast.LENGTH_SHORT).show();
															PassCodeActivity.this.finish();
															break;
														case 1001:
															ProgressBarUtil.dismissBar();
															ShowAlertMessage.ShowAlertDialog(PassCodeActivity.this, msg.obj.toString(), 3);
															break;
														case 1002:
															ProgressBarUtil.dismissBar();
															ShowAlertMessage.ShowAlertDialog(PassCodeActivity.this, msg.obj.toString(), 3);
															break;
														}
													}
												};

	protected static final String	TAG					= "PassCodeActivity";

	// 开启线程处理消息
	private synchronized void doUpdatePass() {
		// A showing progress bar means a request is already running, so a second tap while waiting
		// does nothing.
		if (ProgressBarUtil.progressBar != null)return;
		ProgressBarUtil.showBar(PassCodeActivity.this, getString(R.string.ProgressMessageWait));

		// The values are read here on the UI thread and captured as finals, because the worker
		// thread must not read the EditTexts.
		final String usroldPass = etOldPassCode.getText().toString().trim();
		final String usrnewPass = etNewPassCode.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				try {
					CloudUtil mUtil = new CloudUtil(PassCodeActivity.this);
					JSONObject jsoninput = new JSONObject();
					jsoninput.put("AppName", mUtil.AppName());
					jsoninput.put("PKV", mUtil.PKV());
					jsoninput.put("TenantCode", mUtil.RequestTenantCode());
					jsoninput.put("SessionKey", mUtil.RequestSessionKey());

					// Only the encrypted forms of the passwords go into the request. AppName, PKV,
					// TenantCode and SessionKey identify the client and session.
					String usrEncryOldPass = mUtil.UsrEncrypt(usroldPass);
					jsoninput.put("OldPass", usrEncryOldPass);
					String usrEncryNewPass = mUtil.UsrEncrypt(usrnewPass);
					jsoninput.put("NewPass", usrEncryNewPass);
					// 请求修改密码
					JSONObject json = HttpHelper.RequestWithReturn(PassCodeActivity.this, "client/clientsystem/updatepass", jsoninput, myMessageHandler);
					if (null == json) return;
					Message message = new Message();
					message.what = 1000;
					myMessageHandler.sendMessage(message);

				} catch (Exception e) {
					// Any exception, including a JSON or network failure, becomes code 1002 with
					// the exception message as the alert text.
					Message message = new Message();
					message.what = 1002;
					message.obj = e.getMessage();
					myMessageHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}.start();

	}

}
