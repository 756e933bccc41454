/*
 * Renders item-level sales report rows as a read-only table aligned to a separate header view.
 * Each row shows a 1-based row number, bill number, item code, the item name with any
 * specification, the date, quantity, original and sale prices, amount, a trade-mode label and the
 * salesman. setCloumWidth must be given the header before the first row is inflated, because new
 * rows take their column widths from it.
 */
package com.taltetro.cloud.pos.report;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.report.model.ModelReportSaleRoom;

import java.util.ArrayList;

public class AdapterReportSaleRoom extends BaseAdapter {

    /**
     * Refers to the caller's list directly. The constructor's unchecked cast means a wrong element
     * type surfaces only when a row is read.
     */
    private ArrayList<ModelReportSaleRoom> mSaleRooms;
    /**
     * Labels chosen by SaleWay.getValue(). Only the values 0, 1 and 2 index this array, and any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private final String[] tradeModel = {"销售", "退货", "赠送"};

    private Context mContext;

    /**
     * Header that supplies column widths. It is null until setCloumWidth is called.
     */
    private View listHeader;

    public AdapterReportSaleRoom(Context context, ArrayList<?> list) {
        mContext = context;
        mSaleRooms = (ArrayList<ModelReportSaleRoom>) list;

    }

    @Override
    public int getCount() {
        return mSaleRooms.size();
    }

    @Override
    public Object getItem(int position) {
        return mSaleRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return returnView(position, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never enabled, so they are not clickable.
        return false;
    }

    private View returnView(int position, View convertView) {

        Holder holder = null;

        // Inflation, lookups, alignment and width copying happen only for a fresh row. Recycled
        // rows take the Holder from their tag and keep those settings.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_report_saleroom, null);
            convertView.setMinimumHeight(((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            holder = new Holder();
            holder.tvRowNo = (TextView) convertView.findViewById(R.id.tvRowNo);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
            // The item code column is forced visible whatever the layout sets.
            holder.tvItemCode.setVisibility(View.VISIBLE);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvSaleNum = (TextView) convertView.findViewById(R.id.tvSaleNum);
            holder.tvSaleAmount = (TextView) convertView.findViewById(R.id.tvSaleAmount);
            holder.tvOriPrice = (TextView) convertView.findViewById(R.id.tvOriPrice);
            holder.tvSalePrice = (TextView) convertView.findViewById(R.id.tvSalePrice);
            holder.tvTradeModel = (TextView) convertView.findViewById(R.id.tvTradeModel);
            holder.tvSaleMent = (TextView) convertView.findViewById(R.id.tvSaleMent);
            // This view's id is tvItemBillNo, and the width code reads the header view with the
            // same id.
            holder.tvBillNo = (TextView) convertView.findViewById(R.id.tvItemBillNo);

            // The quantity, amount and price columns are right-aligned.
            holder.tvSaleNum.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvSaleAmount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvOriPrice.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.tvSalePrice.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);


            adjustCloumWith(holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ModelReportSaleRoom model = mSaleRooms.get(position);
        holder.tvBillNo.setText(model.BillNo);
        holder.tvDate.setText(model.OperDate);
        holder.tvItemCode.setText(model.ItemCode);
        // A non-empty specification is appended in brackets: a name of Tea with a specification of
        // 500g shows as Tea[500g]. A null or empty specification shows the name alone.
        holder.tvItemName.setText(TextUtils.isEmpty(model.Specification) ? model.ItemName : model.ItemName + "[" + model.Specification + "]");
        holder.tvOriPrice.setText(String.format("%.2f", model.OriginalPrice));
        holder.tvRowNo.setText(String.valueOf(position + 1));
        holder.tvSaleAmount.setText(String.format("%.2f", model.Amount));
        holder.tvSaleMent.setText(model.SalesmanName);
        // Quantities and prices are formatted with %.2f in the default locale, so 2 shows as 2.00.
        holder.tvSaleNum.setText(String.format("%.2f", model.Qty));
        holder.tvSalePrice.setText(String.format("%.2f", model.Price));
        // For example, a SaleWay value of 2 selects the third label.
        holder.tvTradeModel.setText(tradeModel[model.SaleWay.getValue()]);

        return convertView;
    }

    public void setCloumWidth(View header) {
        listHeader = header;
    }

    private void adjustCloumWith(Holder holder) {
        // The widths are copied from the header at inflation only. An unmeasured header gives
        // widths of 0.
        holder.tvRowNo.setWidth(listHeader.findViewById(R.id.tvRowNo).getWidth());
        holder.tvItemCode.setWidth(listHeader.findViewById(R.id.tvItemCode).getWidth());
        holder.tvItemName.setWidth(listHeader.findViewById(R.id.tvItemName).getWidth());
        holder.tvDate.setWidth(listHeader.findViewById(R.id.tvDate).getWidth());
        holder.tvSaleNum.setWidth(listHeader.findViewById(R.id.tvSaleNum).getWidth());
        holder.tvSaleAmount.setWidth(listHeader.findViewById(R.id.tvSaleAmount).getWidth());
        holder.tvOriPrice.setWidth(listHeader.findViewById(R.id.tvOriPrice).getWidth());
        holder.tvSalePrice.setWidth(listHeader.findViewById(R.id.tvSalePrice).getWidth());
        holder.tvTradeModel.setWidth(listHeader.findViewById(R.id.tvTradeModel).getWidth());
        holder.tvSaleMent.setWidth(listHeader.findViewById(R.id.tvSaleMent).getWidth());
        holder.tvBillNo.setWidth(listHeader.findViewById(R.id.tvItemBillNo).getWidth());
    }

    /**
     * Holds the row's TextViews in its tag so that rebinding avoids findViewById.
     */
    class Holder {
        TextView tvRowNo;
        TextView tvItemCode;
        TextView tvItemName;
        TextView tvDate;
        TextView tvSaleNum;
        TextView tvOriPrice;
        TextView tvSalePrice;
        TextView tvSaleAmount;
        TextView tvTradeModel;
        TextView tvSaleMent;
        TextView tvBillNo;
    }
}
