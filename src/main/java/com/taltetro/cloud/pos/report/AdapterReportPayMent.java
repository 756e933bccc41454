/*
 * Renders payment report rows as a read-only table aligned to a separate header view. Each row
 * shows a 1-based row number, the bill and source bill numbers, a trade-mode label, the date,
 * payment name, sale and paid amounts, card number, member code, operator and currency rate.
 * setCloumWidth must be called with the header before the first row is inflated, since each new
 * row copies its column widths from it.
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
import com.taltetro.cloud.pos.report.model.ModelReportPayMent;

import java.util.ArrayList;

public class AdapterReportPayMent extends BaseAdapter {

    /**
     * The caller's own list, not a copy. The unchecked cast in the constructor defers any
     * element-type mismatch to the first read.
     */
    private ArrayList<ModelReportPayMent> mPayMents;
    /**
     * Trade-mode labels indexed by SaleWay.getValue(). A value outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException when the row binds.
     */
    private final String[] tradeModel = {"销售", "退货", "赠送"};

    private Context mContext;

    /**
     * Header whose column widths new rows copy. It stays null until setCloumWidth runs.
     */
    private View listHeader;

    public AdapterReportPayMent(Context context, ArrayList<?> list) {
        mContext = context;
        mPayMents = (ArrayList<ModelReportPayMent>) list;

    }

    @Override
    public int getCount() {
        return mPayMents.size();
    }

    @Override
    public Object getItem(int position) {
        return mPayMents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return returnView(position, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // All rows are disabled, so the list ignores taps on them.
        return false;
    }

    private View returnView(int position, View convertView) {

        Holder holder = null;

        // Only a row with no recycled view is inflated and configured here. A recycled row reuses
        // the Holder stored in its tag, so its widths and gravity carry over.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_report_payment, null);
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = new Holder();
            holder.tvRowNo = (TextView) convertView.findViewById(R.id.tvRowNo);
            holder.tvBillNo = (TextView) convertView.findViewById(R.id.tvBillNo);
            holder.tvReturnedBillNo = (TextView) convertView.findViewById(R.id.tvReturnedBillNo);
            holder.tvTradeModel = (TextView) convertView.findViewById(R.id.tvTradeModel);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvPayModel = (TextView) convertView.findViewById(R.id.tvPayModel);
            // The payment column is made visible regardless of how the layout sets it.
            holder.tvPayModel.setVisibility(View.VISIBLE);
            holder.tvSaleAmount = (TextView) convertView.findViewById(R.id.tvSaleAmount);
            holder.tvPayAmount = (TextView) convertView.findViewById(R.id.tvPayAmount);
            holder.tvCredential = (TextView) convertView.findViewById(R.id.tvCredential);
            holder.tvMemberNo = (TextView) convertView.findViewById(R.id.tvMemberNo);
            holder.tvCasher = (TextView) convertView.findViewById(R.id.tvCasher);
            holder.tvRate = (TextView) convertView.findViewById(R.id.tvRate);

            // The amount and rate columns are right-aligned so their decimals line up.
            holder.tvSaleAmount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvRate.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvPayAmount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);


            adjustCloumWith(holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ModelReportPayMent model = mPayMents.get(position);
        holder.tvBillNo.setText(model.BillNo);
        holder.tvCasher.setText(model.OperName);
        holder.tvCredential.setText(model.PayCardNo);
        holder.tvDate.setText(model.OperDate);
        holder.tvMemberNo.setText(model.MemberCode);
        // Amounts and rates are shown with two decimals; for example, a PayAmt of 100 shows as
        // 100.00 and a rate of 6.8 as 6.80.
        holder.tvPayAmount.setText(String.format("%.2f", model.PayAmt));
        holder.tvPayModel.setText(model.PaymentName);
        holder.tvRate.setText(String.format("%.2f", model.CurrencyRate));
        holder.tvReturnedBillNo.setText(model.SourceBillNo);
        holder.tvRowNo.setText(String.valueOf(position + 1));
        holder.tvSaleAmount.setText(String.format("%.2f", model.SaleMoney));
        // For example, a SaleWay value of 1 picks the second label.
        holder.tvTradeModel.setText(tradeModel[model.SaleWay.getValue()]);

        return convertView;
    }

    public void setCloumWidth(View header) {
        listHeader = header;
    }

    private void adjustCloumWith(Holder holder) {
        // Each column takes the width of the header view with the same id, read once at inflation.
        // An unmeasured header yields widths of 0.
        holder.tvRowNo.setWidth(listHeader.findViewById(R.id.tvRowNo).getWidth());
        holder.tvReturnedBillNo.setWidth(listHeader.findViewById(R.id.tvReturnedBillNo).getWidth());
        holder.tvPayModel.setWidth(listHeader.findViewById(R.id.tvPayModel).getWidth());
        holder.tvDate.setWidth(listHeader.findViewById(R.id.tvDate).getWidth());
        holder.tvCredential.setWidth(listHeader.findViewById(R.id.tvCredential).getWidth());
        holder.tvSaleAmount.setWidth(listHeader.findViewById(R.id.tvSaleAmount).getWidth());
        holder.tvPayAmount.setWidth(listHeader.findViewById(R.id.tvPayAmount).getWidth());
        holder.tvMemberNo.setWidth(listHeader.findViewById(R.id.tvMemberNo).getWidth());
        holder.tvTradeModel.setWidth(listHeader.findViewById(R.id.tvTradeModel).getWidth());
        holder.tvCasher.setWidth(listHeader.findViewById(R.id.tvCasher).getWidth());
        holder.tvBillNo.setWidth(listHeader.findViewById(R.id.tvBillNo).getWidth());
        holder.tvRate.setWidth(listHeader.findViewById(R.id.tvRate).getWidth());
    }

    /**
     * Keeps a row's TextViews so that binding a recycled row avoids repeated lookups.
     */
    class Holder {
        TextView tvRowNo;
        TextView tvBillNo;
        TextView tvReturnedBillNo;
        TextView tvTradeModel;
        TextView tvDate;
        TextView tvPayModel;
        TextView tvSaleAmount;
        TextView tvPayAmount;
        TextView tvCredential;
        TextView tvMemberNo;
        TextView tvCasher;
        TextView tvRate;
    }
}
