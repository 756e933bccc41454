/*
 * Binds a list of WOrder records to list rows, one row per order showing its date, payment,
 * contact, amounts, delivery details and a status icon. getView reuses row views through a Holder
 * kept in the view tag. It paints each row either in the default black on white or in the
 * highlight pair held by the adapter. setColor picks the highlighted row and toggles its colours;
 * the change shows once rows are rebound through getView.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.WOrder;

import java.util.List;

public class WOrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and read on each getCount call, so a null list shows zero rows.
	 */
	private List<WOrder> listOrder;
	private int textColor = Color.BLACK;// 字体颜色标记
	private int backColor = Color.WHITE;// 背景颜色标记
	/**
	 * -1 means no row is highlighted, since no position is negative.
	 */
	private int clickItem = -1;// 点击的item号

	public WOrderAdapter(Context context, List<WOrder> listOrder) {
		this.mContext = context;
		this.listOrder = listOrder;
	}

	@Override
	public int getCount() {
		return listOrder == null ? 0 : listOrder.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflating only when convertView is null, and caching the looked-up views in the tag,
		// avoids repeated findViewById calls on recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_worder, null);
			holder = new Holder();
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
			holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
			holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
			holder.tv8 = (TextView) convertView.findViewById(R.id.tv8);
			holder.tv9 = (TextView) convertView.findViewById(R.id.tv9);
			holder.tv10 = (TextView) convertView.findViewById(R.id.tv10);
			holder.tv11 = (TextView) convertView.findViewById(R.id.tv11);
			holder.tv12 = (TextView) convertView.findViewById(R.id.tv12);
			holder.tv13 = (TextView) convertView.findViewById(R.id.tv13);
			holder.tv14 = (TextView) convertView.findViewById(R.id.tv77);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every view below is set on each call, because a recycled row still shows the text, icon
		// and colours of the order it last displayed.
		WOrder order = listOrder.get(position);
		holder.tv1.setText((position + 1)+".");
		// Shows only the first ten characters of OperDate, so it must be at least ten characters
		// long or substring throws.
		holder.tv2.setText(order.OperDate.substring(0, 10));
		holder.tv3.setText(order.PayTypeName+"  "+order.PayStatusName);
		holder.tv4.setText("订单号:"+order.BillNo);
		holder.tv5.setText("客户姓名: "+order.Contacts);
		holder.tv6.setText("电话: "+order.Phone);
		holder.tv7.setText("实付金额: "+order.RealAmount);
		holder.tv8.setText("商品总额: "+order.Amount);
		holder.tv9.setText("优惠金额: "+order.DavAmount);
		holder.tv10.setText("取货方式: "+order.DealTypeName);
		holder.tv11.setText("会员号: "+order.MemberCode);
		holder.tv12.setText("运费: "+order.ExpressAmount);
		holder.tv13.setText("配送/取货时间: "+order.DealTime);
		holder.tv14.setText("送货地址: "+order.Address);
		
		
		// Any status text other than the two checked values gets the cancelled icon.
		if(order.StatusName.equals("未完成")){
			holder.ivStatus.setImageResource(R.drawable.w_no_finish);
		}else if(order.StatusName.equals("已完成")){
			holder.ivStatus.setImageResource(R.drawable.w_finish);
		}else{
			holder.ivStatus.setImageResource(R.drawable.w_order_cancel);
		}
		
		
		// These locals shadow the fields, so every row except the clicked one falls back to black
		// on white.
		int textColor;
		int backColor;
		if (clickItem == position) {// 根据标记确定字体颜色和背景颜色
			textColor = this.textColor;
			backColor = this.backColor;
		} else {
			textColor = Color.BLACK;
			backColor = Color.WHITE;
		}
		holder.tv1.setTextColor(textColor);
		holder.tv2.setTextColor(textColor);
		// tv3 stays white in every state, unlike the other text views.
		holder.tv3.setTextColor(Color.WHITE);
		holder.tv4.setTextColor(textColor);
		holder.tv5.setTextColor(textColor);
		holder.tv6.setTextColor(textColor);
		holder.tv7.setTextColor(textColor);
		holder.tv8.setTextColor(textColor);
		holder.tv9.setTextColor(textColor);
		holder.tv10.setTextColor(textColor);
		holder.tv11.setTextColor(textColor);
		holder.tv12.setTextColor(textColor);
		holder.tv13.setTextColor(textColor);
		holder.tv14.setTextColor(textColor);
		convertView.setBackgroundColor(backColor);
		return convertView;
	}

	/**
	 * 点击后设置字体颜色
	 */
	public void setColor(int clickItem) {
		// Clicking the same row while it is highlighted turns it back to black on white, and any
		// other click highlights. Example: setColor(3) from -1 gives white on 0xFF4E8CFF; a second
		// setColor(3) restores black on white, and a third highlights it again.
		if (this.clickItem == clickItem && textColor != Color.BLACK) {
			textColor = Color.BLACK;
			backColor = Color.WHITE;
		} else {
			textColor = Color.WHITE;
			backColor = 0xFF4E8CFF;
		}
		// Nothing is redrawn here; the new colours apply the next time getView runs for the rows.
		this.clickItem = clickItem;
	}

	private class Holder {
		private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11,
				tv12,tv13,tv14;
		private ImageView ivStatus;
	}
}
