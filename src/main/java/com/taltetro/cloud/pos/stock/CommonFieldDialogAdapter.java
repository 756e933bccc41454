/*
 * Adapter that lists CommonFieldModel entries as code and name columns. It inflates rows from the
 * parent's context, so it needs no Context of its own. Rows are reused through a Holder in the
 * view tag, and left alignment is set only when a row is first inflated.
 */
package com.taltetro.cloud.pos.stock;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.stock.model.CommonFieldModel;

import java.util.ArrayList;

/**
 * 供应商/经手人/品牌/类别选择列表: 编号 + 名称
 * 行布局与弹窗表头相同(adapter_item_supplier)
 */
public class CommonFieldDialogAdapter extends BaseAdapter {

	private ArrayList<CommonFieldModel> mListDates;

	public CommonFieldDialogAdapter(ArrayList<CommonFieldModel> listDates) {
		mListDates = listDates;
	}

	@Override
	public int getCount() {
		return mListDates.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the model's own id, not its position, so item-click callbacks receive that
		// id directly.
		return mListDates.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_supplier, null);
			holder = new Holder();
			holder.tvCode = convertView.findViewById(R.id.tvCode);
			holder.tvName = convertView.findViewById(R.id.tvName);
			holder.tvCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.tvName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommonFieldModel model = mListDates.get(position);
		holder.tvCode.setText(model.code);
		holder.tvName.setText(model.name);
		return convertView;
	}

	private class Holder {
		TextView tvCode;
		TextView tvName;
	}
}
