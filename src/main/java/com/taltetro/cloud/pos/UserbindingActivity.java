/*
 * Lets the operator bind or unbind a phone number, an email address and a QQ number, after showing
 * the tenant code, the operator code and any accounts already bound. Requests go through
 * SheetOperationUtil, and their results come back as messages to outHandler. Each button's tag
 * holds its Boolean bound state, which picks the add or delete API on a click. markedView
 * remembers the clicked button and its field so that the handler can flip them when a request
 * succeeds. Binding takes two rounds: a request with no validate code, then a dialog for the code
 * and a second request that includes it.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserbindingActivity extends Activity implements View.OnClickListener {

	/**
	 * Sends every request and reports the outcome to outHandler.
	 */
	private SheetOperationUtil util;
	private EditText phoneEditText, emailEditText, qqEditText;
	private Button phoneButton, emailButton, qqButton;
	/**
	 * Null on the first bind request; it is cleared on every click other than back and then filled
	 * from the code dialog.
	 */
	private String ValidateCode;
	private String api;
	/**
	 * One reused object, overwritten on each click with the trimmed field text and the type letter
	 * M, E or Q.
	 */
	private OperatorBindAccount bindAccount;
	/**
	 * Handed to willUserBind and read back by showbindedInfos when the load message arrives.
	 */
	private ArrayList<OperatorBindAccount> bindedAccounts;
	/**
	 * Index 0 holds the last clicked button and index 1 its edit field.
	 */
	private TextView markedView[];

	private final Handler outHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the progress bar opened before the request.
			ProgressBarUtil.dismissBar();
			switch (msg.what) {
			case 1409201413:
				showbindedInfos();
				break;

			case 1409201450:
				// The first branch is the first round of a bind, because no code has been entered
				// yet. The second branch covers an unbind, or a bind sent with a code; it shows
				// any non-empty text and toggles the state.
				boolean isBinded;
				if (HttpHelper.GetCurrentWebApi().equals(
						"client/clientsystem/OperatorBindAdd")
						&& TextUtils.isEmpty(ValidateCode)) {
					// 第一步执行绑定操作，此时的会话码为空，弹出会话码对话框
					showValidateCodeDialog(null);
				} else if (HttpHelper.GetCurrentWebApi().equals(
						"client/clientsystem/OperatorBindDelete")
						|| !TextUtils.isEmpty(ValidateCode)) {
					// 解绑操作，或会话码已有值的绑定操作
					if (msg.obj instanceof String) {
						if (!TextUtils.isEmpty(msg.obj.toString())) {
							ShowAlertMessage
									.ShowAlertDialog(
											UserbindingActivity.this,
											msg.obj.toString(), 1);
						}
					}
					isBinded = false;
					if (markedView[0] != null) {
						// A true tag means the account is bound. For example, after a successful
						// bind a tag of false gives isBinded true, so the button reads as unbind
						// and the field is disabled.
						isBinded = !(Boolean) markedView[0].getTag();
						markedView[0]
								.setText(isBinded ? UserbindingActivity.this
										.getString(R.string.user_unbinding_binding_now)
										: UserbindingActivity.this
												.getString(R.string.user_binding_binding_now));
						markedView[0].setTag(isBinded);
					}
					if (markedView[1] != null) {
						markedView[1].setEnabled(!isBinded);
					}
				}

				break;

			case 1001:
			case 1002:
				// During a bind these codes reopen the code dialog with the message as its error
				// text; for any other API they show an alert of type 3.
				if (HttpHelper.GetCurrentWebApi().equals(
						"client/clientsystem/OperatorBindAdd")) {
					showValidateCodeDialog(msg.obj.toString());
				} else {
					if (msg.obj instanceof String) {
						ShowAlertMessage.ShowAlertDialog(
								UserbindingActivity.this, msg.obj.toString(), 3);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void showValidateCodeDialog(CharSequence errorMsg) {
		// Pressing OK stores the trimmed code and resends the same bindAccount and api, so the
		// handler then takes its second-round branch.
		ShowAlertMessage.ShowEditTextDialog(this, errorMsg,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText validateCodeView = (EditText) ((AlertDialog) dialog)
								.findViewById(R.id.input_validate_code);
						ValidateCode = validateCodeView.getText().toString()
								.trim();
						ProgressBarUtil.showBar(UserbindingActivity.this,
								R.string.ProgressMessageWait);
						util.didUserBind(bindAccount, api, ValidateCode);
					}
				}, false);
	}

	private void showbindedInfos() {
		if (!bindedAccounts.isEmpty()) {
			for (OperatorBindAccount account : bindedAccounts) {
				// Each bound account fills and locks the matching field, relabels its button as
				// unbind and sets the tag to true; other type letters are ignored.
				if (account.BindType.equalsIgnoreCase("M")) {
					phoneEditText.setText(account.BindAccount);
					phoneEditText.setEnabled(false);
					phoneButton.setText(R.string.user_unbinding_binding_now);
					phoneButton.setTag(true);
				} else if (account.BindType.equalsIgnoreCase("E")) {
					emailEditText.setText(account.BindAccount);
					emailEditText.setEnabled(false);
					emailButton.setText(R.string.user_unbinding_binding_now);
					emailButton.setTag(true);
				} else if (account.BindType.equalsIgnoreCase("Q")) {
					qqEditText.setText(account.BindAccount);
					qqButton.setText(R.string.user_unbinding_binding_now);
					qqEditText.setEnabled(false);
					qqButton.setTag(true);
				}
			}
		}
	}

	private void init() {
		setContentView(R.layout.user_binding_activity);
		TextView userbind_textView1, userbind_textView2;
		userbind_textView1 = (TextView) findViewById(R.id.userbind_textView1);
		userbind_textView2 = (TextView) findViewById(R.id.userbind_textView2);
		phoneEditText = (EditText) findViewById(R.id.userbind_editText1);
		emailEditText = (EditText) findViewById(R.id.userbind_editText2);
		qqEditText = (EditText) findViewById(R.id.userbind_editText3);
		phoneButton = (Button) findViewById(R.id.userbind_btnPhone);
		emailButton = (Button) findViewById(R.id.userbind_btnEmail);
		qqButton = (Button) findViewById(R.id.userbind_btnQQ);
		// Starting every tag at false means the Boolean cast in onPerformClicked succeeds, and a
		// first click chooses the add API.
		phoneButton.setTag(false);
		emailButton.setTag(false);
		qqButton.setTag(false);
		ApplicationExt application = (ApplicationExt) getApplication();
		userbind_textView1.setText(DbSQLite.GetSysParm(
				"TenantCode", ""));
		userbind_textView2
				.setText(String.valueOf(application.OperatorCode));
		bindedAccounts = new ArrayList<OperatorBindAccount>();
		util = new SheetOperationUtil(this, outHandler);
		bindAccount = new OperatorBindAccount();

		markedView = new TextView[2];
		// Loading the existing bindings runs last, after util and the list exist, because the
		// reply reaches the handler and reads both.
		getAllBindedAccounts("client/clientsystem/OperatorBindGet",
				bindedAccounts);
	}

	private void getAllBindedAccounts(String apiOperbindget,
			ArrayList<OperatorBindAccount> bindedAccounts) {
		ProgressBarUtil.showBar(this, R.string.ProgressMessageWait);
		util.willUserBind(apiOperbindget, bindedAccounts);
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes too soon after the first is dropped.
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		onPerformClicked((TextView) v);
	}

	private void onPerformClicked(TextView v) {
		if (v.getId() != R.id.btnICON) {
			// On unbind the disabled field still holds the bound account, so the checks below also
			// run on it.
			api = (Boolean) v.getTag() == false ? "client/clientsystem/OperatorBindAdd"
					: "client/clientsystem/OperatorBindDelete";
			// Clearing the code makes each new bind start again at the first round.
			ValidateCode = null;
		}
		switch (v.getId()) {
		case R.id.btnICON:
			onBackPressed();
			return;
		case R.id.userbind_btnPhone:
			markedView[0] = phoneButton;
			markedView[1] = phoneEditText;
			bindAccount.BindAccount = phoneEditText.getText().toString().trim();
			bindAccount.BindType = "M";
			// Needs exactly 11 digits starting with 13, 14, 15, 17 or 18: 13812345678 passes and
			// 12812345678 fails.
			if (!Pattern
					.matches(
		                    "^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$",
							bindAccount.BindAccount)) {
				phoneEditText.requestFocus();
				phoneEditText
						.setError(getText(R.string.MemberDialogOnsureMessageRegisterUnvalidPhone));
				return;
			}
			break;
		case R.id.userbind_btnEmail:
			markedView[0] = emailButton;
			markedView[1] = emailEditText;
			bindAccount.BindAccount = emailEditText.getText().toString().trim();
			bindAccount.BindType = "E";
			if (!Pattern
					.matches(
							"^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$",
							bindAccount.BindAccount)) {
				emailEditText.requestFocus();
				emailEditText
						.setError(getText(R.string.MemberDialogOnsureMessageRegisterUnvalidEmail));
				return;
			}
			break;
		case R.id.userbind_btnQQ:
			markedView[0] = qqButton;
			markedView[1] = qqEditText;
			bindAccount.BindAccount = qqEditText.getText().toString().trim();
			bindAccount.BindType = "Q";
			// matches tests the whole string, so this needs five or more digits and nothing else:
			// 12345 passes and 1234a fails.
			if (!Pattern.matches("^\\d{5,}", bindAccount.BindAccount)) {
				qqEditText.requestFocus();
				qqEditText
						.setError(getText(R.string.MemberDialogOnsureMessageRegisterUnvalidQQ));
				return;
			}
			break;
		default:
			break;
		}
		// The bar stays up until outHandler receives the reply.
		ProgressBarUtil.showBar(this, R.string.ProgressMessageWait);
		util.didUserBind(bindAccount, api, ValidateCode);
	}

}
