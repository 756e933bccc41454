/*
 * Adapter for a grid of function entries that pairs a name with an icon resource by position. The
 * row count follows names alone, and a null names list gives no rows. The icon list may be shorter
 * or null; rows without a matching icon show no image. Each row's views are found once and kept in
 * a Holder stored in the view tag.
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
 * 更多功能菜单的功能项：图标 + 名称
 */
public class MoreFunAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> names;
	private List<Integer> pics;

	public MoreFunAdapter(Context context, List<String> names, List<Integer> pics) {
		this.mContext = context;
		this.names = names;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_func_gridview, parent, false);
			holder = new Holder();
			holder.ivFunc = convertView.findViewById(R.id.theFuncImageView);
			holder.tvFuncName = convertView.findViewById(R.id.theFuncNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvFuncName.setText(names.get(position));
		// Clearing the image matters on recycled views, which would otherwise keep an earlier
		// row's icon.
		if (pics != null && position < pics.size()) {
			holder.ivFunc.setImageResource(pics.get(position));
		} else {
			holder.ivFunc.setImageDrawable(null);
		}
		return convertView;
	}

	private class Holder {
		ImageView ivFunc; //功能图标
		TextView tvFuncName; //功能名称
	}
}
