/*
 * Binds a list of ItemDisplay rows to the list view of a BarcodeActivity, one row per item.
 * getView reuses recycled rows through a Holder and fills in the name, code, price, unit, hotkey
 * and print count. chooseIndex, a public field set from outside, selects the single row whose edit
 * panel is shown. A row's edit button opens a dialog on the activity, chosen by the activity
 * intent's "page" extra. Its delete button removes the item from the list passed in and refreshes
 * the view.
 */
package com.taltetro.cloud.pos;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.ItemDisplay;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BarcodeShowItemAdapter extends BaseAdapter {
    private static final String TAG = "PosMainGridViewItemAdapter";

    private BarcodeActivity mActivity = null;
    private ArrayList<ItemDisplay> itemList = null;

    /**
     * Row height read as a plain integer resource and applied directly as the row's layout height
     * in pixels.
     */
    private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;

    /**
     * Position of the row whose edit panel is visible; -1 matches no position, so every panel
     * stays hidden. A new value shows up only when rows are rebound, for example after
     * notifyDataSetChanged.
     */
    public int chooseIndex = -1;

    /**
     * The list is kept by reference, so a delete here also changes the caller's list.
     */
    public BarcodeShowItemAdapter(BarcodeActivity activity, ArrayList<ItemDisplay> itemList) {
        super();

        mActivity = activity;
        this.itemList = itemList;

        Resources res = activity.getResources();
        mPOSMAIN_GRID_SMALL_ROWHEIGHT = res.getInteger(R.integer.barcode_leftlist_heigth);
    }

    @Override
    public int getCount() {
        Log.i(TAG, "当前item数量:" + itemList.size());
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a delete every later row's id drops by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        BarcodeActivity mActivity=this.mActivity;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.adapter_barcodeshowitem, null);
            // The layout is inflated without a parent, which leaves it without usable layout
            // params, so the fixed-height params are set by hand.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    mPOSMAIN_GRID_SMALL_ROWHEIGHT));

            holder = new Holder();

            holder.tvItemName = (TextView) convertView
                    .findViewById(R.id.tvItemName);
            holder.tvItemCode = (TextView) convertView
                    .findViewById(R.id.tvItemCode);
            holder.tvUnitPrice = (TextView) convertView
                    .findViewById(R.id.tvUnitPrice);
            holder.tvUnitName = (TextView) convertView
                    .findViewById(R.id.tvUnitName);

            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            holder.tvRow = (TextView) convertView.findViewById(R.id.tvRow);
            holder.llEdit = (LinearLayout) convertView
                    .findViewById(R.id.llEdit);
            holder.ll_printNum = (LinearLayout) convertView
                    .findViewById(R.id.ll_printNum);
            holder.tv_printnum = (TextView) convertView
                    .findViewById(R.id.tv_printnum);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ItemDisplay item = itemList.get(position);
        // Listeners are attached again on every bind so a recycled row acts on its current
        // position and item, not on the row it showed before.
        convertView.findViewById(R.id.rl_edit_hotkey).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "barcode" opens the hotkey editor and "labelprint" opens the print-count
                        // editor; any other value, or no extra, does nothing.
                        if ("barcode".equals(mActivity.getIntent().getStringExtra("page"))) {
                            mActivity.showEditKeyDialog(position);
                        } else if ("labelprint".equals(mActivity.getIntent().getStringExtra("page"))) {
                            mActivity.showEditPrintNumDialog(position);
                        }
                    }
                });
        convertView.findViewById(R.id.rl_delete_hotkey).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemList != null) {
                            // Removes the first element equal to this row's item, then rebinds so
                            // row numbers and positions close the gap.
                            itemList.remove(item);
                            notifyDataSetChanged();
                        }
                    }
                });
        Log.i(TAG, "商品名称:" + item.ItemName);
        holder.tvItemCode.setText(item.ItemCode + "");
        holder.tvItemName.setText(item.ItemName);
        holder.tvRow.setText(String.valueOf(position + 1));

        // The pattern always gives two decimals and no grouping: 5 becomes "5.00" and 1234.5
        // becomes "1234.50".
        DecimalFormat df = new DecimalFormat();
        String style = "###0.00";
        df.applyPattern(style);
        String decimal = df.format(item.SalePrice);

        String symbol = mActivity.getString(R.string.CurrencySymbol);// 获取货币符号
        String itemPrice = symbol + decimal;
        holder.tvUnitPrice.setText(itemPrice);

        // A unit name of "box" is shown as "/box", so it reads as a suffix to the price.
        if (!TextUtils.isEmpty(item.UnitName)) {
            holder.tvUnitName.setText("/" + item.UnitName);
        } else {
            holder.tvUnitName.setText("");
        }

		/* 热键 */
        if (TextUtils.isEmpty(item.BarcodeKey)) {
            holder.tvKey.setVisibility(View.GONE);
        } else {
            holder.tvKey.setVisibility(View.VISIBLE);
            holder.tvKey.setText("热键 " + item.BarcodeKey);
        }

        if (position == chooseIndex) {
            holder.llEdit.setVisibility(View.VISIBLE);
        } else {
            holder.llEdit.setVisibility(View.GONE);
        }

        // The text is set before the check; a null or empty count hides the whole print-count
        // container.
        holder.tv_printnum.setText(item.fNum);
        if (item.fNum == null || "".equals(item.fNum)) {
            holder.ll_printNum.setVisibility(View.GONE);
        } else {
            holder.ll_printNum.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class Holder {
        private TextView tvItemName;

        private TextView tvItemCode;

        private TextView tvUnitPrice;

        private TextView tvUnitName;

        private TextView tvKey;

        private LinearLayout llEdit;

        private LinearLayout ll_printNum;

        private TextView tvRow, tv_printnum;

    }
}
