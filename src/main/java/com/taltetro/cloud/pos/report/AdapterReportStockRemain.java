/*
 * Binds stock-remaining report rows to a fixed-column table list. Each row shows a 1-based row
 * number, item code, name, category, brand, specification and unit, plus sale price and remaining
 * quantity as right-aligned two-decimal numbers. Column widths are copied from a separate header
 * view registered through setCloumWidth, so that header must be set before the list first asks for
 * a row. Rows are recycled through a Holder stored in the view tag, and every row is disabled, so
 * the list is display only.
 */
package com.taltetro.cloud.pos.report;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.report.model.ModelReportStockRemain;

import java.util.ArrayList;

public class AdapterReportStockRemain extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the same list object the caller passed in, because the cast does not copy it.
	 * Callers change rows by mutating that list and then calling notifyDataSetChanged.
	 */
	private ArrayList<ModelReportStockRemain> mStockRemains;
	private View listHeader;

	public AdapterReportStockRemain(Context context,
			ArrayList<?> mReportSaleDayDetails) {
		this.mContext = context;
		this.mStockRemains = (ArrayList<ModelReportStockRemain>) mReportSaleDayDetails;

	}

	@Override
	public int getCount() {
		return mStockRemains.size();

	}

	@Override
	public Object getItem(int position) {
		return mStockRemains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return returnView(position, convertView);
	}

	/**
	 * Returning false for every position makes all rows non-clickable and non-selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private View returnView(int position, View convertView) {
		Holder holder;
		ModelReportStockRemain mStockRemain;

		// Only freshly inflated rows look up their views and copy the header widths. A recycled
		// row reuses the Holder from its tag and keeps the widths it got when it was first
		// inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_report_stock_remain, null);
			convertView.setMinimumHeight(((ApplicationExt) mContext
					.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
			holder = new Holder();

			holder.tvRowNo = (TextView) convertView.findViewById(R.id.tvRowNo);
			holder.tvItemCode = (TextView) convertView
					.findViewById(R.id.tvItemCode);
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			holder.tvStockRemain = (TextView) convertView
					.findViewById(R.id.tvStockRemain);
			holder.tvSalePrice = (TextView) convertView
					.findViewById(R.id.tvSalePrice);
			holder.tvCategary = (TextView) convertView
					.findViewById(R.id.tvCategary);
			holder.tvBrand = (TextView) convertView
					.findViewById(R.id.tvBrand);
			holder.tvItemUnit = (TextView) convertView
					.findViewById(R.id.tvItemUnit);
			holder.tvItemSpe = (TextView) convertView
					.findViewById(R.id.tvItemSpe);
			
	
			
			

			holder.tvSalePrice.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			holder.tvStockRemain.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);

			adjustCloumWith(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		mStockRemain = mStockRemains.get(position);

		// The row number is position plus one, so position 0 shows 1.
		holder.tvRowNo.setText(String.valueOf(position + 1));
		holder.tvItemName.setText(mStockRemain.ItemName);
		holder.tvItemCode.setText(mStockRemain.ItemCode);
		holder.tvBrand.setText(mStockRemain.BrandName);
		holder.tvCategary.setText(mStockRemain.CategoryName);
		holder.tvItemSpe.setText(mStockRemain.Specification);
		holder.tvItemUnit.setText(mStockRemain.UnitName);
		// Both numbers use two decimals in the default locale, so 12.5 shows as 12.50.
		holder.tvSalePrice.setText(String.format("%.2f",mStockRemain.SalePrice));
		holder.tvStockRemain.setText(String.format("%.2f",mStockRemain.Qty));
		
		
		
		
		
		return convertView;
	}

	public void setCloumWidth(View listHeader) {
		this.listHeader = listHeader;

	}

	/**
	 * Sets each cell to the current pixel width of the header cell with the same id, which keeps
	 * row columns aligned with the header. It reads listHeader, so setCloumWidth must have run
	 * first.
	 */
	private void adjustCloumWith(Holder holder) {
		holder.tvRowNo.setWidth(listHeader.findViewById(R.id.tvRowNo)
				.getWidth());
		holder.tvItemCode.setWidth(listHeader.findViewById(R.id.tvItemCode)
				.getWidth());
		holder.tvItemName.setWidth(listHeader.findViewById(R.id.tvItemName)
				.getWidth());
		holder.tvStockRemain.setWidth(listHeader.findViewById(
				R.id.tvStockRemain).getWidth());
		holder.tvSalePrice.setWidth(listHeader.findViewById(R.id.tvSalePrice)
				.getWidth());
		holder.tvCategary.setWidth(listHeader.findViewById(R.id.tvCategary)
				.getWidth());
		holder.tvBrand.setWidth(listHeader.findViewById(R.id.tvBrand)
				.getWidth());
		holder.tvItemUnit.setWidth(listHeader.findViewById(R.id.tvItemUnit)
				.getWidth());
		holder.tvItemSpe.setWidth(listHeader.findViewById(R.id.tvItemSpe)
				.getWidth());
	}

	class Holder {
		TextView tvRowNo, tvItemCode, tvItemName, tvStockRemain, tvSalePrice,tvCategary,tvBrand,tvItemSpe,tvItemUnit;

	}

}
