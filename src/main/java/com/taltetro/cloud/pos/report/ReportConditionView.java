/*
 * A popup window that edits report query conditions held in the ModelReportConditions object the
 * caller passes in: a date range, a bill or item number, brand, category, operator, a quantity
 * range and a sale way. The constructor inflates the layout, wires the listeners, hides or
 * relabels rows for the report type, and then loads the model into the widgets. Radio choices and
 * the brand, category and operator pickers write their results as soon as they are chosen. The
 * text fields are copied into the same model only when ok is pressed, and the model is then passed
 * to the confirm listener, which must be set before ok is pressed.
 */
package com.taltetro.cloud.pos.report;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.report.enums.EnumReportType;
import com.taltetro.cloud.pos.report.model.ModelReportConditions;
import com.taltetro.cloud.pos.stock.CommonFieldDialog;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;

/**
 * 报表查询条件界面
 */
public class ReportConditionView extends PopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "ReportConditionView";
    /**
     * Holds the picker dialog that is currently open; the dismiss listener reads its selection and
     * then sets this back to null.
     */
    private CommonFieldDialog mDialog;

    private EnumReportType mType;
    /**
     * The id of the checked date preset button, or -1 when none is checked; it is saved into
     * WhickDate so that reopening the popup checks the same preset again.
     */
    private int mWhichDate = -1;
    /**
     * The id of the checked sale-way button, or -1 when none is checked; it round-trips through
     * WhatSaleWay the same way mWhichDate does.
     */
    private int mWhatSaleWay = -1;
    private EditText etBillNo ;
    private TextView btBrand;
    private TextView btCategory;
    private TextView btDateFrom;
    private TextView btDateTo;
    private TextView btOperator;
    private EditText etMaxQty;
    private EditText etMinQty;
    private OnReportConditionConfirmListener confirmListener;
    /**
     * The caller's model, stored by reference and edited in place, so the caller sees changes made
     * here even before confirmation.
     */
    private ModelReportConditions mConditions;
    private RadioGroup rgSaleWay;


    public ReportConditionView(Context context, int width, EnumReportType type, ModelReportConditions condition) {
        super(context);
        onInit(context, width, type, condition);
    }

    public OnReportConditionConfirmListener getOnReportConditionConfirmListener() {
        return confirmListener;
    }

    /**
     * Both radio groups share this listener, so the group's id selects the handler.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rgDates:
                getDate(checkedId);
                break;
            case R.id.rgSaleWay:
                getSaleWay(checkedId);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The cast expects every view registered with this listener, ok and clear included, to be
        // a TextView.
        performClicked((TextView) v);
    }

    public void setOnReportConditionConfirmListener(OnReportConditionConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Opens a lookup dialog for the brand, category or operator field; on dismiss, the selection's
     * name is shown in the field and the selection is stored in the matching condition.
     */
    private void getCommonFieldModel(final TextView v) {
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null selection leaves the text empty and stores null in the condition, which
                // removes that filter.
                v.setText(mDialog.mSheetMoreModel == null ? "" : mDialog.mSheetMoreModel.name);
                switch (v.getId()) {
                    case R.id.btnBrand:
                        mConditions.Brand = mDialog.mSheetMoreModel;
                        break;
                    case R.id.btnCategory:
                        mConditions.ItemCategory = mDialog.mSheetMoreModel;
                        break;
                    case R.id.btnOperator:
                        mConditions.Operator = mDialog.mSheetMoreModel;
                        break;
                }
                mDialog = null;
            }
        };
        // Clears the shown value before the picker opens, so only the dismiss result ends up
        // displayed.
        v.setText(null);
        switch (v.getId()) {
            case R.id.btnBrand:
                mDialog = new CommonFieldDialog(v, ApplicationExt.API_LOCAL_GET_BRAND, null);
                break;
            case R.id.btnCategory:
                mDialog = new CommonFieldDialog(v, ApplicationExt.API_LOCAL_GET_CATEGORY, null);
                break;
            case R.id.btnOperator:
                mDialog = new CommonFieldDialog(v, ApplicationExt.API_LOCAL_GET_OPERATOR, null);
                break;
        }
        // The isShowing check keeps the same dialog from being shown twice.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setOnDismissListener(dismissListener);
            mDialog.show();
        }
    }

    /**
     * Fills both date fields from the client calendar; for the range helpers, index 0 is the start
     * and index 1 is the end, and single-day presets put the same date in both fields.
     */
    private void getDate(int checkedId) {
        switch (checkedId) {
            case R.id.rbToday:
                String today = DateUtil.dateOfToday(DateUtil.getClientCalendar());
                btDateFrom.setText(today);
                btDateTo.setText(today);
                mWhichDate = R.id.rbToday;
                break;
            case R.id.rbYesterday:
                String yesterday = DateUtil.dateOfYesterday(DateUtil.getClientCalendar());
                btDateFrom.setText(yesterday);
                btDateTo.setText(yesterday);
                mWhichDate = R.id.rbYesterday;
                break;
            case R.id.rbCurWeek:
                String[] curweek = DateUtil.dateOfCurrentWeek(DateUtil.getClientCalendar());
                btDateFrom.setText(curweek[0]);
                btDateTo.setText(curweek[1]);
                mWhichDate = R.id.rbCurWeek;
                break;
            case R.id.rbCurMonth:
                String[] curmonth = DateUtil.dateOfCurrentMonth(DateUtil.getClientCalendar());
                btDateFrom.setText(curmonth[0]);
                btDateTo.setText(curmonth[1]);
                mWhichDate = R.id.rbCurMonth;
                break;
            case R.id.rbCurSeason:
                String[] seasonCur = DateUtil.dateOfCurrentSeason(DateUtil.getClientCalendar());
                btDateFrom.setText(seasonCur[0]);
                btDateTo.setText(seasonCur[1]);
                mWhichDate = R.id.rbCurSeason;
                break;
            case R.id.rbCurYear:
                String[] curyear = DateUtil.dateOfCurrentYear(DateUtil.getClientCalendar());
                btDateFrom.setText(curyear[0]);
                btDateTo.setText(curyear[1]);
                mWhichDate = R.id.rbCurYear;
                break;
            case R.id.rbLaWeek:
                String[] LaWeek = DateUtil.dateOfLastWeek(DateUtil.getClientCalendar());
                btDateFrom.setText(LaWeek[0]);
                btDateTo.setText(LaWeek[1]);
                mWhichDate = R.id.rbLaWeek;
                break;
            case R.id.rbLaMonth:
                String[] LaMonth = DateUtil.dateOfLastMonth(DateUtil.getClientCalendar());
                btDateFrom.setText(LaMonth[0]);
                btDateTo.setText(LaMonth[1]);
                mWhichDate = R.id.rbLaMonth;
                break;
            case R.id.rbLaSeason:
                String[] seasonLa = DateUtil.dateOfLastSeason(DateUtil.getClientCalendar());
                btDateFrom.setText(seasonLa[0]);
                btDateTo.setText(seasonLa[1]);
                mWhichDate = R.id.rbLaSeason;
                break;
        }
    }

    /**
     * Unlike the dates, the sale way goes straight into the model; rbAll stores null.
     */
    private void getSaleWay(int checkedId) {
        switch (checkedId) {
            case R.id.rbAll:
                mConditions.SaleWay = null;
                mWhatSaleWay = R.id.rbAll;
                break;
            case R.id.rbSale:
                mConditions.SaleWay = PosEnumSellWay.SALE;
                mWhatSaleWay = R.id.rbSale;
                break;
            case R.id.rbReBack:
                mConditions.SaleWay = PosEnumSellWay.RETURN;
                mWhatSaleWay = R.id.rbReBack;
                break;
        }
    }

    private void onInit(Context context, int width, EnumReportType type, ModelReportConditions condition) {
        mType = type;
        mConditions = condition;

        // The view is inflated with no parent, so it is attached only through setContentView.
        final View view = LayoutInflater.from(context).inflate(R.layout.view_report_query_conditions, null, false);
        setContentView(view);

        // Being focusable and touchable outside lets a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        ExtFunc.d("ReportConditionView","width:%d",width);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.PopUpSlide_anim);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel_box_bg));//给点背景不然不自动消失
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.clear).setOnClickListener(this);

        btDateFrom = (TextView) view.findViewById(R.id.btDateFrom);
        btDateFrom.setOnClickListener(this);
        btDateTo = (TextView) view.findViewById(R.id.btDateTo);
        btDateTo.setOnClickListener(this);
        etBillNo = (EditText) view.findViewById(R.id.etBillNo);
        etMinQty = (EditText) view.findViewById(R.id.etMinQty);
        etMaxQty = (EditText) view.findViewById(R.id.etMaxQty);

        btCategory = (TextView) view.findViewById(R.id.btnCategory);
        btCategory.setOnClickListener(this);
        btOperator = (TextView) view.findViewById(R.id.btnOperator);
        btOperator.setOnClickListener(this);
        btBrand = (TextView) view.findViewById(R.id.btnBrand);
        btBrand.setOnClickListener(this);

        ((RadioGroup) view.findViewById(R.id.rgDates)).setOnCheckedChangeListener(this);

        rgSaleWay = (RadioGroup) view.findViewById(R.id.rgSaleWay);
        rgSaleWay.setOnCheckedChangeListener(this);

        // Adjusts the rows per report type. PAYMENT drops brand and category, DAYREPORT relabels
        // the bill number as an item number and drops operator and sale way, and STOCKREMAINS
        // shows the quantity row while hiding the date and sale-way rows. Other types keep the
        // layout as inflated.
        switch (mType) {
            case PAYMENT:
                view.findViewById(R.id.rowBrand).setVisibility(View.GONE);
                view.findViewById(R.id.rowCategory).setVisibility(View.GONE);
                break;
            case DAYREPORT:
                ((TextView) view.findViewById(R.id.billNoLabel)).setText(R.string.rpItemNo);
                view.findViewById(R.id.rowOperator).setVisibility(View.GONE);
                view.findViewById(R.id.rowSaleWay).setVisibility(View.GONE);
                break;
            case STOCKREMAINS:
                view.findViewById(R.id.rowQty).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.billNoLabel)).setText(R.string.rpItemNo);
                view.findViewById(R.id.rowDates).setVisibility(View.GONE);
                view.findViewById(R.id.rowDate).setVisibility(View.GONE);
                view.findViewById(R.id.rowSaleWay).setVisibility(View.GONE);
                view.findViewById(R.id.rowOperator).setVisibility(View.GONE);
                break;
        }
        // Loads the model last, because checking a radio button during loading fires the listeners
        // wired above.
        loadCondition(condition);
    }

    /**
     * Copies the model into the widgets; it is used when the popup is built and again after clear.
     */
    private void loadCondition(ModelReportConditions condition) {
        btDateFrom.setText(condition.BeginDate);
        btDateTo.setText(condition.EndDate);
        etBillNo.setText(condition.BillNo);
        btBrand.setText(condition.Brand == null ? "" : condition.Brand.name);
        btOperator.setText(condition.Operator == null ? "" : condition.Operator.name);
        btCategory.setText(condition.ItemCategory == null ? "" : condition.ItemCategory.name);
        if (condition.MaxQty != null) {
            // Quantities are shown with two decimals, so 12.5 is shown as 12.50.
            etMaxQty.setText(String.format("%.2f", condition.MaxQty));
        }
        if (condition.MinQty != null) {
            etMinQty.setText(String.format("%.2f", condition.MinQty));
        }
        // Checking the saved preset fires onCheckedChanged, so getDate recomputes the range from
        // today's date and overwrites the BeginDate and EndDate just loaded. For example, a saved
        // rbToday preset shows the current day, not the day it was saved.
        if (condition.WhickDate != -1) {
            ((RadioButton) getContentView().findViewById(condition.WhickDate)).setChecked(true);
            mWhichDate = condition.WhickDate;
        }

        if (condition.WhatSaleWay != -1) {
            ((RadioButton) getContentView().findViewById(condition.WhatSaleWay)).setChecked(true);
            mWhatSaleWay = condition.WhatSaleWay;
        }
    }

    /**
     * Handles every click; any id that is not a date field, ok or clear is treated as one of the
     * three picker fields.
     */
    private void performClicked(TextView view) {
        ExtFunc.d(TAG,"click from which?" + view.getText());
        // Rapid repeat clicks are ignored, so a double tap does not open two pickers or confirm
        // twice.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.btDateFrom:
                case R.id.btDateTo:
                    // The chosen date goes only into the text field; it is read into the model on
                    // ok.
                    ExtFunc.pickDate(view);
                    break;
                case R.id.ok:
                    confirmClicked();
                    break;
                case R.id.clear:
                    // Resets the model and redraws the widgets from it.
                    if(mConditions != null){
                        mConditions.clear();
                        loadCondition(mConditions);
                    }
                    break;
                default:
                    getCommonFieldModel(view);
                    break;
            }
        }
    }

    /**
     * Saving must come first so that the listener receives the updated fields.
     */
    private void confirmClicked() {
        savaConditions();
        confirmListener.confirmed(mConditions);
    }

    /**
     * Brand, category, operator and SaleWay are not copied here because they were already written
     * when chosen. The dates are read from the fields, so a manually picked date wins over the
     * preset range.
     */
    private void savaConditions() {
        mConditions.BeginDate = btDateFrom.getText().toString();
        mConditions.EndDate = btDateTo.getText().toString();
        mConditions.BillNo = etBillNo.getText().toString();
        String currController = etMaxQty.getText().toString();
        // An empty quantity field becomes null, and any other text is parsed by
        // ExtFunc.parseDouble.
        mConditions.MaxQty = TextUtils.isEmpty(currController) ? null : ExtFunc.parseDouble(currController);
        String lowController = etMinQty.getText().toString();
        mConditions.MinQty = TextUtils.isEmpty(lowController) ? null : ExtFunc.parseDouble(lowController);
        mConditions.WhatSaleWay = mWhatSaleWay;
        mConditions.WhickDate = mWhichDate;
    }

    /**
     * confirmed is called with the same ModelReportConditions instance that was passed to the
     * constructor.
     */
    public interface OnReportConditionConfirmListener {
        void confirmed(Object value);
    }
}
