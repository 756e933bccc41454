/*
 * Adapter for an AbsListView that shows each drawable resource in listPic as a padded ImageView
 * and highlights the entry at pos. Callers set pos directly and must refresh the adapter, because
 * getView reads pos only when rows are bound.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taltetro.cloud.pos.R;

import java.util.List;

/**
 * 退款方式选择：每种付款方式一个图标，pos为选中项
 */
public class ChooseReturnWayAdapter extends BaseAdapter {

	private Context mContext;
	private List<Integer> listPic;
	/**
	 * -1 matches no position, so nothing is highlighted.
	 */
	public int pos = -1; //选中的位置

	public ChooseReturnWayAdapter(Context context, List<Integer> listPic) {
		this.mContext = context;
		this.listPic = listPic;
	}

	@Override
	public int getCount() {
		return listPic == null ? 0 : listPic.size();
	}

	@Override
	public Object getItem(int position) {
		return listPic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);
			// 8 dp converted to pixels, for example 16 px at density 2.0.
			int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			imageView.setPadding(padding, padding, padding, padding);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(listPic.get(position));
		// Both branches set the background, so a recycled view never keeps the highlight from its
		// previous position.
		if (position == pos) {
			imageView.setBackgroundResource(R.color.bg_ls_press);
		} else {
			imageView.setBackgroundResource(R.color.transparent);
		}
		return imageView;
	}
}
