/*
 * A compound view holding a pass-code change form: it checks the three inputs on the UI thread and
 * sends the change request on a background thread. onAttachedToWindow calls init, which binds the
 * fields and attaches the save button's click listener. That listener calls doUpdatePass once the
 * input passes its checks. doUpdatePass posts an encrypted JSON body through HttpHelper, and the
 * outcome comes back through myMessageHandler as code 1000 for success or 1002 for failure. The
 * static ProgressBarUtil.progressBar doubles as a busy flag while a request is pending.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import org.json.JSONObject;

public class PassCodeSecurity extends LinearLayout{

	protected static final String TAG = "PassCodeSecurity";
	private EditText etOldPassCode;
	private EditText etNewPassCode;
	private EditText etCofirmPass;
	
	/**
	 * Carries results from the worker thread back to the handler's thread, where views and dialogs
	 * are touched. Codes 1001 and 1002 share one failure path that shows msg.obj as alert text.
	 */
	private final Handler myMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
                case 1000:
                	etOldPassCode.setText("");
            		etNewPassCode.setText("");
            		etCofirmPass.setText("");
            		ProgressBarUtil.dismissBar();
            		Toast.makeText(getContext(),R.string.UpdatePassSuccess, Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    // msg.obj must be non-null here; the 1002 message built in doUpdatePass always
                    // sets it.
                    ShowAlertMessage.ShowAlertDialog(getContext(), msg.obj.toString(), 3);
                    break;
            }
        }
    };
    
	public PassCodeSecurity(Context context) {
		this(context,null);
	}
	public PassCodeSecurity(Context context, AttributeSet attrs){
		super(context,attrs);
		// Inflating with this as root makes the layout's widgets children of this view, so init's
		// findViewById calls can find them.
		LayoutInflater.from(context).inflate(R.layout.activity_passcode, this);
	}
	public PassCodeSecurity(Context context,AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
		LayoutInflater.from(context).inflate(R.layout.activity_passcode, this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ExtFunc.w("", " onFinishInflate");
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ExtFunc.w("", " onAttachedToWindow");
		// The fields are bound here rather than in a constructor, so they stay null until the
		// first attach. Each attach also clears the inputs and resets focus.
		init();
	}
	
	private void init() {
		etOldPassCode = (EditText)findViewById(R.id.etOldPassCode);
		etNewPassCode = (EditText)findViewById(R.id.etNewPassCode);
		etCofirmPass = (EditText)findViewById(R.id.etCofirmPass);
		etOldPassCode.setText("");
		etNewPassCode.setText("");
		etCofirmPass.setText("");
		etOldPassCode.requestFocus();
		Button btnSave = (Button)findViewById(R.id.btnOk);
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public synchronized void onClick(View v) {
				// Drops a click that ButtonUtil judges too close to the previous one.
				if (ButtonUtil.isFastDoubleClick()) {
		            return;
		        }
				String oldPass = etOldPassCode.getText().toString().trim();
				// Checks run in the order old, new, confirm, and the first empty field gets focus.
				// For example, old "abc" with new "" moves focus to the new field and sends
				// nothing.
				if(oldPass.length() == 0)
				{
					etOldPassCode.requestFocus();
					return;
				}
				String cofirmPass = etCofirmPass.getText().toString().trim();
				String newPass = etNewPassCode.getText().toString().trim();
				if(newPass.length() == 0)
				{
					etNewPassCode.requestFocus();
					return;
				}
				if(cofirmPass.length() == 0)
				{
					etCofirmPass.requestFocus();
					return;
				}
				// Both values are trimmed first, so "1234 " and "1234" count as equal.
				if(!cofirmPass.equals(newPass))
				{
					Toast.makeText(getContext(),R.string.MsgPassCodeCofirm, Toast.LENGTH_SHORT).show();
					return;
				}
				doUpdatePass();
			}
		});
	}
	
	private synchronized void doUpdatePass()
	{
		// A showing bar means a request is already in flight, so a second one is not started.
		if(ProgressBarUtil.progressBar != null){
			return;
		}
		ProgressBarUtil.showBar(getContext(),getContext().getString(R.string.ProgressMessageWait));
		final String oldPass = etOldPassCode.getText().toString().trim();
		final String newPass = etNewPassCode.getText().toString().trim();
		new Thread(){
            @Override
            public void run() {
            	try {
            		CloudUtil mCloudUtil = new CloudUtil(getContext());
            		
            		JSONObject jsonObj = new JSONObject();
					jsonObj.put("AppName", mCloudUtil.AppName());
					jsonObj.put("PKV", mCloudUtil.PKV());
					jsonObj.put("TenantCode", mCloudUtil.RequestTenantCode());
					jsonObj.put("SessionKey", mCloudUtil.RequestSessionKey());
					// Both pass codes go through UsrEncrypt before entering the body, next to the
					// session fields from CloudUtil.
					jsonObj.put("OldPass", mCloudUtil.UsrEncrypt(oldPass));
					jsonObj.put("NewPass", mCloudUtil.UsrEncrypt(newPass));
					JSONObject jsonRet = HttpHelper.RequestWithReturn(getContext(),"client/clientsystem/updatepass", jsonObj,myMessageHandler);
					// A null reply ends the thread without posting 1000, so the fields keep their
					// text.
					if(jsonRet == null)
	                	return;
	                Message message = new Message();
	                message.what = 1000;
	                myMessageHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
    				message.what = 1002;
    				// Falls back to toString when the exception has no message, so the handler
    				// never gets a null obj.
    				message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
    				myMessageHandler.sendMessage(message);
					e.printStackTrace();
				}
            }
        }.start();
	}
}
