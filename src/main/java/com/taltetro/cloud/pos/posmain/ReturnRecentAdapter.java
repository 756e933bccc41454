/*
 * Lists recent bills (NotNetBill) for returns, showing each bill's number, date and an upload
 * status label, and highlights one selected row. The caller stores the selected position with
 * setCurrentRow and reads it back with getCurrentRow. getView paints that row with the shi colour
 * and every other row transparent.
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
import com.taltetro.cloud.pos.db.NotNetBill;

import java.util.List;

/**
 * @Package com.taltetro.cloud.pos.posmain  
 * 文件名：ReturnRecentAdapter.java    
 *
 */
public class ReturnRecentAdapter extends BaseAdapter {
	private List<NotNetBill> recent;
	private Context mContext;
	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private int mCurrentRowIndex = -1;
	private int type;

	public ReturnRecentAdapter(Context context, List<NotNetBill> objects, int type) {
		mContext = context;
		this.recent = objects;
		this.type = type;
	}

    public int getCount() {
        return recent == null ? 0 : recent.size();
    }

    public Object getItem(int arg0) {
        // Always null, so callers must read bills from the list they passed in.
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
			hoder.tv_ifload=(TextView) convertView.findViewById(R.id.tv_ifload);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		// The literal is compared against Done, so a null Done shows the not-uploaded label rather
		// than failing, as does any value other than "Y".
		if("Y".equals(recent.get(position).Done)){
			hoder.tv_ifload.setText("已上传");
		}else{
			hoder.tv_ifload.setText("未上传");
		}
		hoder.tvNo.setText(recent.get(position).billNo);
		hoder.tvTime.setText(recent.get(position).Date);
		convertView.setBackgroundResource(position==mCurrentRowIndex?
				 R.color.shi:R.color.transparent);
		// Only type 1 hides the returned icon, and it is never set back to visible, which holds
		// since type is fixed at construction.
		if(type==1){
			hoder.ivReturned.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHoder {
		TextView tvNo;
		TextView tvTime;
		TextView tvRow;
		ImageView ivReturned;
		TextView tv_ifload;
	}
}
