/*
 * List adapter that shows each string of an array as one row and highlights the row whose index
 * equals the public currentPos field, using white text on green. Other rows get black text on
 * white. Setting currentPos does not redraw rows by itself.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class BluePrintAdapter extends BaseAdapter {

    private String[] blue;
    /**
     * Index of the highlighted row. The value -1 matches no position, so every row starts
     * unhighlighted.
     */
    public int currentPos=-1;

    private Context mContext;

    public BluePrintAdapter(Context mContext, String[] blue){
        this.mContext = mContext;
        this.blue = blue;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list instead of failing on length.
        return blue == null ? 0 : blue.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bluelist, null);
        }
        TextView tvBlue = (TextView) convertView.findViewById(R.id.tvBlue);
        // Both branches set the text colour and the background because a reused convertView still
        // carries the previous row's styling.
        if(position==currentPos){
            tvBlue.setTextColor(mContext.getResources().getColor(R.color.white_color));
            tvBlue.setBackgroundResource(R.color.green_color);
        }else{
            tvBlue.setTextColor(mContext.getResources().getColor(R.color.black_color));
            tvBlue.setBackgroundResource(R.color.white_color);
        }
        tvBlue.setText(blue[position]);

        return convertView;
    }

}
