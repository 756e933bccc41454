/*
 * An adapter that shows the left-hand columns (row number, item code, item name) of a purchase-in
 * sheet's detail rows, taken from the caller's list of SheetDetailModel. The current row index and
 * the verified flag decide how each row is drawn. While unverified, the current row is highlighted
 * and shows a delete button in place of its number, and once verified every row is disabled and
 * drawn plain. Changes to either value appear only on the next getView pass, and the delete
 * button's clicks go to the Context. The change listener is only stored and returned here.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.stock.model.SheetDetailModel;

import java.util.ArrayList;

public class PurchaseInDetailListAdapterLeft extends BaseAdapter {

    // FIELDS *****************************************************************
    private Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<SheetDetailModel> mListData = null;
    private onItemCodeLineChangeListener onItemCodeLineChangeListener;
    /**
     * -1 matches no position, so by default no row is highlighted.
     */
    private int mCurrentRowIndex = -1;
    private boolean isVerified = false;

    // METHODS ****************************************************************
    public PurchaseInDetailListAdapterLeft(Context context, ArrayList<?> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // The unchecked cast keeps the caller's own list, so it must contain only
        // SheetDetailModel, and later changes to it show on the next redraw.
        mListData = (ArrayList<SheetDetailModel>) data;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    public int getCurrentRow() {
        return mCurrentRowIndex;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    public onItemCodeLineChangeListener getOnItemCodeLineClickListener() {
        return onItemCodeLineChangeListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return returnView(position, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // Verification disables every row at once, whatever its position.
        return !isVerified;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * This only stores the index; rows are restyled when the list next draws them.
     */
    public void setCurrentRow(int currentRowIndex) {
        mCurrentRowIndex = currentRowIndex;
    }

    public void setOnItemCodeLineClickListener(onItemCodeLineChangeListener onItemCodeLineChangeListener) {
        this.onItemCodeLineChangeListener = onItemCodeLineChangeListener;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    private View returnView(final int position, View convertView) {
        Holder holder = null;
        // Recycled rows reuse the Holder stored in their tag, so the lookups and gravity settings
        // run only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_purchasein_item_detail_left, null, false);
            // 设置最低高度:
            int lISTVIEW_ITEM_MIN_HEIGHT = ((ApplicationExt) mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT;
            convertView.setMinimumHeight(lISTVIEW_ITEM_MIN_HEIGHT);
            holder = new Holder();
            holder.tvRowNo = (TextView) convertView.findViewById(R.id.tvRowNo);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemNo);
            holder.tvItemName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.tvItemCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvRowNo.setEnabled(!isVerified);
        SheetDetailModel display = mListData.get(position);
        // 几个flag变量的初始化状态
        display.isModified = false;
        display.isFocused = false;
        // Row numbers are 1-based: position 0 shows "1".
        holder.tvRowNo.setText(String.valueOf(position + 1));
        holder.tvItemCode.setText(display.ItemCode);
        holder.tvItemName.setText(display.ItemName);
        // For example, with current row 2 and the sheet unverified, position 2 gets the highlight
        // background, a visible delete button and a hidden number, while other rows stay
        // transparent and keep their numbers.
        convertView.setBackgroundResource(mCurrentRowIndex == position && !isVerified ? R.color.sheet_master_layout_bg : R.color.transparent);
        View btnDel = convertView.findViewById(R.id.btn_delete_current_row);
        // 当前行显示删除按钮!
        btnDel.setVisibility(mCurrentRowIndex == position && !isVerified ? View.VISIBLE : View.GONE);
        holder.tvRowNo.setVisibility(mCurrentRowIndex == position && !isVerified ? View.GONE : View.VISIBLE);
        // The cast requires the Context to implement View.OnClickListener, and every row's button
        // shares that one handler.
        btnDel.setOnClickListener((View.OnClickListener) mContext);
        return convertView;
    }

    // INTERFACE **************************************************************
    public interface onItemCodeLineChangeListener {
        void onItemCodeLineChoice(View v, int position);

        void onItemCodeLineEdit(TextView v, int position, boolean hasFocus, boolean isModified);

        void onItemCodeLineFocus(View v, int position);
    }

    // CLASS ******************************************************************
    // 仅供布局设定变量使用:
    private class Holder {
        public TextView tvRowNo = null;
        public TextView tvItemName = null;
        public TextView tvItemCode = null;
    }
}
