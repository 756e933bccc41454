/*
 * Runs the editing screen for one stock-count sheet: a header record (mMaster) plus detail rows
 * kept in mModifiedDetails, drawn by a left and a right list view that share that list and are
 * kept scrolled and focused together. Items arrive from the code input box (debounced SQLite
 * lookups), the choice dialog, the preview keyboard or scanned text delivered through
 * DataObservable, and every selection first goes through a stock-quantity request before rows are
 * added. Network calls go through SheetOperationUtil, whose replies come back as messages to
 * mSheetDatasHandler; that handler dismisses the progress bar and routes each reply to a response
 * method. Edits set mMaster.RowStatus to Modified, which gates leaving, starting a new sheet,
 * saving and approving. After each change ctCountSummationOfSheet recomputes the totals and
 * uiUpdateSheet paints them into the footer.
 */
package com.taltetro.cloud.pos.stock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.observable.DataObservable;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumRowEditStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.CheckSheetPrimaryModel;
import com.taltetro.cloud.pos.stock.model.StockCheckDetailModel;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CameraProvider;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.scan.CaptureActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the adapter and dialog callback interfaces so the list adapters, ItemFormEditDialog
 * and ItemChoiceDialog report row edits, choices and confirmations straight back here, and
 * implements Observer so scanned text published by DataObservable reaches update().
 */
public class StockCheckActivity extends Activity  implements AdapterView.OnItemClickListener,
        PurchaseInDetailListAdapterLeft.onItemCodeLineChangeListener,
        ItemFormEditDialog.onItemEditDatasChangeListener,
        AbsListView.OnScrollListener,
        ItemChoiceDialog.onConfirmlListener,
        ItemFormEditDialog.onMutipleItemsListener,
        View.OnTouchListener,View.OnClickListener ,Observer{
    private static final String TAG = "StockCheckActivity";
    /**
     * Holds the list passed to the most recent getItemsStockQty call; addItemsAndShow reads it
     * once the stock-quantity reply arrives and adds only the entries still flagged isSelected.
     */
    private ArrayList<ItemDisplay> mQueriedItemTempDatas;
    private EditText editTextBranchName, editTextMemo, editTextSheetNo;
    private ImageView ivVerified, ivScan;
    /**
     * Relative web API paths for loading, saving, approving, pre-approval checking and deleting a
     * sheet; they are assigned in onInit and passed to SheetOperationUtil calls.
     */
    private String mSheetGetApi,
            mSheetSavaApi,
            mSheetVerifyApi,
            mSheetVerifyCheckApi,
            mSheetDeleteApi;
    private ListView mLeftListView, mRightListView;
    private PurchaseInDetailListAdapterLeft mLeftAdapter;
    private PurchaseInDetailListAdapterRight mRightAdapter;
    private ItemChoiceDialog mChoiceDialog;
    private ApplicationExt ext;
    /**
     * Footer total views; tvTotalBalanceAmount shows the summed DiffQty and tvTotalBalanceTotal
     * the summed DiffAmtSale.
     */
    private TextView tvTotalBalanceAmount, tvTotalBalanceTotal, tvTotalLargeQnty, tvTotalItemQnty, tvTotalStockQnty;
    /**
     * Running totals written by ctCountSummationOfSheet; totalBalanceCost is never displayed, but
     * SheetSavaDetails copies it and totalBalanceTotal into the header before saving.
     */
    private double totalLargeQnty = 0;
    private double totalItemQnty = 0;
    private double totalStockQnty = 0;
    private double totalBalanceAmount = 0;
    private double totalBalanceTotal = 0;
    private double totalBalanceCost = 0;
    /**
     * Snapshot of the header status taken on the first uiUpdateSheetPrimary call, while this is
     * still null, and reset by onSheetNew; onBackPressed compares it with the current status to
     * decide whether the caller should refresh.
     */
    private EnumSheetStatus mStatus;
    /**
     * Snapshot of mMaster.DiffAmtSale taken together with mStatus and compared the same way in
     * onBackPressed.
     */
    private double mTotal;
    private ItemFormEditDialog mEditDialog;
    private CheckSheetPrimaryModel mMaster = new CheckSheetPrimaryModel();
    /**
     * Both list adapters are built with this same list instance, so it is only ever changed in
     * place (add, remove, clear) and the adapters are notified afterwards.
     */
    private ArrayList<StockCheckDetailModel> mModifiedDetails = new ArrayList<>();// 用来存放修改或添加的行信息。
    /**
     * Rows confirmed for deletion are marked Deleted and kept here so savaCheckDetails can send
     * them with the save; onSheetNew empties it.
     */
    private ArrayList<StockCheckDetailModel> mDeletedDetails = new ArrayList<>();// 用来存放删除的行信息。
    private SheetOperationUtil mOperationUtil;//网络请求类。
    private String[] mAvailableOperations;//可用操作
    private View mSheetOperationBar;
    private KeyBoardItemPreview mKeyboardItemPreView;//键盘预览。
    /**
     * Filled by DbSQLite.queryItemByString in mRunQueryOnItemCodeInput and shared with
     * mAdapterItemsPreView, so the preview list reflects it after notifyDataSetChanged.
     */
    private ArrayList<ItemDisplay> mItemPreviewArray = new ArrayList<>();//存放预览的商品条目信息。
    private EditText etItemCodeInPut;
    /**
     * Set by update() when scanned text arrives; mRunQueryOnItemCodeInput consumes it once to pick
     * the first match automatically, then resets it to false.
     */
    private boolean isScan;

    private AdapterItemsPreView mAdapterItemsPreView;//预览适配器

    /**
     * Bound to the same view id as etItemCodeInPut, so both fields refer to one input box.
     */
    private EditText mItemCodeInput;
    private EnumSheetType mSheetType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An Id of 0 means a new, unsaved sheet; getSheetDetailsAndShow then only paints the
        // header instead of requesting data.
        mMaster.Id = getIntent().getLongExtra(ApplicationExt.SHEETQUERYID, 0L);
        String value = getIntent().getStringExtra(ApplicationExt.SHEETQUERYTYPE);
        mSheetType = EnumSheetType.getEnum(value);

        setContentView(R.layout.activity_stock_stockcheck);
        // Registered before onInit so scan notifications can reach update(); onDestroy removes the
        // registration.
        DataObservable.getInstance().addObserver(this);
        onInit();
        // Must run after onInit, since loading touches the adapters, the header views and
        // mOperationUtil created there.
        getSheetDetailsAndShow();
    }

    @Override
    protected void onDestroy() {
        DataObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Toggled by the btn_scanMode menu entry; onEditItem opens the row edit dialog only while this
     * is true.
     */
    private boolean isScanMode = false;


    @Override
    public void onBackPressed() {
        // With unsaved changes the user must confirm; confirming closes the screen without setting
        // a result, so the caller gets no refresh mark.
        if (mMaster.RowStatus != EnumRowEditStatus.Normal) {
            ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_unsave_back, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Calls Activity.finish directly from the dialog callback, then applies the
                    // same zoom transition used on a normal back.
                    StockCheckActivity.super.finish();
                    StockCheckActivity.this.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
                }
            }, false);
            return;
        }
        Intent intent = getIntent();
        // True when the status or the sale-value difference changed since the snapshot, e.g.
        // approving turns NORMAL into APPROVED, so the caller is told to reload its list.
        boolean refreshMark = mStatus != mMaster.Status || mTotal != mMaster.DiffAmtSale;
        intent.putExtra(ApplicationExt.SHEETREFRESHMARK, refreshMark);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
    }


    @Override
    public void onClick(final View view) {

        // Fast repeated taps are ignored; any open "more" popup is closed first so a menu action
        // does not leave it on screen.
        if (!ButtonUtil.isFastDoubleClick()) {
            //点击按钮时要是信息浮框还显示，就先关闭。
            if (mMoreMenu != null && mMoreMenu.isShowing()) {
                mMoreMenu.dismiss();
            }
            switch (view.getId()) {
                case R.id.btnReturn://返回
                    onBackPressed();
                    break;
                case R.id.btnNew://新建
                    // Starting a new sheet over unsaved edits asks for confirmation first;
                    // otherwise the sheet is reset at once.
                    if (mMaster.RowStatus != EnumRowEditStatus.Normal) {
                        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_new_with_unsave, 2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onSheetNew(view);
                            }
                        }, false);
                    } else {
                        onSheetNew(view);
                    }
                    break;
                case R.id.btnSave://保存
                    SheetSavaDetails(mSheetSavaApi);
                    break;
                case R.id.btnApprove://审核
                    onSheetVerify();
                    break;
                case R.id.btnShowInfo://展开收缩单据头部信息
                    onShowInfo(view);
                    break;
                case R.id.btn_refresh://刷新
                    getSheetDetailsAndShow();
                    break;
                case R.id.btn_delete://作废
                    // Deletion sends the sheet id; sheetDeleteDetails asks for confirmation before
                    // the request.
                    sheetDeleteDetails(mMaster.Id, mSheetDeleteApi);
                    break;
                case R.id.btnCategoryQuery:
                    //按输入内容查询商品
                    showChoiceDialog(mItemCodeInput.getText().toString());
                    break;
                case R.id.btnMoreFunc:
                    onMoreFunctionView(view, mMaster);
                    break;
                case R.id.deleteItemRow:
                case R.id.btn_delete_current_row://删除当前行
                    onDeleteItem(view);
                    break;
                case R.id.addItemRow:
                    onAddItem(view);
                    break;
                case R.id.btn_op_addRow:
                    onOptionalAddItem(view);
                    break;
                case R.id.btn_op_deleteRow:
                    onOptionalDeleteItem(view);
                    break;
                case R.id.btn_scanMode:
                    // XOR with true flips the flag; onMoreFunctionView shows the matching label
                    // the next time the menu opens.
                    isScanMode ^= true;
                    break;
                case R.id.keyboardSwitch:
                    // Passing the current visibility makes showItemPreViewAndKeyboard toggle it:
                    // shown becomes hidden and hidden becomes shown.
                    showItemPreViewAndKeyboard(mKeyboardItemPreView.isShown());
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * 切换键盘输入预览框的显示，并将焦点移到商品编号输入框。
     */
    private void showItemPreViewAndKeyboard(boolean isShow) {
        // isShow true hides the preview; callers pass isShown(), so each call flips the current
        // state.
        mKeyboardItemPreView.setVisibility(isShow ?  View.GONE : View.VISIBLE);
        // Memo focus is cleared first because the memo's focus listener hides the preview, and the
        // code input box must own focus for preview-keyboard input.
        editTextMemo.clearFocus();
        mItemCodeInput.requestFocus();
    }

    @Override
    public void onConfirm(DialogInterface dialogInterface, View view, ArrayList<ItemDisplay> mSelections) {
        // The chooser's selections go through a stock-quantity request; ctAddItems later adds only
        // the entries whose isSelected flag is set.
        dialogInterface.dismiss();
        getItemsStockQty(mSelections);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both list views use this listener, so a tap on either half of a row selects the same row
        // index.
        onEditItem(i, isScanMode);
    }

    /**
     * 商品编号输入框内容更改后，按编号查询并更新当前行。
     */
    @Override
    public void onItemCodeLineEdit(TextView v, int position, boolean isModified, boolean isEnterKey) {
        // Reads the row at position before any bounds check, so position must index
        // mModifiedDetails.
        ExtFunc.e(TAG, "onItemCodeLineClick position:%d,itemcode:%s,isModified:%s", position, mModifiedDetails.get(position).ItemCode, String.valueOf(mModifiedDetails.get(position).isModified));
        // Only rows whose code text was changed are looked up; both flags are cleared so the same
        // edit is not processed twice.
        if (!isModified) return;
        mModifiedDetails.get(position).isModified = false;
        mModifiedDetails.get(position).isFocused = false;
        v.clearFocus();
        // A true result means a dialog or an asynchronous stock request now owns the follow-up, so
        // totals are not recomputed here.
        if (ctItemCodeInput(v, position)) return;

        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    /**
     * 按行内输入的商品编号进行加行操作。
     */
    private boolean ctItemCodeInput(final TextView v, final int position) {

        // Looks up the item code typed into one row and either reports it missing, opens the
        // chooser, merges with an existing row, or requests stock to add a new row; returns true
        // when the caller should not refresh yet.
        final StockCheckDetailModel detail = mModifiedDetails.get(position);
        if (!TextUtils.isEmpty(detail.ItemCode)) {
            ArrayList<ItemDisplay> displays = new ArrayList<>();

            String message = null;
            try {
                // This lookup always passes EnumSheetType.GL, unlike ctItemCodeInput(String),
                // which uses mSheetType.
                DbSQLite.queryItemByString(detail.ItemCode, displays, EnumSheetType.GL,0);
                ExtFunc.d(TAG, "filter:%s,size:%d", detail.ItemCode, displays.size());
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }

            // No match: the warning dialog decides whether to restore or clear the row and
            // refreshes totals itself, hence true.
            if (displays.isEmpty()) {
                ItemCodeNotExistWarning(detail, message);
                return true;
            } else if (1 != displays.size()) {
                //查询到超过 1 行，弹出网格窗体。
                detail.ItemCode = detail.BakItemCode;
                showChoiceDialog(detail.ItemCode);
                return true;
            } else {
                v.setText(null);
                // which is the index of a row already holding this item, or -1; with actionId 0
                // that existing row's CheckQty has already been raised by one inside
                // isExistModelAutoAdd.
                int which = isExistModelAutoAdd(displays.get(0).ItemId, actionId);
                if (-1 == which) {
                    //列表中还没有该商品，查询库存后添加新行。
                    displays.get(0).isSelected = true;
                    // The new row is added only when the stock-quantity reply reaches the handler,
                    // which calls addItemsAndShow.
                    getItemsStockQty(displays);
                    return true;
                } else {
                    // The item already has a row: this row gets the canonical code, and if the
                    // match is a different row this one is cleared so the item is not listed
                    // twice; false tells the caller to refresh.
                    detail.BakItemCode = displays.get(0).ItemCode;
                    detail.ItemCode = detail.BakItemCode;
                    if (which != position) {
                        detail.clear();
                    }
                }

            }
        }
        return false;
    }

    @Override
    public void onItemEditDataChanged(DialogInterface dialogInterface, View view) {
        // Navigation, add and delete buttons change the current row, so afterwards the dialog is
        // pointed at the adapter's current row and redrawn.
        if (view.getId() != R.id.btnOK) {
            ItemFormEditDialog dialog = (ItemFormEditDialog) dialogInterface;
            switch (view.getId()) {
                case R.id.btnItemNextRow:
                    onNextItem();
                    break;
                case R.id.btnItemPreviousRow:
                    onPreviousItem();
                    break;
                case R.id.btnAdd:
                    onAddItem(view);
                    break;
                case R.id.btnSubtract:
                    onDeleteItem(view);
                    break;
                default:
                    break;
            }
            dialog.setCurrentEditDetail(mLeftAdapter.getCurrentRow());
            dialog.notifiedDateChanged();
        } else if (view.getId() == R.id.btnOK) {
            // OK only closes the dialog; the totals and lists are refreshed after either branch.
            dialogInterface.dismiss();
        }
        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    @Override
    public void onMutipleItems(DialogInterface dialog, int position, String itemCode) {
        // The edit dialog found several items for a code and hands the choice over to the shared
        // chooser.
        showChoiceDialog(itemCode);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, final int firstVisibleItem, int i2, int i3) {
        // The right list drives scrolling: the left list is moved to the same first visible row
        // with the same pixel offset, keeping the two halves of each row aligned.
        final View v = absListView.getChildAt(0);
        if (v != null) {
            // Posted so the left list is positioned after the current scroll callback finishes
            // instead of during it.
            mLeftListView.post(new Runnable() {
                @Override
                public void run() {
                    mLeftListView.setSelectionFromTop(firstVisibleItem, v.getTop());
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // Touches on the left list are replayed on the right list so a drag on either side
            // scrolls both; returning false lets the left list handle the event as well.
            this.mRightListView.onTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            ExtFunc.e(TAG, e.toString());
        }
        return false;
    }

    private void addItemsAndShow() {
        // Adds the selected items from the last stock-quantity request under the current actionId;
        // the returned text is non-null only when actionId 1 found items already in the list.
        StringBuilder builder = ctAddItems(mQueriedItemTempDatas, actionId);
        ctCountSummationOfSheet();

        // An open edit dialog is re-pointed at the current row so it does not keep showing stale
        // data.
        if (mEditDialog != null && mEditDialog.isShowing()) {
            mEditDialog.setCurrentEditDetail(mLeftAdapter.getCurrentRow());
            mEditDialog.notifiedDateChanged();
        }

        uiUpdateSheet();
        // TextUtils.isEmpty treats a null builder as empty, so the alert appears only when
        // duplicates were reported.
        if (!TextUtils.isEmpty(builder)) {
            ShowAlertMessage.ShowAlertDialog(this, builder.toString(), 1);
        }
    }

    /**
     * 删除指定行，并把焦点移到相邻行。
     */
    private void deleteItem(int deleteRow) {
        // After removal the same index points at the following row; if the removed row was the
        // last one the index steps back, e.g. deleting row 2 of 3 leaves size 2 and focuses row 1,
        // and emptying the list leaves -1.
        mModifiedDetails.remove(deleteRow);
        if (deleteRow == mModifiedDetails.size()) {
            deleteRow--;
        }
        ctCountSummationOfSheet();
        itemCodeLineFocused(deleteRow);

        if (mEditDialog != null && mEditDialog.isShowing()) {
            mEditDialog.setCurrentEditDetail(deleteRow);
            mEditDialog.notifiedDateChanged();
        }
    }

    private void getSheetDetails(final long sheetId, final String webApi, boolean isOnlySheetMaster) {
        // A full reload clears the rows and notifies both adapters so no stale rows show while
        // waiting; a header-only reload keeps the current rows.
        if (!isOnlySheetMaster) {
            mModifiedDetails.clear();
            mLeftAdapter.notifyDataSetChanged();
            mRightAdapter.notifyDataSetChanged();
        }
        ProgressBarUtil.showBar(this, getString(R.string.data_requesting));
        // SheetOperationUtil fills mMaster and mModifiedDetails in place and posts the result to
        // mSheetDatasHandler.
        mOperationUtil.getStockCheckDetails(sheetId, webApi, mMaster, mModifiedDetails, isOnlySheetMaster);
    }

    private void getItemsStockQty(ArrayList<ItemDisplay> displays) {
        // Kept for addItemsAndShow, which runs when the reply arrives; stock is requested for the
        // header's branch.
        mQueriedItemTempDatas = displays;
        ProgressBarUtil.showBar(this, getString(R.string.tips_sheet_get_stock_qty));
        mOperationUtil.getStockQty(mQueriedItemTempDatas, mMaster.BranchId);
    }

    private void getSheetDetailsAndShow() {
        // Only a sheet that has an id is requested from the server; a new sheet just repaints its
        // header and totals.
        if (mMaster.Id != 0) {
            getSheetDetails(mMaster.Id, mSheetGetApi, false);
        } else {
            uiUpdateSheetPrimary(mMaster);
        }
    }

    /**
     * Linear search returning the index of the first row with this ItemId, or -1; with actionId 0
     * it also raises that row's count by one, e.g. rows [A, B] and a scan of B returns 1 and
     * B.CheckQty goes from 2 to 3.
     */
    private int isExistModelAutoAdd(long itemId, int actionId) {
        int i = -1;
        for (StockCheckDetailModel model : mModifiedDetails) {
            i++;
            if (model.ItemId == itemId) {
                if (actionId == 0) {
                    ctAutoAddCheckQty(model);
                }
                return i;
            }
        }
        return -1;
    }

    private void ctAutoAddCheckQty(StockCheckDetailModel i) {
        mMaster.RowStatus = EnumRowEditStatus.Modified;
        // Unsaved rows (Id 0) stay AddNew so the save still inserts them; saved rows become
        // Modified.
        i.RowStatus = (i.Id == 0) ? EnumRowEditStatus.AddNew : EnumRowEditStatus.Modified;
        // Derived values are recomputed from the new count, e.g. CheckQty 23 to 24 with StockQty
        // 20, Price 2, SalePrice 3 and PackFactor 12 gives DiffQty 4, DiffAmtCost 8, DiffAmtSale
        // 12 and LargeQty 2.
        i.CheckQty += 1;
        i.DiffQty = i.CheckQty - i.StockQty;
        i.DiffAmtCost = i.Price * i.DiffQty;
        i.DiffAmtSale = i.SalePrice * i.DiffQty;
        // A PackFactor of 0 leaves LargeQty unchanged instead of dividing by zero.
        if (i.PackFactor != 0) {
            i.LargeQty = i.CheckQty / i.PackFactor;
        }
    }

    /**
     * Appends an empty unsaved row and focuses it; the header status is not changed until an item
     * is assigned to the row.
     */
    private void onAddItem(View v) {
        StockCheckDetailModel itemDisplay = new StockCheckDetailModel();
        itemDisplay.RowStatus = EnumRowEditStatus.AddNew;
        itemDisplay.Id = 0;
        int size = mModifiedDetails.size();
        mModifiedDetails.add(itemDisplay);
        ctCountSummationOfSheet();
        itemCodeLineFocused(size);
    }

    private void ctAddItems(ArrayList<ItemDisplay> displays) {
        int i = mLeftAdapter.getCurrentRow();
        int size = mModifiedDetails.size();
        boolean needAdd = true;
        for (ItemDisplay itemDisplay : displays) {
            if (!itemDisplay.isSelected) continue;
            itemDisplay.isSelected = false;
            StockCheckDetailModel detail = mModifiedDetails.get(i);
            int which = isExistModelAutoAdd(itemDisplay.ItemId, actionId);
            ExtFunc.e(TAG, "ctAddItems index:%d,which:%d", i, which);
            if (-1 != which) {
                detail.BakItemCode = itemDisplay.ItemCode;
                detail.ItemCode = detail.BakItemCode;
                if (i != which) {
                    detail.clear();
                }
                continue;
            }
            ExtFunc.d(TAG, itemDisplay.toString());
            mMaster.RowStatus = EnumRowEditStatus.Modified;
            if (TextUtils.isEmpty(detail.ItemCode)) {
                mdItemAssign(detail, itemDisplay);
            }
            for (; i < size; ++i) {
                detail = mModifiedDetails.get(i);
                if (needAdd) {
                    if (detail.Id != 0) {
                        detail.ItemCode = detail.BakItemCode;
                    } else {
                        mdItemAssign(detail, itemDisplay);
                        needAdd = false;
                        break;
                    }
                    needAdd = false;
                } else if (detail.Id != 0) {
                    detail.ItemCode = detail.BakItemCode;
                } else {
                    if (TextUtils.isEmpty(detail.ItemCode)) {
                        ExtFunc.e(TAG, "ctAddItems index:%d", i);
                        mdItemAssign(detail, itemDisplay);
                        break;
                    }
                }
            }
            if (i == size) {
                detail = new StockCheckDetailModel();
                mModifiedDetails.add(detail);
                mdItemAssign(detail, itemDisplay);
            }
        }
    }

    /**
     * Applies every selected entry of displays to the row list under the given actionId and
     * returns a message listing items that already had rows when actionId is 1, otherwise null.
     */
    private StringBuilder ctAddItems(ArrayList<ItemDisplay> displays, int actionId) {

        StringBuilder message = null;
        /**
         * 遍历商品信息。
         */
        for (ItemDisplay itemDisplay : displays) {
            if (!itemDisplay.isSelected) continue;
            // The flag is cleared so a reused list, such as the preview array, does not add the
            // same entry again on its next request.
            itemDisplay.isSelected = false;
            mMaster.RowStatus = EnumRowEditStatus.Modified;
            /**
             * actionId 是在附加操作中来的。
             */
            int which = isExistModelAutoAdd(itemDisplay.ItemId, actionId);
            if (-1 != which) {
                switch (actionId) {
                    case 0:
                        // actionId 0: the existing row was already incremented, so nothing more is
                        // done for this entry.
                        continue;
                    case 1: {
                        // stop。
                        if (message == null)
                            message = new StringBuilder();
                        // Reports the item code, name and 1-based row number, e.g. index 2 is
                        // reported as row 3, and moves the current row there; with several
                        // duplicates the last one stays current.
                        message.append(String.format("商品[%s-%s]在列表的第%d行！\n", mModifiedDetails.get(which).ItemCode, mModifiedDetails.get(which).ItemName, which + 1));
                        setCurrentRow(which);
                        break;
                    }
                    case 2: {
                        // actionId 2 appends a second row for an item that is already listed.
                        StockCheckDetailModel detail = new StockCheckDetailModel();
                        detail.CheckQty = 1;
                        mModifiedDetails.add(detail);
                        mdItemAssign(detail, itemDisplay);
                        break;
                    }
                }
            } else {
                // add new line
                StockCheckDetailModel detail = new StockCheckDetailModel();
                // CheckQty is set before mdItemAssign because that method derives DiffQty and the
                // amounts from it.
                detail.CheckQty = 1;
                mModifiedDetails.add(detail);
                mdItemAssign(detail, itemDisplay);
            }

            ExtFunc.d(TAG, itemDisplay.toString());
        }
        return message;
    }

    /**
     * 设置当前行,同时刷新两个 listItemView的焦点行。
     */
    private void setCurrentRow(int which) {
        // Both adapters track the current row separately, so they are always set together;
        // invalidating forces both lists to redraw the highlight.
        mLeftAdapter.setCurrentRow(which);
        mRightAdapter.setCurrentRow(which);
        mLeftAdapter.notifyDataSetInvalidated();
        mRightAdapter.notifyDataSetInvalidated();
    }

    /**
     * Copies the item's fields into the row and recomputes the derived values from the row's
     * existing CheckQty, e.g. CheckQty 1, StockQty 5, PurcPrice 2 and SalePrice 3 give DiffQty -4,
     * DiffAmtCost -8 and DiffAmtSale -12.
     */
    private void mdItemAssign(StockCheckDetailModel detail, ItemDisplay itemDisplay) {
        mMaster.RowStatus = EnumRowEditStatus.Modified;
        // The row is always marked AddNew, whatever status it had before.
        detail.RowStatus = EnumRowEditStatus.AddNew;
        detail.ItemCode = itemDisplay.ItemCode;
        detail.BakItemCode = itemDisplay.ItemCode;
        detail.ItemId = itemDisplay.ItemId;
        detail.ItemName = itemDisplay.ItemName;
        detail.PackFactor = itemDisplay.PackFactor;
        // The cost side of the row takes the item's purchase price.
        detail.Price = itemDisplay.PurcPrice;
        detail.Specification = itemDisplay.Specification;
        detail.UnitId = itemDisplay.UnitId;
        detail.UnitName = itemDisplay.UnitName;
        detail.SalePrice = itemDisplay.SalePrice;
        detail.StockQty = itemDisplay.StockQty;
        detail.DiffQty = detail.CheckQty - detail.StockQty;
        detail.DiffAmtCost = detail.Price * detail.DiffQty;
        detail.DiffAmtSale = detail.SalePrice * detail.DiffQty;

        if (detail.PackFactor != 0) {
            detail.LargeQty = detail.CheckQty / detail.PackFactor;
        }
    }

    private void onDeleteItem(View view) {
        // The row index and model are captured before the dialog opens, so the confirmation acts
        // on the row that was current when the button was pressed.
        final int deleteRow = mLeftAdapter.getCurrentRow();
        if (mModifiedDetails.isEmpty()) {
            return;
        }
        final StockCheckDetailModel deleteModel = mModifiedDetails.get(deleteRow);
        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_delete_current_line, 2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row is marked Deleted and kept in mDeletedDetails for the next save before
                // it leaves the visible list.
                deleteModel.RowStatus = EnumRowEditStatus.Deleted;
                mDeletedDetails.add(deleteModel);
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                deleteItem(deleteRow);
            }
        }, false);
    }



    private void onEditItem(int i, boolean isScanMode) {
        // The tapped row always becomes current; the edit dialog opens only in scan mode and only
        // if none is already showing.
        itemCodeLineFocused(i);
        if (mEditDialog == null || !mEditDialog.isShowing()) {
            if (isScanMode) {
                StockCheckDetailModel detail = mModifiedDetails.get(i);
                // Only Normal rows become Modified, so an unsaved AddNew row keeps its status.
                if (detail.RowStatus == EnumRowEditStatus.Normal) {
                    detail.RowStatus = EnumRowEditStatus.Modified;
                }
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                // The dialog receives the row list itself and edits it directly, which is why the
                // row and header are marked modified before it opens.
                mEditDialog = new ItemFormEditDialog(this, i, mModifiedDetails, this.mSheetType);
                mEditDialog.setOnItemEditDatasChangeListener(this);
                mEditDialog.setOnMutipleItemsListener(this);
                mEditDialog.show();
            }
        }
    }

    private void onInit() {

        etItemCodeInPut = (EditText) findViewById(R.id.etItemCodeInPut);

        // Paths passed unchanged to SheetOperationUtil for each request type.
        mSheetGetApi = "client/ClientStockCheck/SheetGet";
        mSheetSavaApi = "client/ClientStockCheck/save";
        mSheetVerifyApi = "client/ClientStockCheck/approve";
        mSheetVerifyCheckApi="client/ClientStockCheck/approvecheck";
        mSheetDeleteApi = "client/ClientStockCheck/delete";

        ext = (ApplicationExt) getApplication();

        // A new sheet defaults to the current tenant and branch; branch code and name come from
        // stored system parameters with "" as fallback.
        mMaster.TenantId = ext.TenantId;
        mMaster.BranchId = ext.BranchId;
        mMaster.BranchCode = DbSQLite.GetSysParm("BranchCode", "");
        mMaster.BranchName = DbSQLite.GetSysParm("BranchName", "");
        editTextMemo = (EditText) findViewById(R.id.editTextMemo);
        editTextMemo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares with the header's memo, so the uiUpdateSheetPrimary setText, which
                // writes the same text, does not mark the sheet modified; mMaster.Memo must be
                // non-null when this runs.
                if (!mMaster.Memo.equals(editable.toString())) {
                    mMaster.RowStatus = EnumRowEditStatus.Modified;
                }
            }
        });
        // ImageView扫描
        ivScan = (ImageView) findViewById(R.id.ivScan);
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a back camera an alert is shown instead of opening the scanner; scanned
                // text reaches this screen later through update().
                if (CameraProvider.hasBackFacingCamera()) {
                    // Constant.type is set to 3 before the capture screen starts.
                    Constant.type = 3;
                    Intent it = new Intent();
                    it.setClass(StockCheckActivity.this, CaptureActivity.class);
                    StockCheckActivity.this.startActivity(it);
                } else {
                    ShowAlertMessage.ShowAlertDialog(StockCheckActivity.this, "机器没有摄像头可用", 1);
                }
            }
        });

        editTextBranchName = (EditText) findViewById(R.id.editTextBranchName);
        editTextSheetNo = (EditText) findViewById(R.id.editTextSheetNo);
        ivVerified = (ImageView) findViewById(R.id.imgVerified);
        // The left footer row reuses the list row layout and shows only the total label.
        View v = findViewById(R.id.listFooterLeft);
        ((TextView) v.findViewById(R.id.tvRowNo)).setText("");
        ((TextView) v.findViewById(R.id.tvItemNo)).setText("合计");
        ((TextView) v.findViewById(R.id.tvItemName)).setText("");

        // The right footer hides the columns that have no meaningful total and keeps the quantity
        // and difference views for the totals.
        v = findViewById(R.id.listFooterRight);
        ((TextView) v.findViewById(R.id.tvBalanceTotal)).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.tvItemPack).setVisibility(View.INVISIBLE);
        ((TextView) v.findViewById(R.id.tvItemUnit)).setText("");
        ((TextView) v.findViewById(R.id.tvBalacePrice)).setText("");
        tvTotalLargeQnty = (TextView) v.findViewById(R.id.tvLargeQnty);
        tvTotalItemQnty = (TextView) v.findViewById(R.id.tvItemQnty);
        tvTotalStockQnty = (TextView) v.findViewById(R.id.tvItemStock);
        tvTotalBalanceAmount = (TextView) v.findViewById(R.id.tvBalanceQty);
        tvTotalBalanceTotal = (TextView) v.findViewById(R.id.tvBalanceTotal);

        tvTotalLargeQnty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalItemQnty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalStockQnty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalBalanceAmount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalBalanceTotal.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Totals start at 0.00 until the first ctCountSummationOfSheet and uiUpdateSheet run.
        tvTotalLargeQnty.setText("0.00");
        tvTotalItemQnty.setText("0.00");
        tvTotalStockQnty.setText("0.00");
        tvTotalBalanceAmount.setText("0.00");
        tvTotalBalanceTotal.setText("0.00");

        // Both adapters are built on mModifiedDetails, so any change to that list shows in both
        // halves of the row once notified.
        mLeftAdapter = new PurchaseInDetailListAdapterLeft(this, mModifiedDetails);
        mLeftAdapter.setOnItemCodeLineClickListener(this);
        mRightAdapter = new PurchaseInDetailListAdapterRight(this, mModifiedDetails, this.mSheetType);
        mRightAdapter.setOnDataChangedListener(new PurchaseInDetailListAdapterRight.onDataChangedListener() {

            // Edits made inside the right list's cells mark the sheet modified and refresh totals.
            @Override
            public void onDataChanged(int i) {
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                ctCountSummationOfSheet();
                uiUpdateSheet();
            }
        });
        mLeftListView = (ListView) findViewById(R.id.itemLeftListView);
        mRightListView = (ListView) findViewById(R.id.itemRightListView);
        mRightListView.setAdapter(mRightAdapter);
        mLeftListView.setAdapter(mLeftAdapter);
        // Taps on either list open the same row; the right list's scrolling drives the left, and
        // touches on the left are forwarded to the right.
        mLeftListView.setOnItemClickListener(this);
        mRightListView.setOnItemClickListener(this);
        mRightListView.setOnScrollListener(this);
        mLeftListView.setOnTouchListener(this);

        // Every network reply from this helper arrives as a message on mSheetDatasHandler.
        mOperationUtil = new SheetOperationUtil(this, mSheetDatasHandler);

        mSheetOperationBar = findViewById(R.id.sheetOperationBar);

        mKeyboardItemPreView = (KeyBoardItemPreview) findViewById(R.id.keyBoardItemPreview);

        this.mItemCodeInput = (EditText) findViewById(R.id.etItemCodeInPut);

        //添加操作。
        final Spinner mSpinnerAvailableOperation = (Spinner) findViewById(R.id.spinnerAvailableOperation);
        final Spinner mSpinnerAdditionalOperation = (Spinner) findViewById(R.id.spinnerAddtionalChoice);
        View addDeleteLayout = findViewById(R.id.sheetAddDeleteBar);
        addDeleteLayout.findViewById(R.id.addItemRow).setOnClickListener(new View.OnClickListener() {
            // Adds one to the current row's field chosen by operationId after checking that the
            // list is not empty and that the row has an item.
            @Override
            public void onClick(View v) {

                if (mModifiedDetails.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.tips_sheets_content_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                StockCheckDetailModel detail = mModifiedDetails.get(mLeftAdapter.getCurrentRow());
                if (TextUtils.isEmpty(detail.ItemCode)) {
                    Toast.makeText(StockCheckActivity.this, R.string.AlterItemNull, Toast.LENGTH_SHORT).show();
                    return;
                }

                double value = 0;
                switch (operationId) {
                    case 3:
                        // operationId 3 raises CheckQty and derives LargeQty from it; operationId
                        // 5 raises LargeQty and sets CheckQty to LargeQty times PackFactor, e.g.
                        // PackFactor 12 and LargeQty 2 to 3 give CheckQty 36.
                        value = detail.CheckQty += 1;
                        if (detail.PackFactor != 0) {
                            detail.LargeQty = detail.CheckQty / detail.PackFactor;
                        }
                        break;
                    case 5:
                        value = detail.LargeQty += 1;
                        detail.CheckQty = detail.LargeQty * detail.PackFactor;
                        break;
                }
                // Differences and amounts are recomputed after either branch; a row with Id 0
                // stays AddNew.
                detail.DiffQty = detail.CheckQty - detail.StockQty;
                detail.DiffAmtCost = detail.DiffQty * detail.Price;
                detail.DiffAmtSale = detail.DiffQty * detail.SalePrice;
                detail.RowStatus = detail.Id != 0 ? EnumRowEditStatus.Modified : EnumRowEditStatus.AddNew;
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                ctCountSummationOfSheet();
                uiUpdateSheet();

                // The toast names the operation by the spinner's selected label and shows the new
                // value with a 1-based row number.
                String strOperaName = mAvailableOperations[mSpinnerAvailableOperation.getSelectedItemPosition()];
                String message = String.format("第%d行的%s加1，值为%.2f", mLeftAdapter.getCurrentRow() + 1, strOperaName, value);
                Toast.makeText(StockCheckActivity.this, message, Toast.LENGTH_SHORT).show();

            }
        });
        addDeleteLayout.findViewById(R.id.deleteItemRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mModifiedDetails.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.tips_sheets_content_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                StockCheckDetailModel detail = mModifiedDetails.get(mLeftAdapter.getCurrentRow());
                if (TextUtils.isEmpty(detail.ItemCode)) {
                    Toast.makeText(StockCheckActivity.this, R.string.AlterItemNull, Toast.LENGTH_SHORT).show();
                    return;
                }
                double value = 0;
                switch (operationId) {
                    case 3:
                        // Any value of 1 or less becomes 0, e.g. 3 becomes 2 and 1 becomes 0; the
                        // same floor applies to LargeQty for operationId 5.
                        if (detail.CheckQty > 1) {
                            value = detail.CheckQty -= 1;
                        } else {
                            value = detail.CheckQty = 0;
                        }
                        if (detail.PackFactor != 0) {
                            detail.LargeQty = detail.CheckQty / detail.PackFactor;
                        }
                        break;
                    case 5:
                        if (detail.LargeQty > 1) {
                            value = detail.LargeQty -= 1;
                        } else {
                            value = detail.LargeQty = 0;
                        }
                        detail.CheckQty = detail.LargeQty * detail.PackFactor;
                        break;
                }
                detail.DiffQty = detail.CheckQty - detail.StockQty;
                detail.DiffAmtCost = detail.DiffQty * detail.Price;
                detail.DiffAmtSale = detail.DiffQty * detail.SalePrice;
                detail.RowStatus = detail.Id != 0 ? EnumRowEditStatus.Modified : EnumRowEditStatus.AddNew;
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                ctCountSummationOfSheet();
                uiUpdateSheet();

                String strOperaName = mAvailableOperations[mSpinnerAvailableOperation.getSelectedItemPosition()];
                String message = String.format("第%d行的%s减1，值为%.2f", mLeftAdapter.getCurrentRow() + 1, strOperaName, value);
                // No toast is shown when the value ends at zero.
                if (value != 0)
                    Toast.makeText(StockCheckActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        mSpinnerAvailableOperation.setFocusable(false);

        mAvailableOperations = getResources().getStringArray(R.array.StockSheetAvailableOperation);
        mSpinnerAvailableOperation.setAdapter(new AdapterSheetActionOrAvailableSpinner(this, mAvailableOperations));
        mSpinnerAvailableOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 0 selects count editing (operationId 3) and position 1
                // large-pack editing (operationId 5); other positions leave operationId as it was.
                switch (position) {
                    case 0:
                        operationId = 3;
                        break;
                    case 1:

                        operationId = 5;
                        break;
                }
                // The selected spinner label is drawn with the highlight colour list.
                if (view instanceof TextView) {
                    TextView selelect = (TextView) view;
                    selelect.setTextColor(getResources().getColorStateList(R.color.blue_high_light_text_color_list));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                operationId = 3;
            }
        });

        mSpinnerAdditionalOperation.setFocusable(false);

        mSpinnerAdditionalOperation.setAdapter(new AdapterSheetActionOrAvailableSpinner(this, getResources().getStringArray(R.array.SheetAddtionalChoice)));
        mSpinnerAdditionalOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 map directly to actionId, the policy for items already in
                // the list.
                switch (position) {
                    case 0:
                        actionId = 0;
                        break;
                    case 1:
                        actionId = 1;
                        break;
                    case 2:
                        actionId = 2;
                        break;
                }
                if (view instanceof TextView) {
                    TextView selelect = (TextView) view;
                    selelect.setTextColor(getResources().getColorStateList(R.color.blue_high_light_text_color_list));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                actionId = 0;
            }
        });
        //键盘预览
        mAdapterItemsPreView = new AdapterItemsPreView(this, mItemPreviewArray);
        // The preview keyboard types into the code input box and shows matching items below it.
        mKeyboardItemPreView.setItemPreviewListAdapter(mAdapterItemsPreView);
        mKeyboardItemPreView.setInputConnection(mItemCodeInput);
        mKeyboardItemPreView.setOnPreviewItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped entry and requests stock for the whole preview array;
                // ctAddItems adds only flagged entries.
                mItemPreviewArray.get(position).isSelected = true;
                getItemsStockQty(mItemPreviewArray);
            }
        });
        /**
         * 系统键盘与虚拟键盘的设置以及事件处理。
         */
        mItemCodeInput.setInputType(InputType.TYPE_NULL);
        mItemCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping the box toggles the preview keyboard and places the cursor after the
               // existing text.
               showItemPreViewAndKeyboard(mKeyboardItemPreView.isShown());
                mItemCodeInput.setSelection(mItemCodeInput.length());
            }
        });
        mItemCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter cancels any pending typing lookup and any pending Enter run, then
                // schedules the Enter handler 300 ms later; returning true consumes the key so no
                // newline is typed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    mSheetDatasHandler.removeCallbacks(mRunQueryOnItemCodeInput);
                    mSheetDatasHandler.removeCallbacks(mRunQueryOnItemCodeEnter);
                    mSheetDatasHandler.postDelayed(mRunQueryOnItemCodeEnter, 300);
                    return true;
                }
                return false;
            }
        });


        mItemCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 输入后延迟查询商品。
                 */
                if (!TextUtils.isEmpty(s)) {
                    mSheetDatasHandler.removeCallbacks(mRunQueryOnItemCodeInput);
                    mSheetDatasHandler.postDelayed(mRunQueryOnItemCodeInput, mKeyboardItemPreView.isShown() ? 720 : 500);
                } else {
                    // Emptying the box cancels a pending lookup and clears the preview list.
                    mSheetDatasHandler.removeCallbacks(mRunQueryOnItemCodeInput);
                    mItemPreviewArray.clear();
                    mAdapterItemsPreView.notifyDataSetChanged();
                }
            }
        });
        editTextMemo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the memo hides the preview keyboard so it does not cover the memo
                // field.
                if (hasFocus && (mKeyboardItemPreView != null)) {
                    mKeyboardItemPreView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Handles a code submitted with Enter; returns true only when an asynchronous stock request
     * was started, so the caller refreshes totals only on false.
     */
    private boolean ctItemCodeInput(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            ArrayList<ItemDisplay> displays = new ArrayList<>();

            String message = null;
            try {
                DbSQLite.queryItemByString(filter, displays, this.mSheetType,0);
                ExtFunc.d(TAG, "filter:%s,size:%d", filter, displays.size());
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }

            if (displays.isEmpty()) {
                // No match shows the warning; several matches fall through and return false.
                ItemCodeNotExistWarning(message);
            } else if (1 == displays.size()) {
                // With actionId 0 an existing row has already been incremented here, and the break
                // leaves the caller to refresh.
                int which = isExistModelAutoAdd(displays.get(0).ItemId, actionId);
                if (-1 == which) {
                    displays.get(0).isSelected = true;
                    getItemsStockQty(displays);
                    return true;
                } else {
                    switch (actionId) {
                        case 0:
                            break;
                        case 1: {
                            //拒绝加行操作
                            mLeftAdapter.setCurrentRow(which);
                            mRightAdapter.setCurrentRow(which);
                        }
                        break;
                        case 2:
                            // actionId 2 requests stock so a duplicate row is appended when the
                            // reply arrives.
                            displays.get(0).isSelected = true;
                            getItemsStockQty(displays);
                            return true;
                    }
                }

            }
        }
        return false;
    }

    private void onMoreFunctionView(View view, CheckSheetPrimaryModel sheetPrimary) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(view.getContext());
        View moreFuncView = mLayoutInflater.inflate(R.layout.view_more_function_purchase_in_activity, null, false);
        // The popup is twice the anchor's width and is stored in mMoreMenu so onClick can close it
        // before handling the next button.
        mMoreMenu = new PopupWindow(moreFuncView, view.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreMenu.setBackgroundDrawable(getResources().getDrawable(R.color.black_color));
        mMoreMenu.setOutsideTouchable(true);
        mMoreMenu.setAnimationStyle(R.style.PopUpSlide_anim);

        mMoreMenu.showAsDropDown(view, 0, 2);

        // Delete, print and refresh are disabled while the header is AddNew.
        boolean isBottomBtnEnable = !(sheetPrimary.RowStatus == EnumRowEditStatus.AddNew);

        moreFuncView.findViewById(R.id.btn_delete).setEnabled(isBottomBtnEnable);
        moreFuncView.findViewById(R.id.btn_print).setEnabled(isBottomBtnEnable);
        moreFuncView.findViewById(R.id.btn_refresh).setEnabled(isBottomBtnEnable);

        // Approved sheets cannot be deleted or switched to scan mode; btn_delete is set again
        // here, so its final state follows the approval status.
        isBottomBtnEnable = (sheetPrimary.Status != EnumSheetStatus.APPROVED);
        moreFuncView.findViewById(R.id.btn_delete).setEnabled(isBottomBtnEnable);
        moreFuncView.findViewById(R.id.btn_scanMode).setEnabled(isBottomBtnEnable);

        ((TextView) moreFuncView.findViewById(R.id.btn_scanMode)).setText(!isScanMode? R.string.btnScanMode:R.string.btnScanModeN);
    }

    private void onNextItem() {
        // Wraps to the first row after the last, e.g. size 3 and current row 2 gives row 0.
        int row = mLeftAdapter.getCurrentRow() + 1;
        if (row == mModifiedDetails.size()) {
            row = 0;
        }
        mLeftAdapter.setCurrentRow(row);
        mRightAdapter.setCurrentRow(row);
        uiUpdateSheet();
    }


    /**
     * 在列表末尾添加一个空行。
     */
    private void onOptionalAddItem(View view) {
        // The clicked view's tag is read as the PopupWindow it belongs to, which is dismissed
        // before the row is added.
        PopupWindow pw = (PopupWindow) view.getTag();
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        StockCheckDetailModel itemDisplay = new StockCheckDetailModel();
        itemDisplay.RowStatus = EnumRowEditStatus.AddNew;
        itemDisplay.Id = 0;

        int size = mModifiedDetails.size();
        if (mModifiedDetails.add(itemDisplay)) {
            // The new row becomes current in both adapters and the header is marked modified.
            mLeftAdapter.setCurrentRow(size);
            mRightAdapter.setCurrentRow(size);
            mMaster.RowStatus = EnumRowEditStatus.Modified;
        }
        uiUpdateSheet();
    }

    private void onOptionalDeleteItem(final View view) {
        final PopupWindow pw = (PopupWindow) view.getTag();
        if (pw == null) {
            return;
        }
        if (pw.isShowing()) {
            pw.dismiss();
        }

        // The target row index is read from the popup's content view tag.
        final int row = (Integer) pw.getContentView().getTag();
        final StockCheckDetailModel deleteModel = mModifiedDetails.get(row);
        // Rows without an item or never saved (Id 0) are removed at once and not kept in
        // mDeletedDetails; saved rows need confirmation and are queued for deletion on save.
        if (TextUtils.isEmpty(deleteModel.ItemCode) || deleteModel.Id == 0) {
            deleteItem(row);
        } else {
            ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_delete_current_line, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteModel.RowStatus = EnumRowEditStatus.Deleted;
                    mDeletedDetails.add(deleteModel);
                    mMaster.RowStatus = EnumRowEditStatus.Modified;
                    deleteItem(row);
                }
            }, false);
        }
    }


    private void onPreviousItem() {
        // Wraps to the last row before the first, e.g. size 3 and current row 0 gives row 2.
        int row = mLeftAdapter.getCurrentRow() - 1;
        if (row < 0) {
            row = mModifiedDetails.size() - 1;
        }
        mLeftAdapter.setCurrentRow(row);
        mRightAdapter.setCurrentRow(row);
        uiUpdateSheet();
    }

    private void ItemCodeNotExistWarning(final StockCheckDetailModel detail, String message) {
        // Falls back to the generic not-found text when the lookup produced no exception message.
        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.tips_item_not_exist);
        }

        final String finalMessage = message;
        ShowAlertMessage.showAlertDialog(this, message, 3, R.string.OK, R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This button reopens the same warning, so the dialog repeats until the other
                // button is pressed.
                ItemCodeNotExistWarning(detail, finalMessage);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Restores a saved row's previous code, clears an unsaved row, then refreshes
                // totals and lists, since ctItemCodeInput returned true and did not refresh.
                if (detail.Id != 0) {
                    detail.ItemCode = detail.BakItemCode;
                } else {
                    detail.clear();
                }
                ctCountSummationOfSheet();
                uiUpdateSheet();
            }
        }, false);

    }

    /**
     * Warning for a code typed in the input box, where no row has to be restored.
     */
    private void ItemCodeNotExistWarning(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.tips_item_not_exist);
        }
        final String finalMessage = message;
        // The first button has no listener; the second reopens the same warning.
        ShowAlertMessage.showAlertDialog(this, message, 3, R.string.CANCEL, R.string.OK, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ItemCodeNotExistWarning(finalMessage);
            }
        }, false);
    }

    private void onSheetNew(View view) {
        // Resets the snapshot used by onBackPressed, empties both row lists and restores header
        // defaults, then repaints.
        if (!ButtonUtil.isFastDoubleClick()) {
            mStatus = EnumSheetStatus.NORMAL;
            mTotal = 0;
            mModifiedDetails.clear();
            mDeletedDetails.clear();
            mMaster.TenantId = ext.TenantId;
            mMaster.BranchId = ext.BranchId;
            mMaster.BranchCode = DbSQLite.GetSysParm("BranchCode", "");
            mMaster.BranchName = DbSQLite.GetSysParm("BranchName", "");
            // A fresh sheet starts as Normal, so it can be left without the unsaved-changes
            // prompt.
            mMaster.RowStatus = EnumRowEditStatus.Normal;
            mMaster.Status = EnumSheetStatus.NORMAL;
            mMaster.SheetNo = "";
            mMaster.Memo = "";
            mMaster.OperDate = "";
            mMaster.OperName = "";
            mMaster.OperId = 0;
            mMaster.ApproveDate = "";
            mMaster.ApproverName = "";
            mMaster.ApproverId = 0;
            // Id 0 makes later refreshes skip the server request.
            mMaster.Id = 0;
            mMaster.ModifiedCount = 0;
            uiUpdateSheetPrimary(mMaster);
        }
    }

    private void onSheetVerify() {
        // Approval requires a saved sheet; unsaved edits only produce a toast.
        if (mMaster.RowStatus != EnumRowEditStatus.Normal) {
            Toast.makeText(this, R.string.tips_sheet_verify_with_unsave, Toast.LENGTH_SHORT).show();
            return;
        }
        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_verify, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The pre-approval check runs first, and its reply decides in
                // sheetVerifyCheckResponse whether approval follows.
                sheetVerifyCheckRequest(mMaster.Id, mSheetVerifyCheckApi);
            }
        }, false);
    }

    private void onShowInfo(View view) {
        // Toggles the second and third header lines and switches the button label between open and
        // close.
        View l2 = findViewById(R.id.itemLine2);
        View l3 = findViewById(R.id.itemLine3);
        if (l2.isShown()) {
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            ivVerified.setVisibility(View.GONE);
            ((TextView) view).setText(R.string.SheetEditMasterOpen);
        } else {
            l2.setVisibility(View.VISIBLE);
            l3.setVisibility(View.VISIBLE);
            ivVerified.setVisibility(View.INVISIBLE);
            ((TextView) view).setText(R.string.SheetEditMasterClose);
        }
    }

    private void uiUpdateSheet() {
        // All totals are shown with two decimals, e.g. 12.5 shows as 12.50.
        tvTotalBalanceAmount.setText(String.format("%.2f", totalBalanceAmount));
        tvTotalStockQnty.setText(String.format("%.2f", totalStockQnty));
        tvTotalItemQnty.setText(String.format("%.2f", totalItemQnty));
        tvTotalLargeQnty.setText(String.format("%.2f", totalLargeQnty));
        tvTotalBalanceTotal.setText(String.format("%.2f", totalBalanceTotal));

        // A current row outside the list is reset to 0, e.g. current 5 with 3 rows becomes 0; an
        // empty list also ends at 0.
        if (mLeftAdapter.getCurrentRow() < 0||mLeftAdapter.getCurrentRow()>=mModifiedDetails.size()) {
            mLeftAdapter.setCurrentRow(0);
            mRightAdapter.setCurrentRow(0);
        }

        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }

    private void ctCountSummationOfSheet() {
        // Recomputed from scratch on every call; blank rows contribute their zero values.
        totalBalanceAmount = 0;
        totalStockQnty = 0;
        totalItemQnty = 0;
        totalLargeQnty = 0;
        totalBalanceTotal = 0;
        totalBalanceCost = 0;

        for (StockCheckDetailModel model : mModifiedDetails) {
            totalBalanceAmount += model.DiffQty;
            totalStockQnty += model.StockQty;
            totalItemQnty += model.CheckQty;
            totalLargeQnty += model.LargeQty;
            totalBalanceTotal += model.DiffAmtSale;
            totalBalanceCost += model.DiffAmtCost;
        }
    }

    /**
     * 附加操作：商品已在列表中时，0 自动加数量，1 定位到已有行，2 新增一行。
     */
    private int actionId = 0;
    /**
     * 行加减操作的对象：3 为盘点数量，5 为大包装数量。
     */
    private int operationId = 3;

    private void sheetDeleteDetails(final long sheetId, final String webApi) {
        // Asks for confirmation, then shows progress and sends the delete; the handler routes the
        // reply to sheetDeleteResponse.
        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_delete, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ProgressBarUtil.showBar(StockCheckActivity.this, getString(R.string.data_requesting));
                mOperationUtil.deleteSheetDetails(sheetId, webApi);
            }
        }, false);
    }

    private void sheetDeleteResponse(String message) {
        // After the user acknowledges the reply, the screen is finished and the header is reset to
        // a new sheet.
        ShowAlertMessage.showAlertDialog(this, message, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                onSheetNew(null);
            }
        }, false);
    }

    private void uiUpdateSheetPrimary(CheckSheetPrimaryModel master) {
        // The back-navigation snapshot is taken only on the first paint after start or after
        // onSheetNew.
        if (mStatus == null) {
            mStatus = mMaster.Status;
            mTotal = mMaster.DiffAmtSale;
        }

        editTextBranchName.setText(master.BranchName);
        editTextSheetNo.setText(master.SheetNo);
        editTextMemo.setText(master.Memo);
        ((TextView) findViewById(R.id.tvOperName1)).setText(mMaster.OperName + " " + mMaster.OperDate);
        ((TextView) findViewById(R.id.tvApproverName1)).setText(mMaster.ApproverName + " " + mMaster.ApproveDate);
        // Approve is first enabled from RowStatus; it is set again from Status further down, which
        // decides its final state.
        boolean enabled = master.RowStatus != EnumRowEditStatus.AddNew;
        View v = findViewById(R.id.btnApprove);
        v.setEnabled(enabled);

        // An approved sheet hides the operation bar, disables memo, save, approve and header
        // toggle, shows the verified mark and puts both adapters into verified mode.
        enabled = master.Status != EnumSheetStatus.APPROVED;

        if (enabled) {
            mSheetOperationBar.setVisibility(View.VISIBLE);
        } else {
            mSheetOperationBar.setVisibility(View.GONE);
        }
        // The preview keyboard is hidden on every header repaint.
        mKeyboardItemPreView.setVisibility(View.GONE);

        editTextMemo.setEnabled(enabled);
        findViewById(R.id.btnSave).setEnabled(enabled);
        findViewById(R.id.btnApprove).setEnabled(enabled);
        findViewById(R.id.btnShowInfo).setEnabled(enabled);
        ivVerified.setVisibility(!enabled ? View.VISIBLE : View.INVISIBLE);
        mLeftAdapter.setVerified(!enabled);
        mRightAdapter.setVerified(!enabled);

        // The first row becomes current whenever rows exist.
        if (mModifiedDetails.size() > 0) {
            mLeftAdapter.setCurrentRow(0);
            mRightAdapter.setCurrentRow(0);
        }
        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    private void SheetSavaDetails(final String webApi) {
        // Saving requires at least one row and an unsaved change; each case ends with a toast.
        if (mModifiedDetails.isEmpty()) {
            Toast.makeText(this, R.string.tips_sheet_is_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        ExtFunc.d(TAG, "mMaster.RowStatus:%d", mMaster.RowStatus.getValue());
        if (mMaster.RowStatus == EnumRowEditStatus.Normal) {
            Toast.makeText(this, R.string.tips_sheet_no_sava, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressBarUtil.showBar(this, getString(R.string.data_requesting));

        int index = 0;
        // index counts rows from 1, so a negative count on the third row is reported as row 3;
        // rows without an item code are not checked.
        for (StockCheckDetailModel model : mModifiedDetails) {
            index++;
            if (!TextUtils.isEmpty(model.ItemCode) && model.CheckQty < 0) {
                ProgressBarUtil.dismissBar();
                Toast.makeText(this, getResources().getString(R.string.tips_sheet_checkQty_is_negatitive_format, index), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The progress bar shown above is reused with a new message, or shown again if it was
        // closed.
        if (ProgressBarUtil.isShowing())
            ProgressBarUtil.setMessage(getString(R.string.data_processing));
        else
            ProgressBarUtil.showBar(this, getString(R.string.data_processing));

        // The header's difference amounts are taken from the current totals, so
        // ctCountSummationOfSheet must have run after the last row change.
        mMaster.DiffAmtSale = totalBalanceTotal;
        mMaster.DiffAmtCost = totalBalanceCost;

        // The memo is read from the field at save time rather than kept in sync while typing.
        mMaster.Memo = editTextMemo.getText().toString();
        mOperationUtil.savaCheckDetails(webApi, mMaster, mModifiedDetails, mDeletedDetails);
    }

    private void sheetSaveResponse(String message, int subCode) {
        // subCode 0 reloads the sheet from the server; a header still without an id is only
        // repainted.
        if (subCode == 0) {
            getSheetDetailsAndShow();
        } else {
            uiUpdateSheetPrimary(mMaster);
        }
        // The toast uses the application context.
        Toast.makeText(ext, message, Toast.LENGTH_SHORT).show();
    }

    private void sheetVerifyCheckRequest(final long sheetId, final String webApi) {
        ProgressBarUtil.showBar(this, getString(R.string.data_requesting));
        // The header's ModifiedCount is sent with the check request.
        mOperationUtil.verifyCheckSheetDetails(sheetId, webApi, mMaster.ModifiedCount);
    }

    private void sheetVerifyCheckResponse(int subCode,String message) {
        // subCode 0 approves at once, 1 shows the server message and asks before approving, 2 only
        // shows the message.
        switch (subCode) {
            case 0:
                sheetVerifyDetails(mMaster.Id, mSheetVerifyApi);
                break;
            case 1:
                ShowAlertMessage.showAlertDialog(this, message + "\n" + getString(R.string.tips_sheet_verify), 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sheetVerifyDetails(mMaster.Id, mSheetVerifyApi);
                    }
                }, false);
                break;
            case 2:
                ShowAlertMessage.ShowAlertDialog(this,message, 0);
                break;
        }
    }

    private void sheetVerifyDetails(final long sheetId, final String webApi) {
        // Approval sends the same ModifiedCount as the check.
        mOperationUtil.verifySheetDetails(sheetId, webApi, mMaster.ModifiedCount);
    }

    private void sheetVerifyResponse() {
        // After approval only the header is reloaded; the rows stay as they are.
        getSheetDetails(mMaster.Id, mSheetGetApi, true);
    }

    private void showChoiceDialog(String itemCode) {
        // Only one chooser is open at a time; a new one is built for each opening.
        if (mChoiceDialog == null || !mChoiceDialog.isShowing()) {
            mChoiceDialog = new ItemChoiceDialog(this, itemCode, mSheetType);
            mChoiceDialog.show();
            mChoiceDialog.setOnConfirmlListener(this);
            Window dialogWindow = mChoiceDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window is made fullscreen after show(), once the dialog has its window.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onItemCodeLineChoice(View view, int mCurrentPosition) {
        // Focuses the row whose code cell requested the chooser and filters by that row's code.
        itemCodeLineFocused(mCurrentPosition);
        showChoiceDialog(mModifiedDetails.get(mCurrentPosition).ItemCode);
    }

    private void itemCodeLineFocused(int row) {
        mLeftAdapter.setCurrentRow(row);
        mRightAdapter.setCurrentRow(row);
        // setSelection scrolls both lists to the row, and invalidating redraws the highlight.
        mLeftListView.setSelection(row);
        mRightListView.setSelection(row);
        mLeftAdapter.notifyDataSetInvalidated();
        mRightAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onItemCodeLineFocus(View view, int position) {
        ExtFunc.e(TAG, "onItemCodeLineFocus position:%d", position);
        itemCodeLineFocused(position);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the chooser only closes it and repaints.
        dialogInterface.dismiss();
        uiUpdateSheet();
    }


    private final Runnable mRunQueryOnItemCodeInput = new Runnable() {
        // Debounced lookup for typed text that fills the shared preview list in place; exceptions
        // are only printed.
        public void run() {
            try {
                DbSQLite.queryItemByString(mItemCodeInput.getText().toString(), mItemPreviewArray, StockCheckActivity.this.mSheetType, 0);
                mAdapterItemsPreView.notifyDataSetChanged();
                // For scanned text the first match is selected and its stock requested; no match
                // shows a message; the flag is cleared either way.
                if (isScan) {
                    if (mItemPreviewArray.size() != 0) {
                        mItemPreviewArray.get(0).isSelected = true;
                        getItemsStockQty(mItemPreviewArray);
                    } else {
                        ShowAlertMessage.showAlertDialogUIMain("很抱歉!没有查到该商品.", StockCheckActivity.this, 0);
                    }
                    isScan = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final Runnable mRunQueryOnItemCodeEnter = new Runnable() {
        // Selects all text so the next input replaces the submitted code, then handles the trimmed
        // code.
        public void run() {
            try {
                mItemCodeInput.setSelection(0, mItemCodeInput.length());
                String filter = mItemCodeInput.getText().toString().trim();
                boolean handled = StockCheckActivity.this.ctItemCodeInput(filter);
                // When a stock request is pending the reply path refreshes, so totals are
                // recomputed here only otherwise.
                if (!handled) {
                    ctCountSummationOfSheet();
                    uiUpdateSheet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private PopupWindow mMoreMenu;
    private final Handler mSheetDatasHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Each reply first dismisses the progress bar shown by the matching request, then is
            // routed by msg.what.
            ProgressBarUtil.dismissBar();
            switch (msg.what) {
                case 1404011114:
                    addItemsAndShow();
                    break;
                case 1403271055:
                    sheetSaveResponse((String) msg.obj, msg.arg1);
                    break;
                case 1408201018:
                    sheetVerifyCheckResponse(msg.arg1,(String)msg.obj);
                    break;
                case 1403271115:
                    sheetVerifyResponse();
                    break;
                case 1403271047:
                    // This arg1 value shows a "sheet not found" alert and resets to a new sheet on
                    // acknowledgement; any other value repaints the loaded header.
                    if (msg.arg1 == 1408181630) {
                        ShowAlertMessage.ShowAlertDialog(StockCheckActivity.this, R.string.tips_sheet_is_not_existed, 2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onSheetNew(null);
                            }
                        }, false);
                    } else {
                        uiUpdateSheetPrimary(mMaster);
                    }
                    break;
                case 1403271539:
                    sheetDeleteResponse((String) msg.obj);
                    break;
                // These three codes show msg.obj as an alert.
                case 1001:
                case 1002:
                case 1403271128:
                    ShowAlertMessage.ShowAlertDialog(StockCheckActivity.this, (String) msg.obj, 3);
                    break;
            }
        }
    };

    @Override
    public void update(Observable observable, Object o) {
        // Setting the text triggers the input's watcher, which schedules the lookup at least 500
        // ms later; isScan is set on the next line and is therefore already true when that lookup
        // runs.
        etItemCodeInPut.setText(o.toString());
        isScan=true;
    }

}
