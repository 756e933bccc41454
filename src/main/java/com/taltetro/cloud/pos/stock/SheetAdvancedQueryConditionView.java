/*
 * A popup panel for editing advanced sheet query conditions: sheet number, date range, status,
 * amount range, and the supplier, worker and operator. These values live in a
 * SheetAdvancedQueryConditionsModel that the caller passes in and that this class writes to
 * directly. The constructor inflates the layout, wires every listener and copies the model into
 * the widgets. Radio groups fill the date and status fields, and the lookup buttons open a
 * CommonFieldDialog whose pick is stored when it closes. Every dismissal writes the widget text
 * back into the model. The ok button dismisses first and then passes the same model object to the
 * registered listener.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.SheetAdvancedQueryConditionsModel;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.security.InvalidParameterException;

public class SheetAdvancedQueryConditionView extends PopupWindow implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, PopupWindow.OnDismissListener {
	/**
	 * Callback that receives the sheet number exactly as typed (untrimmed) together with the
	 * shared conditions model.
	 */
	public interface onAdvancedContionsDoneListener {
		void onAdvancedContionsDone(String sheetNo, SheetAdvancedQueryConditionsModel conditionsModel);
	}

	/**
	 * Called directly when ok is pressed, with no null check, so it has to be set before the user
	 * can press ok.
	 */
	private onAdvancedContionsDoneListener onAdvancedContionsDoneListener;

	private EnumSheetType mSheetType;

	private TextView btSupNo;

	private TextView btWorkerNo;

	private TextView btOperatorNo;

	private TextView btDateFrom;

	private TextView btDateTo;

	private EditText etSheetNo;

	private EditText etSheetMoneyMin;

	private EditText etSheetMoneyMax;

	private SheetAdvancedQueryConditionsModel mConditionsModel;

	/**
	 * Holds the most recently opened lookup dialog; each new lookup replaces it, and the dismiss
	 * callback reads its mSheetMoreModel.
	 */
	private CommonFieldDialog mDialog;

	/**
	 * Status filter string: "" for all, "0" or "1", and null until a status radio fires.
	 * saveConditions copies it into the model on every dismissal.
	 */
	private String mStatus;

	private View mView;

	public SheetAdvancedQueryConditionView(Context context, int mWidth, EnumSheetType sheetType, SheetAdvancedQueryConditionsModel conditionsModel) {
		super(context);
		onInit(context, mWidth, sheetType, conditionsModel);
	}

	public onAdvancedContionsDoneListener getOnAdvancedContionsDoneListener() {
		return onAdvancedContionsDoneListener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkChanged(group, checkedId);
	}

	@Override
	public void onClick(View view) {
		performClicked(view);

	}

	@Override
	public void onDismiss() {
		saveConditions();
	}

	public void setOnAdvancedContionsDoneListener(onAdvancedContionsDoneListener onAdvancedContionsDoneListener) {
		this.onAdvancedContionsDoneListener = onAdvancedContionsDoneListener;
	}

	/**
	 * Stores the checked radio id in the model so setConditions can re-check the same button next
	 * time, then derives the dependent values.
	 */
	private void checkChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
			case R.id.rgDates:
				mConditionsModel.mWhatDate = checkedId;
				getDate(checkedId);
				break;
			case R.id.rgStatus:
				mConditionsModel.mWhatStatus = checkedId;
				getStatus(checkedId);
				break;
		}
	}

	/**
	 * 获取期间
	 */
	private void getDate(int checkedId) {
		// Each preset asks DateUtil for a two-element array, where index 0 is the start and index
		// 1 is the end. Today and yesterday put one date in both fields, and an unknown id leaves
		// both fields unchanged.
		switch (checkedId) {
			case R.id.rbCurWeek:
				String[] thisWeek = DateUtil.dateOfCurrentWeek(DateUtil.getClientCalendar());
				btDateFrom.setText(thisWeek[0]);
				btDateTo.setText(thisWeek[1]);
				break;
			case R.id.rbLaWeek:
				String[] lastWeek = DateUtil.dateOfLastWeek(DateUtil.getClientCalendar());
				btDateFrom.setText(lastWeek[0]);
				btDateTo.setText(lastWeek[1]);
				break;
			case R.id.rbCurMonth:
				String[] thisMonth = DateUtil.dateOfCurrentMonth(DateUtil.getClientCalendar());
				btDateFrom.setText(thisMonth[0]);
				btDateTo.setText(thisMonth[1]);

				break;
			case R.id.rbLaMonth:
				String[] laMonth = DateUtil.dateOfLastMonth(DateUtil.getClientCalendar());
				btDateFrom.setText(laMonth[0]);
				btDateTo.setText(laMonth[1]);
				break;
			case R.id.rbCurSeason:
				String[] thisSeason = DateUtil.dateOfCurrentSeason(DateUtil.getClientCalendar());
				btDateFrom.setText(thisSeason[0]);
				btDateTo.setText(thisSeason[1]);
				break;
			case R.id.rbLaSeason:
				String[] laSeason = DateUtil.dateOfLastSeason(DateUtil.getClientCalendar());
				btDateFrom.setText(laSeason[0]);
				btDateTo.setText(laSeason[1]);
				break;
			case R.id.rbCurYear:
				String[] thisYear = DateUtil.dateOfCurrentYear(DateUtil.getClientCalendar());
				btDateFrom.setText(thisYear[0]);
				btDateTo.setText(thisYear[1]);
				break;
			case R.id.rbToday:
				String today = DateUtil.dateOfToday(DateUtil.getClientCalendar());
				btDateFrom.setText(today);
				btDateTo.setText(today);
				break;
			case R.id.rbYesterday:
				String yeserday = DateUtil.dateOfYesterday(DateUtil.getClientCalendar());
				btDateFrom.setText(yeserday);
				btDateTo.setText(yeserday);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取状态
	 */
	private void getStatus(int checkedId) {
		// Maps the chosen status radio button to the filter string; an unknown id keeps the
		// previous mStatus.
		switch (checkedId) {
			case R.id.rbStatusA:
				mStatus = "";
				break;
			case R.id.rbStatusN:
				mStatus = "0";
				break;
			case R.id.rbStatusY:
				mStatus = "1";
				break;
			default:
				break;
		}
	}

	/**
	 * 获取供应商及经手人
	 */
	private void getVendorAndOperator(final View view) {
		// Built on each click so it captures the clicked button. It shows the picked name, or
		// empty text when nothing was picked, and stores the pick in the model field that matches
		// that button.
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((TextView) view).setText(mDialog.mSheetMoreModel == null ? "" : mDialog.mSheetMoreModel.name);
				switch (view.getId()) {
					case R.id.btSupNo:
						mConditionsModel.Sup = mDialog.mSheetMoreModel;
						break;
					case R.id.btWorkNo:
						mConditionsModel.Woker = mDialog.mSheetMoreModel;
						break;
					case R.id.btOperatorNo:
						mConditionsModel.Operator = mDialog.mSheetMoreModel;
						break;
				}
			}
		};
		// The supplier lookup uses the vendor API, while the worker and operator buttons both
		// query the operator API.
		switch (view.getId()) {
			case R.id.btSupNo://供应商

				mDialog = new CommonFieldDialog(view, ApplicationExt.API_LOCAL_GET_VENDOR, mSheetType);
				mDialog.setOnDismissListener(dismissListener);
				mDialog.show();
				break;
			case R.id.btWorkNo:// 业务员
				mDialog = new CommonFieldDialog(view, ApplicationExt.API_LOCAL_GET_OPERATOR, mSheetType);
				mDialog.setOnDismissListener(dismissListener);
				mDialog.show();
				break;

			case R.id.btOperatorNo:// 操作人
				mDialog = new CommonFieldDialog(view, ApplicationExt.API_LOCAL_GET_OPERATOR, mSheetType);
				mDialog.setOnDismissListener(dismissListener);
				mDialog.show();
				break;

			default:
				break;
		}
	}

	/**
	 * 初始化
	 */
	private void onInit(Context context, int mWidth, EnumSheetType sheetType, SheetAdvancedQueryConditionsModel conditionsModel) {
		// The sheet type, the model and the layout inflater are all required later, so a missing
		// argument fails immediately with InvalidParameterException.
		if (context == null || sheetType == null || conditionsModel == null) {
			throw new InvalidParameterException();
		}
		mSheetType = sheetType;
		mConditionsModel = conditionsModel;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_sheet_advanced_query_conditions, null);
		this.setContentView(mView);
		this.setWidth(mWidth);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the EditTexts take keyboard input. Outside touches dismiss the popup, and
		// that dismissal also runs saveConditions.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopUpSlide_anim);
		Drawable dw = context.getResources().getDrawable(R.color.white_color);
		this.setBackgroundDrawable(dw);

		((RadioGroup) mView.findViewById(R.id.rgDates)).setOnCheckedChangeListener(this);
		((RadioGroup) mView.findViewById(R.id.rgStatus)).setOnCheckedChangeListener(this);

		btDateFrom = (TextView) mView.findViewById(R.id.btDateFrom);
		btDateTo = (TextView) mView.findViewById(R.id.btDateTo);
		btSupNo = (TextView) mView.findViewById(R.id.btSupNo);
		btWorkerNo = (TextView) mView.findViewById(R.id.btWorkNo);
		btOperatorNo = (TextView) mView.findViewById(R.id.btOperatorNo);
		etSheetNo = (EditText) mView.findViewById(R.id.etSheetNo);
		etSheetMoneyMin = (EditText) mView.findViewById(R.id.etSheetMoneyMin);
		etSheetMoneyMax = (EditText) mView.findViewById(R.id.etSheetMoneyMax);

		btDateFrom.setOnClickListener(this);
		btDateTo.setOnClickListener(this);
		btSupNo.setOnClickListener(this);
		btWorkerNo.setOnClickListener(this);
		btOperatorNo.setOnClickListener(this);
		mView.findViewById(R.id.ok).setOnClickListener(this);
		mView.findViewById(R.id.clear).setOnClickListener(this);
		// Registered before setConditions, so any dismissal from here on copies the widgets back
		// into the model.
		setOnDismissListener(this);
		// Runs last because it needs every widget field looked up above.
		setConditions();
	}

	/**
	 * 按钮点击
	 */
	private void performClicked(View view) {
		// Ignores rapid repeat taps so a double tap cannot open two dialogs or fire the callback
		// twice.
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.ok:
				// Dismissing first triggers saveConditions, so the listener receives a model that
				// already holds the latest trimmed values.
				dismiss();
				onAdvancedContionsDoneListener.onAdvancedContionsDone(etSheetNo.getText().toString(), mConditionsModel);
				break;
			case R.id.clear:
				clearConditons();
				break;
			case R.id.btDateFrom:
			case R.id.btDateTo:
				ExtFunc.pickDate(view);
				break;
			default:
				// The only other click sources registered are the three lookup buttons.
				getVendorAndOperator(view);
				break;
		}

	}

	/**
	 * 清空查询条件
	 */
	private void clearConditons() {
		// Resets only the text, amount and status fields. The supplier, worker and operator picks,
		// the saved radio ids and mStatus are left as they are.
		mConditionsModel.SheetNo = "";
		mConditionsModel.StartDate = "";
		mConditionsModel.EndDate = "";
		mConditionsModel.MinAmount = null;
		mConditionsModel.MaxAmount = null;
		mConditionsModel.Status = null;
		setConditions();
	}

	/**
	 * 保存查询条件
	 */
	private void saveConditions() {
		// Values are trimmed, so entering " 001 " stores "001".
		mConditionsModel.SheetNo = etSheetNo.getText().toString().trim();
		mConditionsModel.StartDate = btDateFrom.getText().toString().trim();
		mConditionsModel.EndDate = btDateTo.getText().toString().trim();

		String s1 = etSheetMoneyMin.getText().toString().trim();
		// Blank input becomes null, which means no bound; "12.50" is parsed to 12.5.
		mConditionsModel.MinAmount = TextUtils.isEmpty(s1) ? null : ExtFunc.parseDouble(s1);
		String s2 = etSheetMoneyMax.getText().toString().trim();
		mConditionsModel.MaxAmount = TextUtils.isEmpty(s2) ? null : ExtFunc.parseDouble(s2);
		// Copied from mStatus rather than the model, so Status becomes null if no status radio has
		// fired during this popup's life.
		mConditionsModel.Status = mStatus;
	}

	/**
	 * 设置界面查询条件
	 */
	private void setConditions() {
		etSheetNo.setText(mConditionsModel.SheetNo);
		btDateFrom.setText(mConditionsModel.StartDate);
		btDateTo.setText(mConditionsModel.EndDate);

		// Concatenating the Double turns 12.5 into the text "12.5". Moving the cursor to the end
		// keeps typing after the existing digits.
		etSheetMoneyMin.setText(mConditionsModel.MinAmount == null ? "" : ""
				+ mConditionsModel.MinAmount);
		etSheetMoneyMin.setSelection(etSheetMoneyMin.length());
		etSheetMoneyMax.setText(mConditionsModel.MaxAmount == null ? ""
				: "" + mConditionsModel.MaxAmount);
		etSheetMoneyMax.setSelection(etSheetMoneyMax.length());

		btWorkerNo.setText(mConditionsModel.Woker == null ? "" : mConditionsModel.Woker.name);
		btSupNo.setText(mConditionsModel.Sup == null ? "" : mConditionsModel.Sup.name);
		btOperatorNo.setText(mConditionsModel.Operator == null ? "" : mConditionsModel.Operator.name);

		// GL sheets hide the supplier, amount and worker rows, so only the remaining filters can
		// be edited for them.
		switch (mSheetType) {
			case GL:
				mView.findViewById(R.id.itemSupNo).setVisibility(View.GONE);
				mView.findViewById(R.id.amountLayout).setVisibility(View.GONE);
				mView.findViewById(R.id.itemWokerNo).setVisibility(View.GONE);
				break;
		}
		// Zero means no radio was saved. Re-checking a date preset fires onCheckedChanged, which
		// recomputes the range from the current day and overwrites the StartDate and EndDate just
		// shown.
		if (mConditionsModel.mWhatDate != 0)
			((RadioButton) getContentView().findViewById(mConditionsModel.mWhatDate)).setChecked(true);

		// Re-checking the saved status button fires getStatus, which restores mStatus so the next
		// save does not replace Status with null.
		if (mConditionsModel.mWhatStatus != 0)
			((RadioButton) getContentView().findViewById(mConditionsModel.mWhatStatus)).setChecked(true);
	}
}
