/*
 * Lets the user enter a score change and a memo for one member, then sends them to the member
 * score update endpoint on a worker thread and reports back through memberQueryHandler. Tapping
 * confirm runs changeScore, which adds the member id, the score field, the stored score and the
 * memo to the session fields from putProtocol. A non-null reply posts CHANGE_CECCESS, and the
 * handler then closes the dialog and calls the registered changeSuccessListenner.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ChanScoreDialog extends Dialog{

	private EditText etScoreNum;
	private EditText etScoreBz;
	private TextView tvSure;
	private TextView tvCancel;
	private Context mContext;
	private String memberId;
	private CloudUtil mUtil;
	/**
	 * Sent unchanged as RemainScore; the dialog never updates it after a change.
	 */
	private int score;
	private static final int CHANGE_CECCESS=255;
			
	public ChanScoreDialog(Context context,String memberId,int score) {
		super(context);
		mContext=context;
		this.memberId=memberId;
		this.score=score;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_changescore);
		this.getWindow().setGravity(Gravity.CENTER);
		this.setCanceledOnTouchOutside(false); 
		initView();
	}
	private void initView() {
		etScoreNum=(EditText) findViewById(R.id.etScoreNum);
		etScoreBz=(EditText) findViewById(R.id.etScoreBz);
		tvSure=(TextView) findViewById(R.id.tvSure);
		tvCancel=(TextView) findViewById(R.id.tvCancel);
		mUtil=new CloudUtil(mContext);
		tvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Returns early when ButtonUtil reports a fast double click, and also when the
				// score field is empty, so no request is built without a Score value.
				if(ButtonUtil.isFastDoubleClick()){
					return;
				}
				if(TextUtils.isEmpty(etScoreNum.getText().toString())){
					return;
				}
				changeScore();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	private void changeScore(){
		ProgressBarUtil.showBar(mContext, R.string.wait);
		new Thread(){
			public void run() {
				try {
					JSONObject jo_user=putProtocol();
					jo_user.put("MemberId", memberId);
					jo_user.put("Score", etScoreNum.getText().toString());
					jo_user.put("RemainScore", score);
					jo_user.put("Memo", etScoreBz.getText().toString());
					
					// A null reply ends the thread without posting CHANGE_CECCESS, so the dialog
					// stays open.
					if (null == HttpHelper.RequestWithReturn(mContext,
							"client/clientmember/memberscoreupdate", jo_user,
							memberQueryHandler))
						return;
					Message msg = memberQueryHandler.obtainMessage();
					msg.what = CHANGE_CECCESS;
					memberQueryHandler.sendMessage(msg);
					
				} catch (JSONException e1) {
					
				}
			};
		}.start();
	} 
	public changeSuccessListenner listenner=null;
	/**
	 * This no-arg Handler is created while the dialog is constructed and uses that thread's
	 * Looper, so handleMessage runs there and not on the worker thread; it closes the progress bar
	 * for every message.
	 */
	private final Handler memberQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
			case CHANGE_CECCESS:
				// With no listener set, a successful change leaves the dialog open and notifies
				// nobody.
				if(listenner!=null){
					dismiss();
					listenner.change();
				}
				break;
			case 1001:
			case 1002:
				// Codes 1001 and 1002 carry text in msg.obj, which is shown as an alert; any other
				// code only closes the progress bar.
				ShowAlertMessage.ShowAlertDialog(mContext,msg.obj.toString(),3);
				break;
			
			
			}
		};
	};
	public interface changeSuccessListenner{
		public void change();
	}
	/**
	 * Builds the common request fields from CloudUtil; mUtil is assigned in initView, so this
	 * needs onCreate to have run first.
	 */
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
}
