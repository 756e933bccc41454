/*
 * Shows the payment methods of a return, one row each, from three parallel lists holding the name,
 * the amount and a drawable resource id at the same index. The row count comes from name alone, so
 * amount and id must hold at least as many entries.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

import java.util.List;

/**
 * @Package com.taltetro.cloud.pos.posmain  
 * 文件名：ReturnpayAdapter.java    
 *
 */
public class ReturnpayAdapter extends BaseAdapter {
	private List<String> name;
	private List<Double> amount;
	private List<Integer> id;
	private Context mContext;

	public ReturnpayAdapter(Context mContext, List<String> name,
			List<Double> amount, List<Integer> id) {
		super();
		this.mContext = mContext;
		this.name = name;
		this.amount = amount;
		this.id = id;
	}

	@Override
	public int getCount() {
		return name == null ? 0 : name.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so callers read the lists they passed in.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_return_pay, null);
			hoder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			hoder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			hoder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		// The amount is prefixed with the yuan sign and formatted by String.valueOf, so 12.5 shows
		// as "¥12.5".
		hoder.tvAmount.setText("¥"+String.valueOf(amount.get(postion)));
		hoder.tvName.setText(name.get(postion));
		// An id of 0 falls back to the pay_x drawable; any other id is used directly as a drawable
		// resource id.
		if(id.get(postion)==0){
			hoder.iv.setBackgroundResource(R.drawable.pay_x);
		}else{
			hoder.iv.setBackgroundResource(id.get(postion));
		}
		return convertView;
	}

	class ViewHoder {
		private TextView tvName;
		private TextView tvAmount;
		private ImageView iv;
	}
}
