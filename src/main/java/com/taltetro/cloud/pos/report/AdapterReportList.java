/*
 * Adapter for the list of report names that highlights one row, mCurrent, with a blue background
 * and white text. Every other row is transparent with the normal text colour. The owner changes
 * the selection with setCurrent and must refresh the list itself, because setCurrent does not
 * notify observers. Each row is a single TextView reused through the view tag, with a minimum
 * height taken from ApplicationExt.
 */
package com.taltetro.cloud.pos.report;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;

import java.util.ArrayList;

/**
 * 报表类型列表(左侧),当前报表行高亮
 */
public class AdapterReportList extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mReportTypes;
    /**
     * Index of the highlighted row. It starts at the first report and is never range-checked, so a
     * value outside the list highlights nothing.
     */
    private int mCurrent = 0;

    public AdapterReportList(Context context, ArrayList<String> reportTypes) {
        mContext = context;
        mReportTypes = reportTypes;
    }

    @Override
    public int getCount() {
        return mReportTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mReportTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        mCurrent = current;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_simple_one_line, null);
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = convertView.findViewById(R.id.tvItemInfo);
            holder.setGravity(Gravity.CENTER);
            convertView.setTag(holder);
        } else {
            holder = (TextView) convertView.getTag();
        }
        holder.setText(mReportTypes.get(position));
        boolean isCurrent = position == mCurrent;
        // Background and text colour are both set on every bind, so a recycled row that was
        // highlighted goes back to normal.
        convertView.setBackgroundResource(isCurrent ? R.color.blue_color : R.color.transparent);
        holder.setTextColor(mContext.getResources().getColor(isCurrent ? R.color.white_color : R.color.text_color));
        return convertView;
    }
}
