/*
 * Shows a paged, sortable sales report in a list with a totals footer row. showConditionView opens
 * a ReportConditionView; confirmed empties mSaleRooms, saves the chosen ModelReportConditions and
 * calls getReport, which asks SheetOperationUtil for page mPageNum of report type mType along with
 * mSaleRooms. outHandler then either shows an error text or calls refreshFooter, which sets the
 * total row count and footer sums and redraws the adapter. Scrolling to the bottom while fewer
 * rows are shown than that count requests the next page. Clicking a header cell sorts the loaded
 * rows in memory.
 */
package com.taltetro.cloud.pos.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.taltetro.cloud.pos.report.model.ModelReportSaleRoom;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentReportSaleRoom extends Fragment implements
		View.OnClickListener, ReportConditionView.OnReportConditionConfirmListener,
		AbsListView.OnScrollListener {

	private static final String TAG = "FragmentReportSaleRoom";
	private SheetOperationUtil mUtil;
	private AdapterReportSaleRoom mAdapter;
	private ArrayList<ModelReportSaleRoom> mSaleRooms;
	private ModelReportConditions mCondition;
	private AdapterReportSaleRoom.Holder mHolder;
	private View listHeader;
	private EnumReportType mType;
	private Total mTotal;
	/**
	 * The progress bar shown by getReport or sortItem is dismissed after every message, even one
	 * with an unlisted code. Codes 1001, 1002 and 1403271128 expect msg.obj to be a String for the
	 * alert; 1404161705 carries the row count and sums for refreshFooter.
	 */
	private final Handler outHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ExtFunc.e(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
			case 1001:
			case 1002:
			case 1403271128:
				ShowAlertMessage.ShowAlertDialog(getActivity(),
						(String) msg.obj, 3);
				break;
			case 1404161705:
				refreshFooter(msg);
				break;
			default:
				break;
			}
			ProgressBarUtil.dismissBar();
		}
	};
	/**
	 * One-based page index; it is reset to 1 only in showConditionView and advanced in
	 * onScrollStateChanged.
	 */
	private int mPageNum = 1;
	/**
	 * Row count from msg.arg1 of the last footer message; no further page is requested once the
	 * list shows this many rows.
	 */
	private int mTotalCount = 0;
	/**
	 * Written by onScroll and read by onScrollStateChanged when scrolling stops.
	 */
	private boolean mLoadMore;
	private ReportConditionView mConditionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_saleroom,
				container, false);
		// Kept for OnInitView, which runs later in onActivityCreated and gives the header to the
		// adapter for column widths.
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
		if (!ButtonUtil.isFastDoubleClick())
			sortItem((TextView) v);
	}

	/**
	 * The popup is closed first, and other condition types are ignored. The list is emptied and
	 * redrawn before the request so old rows are not shown while loading, and mCondition is saved
	 * for later page requests.
	 */
	@Override
	public void confirmed(Object condition) {
		if (mConditionView != null && mConditionView.isShowing()) {
			mConditionView.dismiss();
		}
		if (condition instanceof ModelReportConditions) {
			mSaleRooms.clear();
			mAdapter.notifyDataSetChanged();
			mCondition = (ModelReportConditions) condition;
			getReport(condition);
		}
	}

	/**
	 * Example: 20 rows shown, mTotalCount 45, first visible 12 plus 8 visible is 20, so mLoadMore
	 * becomes true; with mTotalCount 20 it stays false.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLoadMore = false;
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount < mTotalCount) {
			mLoadMore = true;
		}
	}

	/**
	 * 0 is AbsListView.SCROLL_STATE_IDLE, so the next page is requested only after the list
	 * settles at the bottom, reusing the saved mCondition.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0 && mLoadMore) {
			mPageNum = mPageNum + 1;
			getReport(mCondition);
		}
	}

	/**
	 * The page is reset here rather than in confirmed, and mType set here is used by every later
	 * getReport. The popup is half the screen width, gets the current mCondition and reports back
	 * through confirmed.
	 */
	public void showConditionView(View v, EnumReportType type) {
		mType = type;
		mPageNum = 1;
		mConditionView = new ReportConditionView(getActivity(),
				(int) (ApplicationExt.dm.widthPixels * 0.5), type, mCondition);
		mConditionView.setOnReportConditionConfirmListener(this);
		mConditionView.showAsDropDown(v, 0, 0);
	}

	/**
	 * The footer and adapter are not refreshed here but when outHandler handles the reply message.
	 */
	private void getReport(Object condition) {
		ProgressBarUtil.showBar(getActivity(), R.string.data_requesting);
		mUtil.getReport(mType, mPageNum, condition, mSaleRooms);
	}

	/**
	 * Order matters: mSaleRooms must exist before the adapter is built on it, and mHolder comes
	 * from that adapter, though its views are the footer's cells, not a row's.
	 */
	private void OnInitView() {
		mTotal = new Total();
		mSaleRooms = new ArrayList<ModelReportSaleRoom>();
		mUtil = new SheetOperationUtil(getActivity(), outHandler);
		mAdapter = new AdapterReportSaleRoom(getActivity(), mSaleRooms);
		mAdapter.setCloumWidth(listHeader);
		mHolder = mAdapter.new Holder();
		mCondition = new ModelReportConditions();

		View v = getView();

		View view = v.findViewById(R.id.listHeader);
		view.findViewById(R.id.tvItemName).setOnClickListener(this);
		view.findViewById(R.id.tvDate).setOnClickListener(this);
		view.findViewById(R.id.tvSaleNum).setOnClickListener(this);
		view.findViewById(R.id.tvSaleAmount).setOnClickListener(this);
		view.findViewById(R.id.tvOriPrice).setOnClickListener(this);
		view.findViewById(R.id.tvSalePrice).setOnClickListener(this);
		view.findViewById(R.id.tvItemBillNo).setOnClickListener(this);
		view.findViewById(R.id.tvSaleMent).setOnClickListener(this);

		// The footer uses the same cell ids as a row; only quantity and amount get values, the
		// rest are blanked and the first shows the total label.
		View view2 = v.findViewById(R.id.listFooter);
		mHolder.tvRowNo = (TextView) view2.findViewById(R.id.tvRowNo);
		mHolder.tvItemCode = (TextView) view2.findViewById(R.id.tvItemCode);
		mHolder.tvItemName = (TextView) view2.findViewById(R.id.tvItemName);
		mHolder.tvDate = (TextView) view2.findViewById(R.id.tvDate);
		mHolder.tvSaleNum = (TextView) view2.findViewById(R.id.tvSaleNum);
		mHolder.tvSaleNum.setGravity(Gravity.RIGHT | Gravity.CENTER);
		mHolder.tvSaleAmount = (TextView) view2
				.findViewById(R.id.tvSaleAmount);
		mHolder.tvSaleAmount.setGravity(Gravity.RIGHT | Gravity.CENTER);
		mHolder.tvBillNo = (TextView) view2.findViewById(R.id.tvItemBillNo);
		mHolder.tvOriPrice = (TextView) view2.findViewById(R.id.tvOriPrice);
		mHolder.tvSalePrice = (TextView) view2.findViewById(R.id.tvSalePrice);
		mHolder.tvTradeModel = (TextView) view2.findViewById(R.id.tvTradeModel);
		mHolder.tvSaleMent = (TextView) view2.findViewById(R.id.tvSaleMent);

		mHolder.tvRowNo.setText(R.string.code_total);
		mHolder.tvItemCode.setText("");
		mHolder.tvItemName.setText("");
		mHolder.tvDate.setText("");
		mHolder.tvTradeModel.setText("");
		mHolder.tvSaleMent.setText("");
		mHolder.tvBillNo.setText("");
		mHolder.tvOriPrice.setText("");
		mHolder.tvSalePrice.setText("");

		ListView listView = (ListView) v.findViewById(R.id.stockListView);
		listView.setOnScrollListener(this);
		listView.setAdapter(mAdapter);

		refreshFooter(null);
	}

	/**
	 * Sums are zeroed first, so a null message or one without a ModelReportSaleRoom shows zeros,
	 * and a count of 0 empties the loaded rows. Quantity prints through Double.toString, so 3
	 * shows "3.0"; amount uses "%.2f" in the default locale, so 1234.5 shows "1234.50".
	 */
	private void refreshFooter(Message msg) {
		mTotal.saleAmountTotal = 0;
		mTotal.saleNumTotal = 0;
		if (msg != null) {
			mTotalCount = msg.arg1;
			if (mTotalCount == 0)
				mSaleRooms.clear();
			if (msg.obj instanceof ModelReportSaleRoom) {
				ModelReportSaleRoom model = (ModelReportSaleRoom) msg.obj;
				mTotal.saleAmountTotal = model.Amount;
				mTotal.saleNumTotal = model.Qty;
			}
		}
		mHolder.tvSaleNum.setText(new Double(mTotal.saleNumTotal).toString());
		mHolder.tvSaleAmount.setText(String.format("%.2f",
				mTotal.saleAmountTotal));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One flag shared by all header cells and flipped on each click, so clicking one column and
	 * then another sorts the second one descending.
	 */
	private boolean mSort = false;

	/**
	 * The first click stores the plain title in the view's tag, so later clicks rebuild the label
	 * from it instead of stacking arrows; ▲ is ascending, ▼ descending. tvSaleMent is registered
	 * for clicks but has no case, so clicking it only flips mSort and its arrow.
	 */
	private void sortItem(TextView v) {
		String title = v.getText().toString();
		Object tag = v.getTag();
		if (tag == null)
			v.setTag(title);
		else
			title = (String) tag;
		mSort = !mSort;
		v.setText(mSort ? title + "▲" : title + "▼");
		ProgressBarUtil.showBar(getActivity(), R.string.data_sorting);
		ExtFunc.e(getClass().getSimpleName(), "click form which?"
				+ v.getText());
		switch (v.getId()) {
		case R.id.tvItemName:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							int result = lhs.ItemName.compareTo(rhs.ItemName);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvItemBillNo:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							int result = lhs.BillNo.compareTo(rhs.BillNo);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvDate:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							int result = lhs.OperDate.compareTo(rhs.OperDate);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvSaleNum:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							// Doubles are compared by the sign of their difference, so 2.5 against
							// 2.0 gives 1 rather than truncating to 0.
							double temp = lhs.Qty - rhs.Qty;
							int result = temp > 0 ? 1 : (temp < 0 ? -1 : 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvSaleAmount:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							double temp = lhs.SaleMoney - rhs.SaleMoney;
							int result = temp > 0 ? 1 : (temp < 0 ? -1 : 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvSalePrice:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							double temp = lhs.Price - rhs.Price;
							int result = temp > 0 ? 1 : (temp < 0 ? -1 : 0);
							return mSort ? result : -result;
						}
					});
			break;
		case R.id.tvOriPrice:
			Collections.sort(mSaleRooms,
					new Comparator<ModelReportSaleRoom>() {
						@Override
						public int compare(ModelReportSaleRoom lhs,
								ModelReportSaleRoom rhs) {
							double temp = lhs.OriginalPrice
									- rhs.OriginalPrice;
							int result = temp > 0 ? 1 : (temp < 0 ? -1 : 0);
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

	/**
	 * Footer sums, overwritten by refreshFooter from each footer message.
	 */
	private class Total {
		double saleNumTotal;
		double saleAmountTotal;
	}
}
