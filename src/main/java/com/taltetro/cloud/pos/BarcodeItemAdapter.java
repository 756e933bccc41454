/*
 * Binds a list of ItemDisplay records into fixed-height grid cells. Each cell shows a code, a
 * name, a price prefixed with the currency symbol and formatted to two decimals, an optional
 * "/unit" suffix and an optional hotkey label. Backgrounds alternate by grid row. Recycled cells
 * reuse a Holder stored in the view tag, and the column count is read from PosMainActivity's
 * static field on every bind.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BarcodeItemAdapter extends BaseAdapter {
    private static final String TAG = "PosMainGridViewItemAdapter";
    private Activity mActivity = null;
    /**
     * This is the caller's list itself, not a copy, so notifyDataSetChanged(list) changes the list
     * the caller passed in.
     */
    private ArrayList<ItemDisplay> itemList = null;
    private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;

    public BarcodeItemAdapter(Activity activity, ArrayList<ItemDisplay> list) {
        mActivity = activity;
        itemList = list;
        // The row height comes from an integer resource and is applied to every newly inflated
        // cell.
        mPOSMAIN_GRID_SMALL_ROWHEIGHT = activity.getResources().getInteger(R.integer.barcode_rightgrid_heigth);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items when the data
        // changes.
        return position;
    }

    private class Holder {
        TextView tvItemCode;
        TextView tvItemName;
        TextView tvUnitPrice;
        TextView tvUnitName;
        TextView tvDisplayCode;
        TextView tvDisplayName;
        TextView tvDisplayPrice;
        TextView tvDisplayUnit;
        TextView tvKey;
        int intState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means no recycled cell is available, so a cell is inflated and its
        // TextView lookups are cached once in the Holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_barcodeitem, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mPOSMAIN_GRID_SMALL_ROWHEIGHT);
            convertView.setLayoutParams(param);

            holder = new Holder();

            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
            holder.tvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
            holder.tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);

            // This captures the static size state only when the cell is inflated; reused cells
            // keep the value they were created with.
            holder.intState = PosMainActivity.mGridViewItemSizeState;

            holder.tvDisplayCode = (TextView) convertView.findViewById(R.id.tvst);
            holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tvsy);
            holder.tvDisplayPrice = (TextView) convertView.findViewById(R.id.tvsu);
            holder.tvDisplayUnit = (TextView) convertView.findViewById(R.id.tvsi);
            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemDisplay item = itemList.get(position);


        holder.tvDisplayCode.setText(item.ItemCode + "");
        holder.tvDisplayName.setText(item.ItemName);

        DecimalFormat formatter = new DecimalFormat();
        // The pattern always gives two decimals and no grouping, e.g. 5 becomes 5.00 and 1234.5
        // becomes 1234.50.
        formatter.applyPattern("###0.00");

        String strSalePrice = formatter.format(item.SalePrice);
        String price = mActivity.getString(R.string.CurrencySymbol) + strSalePrice;
        holder.tvDisplayPrice.setText(price);

        // Both branches set the text, so a reused cell never keeps the previous item's unit.
        if (!TextUtils.isEmpty(item.UnitName)) {
            holder.tvDisplayUnit.setText("/" + item.UnitName);
        } else {
            holder.tvDisplayUnit.setText("");
        }

        // 热键提示
        if (TextUtils.isEmpty(item.BarcodeKey)) {
            // The label is hidden, not just emptied, when there is no key, so it takes no space in
            // the cell.
            holder.tvKey.setVisibility(View.GONE);
        } else {
            holder.tvKey.setVisibility(View.VISIBLE);
            holder.tvKey.setText("热键 " + item.BarcodeKey);
        }

        // 按行交替背景
        if ((position / PosMainActivity.mGridViewItemShowColumns) % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.bg_grid_first);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_grid_second);
        }

        return convertView;
    }

    public void notifyDataSetChanged(ArrayList<ItemDisplay> mListItemInfo) {
        // The clear runs first, so passing the adapter's own list would empty it before the copy.
        itemList.clear();
        itemList.addAll(mListItemInfo);
        super.notifyDataSetChanged();
    }
}
