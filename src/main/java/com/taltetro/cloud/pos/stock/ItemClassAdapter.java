/*
 * Feeds a ListView with one text row per ItemClassDisplay, showing its Name. The row at
 * mCurrentRow gets a highlight colour and every other row gets a transparent background. The
 * current row is only stored here: the caller moves it with setCurrentRow and must call
 * notifyDataSetChanged before the highlight moves on screen.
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

import java.util.ArrayList;

/**
 * 商品选择弹窗左侧: 类别/品牌/供应商列表, 当前行高亮
 */
public class ItemClassAdapter extends BaseAdapter {

    // FIELDS *****************************************************************
    private Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<ItemClassDisplay> mListData;
    /**
     * Index of the highlighted row, starting at the first row; it is not checked against the list
     * size, so a value outside 0..count-1 highlights nothing.
     */
    private int mCurrentRow = 0;

    // METHODS ****************************************************************
    public ItemClassAdapter(Context context, ArrayList<ItemClassDisplay> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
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

    public int getCurrentRow() {
        return mCurrentRow;
    }

    public void setCurrentRow(int currentRow) {
        mCurrentRow = currentRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView holder;
        // Rows are reused; a new one is inflated only when none is offered, and its TextView is
        // kept as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_category_item, null);
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = convertView.findViewById(R.id.listCategoryItem);
            holder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
        } else {
            holder = (TextView) convertView.getTag();
        }
        ItemClassDisplay display = mListData.get(position);
        holder.setText(display.Name);
        // The background is set in both cases on every bind, so a reused row that was highlighted
        // is cleared when it shows another position.
        convertView.setBackgroundResource(mCurrentRow == position ? R.color.sheet_master_layout_bg : R.color.transparent);
        return convertView;
    }
}
