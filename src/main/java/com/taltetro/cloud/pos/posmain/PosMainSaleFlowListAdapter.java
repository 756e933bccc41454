/*
 * Binds a list of SaleFlow records to sale-list rows and passes each row's button presses to an
 * OnSaleListener. getView inflates the row layout only when no view is given to reuse, keeps its
 * child views in a Holder stored as the view's tag, and fills them from the record at that
 * position. The action bar and highlighted background appear only on the row whose position equals
 * mCurrentRowIndex, so setCurrentRow takes effect the next time rows are bound. Quantities and
 * money are shown through DecimalFormat patterns.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PosMainSaleFlowListAdapter extends BaseAdapter {
    private static final String TAG = "PosMainSaleFlowListAdapter";
    private Activity mActivity = null;
    private ArrayList<SaleFlow> mListSaleFlow = null;
    /**
     * -1 matches no position, so every action bar stays hidden until setCurrentRow is given a real
     * row.
     */
    private int mCurrentRowIndex = -1;
    /**
     * Overwritten by each getView call, so this and tvQtyPriceMoney hold the views of the row
     * bound most recently, which need not be the selected row.
     */
    public TextView tvNum;
    public TextView tvQtyPriceMoney;
    /**
     * Public and null by default; while it is null, the buttons only show the member-card alert
     * and do nothing else.
     */
    public OnSaleListener mSaleListener = null;

    public PosMainSaleFlowListAdapter(Activity activity, ArrayList<SaleFlow> listsasleflow) {
        this.mActivity = activity;
        this.mListSaleFlow = listsasleflow;
    }

    /**
     * Every row argument is the list position that getView bound; onAdd1 and onDec1 also receive
     * that row's quantity and total views, so the handler can update them in place.
     */
    public interface OnSaleListener {

        void onAdd1(int row, TextView tvNum, TextView tvQtyPriceMoney);// 加1

        void onDec1(int row, TextView tvNum, TextView tvQtyPriceMoney);// 减1

        void onChangQnty(int row);// 改数量

        void onDiscount(int row);// 折扣

        void onDeleteRow(int row);// 删除

    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return mListSaleFlow == null ? 0 : mListSaleFlow.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mListSaleFlow.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position is the id, so a record's id changes when rows above it are removed.
        return arg0;
    }

    /**
     * There is no range check; a value outside the list simply matches no row.
     */
    public void setCurrentRow(int row) {
        this.mCurrentRowIndex = row;
    }

    public int getCurrentRow() {
        return this.mCurrentRowIndex;
    }

    @Override
    public View getView( final int positionOnListener, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Views are looked up only on fresh inflation; a reused view already carries its Holder in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.posmain_entity_saleflow, null);
            holder = new Holder();

            holder.tvRowId = (TextView) convertView.findViewById(R.id.tvRowId);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvSaleflowItemName);
            holder.tvOrgPrice = (TextView) convertView.findViewById(R.id.tvSaleFlowOrgPrice);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvSaleFlowItemCode);
            holder.tvItemNum = (TextView) convertView.findViewById(R.id.tvSaleFlowItemNum);
            holder.tvItemUnitMoney = (TextView) convertView.findViewById(R.id.tvSaleFlowUnitPrice);
            holder.tvItemTotalMoney = (TextView) convertView.findViewById(R.id.tvSaleFlowTotalPrice);

            holder.btnAdd1 = (Button) convertView.findViewById(R.id.btnAdd1);
            holder.btnDec1 = (Button) convertView.findViewById(R.id.btnDec1);
            holder.linearLayoutFuns = (LinearLayout) convertView.findViewById(R.id.linearLayoutFuns);
            holder.v_flag_disc = convertView.findViewById(R.id.v_flag_disc);

            holder.layoutBkColor = (RelativeLayout) convertView.findViewById(R.id.saleflowLayoutBackground);
            // Only btnDec1 receives a long-click listener below, and it deletes the row.
            holder.btnDec1.setLongClickable(true);//设置长按事件有效
            holder.btnAdd1.setLongClickable(true);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        //判断选中行  显示操作按钮
        if (positionOnListener == mCurrentRowIndex) {
            // Both branches must set visibility, because a reused view may still show the bar from
            // its previous row.
            holder.linearLayoutFuns.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutFuns.setVisibility(View.GONE);
        }

        final TextView tvNum = holder.tvItemNum;
        final TextView tvQtyPriceMoney = holder.tvItemTotalMoney;
        this.tvNum = tvNum;
        this.tvQtyPriceMoney = tvQtyPriceMoney;
        // The listeners below capture this record and position as finals, so each bind replaces
        // the listeners left on a reused button.
        final SaleFlow sale = mListSaleFlow.get(positionOnListener);

        //绑定点击事件
        holder.btnDec1.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View arg0) {
                Log.d("btnDec1 positionOnListener", String.valueOf(positionOnListener));
                // Member-card rows cannot change quantity with these buttons; the alert is shown
                // and the listener is skipped.
                if (sale.DiscountType == PosEnumDiscountType.MemberCard) {
                    ShowAlertMessage.ShowAlertDialog(mActivity, mActivity.getString(R.string.cardmessage), 0);
                    return;
                }
                if (mSaleListener != null) {
                    mSaleListener.onDec1(positionOnListener, tvNum, tvQtyPriceMoney);
                }
            }
        });
        holder.btnAdd1.setOnClickListener(new View.OnClickListener() {

            @Override
            public synchronized void onClick(View arg0) {
                Log.d("btnAdd1 positionOnListener", String.valueOf(positionOnListener));
                if (sale.DiscountType == PosEnumDiscountType.MemberCard) {
                    ShowAlertMessage.ShowAlertDialog(mActivity, mActivity.getString(R.string.cardmessage), 0);
                    return;
                }
                if (mSaleListener != null) {
                    mSaleListener.onAdd1(positionOnListener, tvNum, tvQtyPriceMoney);
                }
            }
        });
        holder.btnDec1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("onLongClickListener", String.valueOf(positionOnListener));
                if (mSaleListener != null) {
                    mSaleListener.onDeleteRow(positionOnListener);//删除此行
                }
                return true;
            }
        });
        // The displayed row number is 1-based: position 0 shows "1".
        holder.tvRowId.setText(String.valueOf(positionOnListener + 1));
        //设置商品名称
        String itemName = sale.ItemName;
        if (!TextUtils.isEmpty(sale.Specification)) {
            // For example, name "Cola" with specification "500ml" shows as "Cola(500ml)".
            itemName = itemName + "(" + sale.Specification + ")";
        }
        holder.tvItemName.setText(itemName);
        holder.tvItemCode.setText(sale.ItemCode);
        DecimalFormat df1 = new DecimalFormat();
        // Groups thousands and drops trailing zeros: 1234.5 becomes "1,234.5" and 2.0 becomes "2".
        df1.applyPattern("#,##0.##");
        String SaleQty = df1.format(sale.SaleQty);
        holder.tvItemNum.setText(SaleQty);
        DecimalFormat df = new DecimalFormat();
        // No grouping and no required integer digit: 1234.5 becomes "1234.5" and 0.5 becomes ".5".
        df.applyPattern("#.##");
        String SalePrice = df.format(sale.SalePrice);
        holder.tvItemUnitMoney.setText(SalePrice);
        String SaleMoney = df.format(sale.SaleMoney);
        holder.tvItemTotalMoney.setText(SaleMoney);

        //设置行样式
        String str = mActivity.getString(R.string.posmain_saleflow_orgprice);
        DecimalFormat df2 = new DecimalFormat();
        // Always shows at least one decimal: 12 becomes "12.0" and 12.5 stays "12.5".
        df2.applyPattern("#,##0.0#");
        String strOp = String.format("%s %s", str, df2.format(sale.OriginalPrice));
        holder.tvOrgPrice.setText(strOp);
        holder.tvOrgPrice.setVisibility(View.VISIBLE);
        //处理样式

        if (sale.DiscountType == PosEnumDiscountType.PromotionsSpecPrice
                || sale.DiscountType == PosEnumDiscountType.PromotionsSpecDiscount) {
            // Both promotion types share one icon and member cards get another; every other type
            // hides the flag, so a reused view does not keep an earlier icon.
            holder.v_flag_disc.setVisibility(View.VISIBLE);
            holder.v_flag_disc.setBackgroundResource(R.drawable.ic_sale_cu);
        } else if (sale.DiscountType == PosEnumDiscountType.MemberCard) {
            holder.v_flag_disc.setVisibility(View.VISIBLE);
            holder.v_flag_disc.setBackgroundResource(R.drawable.cika);
        } else {
            holder.v_flag_disc.setVisibility(View.GONE);
        }

        // The background is set on both branches for the same reuse reason as the action bar.
        convertView.setBackgroundResource(
                positionOnListener == mCurrentRowIndex ? R.color.bg_ls_press : R.color.transparent);

        return convertView;
    }

    /**
     * Caches one row's child views so that rebinding skips findViewById.
     */
    class Holder {
        public TextView tvRowId = null;
        public TextView tvItemName = null;
        public TextView tvOrgPrice = null;
        public TextView tvItemCode = null;
        public TextView tvItemNum = null;
        public TextView tvItemUnitMoney = null;
        public TextView tvItemTotalMoney = null;
        public RelativeLayout layoutBkColor = null;
        public Button btnDec1 = null;
        public Button btnAdd1 = null;
        public LinearLayout linearLayoutFuns = null;
        public View v_flag_disc;
    }

    public String getTotalPrice(SaleFlow sale) {
        DecimalFormat df = new DecimalFormat();
        // Keeps only one decimal, unlike getView's two: 3.46 becomes "3.5".
        df.applyPattern("#,##0.#");
        String totalPrice = df.format(sale.SaleMoney);
        return totalPrice;
    }

    public String getNum(SaleFlow sale) {
        DecimalFormat df = new DecimalFormat();
        // Uses the same one-decimal pattern as getTotalPrice, so a quantity of 1.25 becomes "1.2"
        // here but "1.25" in the row.
        df.applyPattern("#,##0.#");
        String tvItemNum = df.format(sale.SaleQty);
        return tvItemNum;
    }
}
