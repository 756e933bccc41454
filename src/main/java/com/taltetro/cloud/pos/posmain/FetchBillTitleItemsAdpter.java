/*
 * Lists bill numbers as numbered rows and highlights the row at selectedIndex. Each row is
 * inflated once and reused through an ItemsHolder kept in the view's tag, and the string list
 * passed in is held by reference.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

import java.util.ArrayList;

public class FetchBillTitleItemsAdpter extends BaseAdapter {
	private static final String TAG = "FetchBillTitleItemsAdpter";
	private Context pContext;
	private ArrayList<String> pBillTitleList;
	/**
	 * Position of the highlighted row; -1 matches no position, so nothing is highlighted. The
	 * caller writes it directly, and each row picks it up the next time getView draws that row.
	 */
	public int selectedIndex = -1 ;

	public FetchBillTitleItemsAdpter(Context context,ArrayList<String> billTitleList){ 
		this.pContext = context;
		this.pBillTitleList = billTitleList;
	}

	@Override
	public int getCount() {
		return   this.pBillTitleList==null?0:this.pBillTitleList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return   this.pBillTitleList==null?null:pBillTitleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return   this.pBillTitleList==null?0:position;
	}

	private class ItemsHolder{
		private TextView fetchBillNoOrder;
		private TextView fetchBillNoValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemsHolder   holder =null;
		if (convertView==null ){
			convertView=LayoutInflater.from(pContext).inflate(R.layout.listview_adapter_bill_title_items, null);
			holder=new ItemsHolder();
			Log.d(TAG, "getView " + position);
			holder.fetchBillNoOrder=(TextView)convertView.findViewById(R.id.fetchBillNoOrder);
			holder.fetchBillNoValue=(TextView)convertView.findViewById(R.id.fetchBillNoValue);
			//设置控件高度
			if(parent != null) {
				convertView.setMinimumHeight(parent.getHeight()/6);
			}
			convertView.setTag(holder);
		}else{
			holder=(ItemsHolder)convertView.getTag();
		}

		// The background is reset on every call because a recycled row may still carry the
		// highlight from another position.
		if(selectedIndex == position) {
			convertView.setBackgroundResource(R.color.button_bkcolor_pressed);
		} else {
			convertView.setBackgroundResource(R.color.transparent);
		}

		// Order numbers are one-based and come from the position, e.g. position 0 shows "1".
		holder.fetchBillNoOrder.setText(String.valueOf(position+1));
		holder.fetchBillNoValue.setText(pBillTitleList.get(position));
		return convertView;
	}
}
