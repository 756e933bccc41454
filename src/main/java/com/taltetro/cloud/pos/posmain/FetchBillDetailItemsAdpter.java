/*
 * Renders the sale lines of a fetched bill, one row per SaleFlow: row number, item code, item
 * name, quantity, unit price with unit, and amount. The list passed to the constructor is held by
 * reference, so changes the caller makes to it appear the next time rows are drawn. Each row is
 * inflated once and reused through an ItemsHolder stored in the view's tag.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.SaleFlow;

import java.util.ArrayList;

public class FetchBillDetailItemsAdpter extends BaseAdapter {
	private Context pContext;
	private ArrayList<SaleFlow> pSaleList; //销售数据集

	public FetchBillDetailItemsAdpter(Context context,ArrayList<SaleFlow> billSaleList){
		this.pContext = context;
		this.pSaleList = billSaleList; //销售数据集
	}

	/**
	 * A null list reports zero rows, so getView, which reads pSaleList directly, is not reached
	 * for it.
	 */
	public int getCount(){
		return   this.pSaleList==null?0:this.pSaleList.size();
	}

	public Object getItem(int position) {
		return   this.pSaleList==null?null:pSaleList.get(position);
	}

	public long getItemId(int position) {
		return   this.pSaleList==null?0:position;
	}

	private class ItemsHolder{
		private TextView fetchBillDetailRow;
		private TextView fetchBillDetailCode;
		private TextView fetchBillDetailName;
		private TextView fetchBillDetailCount;
		private TextView fetchBillDetailCost;
		private TextView fetchBillDetailSaleMoney;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemsHolder   holder =null;
		if (convertView==null ){
			convertView=LayoutInflater.from(pContext).inflate(R.layout.listview_adapter_bill_detail_items, null);
			holder=new ItemsHolder();

			// This row layout is shared, so here tBillItemName is hidden and the code and name
			// views are forced visible and left-aligned. The setup runs only at inflation, and
			// recycled rows keep it.
			convertView.findViewById(R.id.tBillItemName).setVisibility(View.GONE);

			holder.fetchBillDetailRow=(TextView)convertView.findViewById(R.id.BillItemRow);
			//产品条码
			holder.fetchBillDetailCode=(TextView)convertView.findViewById(R.id.BillItemCode);
			holder.fetchBillDetailCode.setVisibility(View.VISIBLE);
			holder.fetchBillDetailCode.setGravity(Gravity.LEFT);
			//产品全名
			holder.fetchBillDetailName=(TextView)convertView.findViewById(R.id.BillItemName);
			holder.fetchBillDetailName.setVisibility(View.VISIBLE);
			holder.fetchBillDetailName.setGravity(Gravity.LEFT);
			holder.fetchBillDetailCount=(TextView)convertView.findViewById(R.id.BillItemCount);
			holder.fetchBillDetailCost=(TextView)convertView.findViewById(R.id.BillItemCost);
			holder.fetchBillDetailSaleMoney=(TextView)convertView.findViewById(R.id.BillItemSaleMoney);
			//设置控件高度
			if(parent != null) {
				// The minimum row height is a sixth of the parent's current height, e.g. a 600 px
				// parent gives 100 px; it is set only when a row is first inflated.
				convertView.setMinimumHeight(parent.getHeight()/6);
			}
			convertView.setTag(holder);
		}else{
			holder=(ItemsHolder)convertView.getTag();
		}

		// RowNo is shown one-based, so RowNo 0 displays as "1". Numbers use two decimals, e.g. a
		// price of 12.5 with unit "kg" shows as "12.50/kg".
		holder.fetchBillDetailRow.setText((pSaleList.get(position).RowNo+1)+"");
		holder.fetchBillDetailCode.setText(pSaleList.get(position).ItemCode);
		holder.fetchBillDetailName.setText(pSaleList.get(position).ItemName);
		holder.fetchBillDetailCount.setText(String.format("%.2f",pSaleList.get(position).SaleQty));
		holder.fetchBillDetailCost.setText(String.format("%.2f",pSaleList.get(position).SalePrice) + "/" + pSaleList.get(position).UnitName);
		holder.fetchBillDetailSaleMoney.setText(String.format("%.2f",pSaleList.get(position).SaleMoney));
		return convertView;
	}
}
