/*
 * Adapter over a list of string maps, one row per payment method; a null list counts as empty.
 * Each row is inflated once and then reused through the ViewHolder kept in its tag. Right
 * alignment is set only at inflation, because it is the same for every row.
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
import com.taltetro.cloud.pos.util.ExtFunc;

import java.util.List;
import java.util.Map;

/**
 * 收银对账:按支付方式汇总的列表(支付方式、笔数、金额)
 * 每行数据: "name" 支付方式名称, "n" 笔数, "m" 金额
 */
public class PosSaleCashReportListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> list;

	public PosSaleCashReportListAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item, null);
			holder = new ViewHolder();
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvNum = convertView.findViewById(R.id.tv_num);
			holder.tvMoney = convertView.findViewById(R.id.tv_price);
			holder.tvNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.tvMoney.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.tvName.setText(map.get("name"));
		holder.tvNum.setText(map.get("n"));
		String money = map.get("m");
		// A missing amount shows blank. Otherwise the amount is parsed by ExtFunc.parseDouble and
		// shown with two decimals, so "12.5" becomes "12.50" and "3.456" becomes "3.46".
		holder.tvMoney.setText(money == null ? "" : String.format("%.2f", ExtFunc.parseDouble(money)));
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvNum;
		TextView tvMoney;
	}
}
