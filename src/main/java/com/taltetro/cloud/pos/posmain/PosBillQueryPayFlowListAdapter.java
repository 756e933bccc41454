/*
 * Adapts the dialog's payment list to a ListView, one row per payment showing a row index, the
 * payment name, the exchange rate, the amount and that amount converted by the rate. It reads the
 * same ArrayList the dialog refills, so it shows new data only after the dialog calls
 * notifyDataSetChanged.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.util.ArrayList;

public class PosBillQueryPayFlowListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<PayFlow> mListPayFlow = null;

    public PosBillQueryPayFlowListAdapter(Context context, ArrayList<PayFlow> listPayFlow) {
        this.mContext = context;
        this.mListPayFlow = listPayFlow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still index the list directly.
        return (mListPayFlow == null) ? 0 : mListPayFlow.size();
    }

    @Override
    public Object getItem(int position) {
        return mListPayFlow.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row layout only when no recycled view is given and caches its TextViews in a
     * Holder tag, so recycled rows skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_billquery_lisview_payflows_item, null);
            holder = new Holder();

            holder.tvRowNo = (TextView)convertView.findViewById(R.id.tvRowNo);
            holder.tvPayment = (TextView)convertView.findViewById(R.id.tvPayment);
            holder.tvCurrencyRate= (TextView)convertView.findViewById(R.id.tvCurrencyRate);
            holder.tvPayAmount = (TextView)convertView.findViewById(R.id.tvPayAmount);
            holder.tvToCashAmount= (TextView)convertView.findViewById(R.id.tvToCashAmount);

            convertView.setTag(holder);

        }else {
            holder = (Holder) convertView.getTag();
        }

        PayFlow mPayFlow = mListPayFlow.get(position);

        // The shown row number is the list position plus one, not the PayFlow's own RowNo.
        holder.tvRowNo.setText(String.valueOf(position+ 1));
        // Rows whose PayFlag equals the SmallChange ordinal get the change suffix string appended
        // to the payment name.
        if(mPayFlow.PayFlag == PosEnumPayFlag.SmallChange.ordinal())
        {
            String strChange = mContext.getString(R.string.BillQueryListViewSaleWayChange);
            holder.tvPayment.setText(mPayFlow.PaymentName + strChange);
        }else {
            holder.tvPayment.setText(mPayFlow.PaymentName);
        }
        holder.tvCurrencyRate.setText(String.format("%.4f", mPayFlow.CurrencyRate));
        holder.tvPayAmount.setText(String.format("%.2f", mPayFlow.PayAmt));
        // The converted amount is PayAmt times CurrencyRate rounded to two places; 10.00 at rate
        // 6.8000 shows 68.00.
        holder.tvToCashAmount.setText(String.format("%.2f", ExtFunc.round(mPayFlow.PayAmt * mPayFlow.CurrencyRate, 2)));

        return convertView;
    }

    class Holder{
        public TextView tvRowNo = null;
        public TextView tvPayment = null;
        public TextView tvCurrencyRate = null;
        public TextView tvPayAmount = null;
        public TextView tvToCashAmount = null;


    }
}
