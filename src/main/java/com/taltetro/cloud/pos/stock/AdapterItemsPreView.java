/*
 * Adapter that shows each ItemDisplay as one numbered line of text in a reused one-line row. The
 * list is held by reference, so the owner can change its contents and refresh the adapter. It must
 * not be null, because getCount reads its size directly.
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
import com.taltetro.cloud.pos.db.ItemDisplay;

import java.util.ArrayList;

/**
 * 单据编辑时小键盘旁的商品预览列表: 按输入的编码/条码查到的商品
 */
public class AdapterItemsPreView extends BaseAdapter {

    // FIELDS *****************************************************************
    private Context mContext;
    private ArrayList<ItemDisplay> mListData;

    // METHODS ****************************************************************
    public AdapterItemsPreView(Context context, ArrayList<ItemDisplay> data) {
        mContext = context;
        mListData = data;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_simple_one_line, null);
            // The minimum height is the pixel value of 40 dp that ApplicationExt works out at
            // startup.
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = convertView.findViewById(R.id.tvItemInfo);
            holder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
        } else {
            holder = (TextView) convertView.getTag();
        }
        ItemDisplay item = mListData.get(position);
        StringBuilder content = new StringBuilder();
        // Numbering starts at 1. Specification and unit are added only when non-empty; for
        // example, code "1001", name "Cola", unit "can" and no specification give "1. 1001  Cola
        // can".
        content.append(position + 1).append(". ").append(item.ItemCode).append("  ").append(item.ItemName);
        if (item.Specification != null && item.Specification.length() > 0) {
            content.append("  ").append(item.Specification);
        }
        if (item.UnitName != null && item.UnitName.length() > 0) {
            content.append("  ").append(item.UnitName);
        }
        holder.setText(content.toString());
        return convertView;
    }
}
