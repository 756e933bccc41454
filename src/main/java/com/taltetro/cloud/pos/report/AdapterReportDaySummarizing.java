/*
 * Renders day-summary report rows as a read-only table whose columns line up with a separate
 * header view. Each row shows a 1-based row number, the item code, name, unit and date, and sale,
 * return and subtotal quantities and amounts to two decimals. The caller must pass the header
 * through setCloumWidth before the list inflates its first row, because every new row copies its
 * column widths from that header.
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
import com.taltetro.cloud.pos.report.model.ModelReportDaySummarizing;

import java.util.ArrayList;

public class AdapterReportDaySummarizing extends BaseAdapter {
    /**
     * This field holds the caller's list itself, not a copy, so the caller's changes appear after
     * notifyDataSetChanged. Because the constructor's cast is unchecked, a wrong element type
     * fails only when a row is read.
     */
    private ArrayList<ModelReportDaySummarizing> mSummarizings;

    private Context mContext;

    /**
     * Header row whose column widths each newly inflated row copies. It stays null until
     * setCloumWidth is called.
     */
    private View listHeader;

    public AdapterReportDaySummarizing(Context context, ArrayList<?> list) {
        mContext = context;
        mSummarizings = (ArrayList<ModelReportDaySummarizing>) list;

    }

    @Override
    public int getCount() {
        return mSummarizings.size();
    }

    @Override
    public Object getItem(int position) {
        return mSummarizings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the records
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return returnView(position, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so no row can be clicked or selected.
        return false;
    }

    private View returnView(int position, View convertView) {

        Holder holder = null;

        // A row is inflated and wired only when ListView supplies no recycled view. Recycled rows
        // reuse the Holder in their tag and keep the widths and gravity set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_report_day_summarizing,
                    null);
            // The minimum row height comes from a value on the application object, which must be
            // an ApplicationExt for this cast.
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = new Holder();
            holder.tvRowNo = (TextView) convertView.findViewById(R.id.tvRowNo);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvSaleNum = (TextView) convertView.findViewById(R.id.tvSaleNum);
            holder.tvSaleAmount = (TextView) convertView.findViewById(R.id.tvSaleAmount);
            holder.tvReturnedNum = (TextView) convertView.findViewById(R.id.tvReturnedNum);
            holder.tvReturnedAmount = (TextView) convertView.findViewById(R.id.tvReturnedAmount);
            holder.tvNumSub = (TextView) convertView.findViewById(R.id.tvNumSub);
            holder.tvAmountSub = (TextView) convertView.findViewById(R.id.tvAmountSub);
            holder.tvItemUnit = (TextView) convertView.findViewById(R.id.tvItemUnit);

            // The numeric columns are right-aligned so that values line up down each column.
            holder.tvSaleNum.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvSaleAmount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvReturnedNum.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvReturnedAmount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvNumSub.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvAmountSub.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);


            adjustCloumWith(holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ModelReportDaySummarizing model = mSummarizings.get(position);
        // Each number is formatted with %.2f in the default locale; for example, 7.5 shows as 7.50
        // and 1.239 as 1.24.
        holder.tvAmountSub.setText(String.format("%.2f", model.SubTotalAmount));
        holder.tvDate.setText(model.OperDate);
        holder.tvItemCode.setText(model.ItemCode);
        holder.tvItemName.setText(model.ItemName);
        holder.tvItemUnit.setText(model.UnitName);
        holder.tvNumSub.setText(String.format("%.2f", model.SubTotalQty));
        holder.tvReturnedAmount.setText(String.format("%.2f", model.ReturnAmount));
        holder.tvReturnedNum.setText(String.format("%.2f", model.ReturnQty));
        // Row numbers are 1-based: position 0 shows 1.
        holder.tvRowNo.setText(String.valueOf(position + 1));
        holder.tvSaleAmount.setText(String.format("%.2f", model.SaleAmount));
        holder.tvSaleNum.setText(String.format("%.2f", model.SaleQty));

        return convertView;
    }

    public void setCloumWidth(View header) {
        listHeader = header;
    }

    private void adjustCloumWith(Holder holder) {
        // Widths are read from the header once, when a row is inflated. A header that has not been
        // laid out yet reports a width of 0, so setCloumWidth should receive a measured header.
        holder.tvRowNo.setWidth(listHeader.findViewById(R.id.tvRowNo).getWidth());
        holder.tvItemCode.setWidth(listHeader.findViewById(R.id.tvItemCode).getWidth());
        holder.tvItemName.setWidth(listHeader.findViewById(R.id.tvItemName).getWidth());
        holder.tvDate.setWidth(listHeader.findViewById(R.id.tvDate).getWidth());
        holder.tvSaleNum.setWidth(listHeader.findViewById(R.id.tvSaleNum).getWidth());
        holder.tvSaleAmount.setWidth(listHeader.findViewById(R.id.tvSaleAmount).getWidth());
        holder.tvReturnedNum.setWidth(listHeader.findViewById(R.id.tvReturnedNum).getWidth());
        holder.tvReturnedAmount.setWidth(listHeader.findViewById(R.id.tvReturnedAmount).getWidth());
        holder.tvNumSub.setWidth(listHeader.findViewById(R.id.tvNumSub).getWidth());
        holder.tvAmountSub.setWidth(listHeader.findViewById(R.id.tvAmountSub).getWidth());
        holder.tvItemUnit.setWidth(listHeader.findViewById(R.id.tvItemUnit).getWidth());
    }

    /**
     * Caches a row's TextViews in the view's tag, so rebinding a recycled row skips findViewById.
     */
    class Holder {
        TextView tvRowNo;
        TextView tvItemCode;
        TextView tvItemName;
        TextView tvDate;
        TextView tvSaleNum;
        TextView tvSaleAmount;
        TextView tvReturnedNum;
        TextView tvReturnedAmount;
        TextView tvNumSub;
        TextView tvAmountSub;
        TextView tvItemUnit;
    }
}
