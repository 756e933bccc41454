/*
 * Adapts the checkout product grid for a swipe-menu RecyclerView. The item count comes from
 * titles, and each position maps through its titles entry, a decimal index string, into itemList,
 * so reordering titles changes the display order without touching itemList. The cell layout is
 * chosen when each view is created from the static PosMainActivity.mGridViewItemSizeState. Clicks
 * travel from each view holder to the listener set on the adapter, which receives the adapter
 * position.
 */
package com.yanzhenjie.swiperecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.swiperecyclerview.listener.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 收银主界面的商品网格。
 * titles 为显示顺序（每项是 itemList 中的下标，拖动排序时由调用者交换），itemList 为当前分类的商品。
 */
public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {

    private Context mContext;
    private List<String> titles;
    private List<ItemDisplay> itemList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Height in pixels forced onto small cells only.
     */
    private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;

    public MenuAdapter(Context context, List<String> titles, List<ItemDisplay> itemList) {
        this.mContext = context;
        this.titles = titles;
        this.itemList = itemList;
        // getDimension gives float pixels; the cast truncates, e.g. 88.5 becomes 88.
        mPOSMAIN_GRID_SMALL_ROWHEIGHT = (int) context.getResources().getDimension(R.dimen.POSMAIN_GRID_SMALL_ROWHEIGHT);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Null titles shows an empty grid instead of failing.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // 1 - medium, 2 - large, anything else - small
        switch (PosMainActivity.mGridViewItemSizeState) {
            case 1:
                view = inflater.inflate(R.layout.posmain_grid_item_medium, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.posmain_grid_item_large, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.posmain_grid_item_small, parent, false);
                // Medium and large cells keep the height from their layout files.
                view.getLayoutParams().height = mPOSMAIN_GRID_SMALL_ROWHEIGHT;
        }
        return view;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Each titles entry must parse as an int within itemList; e.g. titles ["2","0"] shows
        // itemList[2] first. A non-numeric entry throws NumberFormatException.
        ItemDisplay item = itemList.get(Integer.parseInt(titles.get(position)));
        holder.setData(mContext, item);
        // Copied on every bind, so a listener set later reaches cells as they are rebound.
        holder.mOnItemClickListener = mOnItemClickListener;
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvItemName; //商品名称
        TextView tvItemCode; //助记符
        TextView tvUnitPrice; //单价
        TextView tvUnitName; //单位
        OnItemClickListener mOnItemClickListener;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            // The whole cell is the click target.
            itemView.setOnClickListener(this);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvItemCode = itemView.findViewById(R.id.tvItemCode);
            tvUnitPrice = itemView.findViewById(R.id.tvUnitPrice);
            tvUnitName = itemView.findViewById(R.id.tvUnitName);
        }

        public void setData(Context context, ItemDisplay item) {
            tvItemName.setText(item.ItemName);
            tvItemCode.setText(item.ItemCode);
            DecimalFormat myformat = new DecimalFormat();
            // Groups thousands and forces two decimals in the default locale, e.g. 1234.5 prints
            // as 1,234.50.
            myformat.applyPattern("#,##0.00");
            tvUnitPrice.setText(context.getString(R.string.CurrencySymbol) + myformat.format(item.SalePrice));
            // Null or empty unit clears the text so a recycled holder does not keep the previous
            // item's unit.
            if (!TextUtils.isEmpty(item.UnitName)) {
                tvUnitName.setText("/" + item.UnitName);
            } else {
                tvUnitName.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // being removed; the listener receives it unchanged.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
