/*
 * Lets the user set a member's password, or change it when the old one is required, and sends the
 * encrypted values to the member password update endpoint on a worker thread. The type passed to
 * the constructor decides whether the old-password row is shown and what happens after success. A
 * confirm tap compares the two new-password fields and then runs changePassword. A non-null reply
 * posts CHANGE_PWD_SUCCESS to memberQueryHandler. The handler then closes the dialog and either
 * passes control to the owning ValueCardPayDialog or PosMainMemberDialog, or shows a success
 * alert.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.WordReplacement;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener{

	private TextView tvCancel;
	private TextView tvSure;
	private EditText etNewPassword;
	private EditText etNewPasswordConfirm;
	private EditText etOldPassword;
	private Context mContext;
	/**
	 * Sent as hex text, so 255 becomes "ff" in HexMemberId.
	 */
	long memberId;
	private final int CHANGE_PWD_SUCCESS = 15;
	CloudUtil mUtil;
	/**
	 * 1 shows the old-password row and ends with a success alert, 0 ends by calling
	 * valueCardPayDialog.toRecharge, and 2 ends by calling Dialog.showPayDialog.
	 */
	private int type=0;
	ValueCardPayDialog valueCardPayDialog;
	/**
	 * Use with type 0, since only this constructor sets valueCardPayDialog; Dialog stays null.
	 */
	public ChangePasswordDialog(Context context, int theme,long memberId,ValueCardPayDialog valueCardPayDialog,int type) {
		super(context, theme);
		mContext=context;
		this.memberId=memberId;
		this.valueCardPayDialog=valueCardPayDialog;
		this.type=type;
	}
	PosMainMemberDialog Dialog;
	/**
	 * Use with type 2, since only this constructor sets Dialog; valueCardPayDialog stays null.
	 */
	public ChangePasswordDialog(Context context, int theme,long memberId,PosMainMemberDialog Dialog,int type) {
		super(context, theme);
		mContext=context;
		this.memberId=memberId;
		this.Dialog=Dialog;
		this.type=type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_changepassword);
		initView();
		// Created after initView; changePassword and putProtocol depend on it and run only from a
		// click made after onCreate.
		mUtil=new CloudUtil(mContext);
	}
	private void initView() {
		// Any type other than 1 hides the old-password row and retitles the dialog with the setpwd
		// string.
		if(type!=1){
			findViewById(R.id.llOldPwd).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvTitle)).setText(mContext.getString(R.string.setpwd));
		}
		etNewPasswordConfirm=(EditText) findViewById(R.id.etNewPasswordConfirm);
		etNewPassword=(EditText) findViewById(R.id.etNewPassword);
		etOldPassword=(EditText) findViewById(R.id.etOldPassword);
		etNewPasswordConfirm.setTransformationMethod(new WordReplacement());
		etNewPassword.setTransformationMethod(new WordReplacement());
		etOldPassword.setTransformationMethod(new WordReplacement());
		tvSure=(TextView) findViewById(R.id.tvSure);
		tvCancel=(TextView) findViewById(R.id.tvCancel);
		tvSure.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}
	private void changePassword(final String oldPwd,final String newPwd){
		ProgressBarUtil.showBar(mContext, R.string.wait);
		new Thread(){
			public void run() {
				try {
					JSONObject jo_user=putProtocol();
					jo_user.put("HexMemberId", Long.toHexString(memberId));
					// When type is not 1, oldPwd is the empty string, and it is still passed
					// through UsrEncrypt.
					jo_user.put("OldPass", mUtil.UsrEncrypt(oldPwd));
					jo_user.put("NewPass", mUtil.UsrEncrypt(newPwd));
					
					// A null reply ends the thread without posting CHANGE_PWD_SUCCESS, so the
					// dialog stays open.
					if (null == HttpHelper.RequestWithReturn(mContext,
							"client/clientmember/memberpasswordupdate", jo_user,
							memberQueryHandler))
						return;
					Message msg = memberQueryHandler.obtainMessage();
					msg.what = CHANGE_PWD_SUCCESS;
					memberQueryHandler.sendMessage(msg);
					
				} catch (JSONException e1) {
					
				}
			};
		}.start();
	} 
	private JSONObject putProtocol() throws JSONException{
		JSONObject jo_user=new JSONObject();
		jo_user.put("AppName", mUtil.AppName());
		jo_user.put("PKV", mUtil.PKV());
		jo_user.put("TenantCode",
				mUtil.RequestTenantCode());
		jo_user.put("SessionKey",
				mUtil.RequestSessionKey());
		
		return jo_user;
	}
	private final Handler memberQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
			case CHANGE_PWD_SUCCESS:
				// Both dismissBar overloads run: the context form above for every message, and
				// this no-argument form for success and code 1000.
				ProgressBarUtil.dismissBar();
				dismiss();
				// Any type besides 0 and 2, including 1, falls through to the success alert.
				if(type==0){
					valueCardPayDialog.toRecharge();
				}else if(type==2){
					Dialog.showPayDialog();
				}else{
					ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.changepwdsuccess),0);
				}
				break;
			case 1000:
				ProgressBarUtil.dismissBar();
				break;
			case 1001:
			case 1002:
				ShowAlertMessage.ShowAlertDialog(mContext,msg.obj.toString(),3);
				break;
			
			
			}
		};
	};
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvCancel:
			dismiss();
			break;
		case R.id.tvSure:
			// Both new-password fields are trimmed before comparing, so "abc " and "abc" match and
			// "abc" is sent.
			String newPwd=etNewPassword.getText().toString().trim();
			String surePwd=etNewPasswordConfirm.getText().toString().trim();
			String oldPwd="";
			if(type==1){
				oldPwd=etOldPassword.getText().toString().trim();
			}
			if(check(newPwd, surePwd)){
				changePassword(oldPwd, newPwd);
			}else{
				ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.pwdnoright),3);
			}
			break;
		}
	}
	/**
	 * Returns true only when the two trimmed strings are equal, for example "1234" and "1234"; a
	 * mismatch shows the pwdnoright alert instead of sending.
	 */
	private Boolean check(String newPwd,String surePwd){
		if(newPwd.equals(surePwd)){
			return true;
		}else{
			return false;
		}
	}
	
}
