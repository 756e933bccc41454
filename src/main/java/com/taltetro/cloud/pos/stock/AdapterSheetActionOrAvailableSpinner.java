/*
 * Feeds a fixed array of strings to a spinner or list as one centered line per entry, using each
 * position as its id. getView reuses recycled rows and keeps each row's TextView in its tag, so
 * only new rows are inflated and given the application's minimum sizes.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;

public class AdapterSheetActionOrAvailableSpinner extends BaseAdapter {
	
	private Context mContext;
	private String[] mActionOrAvailables;
	
	public AdapterSheetActionOrAvailableSpinner(Context context, String[] values) {
		mContext = context;
		mActionOrAvailables=values;
	}
	@Override
	public int getCount() {
		return mActionOrAvailables.length;
	}

	@Override
	public Object getItem(int position) {
		return mActionOrAvailables[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_simple_one_line, null);
			// The application context must be an ApplicationExt, or this cast throws; the same
			// holds for the minimum width below.
			convertView.setMinimumHeight(((ApplicationExt)mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
			holder = (TextView) convertView.findViewById(R.id.tvItemInfo);
			holder.setGravity(Gravity.CENTER);
			holder.setMinWidth(((ApplicationExt)mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_WIDTH);
			convertView.setTag(holder);
		}else{
			// Rows built by this adapter always carry their TextView as the tag, so this cast
			// holds for any view it recycles.
			holder = (TextView) convertView.getTag();
		}
		String value = mActionOrAvailables[position];
		holder.setText(value);
		return convertView;
	}

}
