/*
 * Binds a list of StockRemain records to list-view rows, one row per record, showing a 1-based
 * sequence number, code, name, specification, quantity, category and three prices. Rows are
 * recycled through a Holder kept as the view tag, so view lookups happen once per inflated row. An
 * index set through setCurrentRow picks the row drawn with the pressed background, and the
 * highlight moves only when rows are redrawn.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.customview.AutoSplitTextView;
import com.taltetro.cloud.pos.db.StockRemain;

import java.util.List;

public class SearchsaleAdapter extends BaseAdapter {
    private Context mContext;
    private List<StockRemain> list;
    /**
     * -1 matches no position, so no row is highlighted until setCurrentRow is called.
     */
    private int mCurrentRowIndex = -1;

    public void setCurrentRow(int index) {
        mCurrentRowIndex = index;
    }

    public int getCurrentRow() {
        return mCurrentRowIndex;
    }

    public SearchsaleAdapter(List<StockRemain> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The list reference passed in is kept, not copied, so its current size is read on each
        // call.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position rather than a record key, so ids shift when the list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A row is inflated only when no recycled view is offered; a recycled row reuses the
        // Holder in its tag and skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_salesearchlistview, null);
            holder = new Holder();
            holder.itemOrder = convertView.findViewById(R.id.itemOrder);
            holder.itemCode = convertView.findViewById(R.id.itemCode);
            holder.itemName = convertView.findViewById(R.id.itemName);
            holder.tvGuige = convertView.findViewById(R.id.tvGuige);
            holder.tvPinlei = convertView.findViewById(R.id.tvPinlei);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvVPrice = convertView.findViewById(R.id.tvVPrice);
            holder.tvVVPrice = convertView.findViewById(R.id.tvVVPrice);
            holder.tvKucun = convertView.findViewById(R.id.itemQuan);


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        StockRemain obj = list.get(position);
        // Positions are 0-based while the shown order starts at 1, e.g. position 0 shows "1".
        int seq = position + 1;
        holder.itemOrder.setText(seq + "");

        obj.Specification.equalsIgnoreCase("");
        holder.itemName.setText(obj.ItemName);
        // A recycled row may still show an earlier record's code, so a null code clears the text.
        if (obj.ItemCode != null) {
            holder.itemCode.setVisibility(View.VISIBLE);
            holder.itemCode.setText(obj.ItemCode);
        } else {
            holder.itemCode.setText("");
        }
        holder.tvGuige.setText(obj.Specification);
        holder.tvKucun.setText(obj.Qty + "");
        holder.tvPinlei.setText(obj.catecory);
        // A salePrice of 12.5 shows as "¥12.5".
        holder.tvPrice.setText("¥" + obj.salePrice);
        holder.tvVPrice.setText(obj.vprice);
        holder.tvVVPrice.setText(obj.vvprice);
        // Every row sets its background here, so a recycled row that was highlighted goes back to
        // transparent.
        if (position == mCurrentRowIndex)
            convertView.setBackgroundResource(R.color.bg_ls_press);
        else
            convertView.setBackgroundResource(R.color.transparent);

        return convertView;
    }

    /**
     * Caches one row's views, filled once when the row is inflated.
     */
    private class Holder {

        private TextView itemOrder;
        private TextView itemCode;
        private TextView itemName;

        private TextView tvGuige;
        private TextView tvPinlei;
        private TextView tvPrice;
        private TextView tvVPrice;
        private TextView tvKucun;
        private AutoSplitTextView tvVVPrice;
    }
}
