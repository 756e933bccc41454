/*
 * Fills the payment grid: a cell shows its payment's drawable as background when imgId is nonzero,
 * or the payment name as text otherwise. The list is held by reference, so changes the caller
 * makes show on the next refresh.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.Payment;

import java.util.List;

public class MorePaymentAdapter extends BaseAdapter {

	private List<Payment> list;

	TextView textView;
	private Context mContext;

	public MorePaymentAdapter(Context context, List<Payment> list) {
		mContext = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list == null ? null : list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id.
		return list == null ? 0 : arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a fresh cell on every call and ignores convertView; a null parent means no
		// layout parameters from the grid are applied.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_morepayment, null);
		textView=(TextView) convertView.findViewById(R.id.tv);
		Payment p = list.get(position);
		if (p.imgId == 0) {
			textView.setText(p.Name);
		} else {
			textView.setBackgroundResource(p.imgId);
		}

		return convertView;
	}
}
