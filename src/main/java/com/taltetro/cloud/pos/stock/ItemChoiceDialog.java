/*
 * A modal item picker for stock sheets: the left list shows categories, brands or vendors, picked
 * by the spinner, and the right list shows items queried from the local SQLite database. Each
 * right-list query uses the keyword, the highlighted left row and the sheet type. Both lists are
 * backed by final fields that query calls clear and refill in place before notifying the adapters.
 * Tapping right rows toggles selection, the check control selects all or none, and OK passes the
 * selected items to the registered listener. onCreate builds every view and adapter that onStart's
 * first query needs, and a listener must be set before OK or Cancel is tapped.
 */
package com.taltetro.cloud.pos.stock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.stock.ItemClassDisplay.ItemClassCategory;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 商品选择弹窗
 */
public class ItemChoiceDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ItemChoiceDialog";
    // FIELDS *****************************************************************
    private final ArrayList<ItemDisplay> mListDetails = new ArrayList<ItemDisplay>();
    /**
     * Backing data of the left list; each entry's which field decides whether a tap opens child
     * categories or loads items by brand or vendor.
     */
    private final ArrayList<ItemClassDisplay> mListDisplays = new ArrayList<ItemClassDisplay>();
    private ListView mLeftListView, mRightListView;
    private View listHeader;
    private EditText mFilter;
    private Spinner mItemQueryTypeSpinner;
    private CheckedTextView cbItemCheck;
    private ItemClassAdapter mClassAdapter;
    private ItemChoiceAdapter mChoiceAdapter;
    private onConfirmlListener onConfirmlListener;
    /**
     * Keyword given to the constructor; onStart writes it into the filter box and runs the first
     * item query with it.
     */
    private String mFilterValue;
    private Context mContext;
    /**
     * Sheet type passed to every item query.
     */
    private EnumSheetType mType;

    // METHODS ****************************************************************
    /**
     * @param context        上下文
     * @param filter         查询关键字
     * @param sheetType      单据类型
     */
    public ItemChoiceDialog(Context context, String filter, EnumSheetType sheetType) {
        super(context);
        mFilterValue = filter;
        mContext = context;
        mType = sheetType;
        // Neither outside touches nor the back key close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view fields are assigned in onInit, and its requestWindowFeature call has to come
        // before setContentView.
        onInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setText fires the TextWatcher's afterTextChanged, which queries as well, so this keyword
        // is queried once there and again below.
        mFilter.setText(mFilterValue);
        mFilter.setSelection(mFilter.length());// set cursor to the end
        onQueryDataAndShow(mFilterValue, mListDetails);
    }

    public onConfirmlListener getOnConfirmlListener() {
        return onConfirmlListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Copies the new check state to every item, so the whole right list becomes selected or
        // unselected; taps that come too soon after the last one are dropped.
        if (!ButtonUtil.isFastDoubleClick()) {
            for (ItemDisplay itemDisplay : mListDetails) {
                itemDisplay.isSelected = isChecked;
            }
            mChoiceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too soon after the previous one are dropped for all buttons alike.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.itemCheck:
                    selectedAllOrNone();
                    break;
                case R.id.btnOK:
                    // Gathers the flagged entries in list order; the listener gets these same
                    // ItemDisplay objects.
                    ArrayList<ItemDisplay> mSelectedListDetails = new ArrayList<ItemDisplay>();
                    for (ItemDisplay itemDisplay : mListDetails) {
                        if (itemDisplay.isSelected) {
                            mSelectedListDetails.add(itemDisplay);
                        }
                    }
                    // With nothing selected only a toast is shown and the listener is not called.
                    if (mSelectedListDetails.size() == 0) {
                        ExtFunc.showToastMsg(mContext,
                                mContext.getResources().getString(R.string.ItemChoiceDialog_not_choose_goods));
                    } else {
                        onConfirmlListener.onConfirm(this, v, mSelectedListDetails);
                    }
                    break;
                case R.id.btnCancel:
                    onConfirmlListener.onCancel(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The dialog listens to both lists, so the adapter tells which one was tapped; a
        // right-list tap flips that one item's flag.
        if (parent.getAdapter() == mChoiceAdapter) {
            mListDetails.get(position).isSelected = !mListDetails.get(position).isSelected;
            mChoiceAdapter.notifyDataSetChanged();
        } else if (parent.getAdapter() == mClassAdapter) {
            // A left-row tap acts by entry kind: a category opens a popup of its child categories
            // at level 1, while a brand or vendor replaces the right list directly.
            ProgressBarUtil.showBar(mContext, mContext.getString(R.string.data_requesting));
            ItemClassDisplay categroyDisplay = mListDisplays.get(position);
            switch (categroyDisplay.which) {
                case ItemClassCategory.CATEGORY:
                    showChildCategories(itemView, categroyDisplay, 1, null);
                    break;
                case ItemClassCategory.BRAND:
                    // The query appends to the shared list, so it is emptied first.
                    mListDetails.clear();
                    mChoiceAdapter.notifyDataSetChanged();
                    DbSQLite.queryItemByBrandsId(categroyDisplay.Id, mListDetails, mType);
                    mChoiceAdapter.notifyDataSetChanged();
                    break;
                case ItemClassCategory.VENDOR:
                    mListDetails.clear();
                    mChoiceAdapter.notifyDataSetChanged();
                    DbSQLite.queryItemByVendorsId(categroyDisplay.Id, mListDetails, mType);
                    mChoiceAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Highlights the tapped row; later keyword queries use this row as their class filter.
            mClassAdapter.setCurrentRow(position);
            mClassAdapter.notifyDataSetChanged();
            // The work between showBar and dismissBar runs synchronously on the calling thread.
            ProgressBarUtil.dismissBar();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position picks the left list's content: 0 top-level categories, 1 brands, 2
        // vendors.
        ProgressBarUtil.showBar(mContext, mContext.getString(R.string.data_requesting));
        onQueryLeftDetail(position);
        ProgressBarUtil.dismissBar();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected the left list falls back to top-level categories, as for position
        // 0.
        ExtFunc.d(TAG, "onNothingSelected");
        ProgressBarUtil.showBar(mContext, mContext.getString(R.string.data_requesting));
        onQueryLeftDetail(0);
        ProgressBarUtil.dismissBar();
    }

    public void setOnConfirmlListener(onConfirmlListener onConfirmlListener) {
        this.onConfirmlListener = onConfirmlListener;
    }

    private void onInit() {
        /**
         * 隐藏系统Title栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_common_item_choice);

        /**
         * Dialog的窗口居中
         */
        getWindow().setGravity(Gravity.CENTER);

        getWindow();

        mRightListView = (ListView) findViewById(R.id.itemDetailListView);
        mLeftListView = (ListView) findViewById(R.id.itemClassListView);
        mFilter = (EditText) findViewById(R.id.itemFilter);
        // The keyboard's search action reruns the query; returning false lets the default editor
        // handling go on.
        mFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onQueryDataAndShow(mFilter.getText().toString(), mListDetails);
                }
                return false;
            }
        });
        // 文本变化时重新查询
        mFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onQueryDataAndShow(s.toString(), mListDetails);
            }
        });
        mItemQueryTypeSpinner = (Spinner) findViewById(R.id.itemSpinner);
        mItemQueryTypeSpinner.setOnItemSelectedListener(this);

        this.findViewById(R.id.btnCancel).setOnClickListener(this);

        this.findViewById(R.id.btnOK).setOnClickListener(this);

        cbItemCheck = (CheckedTextView) findViewById(R.id.itemCheck);

        cbItemCheck.setOnClickListener(this);

        // The adapter shares mListDetails and takes the header view through setCloumWidth.
        mChoiceAdapter = new ItemChoiceAdapter(mContext, mListDetails);
        listHeader = findViewById(R.id.listHeader);
        mChoiceAdapter.setCloumWidth(listHeader);
        mRightListView.setAdapter(mChoiceAdapter);
        mRightListView.setOnItemClickListener(this);

        mClassAdapter = new ItemClassAdapter(mContext, mListDisplays);
        mLeftListView.setAdapter(mClassAdapter);
        // Row 0 is highlighted only when the left list already has rows.
        if (mListDisplays.size() > 0) {
            mClassAdapter.setCurrentRow(0);
        }
        mLeftListView.setOnItemClickListener(this);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // 精确控制 dialog 的 width 和 height 属性:
        params.width = (int) (ApplicationExt.dm.widthPixels * 0.8f);
        // 如果屏幕高度比较小,条件横屏不能显示出对话框,则限制对话框显示为屏幕全高
        params.height = ApplicationExt.dm.heightPixels >= 600 ? (int) (ApplicationExt.dm.heightPixels * 0.8f)
                : ApplicationExt.dm.heightPixels;
        // Makes the dialog window slightly translucent.
        params.alpha = 0.9f;
        // 对话框的动作渐变淡入,淡出效果调用style中的:DialogPush_anim
        params.windowAnimations = R.style.DialogPush_anim;
        // The adjusted parameters only take effect once passed on here.
        super.onWindowAttributesChanged(params);
    }

    /**
     * 根据用户选择从数据库中查询商品
     *
     * @param keyword    关键词
     * @param models     存放结果的list
     */
    private void onQueryDataAndShow(String keyword, ArrayList<ItemDisplay> models) {
        // Results replace the previous ones; on an exception the list is cleared again so no
        // partial results are shown.
        models.clear();
        try {
            // Class filter is the highlighted left row; with no highlight (negative row) row 0 is
            // used, e.g. row -1 with three rows gives row 0, and an empty left list gives null.
            int currentRow = mClassAdapter.getCurrentRow();
            ItemClassDisplay classDisplay = mListDisplays.isEmpty() ? null
                    : mListDisplays.get(currentRow >= 0 ? currentRow : 0);
            DbSQLite.queryItems(keyword, models, mType, classDisplay, 0);
        } catch (Exception e) {
            e.printStackTrace();
            models.clear();/// 异常会清空查询结果
        }
        mChoiceAdapter.notifyDataSetChanged();

    }

    private void onQueryLeftDetail(int position) {
        // The left list is emptied before the refill; on an exception it stays partly filled or
        // empty, and row 0 is highlighted either way.
        mListDisplays.clear();
        mChoiceAdapter.notifyDataSetChanged();
        try {
            switch (position) {
                case 0:
                    // Children of id 0 serve as the top level of the category tree.
                    DbSQLite.queryChildCategories(0, mListDisplays);
                    break;
                case 1:
                    DbSQLite.queryAllBrands(mListDisplays);
                    break;
                case 2:
                    DbSQLite.queryAllVendors(mListDisplays);
                    break;
                // Any other position leaves the left list empty.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClassAdapter.setCurrentRow(0);
        mClassAdapter.notifyDataSetChanged();
    }

    /**
     * 全选或全不选商品:
     */
    private void selectedAllOrNone() {
        // The box is toggled first and its new state copied to every item, so a tap on an
        // unchecked box selects all.
        cbItemCheck.toggle();
        for (ItemDisplay itemDisplay : mListDetails) {
            itemDisplay.isSelected = cbItemCheck.isChecked();
        }
        mChoiceAdapter.notifyDataSetChanged();
    }

    /**
     * 子分类:
     *
     * @param anchor     被点击行的View对象,用于获取LayoutInflater
     * @param hasChild   层级,从1开始,用于计算弹窗的横向偏移
     * @param parentView 关闭pupWindow需要该变量
     */
    private void showChildCategories(final View anchor, final ItemClassDisplay category, final int hasChild,
                                     final PopupWindow parentView) {
        // The popup is shifted right by the left list's width times hasChild; e.g. a 200 px wide
        // list at level 1 puts it 200 px right, and the negative y offset lifts it by the list
        // height to line up with the list's top.
        if (hasChild < 1)
            throw new InvalidParameterException("hasChild start from 1");
        LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_child_categories, null, false);
        Log.d(TAG, "" + mLeftListView.getWidth());
        // The popup is as wide as the left list and focusable.
        final PopupWindow popupWindow = new PopupWindow(view, mLeftListView.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.DialogFade_anim);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white_color));
        popupWindow.showAsDropDown(mLeftListView, mLeftListView.getWidth() * hasChild, -mLeftListView.getHeight());
        ListView listView = (ListView) view.findViewById(R.id.childCategoryListView);
        final ArrayList<ItemClassDisplay> classDisplays = new ArrayList<ItemClassDisplay>();
        final ItemClassAdapter adapter = new ItemClassAdapter(mContext, classDisplays);
        listView.setAdapter(adapter);
        // A child row tap highlights it, closes the parent popup if one was given and this popup,
        // then loads that child's items; this handler opens no further level.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentRow(position);
                adapter.notifyDataSetChanged();
                if (parentView != null) {
                    parentView.dismiss();
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                getItemsByCategpryId(classDisplays.get(position));
            }
        });
        // Posted with zero delay so the work runs after the popup is shown: it fills the popup
        // with the tapped category's children and loads the tapped category's own items into the
        // right list.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DbSQLite.queryChildCategories(category.Id, classDisplays);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getItemsByCategpryId(category);
                adapter.notifyDataSetChanged();
            }
        }, 0);
    }

    /**
     * Replaces the right list with the items of the given category; after an exception the list
     * keeps whatever was added before the failure.
     */
    private void getItemsByCategpryId(final ItemClassDisplay category) {
        ProgressBarUtil.showBar(mContext, mContext.getString(R.string.data_requesting));
        mListDetails.clear();
        mChoiceAdapter.notifyDataSetChanged();
        try {
            DbSQLite.queryItemByCategoryId(category.Id, mListDetails, mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mChoiceAdapter.notifyDataSetChanged();
        ProgressBarUtil.dismissBar();
    }

    // INTERFACE **************************************************************
    // 该接口是商品选择界面的[确定]与[取消]按钮监听器
    public interface onConfirmlListener {
        void onConfirm(DialogInterface dialog, View v, ArrayList<ItemDisplay> selected);

        void onCancel(DialogInterface dialog);
    }

}
