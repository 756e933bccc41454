/*
 * A Fragment that shows a paged stock-remaining report in a list with a sortable header and a
 * totals footer. The user picks conditions in a drop-down ReportConditionView, and confirmed()
 * clears the list, stores the condition and calls getReport. getReport asks SheetOperationUtil for
 * page mPageNum and shares mStockRemains, the same list the adapter shows. SheetOperationUtil is
 * built with outHandler, whose messages raise alerts or refresh the footer's total count and stock
 * sum. Scrolling to the end while fewer rows are loaded than that total requests the next page,
 * and header taps re-sort only the rows already loaded. OnInitView must run before any request,
 * since it creates the list, util, adapter and footer holder.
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
import com.taltetro.cloud.pos.report.model.ModelReportStockRemain;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentReportStockRemain extends Fragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		ReportConditionView.OnReportConditionConfirmListener {

	private static final String TAG = "FragmentReportStockRemain";
	private SheetOperationUtil mUtil;
	private AdapterReportStockRemain mAdapter;
	private ArrayList<ModelReportStockRemain> mStockRemains;
	private ModelReportConditions mCondition;
	/**
	 * Holds the footer's cells, not a list row; it is filled once in OnInitView and updated by
	 * refreshFooter.
	 */
	private AdapterReportStockRemain.Holder mHolder;
	private View listHeader;
	/**
	 * Reset to 0 on each footer refresh, then taken from the Qty of a ModelReportStockRemain
	 * carried in msg.obj.
	 */
	private double mStockTotal = 0;
	private EnumReportType mType;
	/**
	 * Codes 1001, 1002 and 1403271128 carry a String in obj that is shown as an alert; 1404161710
	 * refreshes the footer. Every message, including unknown codes, dismisses the progress bar
	 * shown by getReport or sortItem.
	 */
	private final Handler outHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
			case 1002:
			case 1403271128:
				ShowAlertMessage.ShowAlertDialog(getActivity(),
						(String) msg.obj, 3);
				break;
			case 1404161710:
				refreshFooter(msg);
				break;
			default:
				break;
			}
			ProgressBarUtil.dismissBar();
		}
	};
	/**
	 * One-based page index: reset to 1 in showConditionView and raised by one on each
	 * scroll-triggered load.
	 */
	private int mPageNum = 1;
	/**
	 * Total row count from the last footer message's arg1; onScroll compares it with the rows in
	 * the list to decide whether more pages exist.
	 */
	private int mTotalCount = 0;
	/**
	 * Set by onScroll and read by onScrollStateChanged, so a load starts only once scrolling stops
	 * at the end.
	 */
	private boolean mLoadMore = false;
	private ReportConditionView mConditionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_stock_remain,
				container, false);
		// Kept so OnInitView can size the adapter's columns from this header.
		listHeader = view.findViewById(R.id.listHeader);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OnInitView();
	}

	@Override
	public void onClick(View v) {
		// Only the five header TextViews registered in OnInitView use this listener, so the cast
		// holds; rapid repeat taps are ignored.
		if (!ButtonUtil.isFastDoubleClick())
			sortItem((TextView) v);
	}

	@Override
	public void confirmed(Object condition) {
		ExtFunc.e(TAG, "confirmed");
		// Acts only while the drop-down is open. Rows are cleared before the new query so page 1
		// does not mix with old results; a condition of any other type leaves the list empty with
		// no request.
		if (mConditionView != null && mConditionView.isShowing()) {
			mConditionView.dismiss();
			mStockRemains.clear();
			mAdapter.notifyDataSetChanged();
			if (condition instanceof ModelReportConditions) {
				mCondition = (ModelReportConditions) condition;
				getReport(condition);
			}
		}
	}

	public void showConditionView(View v, EnumReportType type) {
		mType = type;
		mPageNum = 1;
		// A new drop-down is built each time, half the screen wide, and is given the last
		// confirmed condition.
		mConditionView = new ReportConditionView(getActivity(),
				(int) (ApplicationExt.dm.widthPixels * 0.5), type, mCondition);
		mConditionView.setOnReportConditionConfirmListener(this);
		mConditionView.showAsDropDown(v, 0, 0);
	}

	private void getReport(Object condition) {
		ProgressBarUtil.showBar(getActivity(), R.string.data_requesting);
		mUtil.getReport(mType, mPageNum, condition, mStockRemains);
	}

	private void OnInitView() {
		ExtFunc.e(TAG, "OnInitView");
		mStockRemains = new ArrayList<ModelReportStockRemain>();
		mUtil = new SheetOperationUtil(getActivity(), outHandler);
		mAdapter = new AdapterReportStockRemain(getActivity(), mStockRemains);
		mAdapter.setCloumWidth(listHeader);
		mHolder = mAdapter.new Holder();
		mCondition = new ModelReportConditions();

		View v = getView();

		View view = v.findViewById(R.id.listHeader);
		view.findViewById(R.id.tvItemName).setOnClickListener(this);
		view.findViewById(R.id.tvStockRemain).setOnClickListener(this);
		view.findViewById(R.id.tvCategary).setOnClickListener(this);
		view.findViewById(R.id.tvBrand).setOnClickListener(this);
		view.findViewById(R.id.tvSalePrice).setOnClickListener(this);

		View view2 = v.findViewById(R.id.listFooter);
		view2.setVisibility(View.GONE);
		mHolder.tvRowNo = (TextView) view2.findViewById(R.id.tvRowNo);
		mHolder.tvItemCode = (TextView) view2.findViewById(R.id.tvItemCode);
		mHolder.tvItemName = (TextView) view2.findViewById(R.id.tvItemName);
		mHolder.tvStockRemain = (TextView) view2
				.findViewById(R.id.tvStockRemain);
		mHolder.tvCategary = (TextView) view2.findViewById(R.id.tvCategary);
		mHolder.tvBrand = (TextView) view2.findViewById(R.id.tvBrand);
		mHolder.tvSalePrice = (TextView) view2.findViewById(R.id.tvSalePrice);
		mHolder.tvItemUnit = (TextView) view2.findViewById(R.id.tvItemUnit);
		mHolder.tvItemSpe = (TextView) view2.findViewById(R.id.tvItemSpe);

		// The row-number cell shows the total label, and only the stock column carries a value;
		// the other cells stay blank.
		mHolder.tvRowNo.setText(R.string.code_total);
		mHolder.tvItemCode.setText("");
		mHolder.tvItemName.setText("");
		mHolder.tvSalePrice.setText("");
		mHolder.tvCategary.setText("");
		mHolder.tvBrand.setText("");
		mHolder.tvItemUnit.setText("");
		mHolder.tvItemSpe.setText("");

		ListView listView = (ListView) v.findViewById(R.id.stockRemainList);
		listView.setOnScrollListener(this);
		listView.setAdapter(mAdapter);
		// With null, the footer starts at 0.00 before any data arrives.
		refreshFooter(null);
	}

	private void refreshFooter(Message msg) {
		ExtFunc.e(TAG, "refreshFooter");
		mStockTotal = 0;
		if (msg != null) {
			mTotalCount = msg.arg1;
			// A reported total of zero empties the list. For example, a Qty of 12.5 in obj shows
			// as "12.50".
			if (mTotalCount == 0)
				mStockRemains.clear();
			if (msg.obj instanceof ModelReportStockRemain) {
				ModelReportStockRemain model = (ModelReportStockRemain) msg.obj;
				mStockTotal = model.Qty;
			}
		}
		mHolder.tvStockRemain.setText(String.format("%.2f", mStockTotal));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One flag serves all columns and flips on every tap. Tapping name and then brand therefore
	 * sorts brand in the opposite direction to name.
	 */
	private boolean mSort = false;

	private void sortItem(TextView v) {
		ExtFunc.e(TAG, "sortItem");
		String title = v.getText().toString();
		Object tag = v.getTag();
		// The first tap stores the plain title in the tag, so later taps rebuild the label from it
		// instead of stacking arrows.
		if (tag == null)
			v.setTag(title);
		else
			title = (String) tag;
		mSort = !mSort;
		// ▲ marks mSort true, where comparators return their natural order, that is, ascending.
		v.setText(mSort ? title + "▲" : title + "▼");
		ProgressBarUtil.showBar(getActivity(), R.string.data_sorting);
		ExtFunc.e(getClass().getSimpleName(), "click form which?"
				+ v.getText());
		// tvSalePrice has no case, so tapping it only toggles the arrow and the direction flag.
		switch (v.getId()) {
		case R.id.tvItemName:
			Collections.sort(mStockRemains,
					new Comparator<ModelReportStockRemain>() {
						@Override
						public int compare(ModelReportStockRemain lhs,
								ModelReportStockRemain rhs) {
							int result = lhs.ItemName.compareTo(rhs.ItemName);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvStockRemain:
			Collections.sort(mStockRemains,
					new Comparator<ModelReportStockRemain>() {
						@Override
						public int compare(ModelReportStockRemain lhs,
								ModelReportStockRemain rhs) {
							// The sign of the difference is used instead of casting it to int,
							// which would turn 0.4 - 0.1 into 0 and treat the rows as equal.
							double temp = lhs.Qty - rhs.Qty;
							int result = temp > 0 ? 1 : (temp < 0 ? -1 : 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvCategary:
			Collections.sort(mStockRemains,
					new Comparator<ModelReportStockRemain>() {
						@Override
						public int compare(ModelReportStockRemain lhs,
								ModelReportStockRemain rhs) {
							int result = lhs.CategoryName
									.compareTo(rhs.CategoryName);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvBrand:
			Collections.sort(mStockRemains,
					new Comparator<ModelReportStockRemain>() {
						@Override
						public int compare(ModelReportStockRemain lhs,
								ModelReportStockRemain rhs) {
							int result = lhs.BrandName
									.compareTo(rhs.BrandName);
							return mSort ? result : -result;
						}
					});
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
		ProgressBarUtil.dismissBar();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 10, visible 10, totalItemCount 20 and mTotalCount 50 sets the flag,
		// because the last row is visible and 30 rows remain on the server.
		mLoadMore = false;
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount < mTotalCount) {
			mLoadMore = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 is AbsListView's idle state, so the next page is requested once the fling ends
		// rather than on every scroll callback.
		if (scrollState == 0 && mLoadMore) {
			mPageNum = mPageNum + 1;
			getReport(mCondition);
		}
	}

	/**
	 * These lifecycle overrides only log and then call the superclass.
	 */
	@Override
	public void onStart() {
		ExtFunc.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		ExtFunc.e(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		ExtFunc.e(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		ExtFunc.e(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onResume() {
		ExtFunc.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		ExtFunc.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		ExtFunc.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		ExtFunc.e(TAG, "onHiddenChanged");
		super.onHiddenChanged(hidden);
	}
}
