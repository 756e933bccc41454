/*
 * Shows a paged, sortable day-summary sales report as a list with a clickable header row and a
 * totals footer. The host calls showConditionView to open a condition popup. Confirming the popup
 * clears the list and passes the condition, report type and page number to SheetOperationUtil,
 * which answers through outHandler. A result message stores the total row count and the summary
 * totals shown in the footer, while error messages show their text in an alert. Scrolling to the
 * end fetches the next page while fewer rows are loaded than that total, and clicking a header
 * cell sorts the loaded rows by that column.
 */
package com.taltetro.cloud.pos.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.taltetro.cloud.pos.report.model.ModelReportDaySummarizing;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentReportDaySummarizing extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		ReportConditionView.OnReportConditionConfirmListener {

	/**
	 * These are the rows the adapter shows. The same list is passed to
	 * SheetOperationUtil.getReport and is sorted in place by sortItem.
	 */
	private ArrayList<ModelReportDaySummarizing> mSummarizings;
	private AdapterReportDaySummarizing mAdapterDaySummarizing;
	private AdapterReportDaySummarizing.Holder mHolder;
	private SheetOperationUtil mUtil;
	private ModelReportConditions mCondition;
	private View listHeader;
	/**
	 * One sort direction is shared by all columns, and true means ascending. Each header click
	 * flips it, so clicking a different column after an ascending sort gives a descending sort.
	 */
	private boolean mSort = false;

	/**
	 * The page to request next. showConditionView resets it to 1, and each load-more raises it by
	 * one.
	 */
	private int mPageNum = 1;
	/**
	 * onScroll sets this flag and onScrollStateChanged reads it, so a load starts only after the
	 * list comes to rest at its end.
	 */
	private boolean mLoadMore;
	private ReportConditionView mConditionView;
	private EnumReportType mType;
	private Total mTotal;
	/**
	 * The row count from the last result message (msg.arg1). Paging stops once the loaded rows
	 * reach this count.
	 */
	private int mTotalCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_report_day_summarizing, container, false);
		listHeader = layout.findViewById(R.id.listHeader);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		OnInitView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Clicks that ButtonUtil reports as a fast double click are dropped, so one tap sorts only
		// once.
		if (!ButtonUtil.isFastDoubleClick()) {
			sortItem((TextView) view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLoadMore = false;
		// True when the last loaded row is visible and more rows exist. For example, with 20 of 45
		// rows loaded, first visible 12 and 8 visible gives 12+8 == 20 and 20 < 45.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount < mTotalCount) {
			mLoadMore = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only on reaching idle, so scrolling to the end sends one request
		// instead of one per onScroll callback.
		if (scrollState == SCROLL_STATE_IDLE && mLoadMore) {
			mPageNum++;
			getReport(mCondition);
		}

	}

	@Override
	public void confirmed(Object condition) {
		// Old rows are cleared and the adapter is notified before the new request, so results from
		// two conditions never mix. mPageNum is reset in showConditionView, not here. A condition
		// of any other type clears the list without fetching.
		if (mConditionView != null && mConditionView.isShowing())
			mConditionView.dismiss();
		mSummarizings.clear();
		mAdapterDaySummarizing.notifyDataSetChanged();
		if (condition instanceof ModelReportConditions) {
			mCondition = (ModelReportConditions) condition;
			getReport(mCondition);
		}
	}

	public void showConditionView(View anchor, EnumReportType type) {

		mType = type;
		mPageNum = 1;
		mConditionView = new ReportConditionView(getActivity(),
				((int) (ApplicationExt.dm.widthPixels * .5)), type, mCondition);
		mConditionView.setOnReportConditionConfirmListener(this);
		mConditionView.showAsDropDown(anchor, 0, 0);

	}

	private void getReport(Object condition) {
		ProgressBarUtil.showBar(getActivity(),
				R.string.data_requesting);
		mUtil.getReport(mType, mPageNum, condition, mSummarizings);
	}

	private Handler outHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only these codes are acted on. Every message, handled or not, ends by dismissing the
			// progress bar that getReport showed.
			switch (msg.what) {
			case 1404161717:
				refreshFooter(msg);

				break;
			case 1001:
			case 1002:
			// These codes carry alert text in msg.obj.
			case 1403271128:
				ShowAlertMessage.ShowAlertDialog(getActivity(),
						(String) msg.obj, 3);

				break;

			default:
				break;
			}
			
			ProgressBarUtil.dismissBar();

		}

	};

	private void OnInitView() {
		// Objects are built in dependency order: the list before the adapter that wraps it, and
		// the handler-backed SheetOperationUtil before any request can run.
		mTotal = new Total();
		mSummarizings = new ArrayList<ModelReportDaySummarizing>();
		mUtil = new SheetOperationUtil(getActivity(), outHandler);
		mAdapterDaySummarizing = new AdapterReportDaySummarizing(
				getActivity(), mSummarizings);
		mAdapterDaySummarizing.setCloumWidth(listHeader);
		// An inner Holder of the adapter, used here to hold the footer cells instead of a list
		// row.
		mHolder = mAdapterDaySummarizing.new Holder();

		// save condition init
		mCondition = new ModelReportConditions();

		View view = getView();

		// listHeader
		View listHeader = view.findViewById(R.id.listHeader);
		// Each header cell registered here sends its clicks to onClick, which sorts by that cell's
		// id. Unregistered cells never sort.
		listHeader.findViewById(R.id.tvItemName).setOnClickListener(this);
		listHeader.findViewById(R.id.tvDate).setOnClickListener(this);
		listHeader.findViewById(R.id.tvSaleNum).setOnClickListener(this);
		listHeader.findViewById(R.id.tvSaleAmount).setOnClickListener(this);
		listHeader.findViewById(R.id.tvReturnedNum).setOnClickListener(this);
		listHeader.findViewById(R.id.tvReturnedAmount).setOnClickListener(this);
		listHeader.findViewById(R.id.tvNumSub).setOnClickListener(this);
		listHeader.findViewById(R.id.tvAmountSub).setOnClickListener(this);

		// listFooter
		View listFooter = view.findViewById(R.id.listFooter);
		mHolder.tvRowNo = (TextView) listFooter.findViewById(R.id.tvRowNo);
		mHolder.tvItemCode = (TextView) listFooter
				.findViewById(R.id.tvItemCode);
		mHolder.tvItemName = (TextView) listFooter
				.findViewById(R.id.tvItemName);
		mHolder.tvDate = (TextView) listFooter.findViewById(R.id.tvDate);
		mHolder.tvSaleNum = (TextView) listFooter.findViewById(R.id.tvSaleNum);
		mHolder.tvSaleAmount = (TextView) listFooter
				.findViewById(R.id.tvSaleAmount);
		mHolder.tvReturnedNum = (TextView) listFooter
				.findViewById(R.id.tvReturnedNum);
		mHolder.tvReturnedAmount = (TextView) listFooter
				.findViewById(R.id.tvReturnedAmount);
		mHolder.tvNumSub = (TextView) listFooter.findViewById(R.id.tvNumSub);
		mHolder.tvAmountSub = (TextView) listFooter
				.findViewById(R.id.tvAmountSub);
		mHolder.tvItemUnit = (TextView) listFooter
				.findViewById(R.id.tvItemUnit);
		
		// The footer's label and text-only columns are fixed. Only the numeric cells change in
		// refreshFooter.
		mHolder.tvRowNo.setText(R.string.code_total);
		mHolder.tvItemCode.setText("");
		mHolder.tvItemName.setText("");
		mHolder.tvDate.setText("");
		mHolder.tvItemUnit.setText("");

		
		ListView listview = (ListView) view.findViewById(android.R.id.list);
		listview.setAdapter(mAdapterDaySummarizing);
		
		listview.setOnScrollListener(this);
		// This first call with null shows 0.00 in every total cell before any data arrives.
		refreshFooter(null);

	}

	private void refreshFooter(Message msg) {
		// Totals are reset first, so a null message, or one without a summary object, shows zeros
		// instead of stale values.
		mTotal.amountTotal = 0;
		mTotal.numTotal = 0;
		mTotal.returnedAmountTotal = 0;
		mTotal.returnedNumTotal = 0;
		mTotal.saleAmountTotal = 0;
		mTotal.saleNumTotal = 0;
		if (msg != null) {
			mTotalCount = msg.arg1;
			// A count of zero empties the list, so a condition with no results leaves no old rows
			// behind.
			if (mTotalCount == 0)
				mSummarizings.clear();

			// The footer totals are copied from the summary object in the message, not summed from
			// the loaded rows.
			if(msg.obj instanceof ModelReportDaySummarizing){
				ModelReportDaySummarizing statisc = (ModelReportDaySummarizing) msg.obj;
				mTotal.amountTotal = statisc.SubTotalAmount;
				mTotal.numTotal     = statisc.SubTotalQty;
				mTotal.returnedAmountTotal = statisc.ReturnAmount    ;
				mTotal.returnedNumTotal    = statisc.ReturnQty       ;
				mTotal.saleAmountTotal     = statisc.SaleAmount      ;
				mTotal.saleNumTotal        = statisc.SaleQty         ;
			}
		}

		
		
		mHolder.tvSaleNum.setText(String.format("%.2f",mTotal.saleNumTotal));
		mHolder.tvSaleAmount.setText(String.format("%.2f",mTotal.saleAmountTotal));
		mHolder.tvReturnedNum.setText(String.format("%.2f",mTotal.returnedNumTotal));
		mHolder.tvReturnedAmount.setText(String.format("%.2f",mTotal.returnedAmountTotal));
		mHolder.tvNumSub.setText(String.format("%.2f",mTotal.numTotal));
		mHolder.tvAmountSub.setText(String.format("%.2f",mTotal.amountTotal));
		mAdapterDaySummarizing.notifyDataSetChanged();

	}

	private void sortItem(final TextView view) {

		String orderName;
		// The header's original label is saved in its tag on the first click. Later clicks then
		// append a single arrow to that label instead of stacking arrows.
		if (view.getTag() == null) {
			orderName = view.getText().toString();
			view.setTag(orderName);
		} else {
			orderName = (String) view.getTag();
		}
		// This is an assignment, not a comparison: it flips mSort and then tests the new value. ▲
		// marks ascending and ▼ marks descending.
		if (mSort = !mSort) {
			view.setText(orderName + "\u25B2");

		} else {
			view.setText(orderName + "\u25BC");

		}

		ProgressBarUtil.showBar(getActivity(),
				R.string.data_sorting);
		ExtFunc.e(this.getClass().getSimpleName(), "click form which?"
				+ view.getText());

		// Only the rows already loaded are sorted, in place, and then the adapter is refreshed.
		switch (view.getId()) {
		case R.id.tvItemName:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							// The comparators read mSort, which was already flipped above, and
							// negate the result for descending.
							int tempValue = lhs.ItemName.compareTo(rhs.ItemName);
							return mSort ? tempValue : -tempValue;
						}
					});
			break;
		case R.id.tvDate:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							int tempValue = lhs.OperDate.compareTo(rhs.OperDate);
							return mSort ? tempValue : -tempValue;
						}
					});
			break;
		case R.id.tvSaleNum:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							// The sign of the difference becomes -1, 0 or 1. For example, 3.5 -
							// 2.0 = 1.5 gives 1, so lhs sorts after rhs when ascending.
							double tempValue = lhs.SaleQty - rhs.SaleQty;
							int result = tempValue > 0 ? 1 : (tempValue < 0 ? -1
									: 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvSaleAmount:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							double tempValue = lhs.SaleAmount
									- rhs.SaleAmount;
							int result = tempValue > 0 ? 1 : (tempValue < 0 ? -1
									: 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvReturnedNum:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							double tempValue = lhs.ReturnQty
									- rhs.ReturnQty;
							int result = tempValue > 0 ? 1 : (tempValue < 0 ? -1
									: 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvReturnedAmount:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							double tempValue = lhs.ReturnAmount
									- rhs.ReturnAmount;
							int result = tempValue > 0 ? 1 : (tempValue < 0 ? -1
									: 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvNumSub:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							double tempValue = lhs.SubTotalQty
									- rhs.SubTotalQty;
							int result = tempValue > 0 ? 1 : (tempValue < 0 ? -1
									: 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvAmountSub:
			Collections.sort(mSummarizings,
					new Comparator<ModelReportDaySummarizing>() {
						@Override
						public int compare(ModelReportDaySummarizing lhs,
								ModelReportDaySummarizing rhs) {
							double tempValue = lhs.SubTotalAmount
									- rhs.SubTotalAmount;
							int result = tempValue > 0 ? 1 : (tempValue < 0 ? -1
									: 0);
							return mSort ? result : -result;
						}
					});
			break;
		default:
			break;
		}
		mAdapterDaySummarizing.notifyDataSetChanged();
		ProgressBarUtil.dismissBar();

	}

	@Override
	public void onDetach() {
		// Clears the shared list and notifies the adapter, so the adapter no longer reports the
		// old row count.
		mSummarizings.clear();
		mAdapterDaySummarizing.notifyDataSetChanged();
		super.onDetach();
	}

	/**
	 * Holds the footer figures. refreshFooter zeroes them on every call before copying a summary
	 * in.
	 */
	private class Total {
		private double numTotal;
		private double amountTotal;
		private double saleNumTotal;
		private double saleAmountTotal;
		private double returnedNumTotal;
		private double returnedAmountTotal;

	}

}
