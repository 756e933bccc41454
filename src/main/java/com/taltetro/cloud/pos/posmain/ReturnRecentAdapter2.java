/*
 * Uses the same row layout and single-row highlight as ReturnRecentAdapter, but the rows are plain
 * strings shown only in the number column. The time column is hidden when a row is inflated and
 * the returned icon on every bind, so only the text and the highlight change between rows. The
 * caller sets the highlighted position with setCurrentRow and reads it back with getCurrentRow.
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
 * 文件名：ReturnRecentAdapter2.java    
 *
 */
public class ReturnRecentAdapter2 extends BaseAdapter {
	private List<String> recent;
	private Context mContext;
	/**
	 * Starts at -1 so no row is highlighted until setCurrentRow is called.
	 */
	private int mCurrentRowIndex = -1;
	private int type;

	public ReturnRecentAdapter2(Context context, List<String> objects) {
		mContext = context;
		this.recent = objects;
	}

    public int getCount() {
        return recent == null ? 0 : recent.size();
    }

    public Object getItem(int arg0) {
        // Returns null for every position, so callers index their own list.
        return null;
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public void setCurrentRow(int currentRow) {
        mCurrentRowIndex = currentRow;
    }
    
    public int getCurrentRow(){
    	return mCurrentRowIndex;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_return_recent, null);
			hoder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
			hoder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			hoder.tvRow = (TextView) convertView.findViewById(R.id.tvRow);
			hoder.ivReturned = (ImageView) convertView.findViewById(R.id.ivReturned);
			hoder.tvTime.setVisibility(View.GONE);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		hoder.tvNo.setText(recent.get(position));
		// The background is reset on every bind because rows are recycled; otherwise a reused view
		// would keep the highlight of its previous position.
		convertView.setBackgroundResource(position==mCurrentRowIndex?
				 R.color.shi:R.color.transparent);
		hoder.ivReturned.setVisibility(View.GONE);
		
		return convertView;
	}

	class ViewHoder {
		TextView tvNo;
		TextView tvTime;
		TextView tvRow;
		ImageView ivReturned;
	}
}
