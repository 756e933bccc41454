/*
 * Lets the operator bind or unbind a phone number, email or QQ account and shows which ones are
 * already bound. Each time the view is attached, init wires the three buttons, then passes
 * bindedAccounts and the get API to SheetOperationUtil. Results come back as messages to
 * outHandler. A click validates its row's input and sends an add or delete request based on the
 * button's Boolean tag. The handler then asks for a validation code and resends, or flips that
 * row's button and field. bindAccount, api, ValidateCode and markedView carry state from the click
 * path to the handler and dialog.
 */
package com.taltetro.cloud.pos.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.OperatorBindAccount;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserBindView extends RelativeLayout implements View.OnClickListener{

	private EditText phoneEditText;
	private EditText emailEditText;
	private EditText qqEditText;
	/**
	 * Each button's tag is a Boolean: true means the row's account is bound, so the next click
	 * sends a delete.
	 */
	private Button phoneButton,emailButton,qqButton;
	
	/**
	 * Holds the last clicked row as [button, edit text] so the handler can update that row after a
	 * successful request.
	 */
	private TextView[] markedView;
	private ArrayList<OperatorBindAccount> bindedAccounts;
	/**
	 * Null or empty means no code has been entered for the current add, which makes the handler
	 * show the code dialog.
	 */
	private String ValidateCode;
	/**
	 * Reused for every request, so the dialog resubmits exactly what the last click filled in.
	 */
	private OperatorBindAccount bindAccount;
	private SheetOperationUtil util;
	private String api;
	
	public UserBindView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public UserBindView(Context context) {
		this(context, null);
	}

	public UserBindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.user_binding_activity, this);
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
		// init runs on every attach, so a reattached view rebuilds its state and requests the
		// bindings again.
		init();
	}
	
	@Override
	public void onClick(View view) {
		// Drops rapid repeat clicks so one tap cannot send two requests.
		if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
		onPerformClicked((TextView)view);
	}
	
	private void init() {
		TextView tenantTextView = (TextView)findViewById(R.id.userbind_textView1);
		TextView operatorTextView = (TextView)findViewById(R.id.userbind_textView2);
		
		phoneEditText = (EditText)findViewById(R.id.userbind_editText1);
		emailEditText = (EditText)findViewById(R.id.userbind_editText2);
		qqEditText = (EditText)findViewById(R.id.userbind_editText3);
		
		phoneButton = (Button)findViewById(R.id.userbind_btnPhone);
		emailButton = (Button)findViewById(R.id.userbind_btnEmail);
		qqButton = (Button)findViewById(R.id.userbind_btnQQ);
		
		phoneButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		
		// Starting as false makes an unbound row send an add and keeps the Boolean cast in
		// onPerformClicked from failing.
		phoneButton.setTag(false);
		emailButton.setTag(false);
		qqButton.setTag(false);
		
		ApplicationExt application = (ApplicationExt) 
				getContext().getApplicationContext();
		
		tenantTextView.setText(DbSQLite.GetSysParm("TenantCode", ""));
		operatorTextView.setText(String.valueOf(application.OperatorCode));
		
		bindedAccounts = new ArrayList<OperatorBindAccount>();
		// Request results reach this view only through outHandler.
		util = new SheetOperationUtil(getContext(),outHandler);
		bindAccount = new OperatorBindAccount(); 
		
		markedView = new TextView[2];
		
		getAllBindedAccounts("client/clientsystem/OperatorBindGet",bindedAccounts);
		
	}
	
	/**
	 * Asks for the validation code and resubmits the bind request with it.
	 * @param errorMsg
	 */
	private void showValidateCodeDialog(CharSequence errorMsg) {
		ShowAlertMessage.ShowEditTextDialog(getContext(), errorMsg,
			new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TextView validateCode = (EditText)
					((AlertDialog)dialog).findViewById(R.id.input_validate_code);
				// Storing the code makes the next 1409201450 reply take the toggle branch instead
				// of prompting again.
				ValidateCode = validateCode.getText().toString().trim();
				ProgressBarUtil.showBar(getContext(), R.string.ProgressMessageWait);
				util.didUserBind(bindAccount, api, ValidateCode);
			}	
			
		}, false);
	}

	
	private void showbindedInfos() {
		if(!bindedAccounts.isEmpty()){
			for (OperatorBindAccount oba : bindedAccounts) {
				// M, E and Q select the phone, email and QQ rows; other types are ignored. A bound
				// row is locked and its tag set to true.
				if(oba.BindType.equalsIgnoreCase("M")){
					phoneEditText.setText(oba.BindAccount);
					phoneEditText.setEnabled(false);
					phoneButton.setText(R.string.user_unbinding_binding_now); 
					phoneButton.setTag(true);
				}
				else if(oba.BindType.equalsIgnoreCase("E")){
					emailEditText.setText(oba.BindAccount);
					emailEditText.setEnabled(false);
					emailButton.setText(R.string.user_unbinding_binding_now); 
					emailButton.setTag(true);
				}
				else if(oba.BindType.equalsIgnoreCase("Q")){
					qqEditText.setText(oba.BindAccount);
					qqButton.setText(R.string.user_unbinding_binding_now); 
					qqEditText.setEnabled(false);
					qqButton.setTag(true);
				}
			}
		}
	}
	
	private void getAllBindedAccounts(String webApi, ArrayList<OperatorBindAccount> listDatas) {
		util.willUserBind(webApi, listDatas);
	}

	private void onPerformClicked(TextView view) {
		if(view.getId()!=R.id.btnICON){
			// A bound row (tag true) sends a delete, an unbound one an add. Clearing the code
			// makes each new add prompt for one.
			api = ((Boolean)view.getTag()) ? "client/clientsystem/OperatorBindDelete" : "client/clientsystem/OperatorBindAdd";
			ValidateCode = null;
		}
		if(view.getId()==R.id.btnICON){
			return;
		}
		switch (view.getId()) {
			case R.id.userbind_btnPhone:
				markedView[0]=phoneButton;
				markedView[1]=phoneEditText;
				bindAccount.BindAccount = phoneEditText.getText().toString().trim();
				bindAccount.BindType = "M";
				// Pattern.matches needs the whole string to match: 11 digits starting 13, 14, 15,
				// 17 or 18. For example, "13812345678" passes and "12812345678" fails.
				String phoneReg = "^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$";
				if(!Pattern.matches(phoneReg, bindAccount.BindAccount)){
					phoneEditText.requestFocus();
					phoneEditText.setError(
							getContext().getText(R.string.MemberDialogOnsureMessageRegisterUnvalidPhone));
					return;
				}
				break;
			case R.id.userbind_btnEmail:
				markedView[0]=emailButton;
				markedView[1]=emailEditText;
				bindAccount.BindAccount = emailEditText.getText().toString().trim();
				bindAccount.BindType = "E";
				// For example, "a.b@x-y.com" passes, while "a@b" fails because it lacks a
				// dot-separated suffix after the domain.
				String emailReg = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
				if(!Pattern.matches(emailReg, bindAccount.BindAccount)){
					emailEditText.requestFocus();
					emailEditText.setError(
							getContext().getText(R.string.MemberDialogOnsureMessageRegisterUnvalidEmail));
					return;
				}
				break;
			case R.id.userbind_btnQQ:
				markedView[0]=qqButton;
				markedView[1]=qqEditText;
				bindAccount.BindAccount = qqEditText.getText().toString().trim();
				bindAccount.BindType = "Q";
				// Only digits, at least five: "12345" passes, "1234" and "12a45" fail.
				if(!Pattern.matches("^\\d{5,}", bindAccount.BindAccount)){
					qqEditText.requestFocus();
					qqEditText.setError(
							getContext().getText(R.string.MemberDialogOnsureMessageRegisterUnvalidQQ));
					return ;
				}
				break;
		}
		// Reached only when the input passed validation; each failing case returns above with an
		// error on its field.
		ProgressBarUtil.showBar(getContext(), R.string.ProgressMessageWait);
		util.didUserBind(bindAccount,api,ValidateCode);
	}
	private final Handler outHandler =  new Handler(){
		public void handleMessage(Message msg) {
			// Every reply closes the progress bar shown before the request.
			ProgressBarUtil.dismissBar();
			switch (msg.what) {
				case 1002:
				case 1001:
					// On add, the message is shown with style 0 whatever its object is. For other
					// APIs it is shown with style 3, and only when it is a String.
					if(HttpHelper.GetCurrentWebApi().equals("client/clientsystem/OperatorBindAdd")){
						ShowAlertMessage.ShowAlertDialog(getContext(),
								msg.obj.toString(), 0);
					}
					else if(msg.obj instanceof String)
						ShowAlertMessage.ShowAlertDialog(getContext(), 
								msg.obj.toString(), 3);
					break;
				case 1409201413:
					// Rendered once the bindings request has filled bindedAccounts.
					showbindedInfos();
					break;
				case 1409201450:
					// Adding without a validation code yet: ask for it first
					if((HttpHelper.GetCurrentWebApi().equals("client/clientsystem/OperatorBindAdd")	&& TextUtils.isEmpty(ValidateCode))){
						showValidateCodeDialog(null);
					}
					else if(HttpHelper.GetCurrentWebApi().equals("client/clientsystem/OperatorBindDelete") 
						|| !TextUtils.isEmpty(ValidateCode)){
						if(msg.obj instanceof String && 
								!TextUtils.isEmpty((CharSequence) msg.obj))
							ShowAlertMessage.ShowAlertDialog(getContext(), 
								msg.obj.toString(), 1);
						boolean ifbindnew = false;
						if(markedView[0]!=null){
							// Worked example: an unbound row has tag false, so ifbindnew is true.
							// The button then shows the unbind text, its tag becomes true and the
							// field is disabled. A delete reverses this.
							ifbindnew = !(Boolean)markedView[0].getTag();
							markedView[0].setText((ifbindnew) 
								? R.string.user_unbinding_binding_now
								: R.string.user_binding_binding_now);
							markedView[0].setTag(ifbindnew);
						}
						if(markedView[1]!=null){
							markedView[1].setEnabled(!ifbindnew);
						}
					}
					break;
			}
		
		};
	};

		
}
