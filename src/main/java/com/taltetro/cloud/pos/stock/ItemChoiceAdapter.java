/*
 * Feeds a ListView with one checkable text row per ItemDisplay in the list it was given: code,
 * name, optional specification and unit, and purchase price to two decimals. The check mark shows
 * each item's isSelected flag. The list is held by reference, not copied, so rows change once the
 * caller edits that list and calls notifyDataSetChanged. A header set through setCloumWidth makes
 * each row at least as wide as that header once the header has been laid out.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.db.ItemDisplay;

import java.util.ArrayList;

/**
 * 商品选择弹窗右侧: 商品列表, 每行可勾选(ItemDisplay.isSelected)
 */
public class ItemChoiceAdapter extends BaseAdapter {

    // FIELDS *****************************************************************
    private Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<ItemDisplay> mListData;
    /**
     * Header whose measured width becomes each row's minimum width; stays null until setCloumWidth
     * is called.
     */
    private View listHeader;

    // METHODS ****************************************************************
    public ItemChoiceAdapter(Context context, ArrayList<ItemDisplay> data) {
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
        // The position doubles as the id, so an id follows the row slot rather than the item when
        // the list changes.
        return position;
    }

    /**
     * 列宽跟随表头
     */
    public void setCloumWidth(View header) {
        listHeader = header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView holder;
        // A new row is inflated from the platform multiple-choice layout only when there is no row
        // to reuse, and its CheckedTextView is stored as the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = convertView.findViewById(android.R.id.text1);
            holder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
        } else {
            holder = (CheckedTextView) convertView.getTag();
        }
        // The width is read at bind time because a header that has not been laid out reports 0;
        // rows bound before that keep whatever minimum width they already had.
        if (listHeader != null && listHeader.getWidth() > 0) {
            holder.setMinWidth(listHeader.getWidth());
        }
        ItemDisplay item = mListData.get(position);
        StringBuilder content = new StringBuilder();
        // Parts are joined by two spaces, and empty specification or unit is left out, e.g. code
        // A01, name Tea, no specification, unit box, price 3.5 gives "A01  Tea  box  3.50".
        content.append(item.ItemCode).append("  ").append(item.ItemName);
        if (item.Specification != null && item.Specification.length() > 0) {
            content.append("  ").append(item.Specification);
        }
        if (item.UnitName != null && item.UnitName.length() > 0) {
            content.append("  ").append(item.UnitName);
        }
        content.append("  ").append(String.format("%.2f", item.PurcPrice));
        holder.setText(content.toString());
        // The check state is set on every bind, so a reused row never keeps the previous item's
        // mark.
        holder.setChecked(item.isSelected);
        return convertView;
    }
}
