/*
 * Binds one fixed-size grid tile per string in info, showing the text and one of two icons chosen
 * by position. Tile size is read once from dimension resources in the constructor, and inflated
 * tiles are recycled through a holder kept in the view tag.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LabelShowItemAdapter extends BaseAdapter {

	private ArrayList<String> info = new ArrayList<String>();
	private Context context;

	private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;
	private int mPOSMAIN_GRID_SMALL_ROWWIDTH;

	public LabelShowItemAdapter(ArrayList<String> info, Context context) {
		this.info = info;
		this.context = context;

		// getDimension gives pixels as a float and the cast drops the fraction, so 120.7 becomes
		// 120.
		mPOSMAIN_GRID_SMALL_ROWHEIGHT = (int) context.getResources()
				.getDimension(R.dimen.adapter_heigth);
		mPOSMAIN_GRID_SMALL_ROWWIDTH = (int) context.getResources()
				.getDimension(R.dimen.adapter_width);

	}

	@Override
	public int getCount() {
		return info.size();
	}

	@Override
	public String getItem(int position) {
		// The last position reports an empty string as its item, while getView still shows its
		// text from info.
		if (position != getCount() - 1) {
			return info.get(position);
		} else
			return "";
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
					R.layout.adapter_labelshowitem, null);

			// The size is set here because the inflate call passed no parent, so no layout params
			// come from the parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					mPOSMAIN_GRID_SMALL_ROWWIDTH, mPOSMAIN_GRID_SMALL_ROWHEIGHT));

			holder = new Holder();

			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_labelshowitem);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_labelshowitem);
			holder.imageView2 = (ImageView) convertView
					.findViewById(R.id.iv_labelshowitem2);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		holder.textView.setVisibility(View.VISIBLE);

		holder.textView.setText(info.get(position));

		// Positions 3 to 5 show imageView; all others show imageView2. Position 4 fails both tests
		// and takes the else branch, while 2 and 6 take the first branch.
		if (position < 3 || position > 5) {
			holder.imageView.setVisibility(View.GONE);
			holder.imageView2.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView2.setVisibility(View.GONE);
		}

		convertView.setBackgroundResource(R.drawable.rect_white_backline);

		return convertView;
	}

	private class Holder {
		TextView textView;
		ImageView imageView;
		ImageView imageView2;
	}
}
