/*
 * Feeds an Android list that shows sale flow records for a return, binding each record's name,
 * code, quantity hint, prices and subtotal into a reused row view. The caller's list is held
 * directly, and a current row index is stored for callers to set and read; rendering never uses
 * it. Each row's quantity field is tagged with its position so code reading that field can find
 * the matching record.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.SaleFlow;

import java.util.ArrayList;

public class PosSaleReturnSaleFlowListAdapter extends BaseAdapter {

    private Context mContext = null;

    private ArrayList<SaleFlow> mListSaleFlow = null;

    /**
     * -1 means no row is current.
     */
    private int mCurrentRowIndex = -1;

    public PosSaleReturnSaleFlowListAdapter(Context context, ArrayList<SaleFlow> saleFlow) {
        this.mContext = context;
        this.mListSaleFlow = saleFlow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem and getView still index it directly.
        return mListSaleFlow == null ? 0 : mListSaleFlow.size();
    }

    @Override
    public Object getItem(int i) {
        return mListSaleFlow.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    /**
     * 设置当前浏览的行列
     *
     * @param rowIndex 行列号
     */
    public void setCurrentRow(int rowIndex) {
        mCurrentRowIndex = rowIndex;
    }

    /**
     * 返回浏览的当前行列
     * @return 行列号
     */
    public int getCurrentRow() {
        return mCurrentRowIndex;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // A fresh row looks up its views once and keeps them in a Holder stored as the tag;
        // recycled rows reuse that Holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_salereturn_lisview_saleflows_item, null);
            holder = new Holder();
            holder.tvRowNo = convertView.findViewById(R.id.tvRowNo);
            holder.tvItemName = convertView.findViewById(R.id.tvItemName);
            holder.tvItemCode = convertView.findViewById(R.id.tvItemCode);
            holder.etItemQnty = convertView.findViewById(R.id.etItemQnty);
            holder.tvItemPrice = convertView.findViewById(R.id.tvItemPrice);
            holder.tvItemOrgPrice = convertView.findViewById(R.id.tvItemOrgPrice);
            holder.tvSubamt = convertView.findViewById(R.id.tvSubamt);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SaleFlow saleFlow = mListSaleFlow.get(i);

        // Numbering is 1-based, so position 0 shows "1".
        holder.tvRowNo.setText(String.valueOf(i+1));

        String strItemName = saleFlow.ItemName;
        // Specification must be non-null; a non-empty one is appended in parentheses, e.g. "Cola"
        // and "500ml" give "Cola(500ml)".
        if (saleFlow.Specification.length() > 0) {
            strItemName += "(" + saleFlow.Specification + ")";
        }
        holder.tvItemName.setText(strItemName);
        holder.tvItemCode.setText(saleFlow.ItemCode);
        // The sold quantity goes in as a hint, not text, so the field starts empty; 3 shows as
        // "3.00".
        holder.etItemQnty.setHint(String.format("%.2f", saleFlow.SaleQty));
        // Set on every bind because a recycled row may carry an older position.
        holder.etItemQnty.setTag(Integer.valueOf(i));

        holder.tvItemPrice.setText(String.format("%.2f", saleFlow.SalePrice));

        holder.tvSubamt.setText(String.format("%.2f", saleFlow.SaleMoney));

        if (saleFlow.SalePrice == saleFlow.OriginalPrice) {
            holder.tvItemOrgPrice.setText("");
            // INVISIBLE hides the label but keeps its layout space.
            holder.tvItemOrgPrice.setVisibility(View.INVISIBLE);
        } else {
            String sPrompt = mContext.getString(R.string.posmain_saleflow_orgprice);
            // The prompt string is followed by the price at two decimals.
            holder.tvItemOrgPrice.setText(String.format("%s%.2f", sPrompt, saleFlow.OriginalPrice));
            holder.tvItemOrgPrice.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class Holder {
        public TextView tvRowNo       = null;
        public TextView tvItemName    = null;
        public TextView tvItemCode    = null;
        public EditText etItemQnty    = null;
        public TextView tvItemPrice   = null;
        public TextView tvItemOrgPrice= null;
        public TextView tvSubamt      = null;
    }
}
