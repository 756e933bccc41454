/*
 * Shows a dialog with a grid of point-of-sale functions and reports the chosen function's integer
 * code through a parcelable callback. newInstance stores the callback in the arguments Bundle, and
 * onCreateView reads it back in initData before initView wires the close button and the grid. The
 * adapter draws each cell from mFuncItems by position, and a tap looks up the same list entry by
 * position, passes its id to the callback and dismisses the dialog. The close button dismisses
 * without calling the callback.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.AsyncCompleteBlockWithParcelable;
import com.taltetro.cloud.BaseDialogFragment;
import com.taltetro.cloud.pos.R;

import java.util.ArrayList;

/**
 * The fragment itself listens to both the close button and the grid, and each handler tells its
 * source apart by comparing object identity with the stored view fields.
 */
public class MoreFuncDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Stays null when no arguments were set, and then a grid tap only dismisses the dialog.
     */
    private AsyncCompleteBlockWithParcelable<Integer> mCompleteBlock;

    private ImageButton theCloseButton;
    private GridView theFuncGridView;
    /**
     * List order is both the display order and the click lookup table, so grid position n maps to
     * element n. Ids come from Func, so reordering entries moves cells without changing the codes
     * they report. The last entry has id -1, an empty name and icon -1, and tapping it reports -1
     * to the callback.
     */
    private ArrayList<FuncItem> mFuncItems = new ArrayList<FuncItem>() {{
        add(new FuncItem(Func.add_item, "新增商品", R.drawable.menu_add_item));
        add(new FuncItem(Func.item_query, "商品查询", R.drawable.menu_item_query));
        add(new FuncItem(Func.add_vip, "新增会员", R.drawable.menu_add_vip));
        add(new FuncItem(Func.cashier_check_in, "收银对账", R.drawable.menu_cashier_check_in));
        add(new FuncItem(Func.pay_flow_query, "收银流水", R.drawable.menu_pay_flow_query));
        add(new FuncItem(Func.data_download, "下传数据", R.drawable.menu_data_download));
        add(new FuncItem(Func.item_income, "采购收货", R.drawable.menu_item_income));
        add(new FuncItem(Func.item_income_refund, "采购退货", R.drawable.menu_item_income_refund));
        add(new FuncItem(Func.item_income_query, "采购查询", R.drawable.menu_item_income_query));
        add(new FuncItem(Func.sale_query, "查销售单", R.drawable.menu_sale_query));
        add(new FuncItem(Func.sale_flow_query, "商品流水", R.drawable.menu_sale_flow_query));
        add(new FuncItem(Func.data_re_commit, "数据重传", R.drawable.menu_data_re_commit));
        add(new FuncItem(Func.yh_sheet, "要货单", R.drawable.menu_yh_sheet));
        add(new FuncItem(Func.dp_sheet, "调拨单", R.drawable.menu_dp_sheet));
        add(new FuncItem(Func.dp_sheet_query, "调拨查询", R.drawable.menu_dp_sheet_query));
        add(new FuncItem(Func.sale_date_summary, "销售日汇总", R.drawable.menu_sale_date_summary));
        add(new FuncItem(Func.profit_analysis, "毛利分析", R.drawable.menu_profit_analysis));
        add(new FuncItem(Func.backstage, "进入后台", R.drawable.menu_backstage));
        add(new FuncItem(Func.stock_inventory, "库存盘点", R.drawable.menu_stock_inventory));
        add(new FuncItem(Func.stock_query, "库存查询", R.drawable.menu_stock_query));
        add(new FuncItem(Func.stock_changed_detail, "出入库明细", R.drawable.menu_stock_changed_detail));
        add(new FuncItem(Func.shortcuts, "快捷键", R.drawable.menu_shortcuts));
        add(new FuncItem(Func.system_settings, "设置", R.drawable.menu_system_settings));
        // 用来占位置
        add(new FuncItem(-1, "", -1));
    }};

    /**
     * The callback travels through the arguments Bundle under the key "completeBlock", which is
     * why it must be Parcelable; initData reads the same key.
     */
    public static MoreFuncDialogFragment newInstance(AsyncCompleteBlockWithParcelable<Integer> completeBlock) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        MoreFuncDialogFragment fragment = new MoreFuncDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_fragment_more_func, container, false);
        // Arguments are read before any views or listeners are set up.
        initData();
        initView(view);
        return view;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
        }
    }

    @Override
    protected void initView(View v) {
        setFrameRatio(0.8, 0.9);
        theCloseButton = v.findViewById(R.id.theCloseButton);
        theFuncGridView = v.findViewById(R.id.theFuncGridView);

        theCloseButton.setOnClickListener(this);
        FuncAdapter adapter = new FuncAdapter();
        theFuncGridView.setAdapter(adapter);
        theFuncGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v == theCloseButton) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mFuncItems directly, which holds because getCount returns that
        // list's size. The callback gets true, the item's id and null, and the dialog is dismissed
        // whether or not a callback exists.
        if (parent == theFuncGridView) {
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(true, mFuncItems.get(position).id, null);
            }
            dismissAllowingStateLoss();
        }
    }

    private class FuncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFuncItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the FuncItem, and getItemId does the same, so
            // onItemClick reads the list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every bind resets the cell height to the parent's height divided by 3.1 and cast to
            // int. For example, a 620 px parent gives 200 px cells. A parent not yet laid out has
            // height 0, which gives 0 px cells.
            ViewHolder holder;
            if (convertView == null) {
                // Passing the parent with false gives the cell the parent's layout params for
                // measuring without attaching it, because GridView attaches returned views itself.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_func_gridview, parent, false);
                holder = new ViewHolder();
                holder.theFuncImageView = convertView.findViewById(R.id.theFuncImageView);
                holder.theFuncNameTextView = convertView.findViewById(R.id.theFuncNameTextView);
                convertView.setTag(holder);
            } else {
                // Recycled cells reuse the holder kept in their tag, so the two child views are
                // looked up only once per inflated cell.
                holder = (ViewHolder) convertView.getTag();
            }
            // Adjust height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (parent.getHeight() / 3.1)));
            // Set display info.
            FuncItem item = mFuncItems.get(position);
            holder.theFuncNameTextView.setText(item.name);
            holder.theFuncImageView.setImageResource(item.icon);
            return convertView;
        }

        class ViewHolder {
            ImageView theFuncImageView;
            TextView theFuncNameTextView;
        }
    }



    /**
     * Each id is the code reported to the callback, and icon is a drawable resource id passed to
     * setImageResource.
     */
    public class FuncItem {
        public int id;
        public String name;
        public int icon;

        FuncItem(int id, String name, int icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }
    }

    /**
     * Codes run consecutively from 0 to 22, one per real entry in mFuncItems. The placeholder's -1
     * lies outside this range.
     */
    public interface Func {
        int add_item = 0x0;
        int item_query = 0x1;
        int add_vip = 0x2;
        int cashier_check_in = 0x3;
        int pay_flow_query = 0x4;
        int data_download = 0x5;
        int item_income = 0x6;
        int item_income_refund = 0x7;
        int item_income_query = 0x8;
        int sale_query = 0x9;
        int sale_flow_query = 0xa;
        int data_re_commit = 0xb;
        int yh_sheet = 0xc;
        int dp_sheet = 0xd;
        int dp_sheet_query = 0xe;
        int sale_date_summary = 0xf;
        int profit_analysis = 0x10;
        int backstage = 0x11;
        int stock_inventory = 0x12;
        int stock_query = 0x13;
        int stock_changed_detail = 0x14;
        int shortcuts = 0x15;
        int system_settings = 0x16;
    }
}
