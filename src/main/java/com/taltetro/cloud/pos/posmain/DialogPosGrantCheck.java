/*
 * Shows a dialog where a second operator enters a code and password to authorize an operation for
 * the requested grant type and discount rate. Pressing the grant button shows a progress dialog,
 * then a worker thread builds a JSON request and posts it to the server. The worker reports back
 * through a Handler. On success, the handler writes an operation log, calls mSureListener and
 * dismisses the dialog. On failure, it closes the progress dialog and shows the error text.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarDialog;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;

import org.json.JSONObject;

/**
 * 操作授权对话框
 */
public class DialogPosGrantCheck extends Dialog {
	private String mTitle = "";
	private PosEnumOperatorGrant mEnumGrant =PosEnumOperatorGrant.NONE;
	/**
	 * Sent unchanged as the request's DiscountRate alongside the grant value.
	 */
	private int mDiscountRate=0; 
	private ProgressBarDialog dlgProgress = null;
	private EditText etOperatorCode= null;
	private EditText etOperPassword= null;
	
	/**
	 * Set by the caller before the grant succeeds; if it is null, a successful grant only logs and
	 * dismisses.
	 */
	public OnSureListener mSureListener = null;

	public DialogPosGrantCheck(Context context, int theme,
							   PosEnumOperatorGrant checkGrant, int discountRate, String title) {
		super(context, theme);
		this.mEnumGrant = checkGrant;
		this.mDiscountRate=discountRate;
		this.mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pos_checkgrant);

		TextView tvTitle = (TextView)findViewById(R.id.textViewTitle);
		tvTitle.setText(this.mTitle);
		

		etOperatorCode = (EditText)findViewById(R.id.etOperator);
		etOperPassword = (EditText)findViewById(R.id.etPassword);		
		etOperatorCode.setText("");
		etOperPassword.setText("");

		Button btnGrant = (Button)findViewById(R.id.buttonGrant);
		btnGrant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Drops rapid repeat taps; checkGrant also refuses to start while a progress
				// dialog exists.
				if(ButtonUtil.isFastDoubleClick()){  return; }
				checkGrant();
			}
		});

		Button btnCancel = (Button)findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	/**显示等待进度条*/
	private synchronized void showProgressBar(String message){
		dlgProgress = new ProgressBarDialog(DialogPosGrantCheck.this.getContext(), R.style.MyProgressDialog);
		dlgProgress.show();
		dlgProgress.setMsg(message);
	}

	/**关闭等待进度条*/
	private synchronized void closeProgressBar(){
		if (dlgProgress == null ) { return; }
		if (dlgProgress.isShowing() == true) {
			dlgProgress.dismiss();
			// Clearing the reference lets checkGrant accept another submission after a failure.
			dlgProgress = null;
		}
	}

	/**
	 * 检查授权
	 */
	private void checkGrant() {
		try {
			//控制用户只能点击一下
			if(dlgProgress!=null) return;
			
			//启动等待框
			showProgressBar(this.getContext().getString(R.string.ProgressMessageWait));

			//获取员工代码和登录密码
			final String operatorCode = this.etOperatorCode.getText().toString().trim();
			// Both fields are read and trimmed on the UI thread before the worker starts, so the
			// thread never touches the views.
			final String password = this.etOperPassword.getText().toString().trim();
			
			//启动工作线程提交授权验证
			new Thread() {
				public void run() {
					try {
						//出现加密错误时抛出异常
						CloudUtil cu = new CloudUtil(getContext());
						JSONObject jsonRequest = new JSONObject();
						jsonRequest.put("AppName",cu.AppName());
						jsonRequest.put("PKV",cu.PKV());
						jsonRequest.put("TenantCode", cu.RequestTenantCode());
						jsonRequest.put("SessionKey", cu.RequestSessionKey());
						jsonRequest.put("OperatorCode", operatorCode);
						// Only the encrypted password is sent; an encryption error lands in the
						// catch below as message 1002.
						jsonRequest.put("Password", cu.UsrEncrypt(password));
						jsonRequest.put("PosGrant", mEnumGrant.getValue());
						jsonRequest.put("DiscountRate", mDiscountRate);
						// Only a non-null result counts as success here; the handler is also
						// passed to the helper.
						Object jsonResult = HttpHelper.RequestWithReturn(getContext(), "client/clientsystem/cashiergrant", jsonRequest, myMessageHandler);
						if(jsonResult!=null) {
							//处理成功情况
							Message msg = new Message();
							msg.what = 1000;
							myMessageHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						// The exception text becomes msg.obj; a null message is shown as the text
						// "null" by String.valueOf in the handler.
						Message msg = new Message();
						msg.what = 1002;
						msg.obj = ex.getMessage();
						myMessageHandler.sendMessage(msg);
						ex.printStackTrace();
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(getContext(), ex.toString(), 3);
		}
	}
	
	/**工作线程线程消息控制器*/
	private Handler myMessageHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the dialog, so
		// these view and dialog calls run there rather than on the worker.
		public void handleMessage(Message msg) {

			switch (msg.what) {
				//检验操作授权成功时
				case 1000:
					// The log pairs the signed-in operator from the application with the granting
					// operator's code typed in this dialog.
					String usrName = ((ApplicationExt)DialogPosGrantCheck.this.getContext().getApplicationContext()).OperatorCode;
					String grantName = DialogPosGrantCheck.this.etOperatorCode.getText().toString();
					String logMemo = String.format("%s 操作权限授权!授权人:%s",usrName,grantName);
					SissLog.writePosOperLog("授权",null,null,0,0,null, logMemo,grantName);
					
					// 关闭进度条
					closeProgressBar();
					
					//调用授权成功事件
					if(mSureListener != null){
						mSureListener.onSure();
					}
					//退出当前界面
					DialogPosGrantCheck.this.dismiss();
					break;
					
				// Code 1001 is treated like 1002, but this class never sends 1001 itself.
				case 1001:
				case 1002: // 操作失败
					closeProgressBar(); // 关闭进度条
					ShowAlertMessage.ShowAlertDialog(getContext(), String.valueOf(msg.obj), 3);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**授权成功事件委托类  */
	public interface OnSureListener {
		void onSure();
	}

}
