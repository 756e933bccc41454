/*
 * Binds rows of two parallel string lists to a list view: each row shows the entry from info and
 * the entry at the same index in list. Inflated rows are recycled through a holder kept in the
 * view tag, and the two-list notifyDataSetChanged swaps both lists before redrawing.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LabelPrintInfoItemAdapter extends BaseAdapter {

	private ArrayList<String> info = new ArrayList<String>();
	private ArrayList<String> list = new ArrayList<String>();
	private Context context;

	private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;
	private int mPOSMAIN_GRID_SMALL_ROWWIDTH;

	/**
	 * The lists are kept by reference, not copied, so later changes to them appear after the next
	 * refresh.
	 */
	public LabelPrintInfoItemAdapter(ArrayList<String> info,
			ArrayList<String> list, Context context) {
		this.info = info;
		this.list = list;
		this.context = context;

		mPOSMAIN_GRID_SMALL_ROWHEIGHT = 120;
		mPOSMAIN_GRID_SMALL_ROWWIDTH = 120;

	}

	@Override
	public int getCount() {
		// Only info sets the row count, so list needs at least as many entries or getView throws
		// on the extra rows.
		return info.size();
	}

	@Override
	public String getItem(int position) {
		return info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Context context = this.context;
		Holder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_print_info_item, null);

			holder = new Holder();

			holder.textView = (TextView) convertView.findViewById(R.id.tv_item);
			holder.textView2 = (TextView) convertView.findViewById(R.id.tv_item2);

			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		holder.textView.setText(info.get(position));
		holder.textView2.setText(list.get(position));

		return convertView;
	}

	public void notifyDataSetChanged(ArrayList<String> info,
			ArrayList<String> list) {

		// Replace both lists together so their indexes stay aligned.
		this.info = info;
		this.list = list;
		this.notifyDataSetChanged();
	}

	private class Holder {
		TextView textView,textView2;
	}
}
