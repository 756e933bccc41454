/*
 * Shows a paged payment report in a ListView whose loaded rows can be re-sorted by tapping header
 * columns, with a fixed footer row showing the pay-amount total. A search starts from
 * showConditionView, whose dropdown calls back confirmed; that clears the shared row list and
 * calls getReport, which shows a progress bar and passes the page number, condition and list to
 * SheetOperationUtil. Replies reach outHandler, which refreshes the footer or shows an alert, then
 * hides the bar. Scrolling to the last row while fewer rows are loaded than the reported total
 * requests the next page. OnInitView must run first, since it creates the list, adapter and
 * helper.
 */
package com.taltetro.cloud.pos.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.report.enums.EnumReportType;
import com.taltetro.cloud.pos.report.model.ModelReportConditions;
import com.taltetro.cloud.pos.report.model.ModelReportPayMent;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 付款报表
 */
public class FragmentReportPayMent extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        ReportConditionView.OnReportConditionConfirmListener {
    /**
     * Adapter over mPayMents; each change this class makes to that list is followed by
     * notifyDataSetChanged on it.
     */
    private AdapterReportPayMent mAdapter;
    private ModelReportConditions mCondition;
    /**
     * Dropdown holding the search fields; rebuilt on every showConditionView call and dismissed
     * once a condition is confirmed.
     */
    private ReportConditionView mConditionView;
    private EnumReportType mType;
    /**
     * Holder bound to the footer views rather than to a list row; after setup only its pay-amount
     * cell changes.
     */
    private AdapterReportPayMent.Holder mHolder;
    /**
     * Set by onScroll when the last row is visible and more rows remain, read by
     * onScrollStateChanged when scrolling stops.
     */
    private boolean mLoadMore;
    private ArrayList<ModelReportPayMent> mPayMents;
    /**
     * Sort direction, true for ascending; one flag serves every header column, so each tap flips
     * it whichever column was tapped before.
     */
    private boolean mSort = false;
    private SheetOperationUtil mUtil;
    private Total mTotal;
    /**
     * Total row count taken from arg1 of the last result message; zero until the first reply
     * arrives.
     */
    private int mTotalCount = 0;
    private View listHeader;

    /**
     * Rows are cleared before the new query so earlier results are not mixed with the new first
     * page. A condition of any other type still clears the list but starts no query.
     */
    @Override
    public void confirmed(Object condition) {
        if (mConditionView != null && mConditionView.isShowing()) {
            mConditionView.dismiss();
        }
        mPayMents.clear();
        mAdapter.notifyDataSetChanged();
        if (condition instanceof ModelReportConditions) {
            mCondition = (ModelReportConditions) condition;
            getReport(mCondition);
        }
    }

    /**
     * OnInitView runs here rather than in onCreateView because it uses getView(), which returns
     * the layout only after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        OnInitView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored so a double tap does not flip the sort direction twice.
        if (!ButtonUtil.isFastDoubleClick()) {
            sortItem((TextView) v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_payment, container, false);
        // Kept so OnInitView can hand it to the adapter for column widths.
        listHeader = view.findViewById(R.id.listHeader);
        return view;
    }

    @Override
    public void onDetach() {
        mPayMents.clear();
        mAdapter.notifyDataSetChanged();
        super.onDetach();
    }

    /**
     * Example: first visible 40, 10 visible, 50 items and mTotalCount 120 gives 40 + 10 == 50 and
     * 50 < 120, so mLoadMore becomes true; with mTotalCount 50 it stays false.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLoadMore = false;
        ExtFunc.d("", "firstVisibleItem:%d, visibleItemCount:%d, totalItemCount:%d, mTotalCount:%d",
                firstVisibleItem, visibleItemCount, totalItemCount, mTotalCount);
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount < mTotalCount) {
            mLoadMore = true;
        }
    }

    /**
     * The next page is requested only once scrolling comes to rest, not on every onScroll
     * callback.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == SCROLL_STATE_IDLE) && mLoadMore) {
            mPageNum++;
            getReport(mCondition);
        }
    }

    /**
     * The dropdown is half the screen width. The page resets to 1 so the next confirmed search
     * starts from the first page, and the current mCondition is passed to the new view.
     */
    public void showConditionView(View view, EnumReportType type) {
        synchronized (this) {
            mType = type;
            mPageNum = 1;
            FragmentActivity activity = getActivity();
            mConditionView = new ReportConditionView(activity, (int) (0.5 * ApplicationExt.dm.widthPixels), type, mCondition);
            mConditionView.setOnReportConditionConfirmListener(this);
            mConditionView.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Receives replies from SheetOperationUtil, which was given this handler in OnInitView. Code
     * 1404141748 carries totals for refreshFooter; codes 1001, 1002 and 1403271128 carry a string
     * shown in an alert; other codes are ignored.
     */
    private final Handler outHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1404141748:
                    refreshFooter(msg);
                    break;
                case 1001:
                case 1002:
                case 1403271128:
                    ShowAlertMessage.ShowAlertDialog(FragmentReportPayMent.this.getActivity(), (String) msg.obj, 3);
                    break;
                default:
                    break;

            }
            // Runs for every message, including error and unknown codes, so a failed request still
            // hides the bar shown by getReport.
            ProgressBarUtil.dismissBar();
        }

    };
    /**
     * Page to request next; set to 1 by showConditionView and incremented on each load-more.
     */
    private int mPageNum = 1;

    /**
     * Uses the current mType and mPageNum, so showConditionView must have set the report type
     * before the first query.
     */
    private synchronized void getReport(Object condition) {
        ProgressBarUtil.showBar(getActivity(), R.string.data_requesting);
        mUtil.getReport(mType, mPageNum, condition, mPayMents);
    }

    private void OnInitView() {
        mTotal = new Total();
        mPayMents = new ArrayList<>();
        mUtil = new SheetOperationUtil(getActivity(), outHandler);
        mAdapter = new AdapterReportPayMent(getActivity(), mPayMents);
        // Column widths come from the header view found in onCreateView.
        mAdapter.setCloumWidth(listHeader);
        mHolder = mAdapter.new Holder();

        // 查询条件
        mCondition = new ModelReportConditions();

        View view = getView();
        View header = view.findViewById(R.id.listHeader);
        header.findViewById(R.id.tvBillNo).setOnClickListener(this);
        header.findViewById(R.id.tvDate).setOnClickListener(this);
        header.findViewById(R.id.tvSaleAmount).setOnClickListener(this);
        header.findViewById(R.id.tvPayAmount).setOnClickListener(this);
        header.findViewById(R.id.tvMemberNo).setOnClickListener(this);
        header.findViewById(R.id.tvCredential).setOnClickListener(this);
        header.findViewById(R.id.tvReturnedBillNo).setOnClickListener(this);

        View footer = view.findViewById(R.id.listFooter);
        mHolder.tvRowNo = (TextView) footer.findViewById(R.id.tvRowNo);
        mHolder.tvBillNo = (TextView) footer.findViewById(R.id.tvBillNo);
        mHolder.tvTradeModel = (TextView) footer.findViewById(R.id.tvTradeModel);
        mHolder.tvPayModel = (TextView) footer.findViewById(R.id.tvPayModel);
        mHolder.tvDate = (TextView) footer.findViewById(R.id.tvDate);

        mHolder.tvPayAmount = (TextView) footer.findViewById(R.id.tvPayAmount);
        mHolder.tvPayAmount.setGravity(21);
        mHolder.tvSaleAmount = (TextView) footer.findViewById(R.id.tvSaleAmount);
        mHolder.tvSaleAmount.setGravity(21);

        mHolder.tvCasher = (TextView) footer.findViewById(R.id.tvCasher);
        mHolder.tvCredential = (TextView) footer.findViewById(R.id.tvCredential);
        mHolder.tvMemberNo = (TextView) footer.findViewById(R.id.tvMemberNo);
        mHolder.tvReturnedBillNo = (TextView) footer.findViewById(R.id.tvReturnedBillNo);
        mHolder.tvRate = (TextView) footer.findViewById(R.id.tvRate);

        // The footer reuses the row layout's ids; the row-number cell shows the total label and
        // the other text cells are emptied, leaving the pay amount for refreshFooter.
        mHolder.tvRowNo.setText(R.string.code_total);
        mHolder.tvBillNo.setText("");
        mHolder.tvTradeModel.setText("");
        mHolder.tvPayModel.setText("");
        mHolder.tvDate.setText("");
        mHolder.tvCasher.setText("");
        mHolder.tvCredential.setText("");
        mHolder.tvMemberNo.setText("");
        mHolder.tvReturnedBillNo.setText("");
        mHolder.tvRate.setText("");
        mHolder.tvSaleAmount.setText("");

        ListView list = (ListView) view.findViewById(R.id.payList);
        list.setAdapter(mAdapter);
        list.setOnScrollListener(this);

        // Shows 0.00 in the footer before any query has run.
        refreshFooter(null);
    }

    /**
     * The total is reset first, so a reply whose obj is not a ModelReportPayMent shows 0.00.
     * Example: arg1 120 with a Subtotal of 356.5 sets mTotalCount to 120 and shows 356.50; arg1 0
     * also clears the loaded rows.
     */
    private void refreshFooter(final Message msg){
        mTotal.payAmountTotal = 0;
        if (msg != null) {
            mTotalCount = msg.arg1;
            if (0 == mTotalCount) {
                mPayMents.clear();
            }
            if (msg.obj instanceof ModelReportPayMent) {
                ModelReportPayMent pay = (ModelReportPayMent) msg.obj;
                mTotal.payAmountTotal = pay.Subtotal;
            }
        }
        mHolder.tvPayAmount.setText(String.format("%.2f", mTotal.payAmountTotal));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The header's caption is saved in its tag on the first tap and reused afterwards, so the
     * arrow replaces the previous one instead of piling up: a caption Date shows Date▲, then
     * Date▼. Only rows already loaded are reordered in place; no new query is made.
     */
    private void sortItem(final TextView tv) {
        String tag = tv.getText().toString();
        if (tv.getTag() == null) {
            tv.setTag(tag);
        } else {
            tag = (String) tv.getTag();
        }
        mSort = !mSort;
        tv.setText(tag + (mSort ? "▲" : "▼"));
        ProgressBarUtil.showBar(getActivity(), R.string.data_sorting);
        ExtFunc.e(getClass().getSimpleName(), "click form which?" + tv.getText());
        // Seven header columns are wired in OnInitView and each has a case here; an id without a
        // case leaves the order unchanged though the arrow still flips.
        switch (tv.getId()) {
            case R.id.tvBillNo:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        int order = lhs.BillNo.compareTo(rhs.BillNo);
                        // Descending order comes from negating the comparison result.
                        return mSort ? order : -order;
                    }
                });
                break;
            case R.id.tvCredential:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        int order = lhs.PayCardNo.compareTo(rhs.PayCardNo);
                        return mSort ? order : -order;
                    }
                });
                break;
            case R.id.tvDate:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        int order = lhs.OperDate.compareTo(rhs.OperDate);
                        return mSort ? order : -order;
                    }
                });
                break;
            case R.id.tvMemberNo:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        int order = lhs.MemberCode.compareTo(rhs.MemberCode);
                        return mSort ? order : -order;
                    }
                });
                break;
            case R.id.tvPayAmount:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        // Amounts are compared by the sign of their difference, which yields -1, 0
                        // or 1.
                        int order = lhs.PayAmt - rhs.PayAmt > 0 ? 1 : lhs.PayAmt - rhs.PayAmt < 0 ? -1 : 0;
                        return mSort ? order : -order;
                    }
                });
                break;
            case R.id.tvReturnedBillNo:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        int order = lhs.SourceBillNo.compareTo(rhs.SourceBillNo);
                        return mSort ? order : -order;
                    }
                });
                break;
            case R.id.tvSaleAmount:
                Collections.sort(mPayMents, new Comparator<ModelReportPayMent>() {
                    @Override
                    public int compare(ModelReportPayMent lhs, ModelReportPayMent rhs) {
                        int order = lhs.SaleMoney - rhs.SaleMoney > 0 ? 1 : lhs.SaleMoney - rhs.SaleMoney < 0 ? -1 : 0;
                        return mSort ? order : -order;
                    }
                });
                break;
        }
        // The adapter redraws from the reordered list, then the sorting bar is hidden.
        mAdapter.notifyDataSetChanged();
        ProgressBarUtil.dismissBar();
    }
    private class Total {
        private double payAmountTotal;
    }
}
