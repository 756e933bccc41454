/*
 * Runs the editing screen for one stock sheet, which has a header plus item rows, and picks its
 * server endpoints by the EnumSheetType passed in the intent. onCreate reads the sheet id and
 * type, onInit binds views and endpoints, and getSheetDetailsAndShow loads the sheet through
 * SheetOperationUtil, whose replies come back as messages on mSheetDatasHandler. Rows can be
 * edited from the two side-by-side lists, the custom keypad, the camera scanner (results arrive
 * through update() from DataObservable) and the item dialogs. Every edit changes mModifiedDetails
 * and marks mMaster.RowStatus Modified, then ctCountSummationOfSheet and uiUpdateSheet recompute
 * and redraw the footer totals. Save sends both the live and the removed rows, and approval runs a
 * check request, then the approve request, then reloads the header.
 */
package com.taltetro.cloud.pos.stock;

import android.annotation.SuppressLint;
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
import android.util.Log;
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
import com.taltetro.cloud.pos.stock.model.CommonFieldModel;
import com.taltetro.cloud.pos.stock.model.StockSheetDetailModel;
import com.taltetro.cloud.pos.stock.model.StockSheetPrimaryModel;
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

public class PurchaseInActivity extends Activity implements AdapterView.OnItemClickListener, PurchaseInDetailListAdapterLeft.onItemCodeLineChangeListener, ItemFormEditDialog.onItemEditDatasChangeListener, View.OnTouchListener, AbsListView.OnScrollListener, ItemChoiceDialog.onConfirmlListener, ItemFormEditDialog.onMutipleItemsListener, View.OnClickListener, Observer {
    private static final String TAG = "PurchaseInActivity";
    private EditText editTextSheetNo;
    private ImageView ivScan;
    /**
     * Set by update() when a scanned code is pushed into the input box. mRunQueryOnItemCodeInput
     * reads it and clears it, so the first match is added automatically only for scanned input and
     * not for typed input.
     */
    private boolean isScan;


    /**
     * An unsaved sheet asks for confirmation and then closes through super.finish() without
     * setting a result. A saved sheet returns a result that tells the caller whether its list
     * needs refreshing.
     */
    public void onBackPressed() {
        Intent intent = getIntent();
        if (mMaster.RowStatus != EnumRowEditStatus.Normal) {
            ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_unsave_back, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PurchaseInActivity.super.finish();
                    PurchaseInActivity.this.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
                }
            }, false);
        } else {
            // mStatus and mTotal hold the status and amount captured on the first header display,
            // or the zero state set by onSheetNew. The caller is told to refresh only if approval
            // status or total differs. For example, a baseline of 120.00 and a current Amount of
            // 135.50 gives true.
            boolean refresh = mStatus != mMaster.Status || mTotal != mMaster.Amount;
            intent.putExtra(ApplicationExt.SHEETREFRESHMARK, refresh);
            // -1 is the value of Activity.RESULT_OK.
            setResult(-1, intent);
            finish();
            this.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
        }
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        uiUpdateSheet();
    }

    /**
     * Receives every button wired to this activity, including the buttons inside the more-function
     * popup. A fast second click is dropped, and an open more-menu is closed before acting. Ids
     * not listed here fall through to onCheckFieldChoice, which opens the vendor or operator
     * picker for those two fields.
     */
    public void onClick(final View v) {
        TextView view = (TextView) v;
        if (ButtonUtil.isFastDoubleClick())
            return;
        if (mMoreMenu != null && mMoreMenu.isShowing())
            mMoreMenu.dismiss();
        switch (v.getId()) {
            case R.id.btn_print:

                break;
            case R.id.btnReturn:
                onBackPressed();
                break;
            case R.id.btnNew:
                // Starting a new sheet over unsaved edits needs confirmation, because onSheetNew
                // discards both row lists.
                if (mMaster.RowStatus != EnumRowEditStatus.Normal)
                    ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_new_with_unsave, 2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onSheetNew(v);

                        }
                    }, false);
                else
                    onSheetNew(v);
                break;
            case R.id.deleteItemRow:
                onDeleteItem(v);
                break;
            case R.id.btn_delete_current_row:
                onDeleteItem(v);
                break;
            case R.id.keyboardSwitch:
                showItemPreViewAndKeyboard(mKeyboardItemPreView.isShown());
                break;
            case R.id.addItemRow:
                onAddItem(v);
                break;
            case R.id.btnSave:
                SheetSavaDetails(mSheetSavaApi);
                break;
            case R.id.btnCategoryQuery:
                showChoiceDialog(mItemCodeInput.getText().toString());
                break;
            case R.id.btnApprove:
                onSheetVerify();
                break;
            case R.id.btnMoreFunc:
                onMoreFunctionView(v, mMaster);
                break;
            case R.id.btn_delete:
                sheetDeleteDetails(mMaster.Id, mSheetDeleteApi);
                break;
            case R.id.btnShowInfo:
                onShowInfo(v);
                break;
            case R.id.btn_refresh:
                getSheetDetailsAndShow();
                break;
            case R.id.btn_scanMode:
                // XOR with true flips the flag. It decides whether tapping a row in onEditItem
                // opens the item edit dialog.
                isScanMode = (isScanMode) ^ true;
                break;
            case R.id.btn_op_addRow:
                onOptionalAddItem(v);
                break;
            case R.id.btn_op_deleteRow:
                onOptionalDeleteItem(v);
                break;
            default:
                onCheckFieldChoice(v);
                break;
        }
    }

    /**
     * Callback from ItemChoiceDialog. The selections carry isSelected flags, which addItemsAndShow
     * reads and resets.
     */
    public void onConfirm(DialogInterface dialog, View v, ArrayList<ItemDisplay> selections) {
        addItemsAndShow(selections);
        dialog.dismiss();
    }

    /**
     * Registered on both lists, so a tap in either column selects the same row. The edit dialog
     * opens only in scan mode.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onEditItem(position, isScanMode);
    }

    /**
     * Opens the item picker pre-filtered with whatever code the row currently holds.
     */
    public void onItemCodeLineChoice(View v, int position) {
        itemCodeLineFocused(position);
        showChoiceDialog(mModifiedDetails.get(position).ItemCode);
    }

    /**
     * Acts only when the left adapter reports that the code was changed. The vendor and operator
     * must both be chosen before any code is looked up, and a missing one only shows a toast.
     */
    public void onItemCodeLineEdit(TextView v, int position, boolean isModified, boolean isEnterKey) {
        if (!isModified) return;
        mModifiedDetails.get(position).isModified = false;
        v.clearFocus();
        v.setText(null);
        if (TextUtils.isEmpty(btnSupNo.getText())) {
            Toast.makeText(this, R.string.tips_sheet_chose_vendor, Toast.LENGTH_SHORT).show();
            v.setText(null);
            return;
        } else if (TextUtils.isEmpty(btnWorker.getText())) {
            Toast.makeText(this, R.string.tips_sheet_chose_operator, Toast.LENGTH_SHORT).show();
            v.setText(null);
            return;
        }
        // ctItemCodeInput returns true when it has already refreshed the sheet, or when a dialog
        // will do so. Only the false path recomputes totals here.
        boolean isAddNew = ctItemCodeInput(v, position);
        if (!isAddNew) {
            ctCountSummationOfSheet();
            uiUpdateSheet();
        }
    }

    public void onItemCodeLineFocus(View v, int position) {
        itemCodeLineFocused(position);
    }

    /**
     * Handles the buttons of ItemFormEditDialog. Navigation, add and delete change the current
     * row, and OK closes the dialog.
     */
    public void onItemEditDataChanged(DialogInterface dialog, View v) {
        if (v.getId() != R.id.btnOK) {
            ItemFormEditDialog editDialog = (ItemFormEditDialog) dialog;
            switch (v.getId()) {
                case R.id.btnItemNextRow:
                    onNextItem();
                    break;
                case R.id.btnItemPreviousRow:
                    onPreviousItem();
                    break;
                case R.id.btnAdd:
                    onAddItem(v);
                    break;
                case R.id.btnSubtract:
                    onDeleteItem(v);
                    break;
                default:
                    break;
            }
            // After moving, adding or deleting, the dialog is pointed at whatever row is current
            // now, so it keeps showing the row the lists highlight.
            editDialog.setCurrentEditDetail(mLeftAdapter.getCurrentRow());
            editDialog.notifiedDateChanged();
        } else if (v.getId() == R.id.btnOK)
            dialog.dismiss();
        // This also runs after OK, so closing the dialog still refreshes the footer totals.
        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    public void onMutipleItems(DialogInterface dialog, int position, String filter) {
        showChoiceDialog(filter);
    }

    /**
     * Registered on the right list only. It copies that list's first visible position and the
     * pixel offset of its top child onto the left list, so the code/name column stays aligned with
     * the quantity column. The copy is posted to run after the current scroll callback.
     */
    public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View v = view.getChildAt(0);
        if (v != null)
            mLeftListView.post(new Runnable() {
                public void run() {
                    mLeftListView.setSelectionFromTop(firstVisibleItem, v.getTop());
                }
            });
    }

    /**
     * Registered on the left list. Touches are fed to the right list as well, and returning false
     * lets the left list handle them too, so both scroll together. Any exception from forwarding
     * is logged and otherwise ignored.
     */
    public boolean onTouch(View v, MotionEvent event) {
        try {
            mRightListView.onTouchEvent(event);
        } catch (Exception e) {
            ExtFunc.d(PurchaseInActivity.TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The common add path for the choice dialog, the keypad preview, scanned codes and typed
     * codes. The warning text is only built for actionId 1 and lists items that were already on
     * the sheet.
     */
    private void addItemsAndShow(ArrayList<ItemDisplay> selections) {
        StringBuilder warningMsg = ctAddItems(selections, actionId);
        ctCountSummationOfSheet();
        // An open edit dialog is re-pointed at the current row, which may have moved under
        // actionId 1.
        if ((mEditDialog != null) && mEditDialog.isShowing()) {
            mEditDialog.setCurrentEditDetail(mLeftAdapter.getCurrentRow());
            mEditDialog.notifiedDateChanged();
        }
        uiUpdateSheet();
        if (!TextUtils.isEmpty(warningMsg))
            ShowAlertMessage.ShowAlertDialog(this, warningMsg.toString(), 1);
    }

    private void ctAddItems(ArrayList<ItemDisplay> selections) {
        int currentRow = mLeftAdapter.getCurrentRow();
        int size = mModifiedDetails.size();
        boolean isNullIndex = true;
        for (ItemDisplay item : selections) {
            if (!item.isSelected) continue;
            item.isSelected = false;
            StockSheetDetailModel detail = mModifiedDetails.get(currentRow);
            int which = isExistModelAutoAdd(item.ItemId, false);
            ExtFunc.e(PurchaseInActivity.TAG, "ctAddItems index:%d,which:%d", currentRow, which);
            if (-1 != which) {
                if (currentRow != which) {
                    detail.clear();
                }
                String warning = String.format("商品[%s-%s]已经存在于第%d行", item.ItemCode, item.ItemName, which + 1);
                Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();
            }
            ExtFunc.d(PurchaseInActivity.TAG, item.toString());
            mMaster.RowStatus = EnumRowEditStatus.Modified;
            if (TextUtils.isEmpty(detail.ItemCode))
                mdItemAssign(detail, item);
            for (; currentRow < size; currentRow++) {
                StockSheetDetailModel model = mModifiedDetails.get(currentRow);
                if (isNullIndex) {
                    if (model.Id == 0L) {
                        mdItemAssign(model, item);
                        isNullIndex = false;
                        break;
                    } else model.ItemCode = model.BakItemCode;
                    isNullIndex = false;
                    continue;
                }
                if (model.Id != 0L) {
                    model.ItemCode = model.BakItemCode;
                    continue;
                } else if (TextUtils.isEmpty(model.ItemCode)) {
                    mdItemAssign(model, item);
                    break;
                }
            }
            if (currentRow == size) {
                StockSheetDetailModel model = new StockSheetDetailModel();
                mModifiedDetails.add(model);
                mdItemAssign(model, item);
            }
        }
    }

    /**
     * actionId sets what happens when a selected item is already on the sheet: 0 adds 1 to that
     * row's quantity, 1 selects that row and records a warning line, and 2 appends a duplicate
     * row. Only entries with isSelected set are processed, and the flag is reset, so a reused list
     * such as mItemPreviewArray starts clean next time. The master is marked Modified for each
     * processed item, including the actionId 1 case, which changes no row.
     */
    private StringBuilder ctAddItems(ArrayList<ItemDisplay> selections, int actionId) {
        StringBuilder warningMsg = null;
        StockSheetDetailModel detail;
        for (ItemDisplay item : selections) {
            if (!item.isSelected) continue;
            item.isSelected = false;
            mMaster.RowStatus = EnumRowEditStatus.Modified;
            // For actionId 0 this call has already increased the matching row's quantity, which is
            // why that case simply continues.
            int which = isExistModelAutoAdd(item.ItemId, actionId);
            if (-1 != which) {
                if (actionId == 0)
                    continue;
                else if (actionId == 1) {
                    if (null == warningMsg)
                        warningMsg = new StringBuilder();
                    // The row number shown is one-based. A match at index 2 is reported as row 3.
                    warningMsg.append(String.format("商品[%s-%s]在列表的第%d行！\n", mModifiedDetails.get(which).ItemCode, mModifiedDetails.get(which).ItemName, which + 1));
                    // With several already-present items, the last one processed becomes the
                    // current row.
                    setCurrentRow(which);
                } else if (actionId == 2) {
                    detail = new StockSheetDetailModel();
                    detail.Qty = 1;
                    mModifiedDetails.add(detail);
                    mdItemAssign(detail, item);
                }
            } else {
                // New rows start at Qty 1, so mdItemAssign makes Amount equal to the purchase
                // price. For example, PurcPrice 4.20 gives Amount 4.20.
                detail = new StockSheetDetailModel();
                detail.Qty = 1;
                mModifiedDetails.add(detail);
                mdItemAssign(detail, item);
            }
            ExtFunc.d(PurchaseInActivity.TAG, item.toString());
        }
        return warningMsg;
    }

    /**
     * Adds one unit to an existing row and refreshes its derived values. Example: Price 3.5 and
     * Qty 2 become Qty 3 and Amount 10.5, and with PackFactor 6 LargeQty becomes 0.5.
     */
    private void ctAutoAddCheckQty(StockSheetDetailModel detail) {
        mMaster.RowStatus = EnumRowEditStatus.Modified;
        // A row with Id 0 has never been saved, so it stays AddNew. Saved rows become Modified.
        detail.RowStatus = (detail.Id == 0L) ? EnumRowEditStatus.AddNew : EnumRowEditStatus.Modified;
        detail.Qty = detail.Qty + 1;
        detail.Amount = detail.Price * detail.Qty;
        // A PackFactor of 0 skips the division and leaves LargeQty as it was.
        if (0 != detail.PackFactor)
            detail.LargeQty = (detail.Qty / detail.PackFactor);
    }

    /**
     * Rebuilds the four footer totals from every live row. Rows moved to mDeletedDetails are no
     * longer counted. uiUpdateSheet only prints these cached values, so this must run first after
     * any row change.
     */
    private void ctCountSummationOfSheet() {
        totalAmount = 0.0D;
        totalGiftQnty = 0.0D;
        totalItemQnty = 0.0D;
        totalLargeQnty = 0.0D;
        for (StockSheetDetailModel it : this.mModifiedDetails) {
            totalAmount += it.Amount;
            totalGiftQnty += it.OtherQty;
            totalItemQnty += it.Qty;
            totalLargeQnty += it.LargeQty;
        }
    }

    /**
     * Keypad path, run when Enter is pressed. It looks the text up in the local database by sheet
     * type, and a true result means addItemsAndShow already refreshed the screen.
     */
    private boolean ctItemCodeInput(String filter) {
        if (TextUtils.isEmpty(filter)) return false;
        ArrayList<ItemDisplay> mList = new ArrayList<ItemDisplay>();
        String errorMessage = null;
        try {
            DbSQLite.queryItemByString(filter, mList, mSheetType, 0);
            ExtFunc.d(PurchaseInActivity.TAG, "filter:%s,size:%d", filter, mList.size());
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        // No match, or a query exception, shows a warning. When present, the exception message is
        // used as the warning text.
        if (mList.isEmpty()) {
            ItemCodeNotExistWarning(errorMessage);
            return false;
        } else if (1 == mList.size()) {
            // Under actionId 0 this call has already added 1 to an existing row's quantity.
            int which = isExistModelAutoAdd(mList.get(0).ItemId, actionId);
            if (-1 == which) {
                mList.get(0).isSelected = true;
                addItemsAndShow(mList);
                return true;
            } else if (actionId == 1) {
                mLeftAdapter.setCurrentRow(which);
                mRightAdapter.setCurrentRow(which);
            } else if (actionId == 2) {
                mList.get(0).isSelected = true;
                addItemsAndShow(mList);
                return true;
            }
        }
        // Reached when the single match is already present under actionId 0 or 1, or when more
        // than one item matched, which changes nothing on this path. The caller then recomputes
        // and redraws.
        return false;
    }

    /**
     * Path for a code typed directly into a row. It uses that row's ItemCode as the filter, and
     * true means the caller must not refresh because this method or one of its dialogs does.
     */
    private boolean ctItemCodeInput(final TextView v, final int position) {
        StockSheetDetailModel detail = mModifiedDetails.get(position);
        String filter = detail.ItemCode;
        if (TextUtils.isEmpty(filter)) return false;
        ArrayList<ItemDisplay> mList = new ArrayList<ItemDisplay>();
        String errorMessage = null;
        try {
            DbSQLite.queryItemByString(filter, mList, mSheetType, 0);
            ExtFunc.d(PurchaseInActivity.TAG, "filter:%s,size:%d", filter, mList.size());
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        if (mList.isEmpty()) {
            v.clearFocus();
            ItemCodeNotExistWarning(detail, errorMessage);
            // The warning dialog's own buttons refresh the sheet, so true stops the caller from
            // doing it now.
            return true;
        } else if (1 == mList.size()) {
            // Passing true adds 1 to an already-present row's quantity regardless of actionId.
            // Typing a code that is already in row 5 therefore increases row 5's quantity.
            int which = isExistModelAutoAdd(mList.get(0).ItemId, true);
            if (which == -1) {
                mList.get(0).isSelected = true;
                addItemsAndShow(mList);
                return true;
            } else if (which != position)
                detail.clear();
            return false;
        } else {
            // Several matches put the row's saved code back and let the user pick from the choice
            // dialog, whose confirm path adds the chosen items.
            detail.ItemCode = detail.BakItemCode;
            showChoiceDialog(detail.ItemCode);
            return true;
        }
    }

    /**
     * Removes the row and keeps the selection valid. With 3 rows, deleting index 2 leaves 2 rows
     * and moves the current row to 1. Tracking in mDeletedDetails is the caller's job.
     */
    private void deleteItem(int deleteRow) {
        mModifiedDetails.remove(deleteRow);
        if (deleteRow == mModifiedDetails.size())
            deleteRow--;
        mLeftAdapter.setCurrentRow(deleteRow);
        mRightAdapter.setCurrentRow(deleteRow);
        ctCountSummationOfSheet();
        uiUpdateSheet();
        if ((this.mEditDialog != null) && mEditDialog.isShowing()) {
            mEditDialog.setCurrentEditDetail(deleteRow);
            mEditDialog.notifiedDateChanged();
        }
    }

    /**
     * When isOnlySheetPrimary is false the rows are cleared first, so the old rows are not shown
     * while the request runs. After approval only the header is reloaded and the rows stay.
     */
    private void getSheetDetails(long sheetId, String webApi, boolean isOnlySheetPrimary) {
        if (!isOnlySheetPrimary) {
            mModifiedDetails.clear();
            mLeftAdapter.notifyDataSetChanged();
            mRightAdapter.notifyDataSetChanged();
        }
        ProgressBarUtil.showBar(this, getString(R.string.data_requesting));
        // mOperationUtil fills mMaster and mModifiedDetails in place. Because the adapters hold
        // the same list instance, they show the loaded rows once notified. The reply comes as a
        // message on mSheetDatasHandler, which dismisses the progress bar.
        this.mOperationUtil.getStockSheetDetails(sheetId, webApi, mMaster, mModifiedDetails, isOnlySheetPrimary);
    }

    private void getSheetDetailsAndShow() {
        // A sheet with Id 0 has never been saved, so there is nothing to fetch and only the header
        // is drawn.
        if (mMaster.Id != 0L)
            getSheetDetails(mMaster.Id, mSheetGetApi, false);
        else
            uiUpdateSheetPrimary(mMaster);
    }

    /**
     * Linear search for the first row with this ItemId. index starts at -1 and is incremented
     * before each test, so the result is zero-based. When isAutoAdd is true, the found row also
     * gets one more unit.
     */
    private int isExistModelAutoAdd(long ItemId, boolean isAutoAdd) {
        int index = -1;
        for (StockSheetDetailModel it : this.mModifiedDetails) {
            index++;
            if (it.ItemId == ItemId)
                if (isAutoAdd) {
                    ctAutoAddCheckQty(it);
                    return index;
                } else
                    return index;
        }
        return -1;
    }

    /**
     * Same search, but the matching row gets one more unit only when actionId is 0.
     */
    private int isExistModelAutoAdd(long ItemId, int actionId) {
        int index = -1;
        for (StockSheetDetailModel it : this.mModifiedDetails) {
            index++;
            if (it.ItemId == ItemId)
                if (actionId == 0) {
                    ctAutoAddCheckQty(it);
                    return index;
                } else {
                    return index;
                }
        }
        return -1;
    }

    /**
     * Highlights the row in both columns.
     */
    private void itemCodeLineFocused(int position) {
        setCurrentRow(position);
        uiRequestInputFocus(position);
    }

    /**
     * Shown when a code typed into a row matches nothing. The first button reopens this same
     * dialog, so leaving it goes through the second button. That button puts a saved row's
     * previous code back, or clears an unsaved row, then refreshes the totals.
     */
    private void ItemCodeNotExistWarning(StockSheetDetailModel model, String warn) {
        final String msg = TextUtils.isEmpty(warn) ? getResources().getString(R.string.tips_item_not_exist) : warn;
        final StockSheetDetailModel targetModel = model;
        ShowAlertMessage.showAlertDialog(this, msg, 2, R.string.OK, R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PurchaseInActivity.this.ItemCodeNotExistWarning(targetModel, msg);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (targetModel.Id != 0L) {
                    targetModel.ItemCode = targetModel.BakItemCode;
                } else
                    targetModel.clear();
                ctCountSummationOfSheet();
                uiUpdateSheet();
            }
        }, false);
    }

    /**
     * Keypad variant. No row holds the typed text, so nothing is reset. One button slot has no
     * listener and simply closes, and the other reopens the dialog.
     */
    private void ItemCodeNotExistWarning(String warn) {
        final String msg = TextUtils.isEmpty(warn) ? getResources().getString(R.string.tips_item_not_exist) : warn;
        ShowAlertMessage.showAlertDialog(this, msg, 2, R.string.CANCEL, R.string.OK, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PurchaseInActivity.this.ItemCodeNotExistWarning(msg);
            }
        }, false);
    }

    /**
     * Fills a row from a catalogue item and marks it AddNew. Qty is not touched, so the caller
     * sets it first. Price comes from PurcPrice, and Amount and LargeQty are derived from the
     * existing Qty.
     */
    private void mdItemAssign(StockSheetDetailModel item, ItemDisplay itemInfo) {
        item.RowStatus = EnumRowEditStatus.AddNew;
        item.ItemCode = itemInfo.ItemCode;
        item.ItemId = itemInfo.ItemId;
        item.ItemName = itemInfo.ItemName;
        item.PackFactor = itemInfo.PackFactor;
        item.Price = itemInfo.PurcPrice;
        item.Specification = itemInfo.Specification;
        item.UnitId = itemInfo.UnitId;
        item.UnitName = itemInfo.UnitName;
        item.Amount = item.Price * item.Qty;
        if (0 != item.PackFactor) {
            item.LargeQty = (item.Qty / item.PackFactor);
        }
    }

    /**
     * Appends a blank row without moving the current row, unlike onOptionalAddItem, which selects
     * the new row.
     */
    private void onAddItem(View v) {
        StockSheetDetailModel detail = new StockSheetDetailModel();
        detail.RowStatus = EnumRowEditStatus.AddNew;
        detail.Id = 0L;
        this.mModifiedDetails.add(detail);
        mMaster.RowStatus = EnumRowEditStatus.Modified;
        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    /**
     * Opens the vendor or operator picker for the clicked field. On dismiss, the picked name is
     * written into the clicked view and the picked model is kept in vendor or worker, which
     * SheetSavaDetails copies into the header.
     */
    private void onCheckFieldChoice(final View v) {
        DialogInterface.OnDismissListener dismisssListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ((TextView) v).setText(mDialog.mSheetMoreModel == null ? "" : mDialog.mSheetMoreModel.name);
                switch (v.getId()) {
                    case R.id.btnSupNo:
                        vendor = mDialog.mSheetMoreModel;
                        break;
                    case R.id.btnWorker:
                        worker = mDialog.mSheetMoreModel;
                        break;
                }
                // The master is marked Modified on every dismiss, even when nothing was picked.
                mMaster.RowStatus = EnumRowEditStatus.Modified;
            }
        };
        switch (v.getId()) {
            case R.id.btnSupNo:
                mDialog = new CommonFieldDialog(v, ApplicationExt.API_LOCAL_GET_VENDOR, mSheetType);

                break;
            case R.id.btnWorker:
                mDialog = new CommonFieldDialog(v, ApplicationExt.API_LOCAL_GET_OPERATOR, mSheetType);

                break;
        }

        if (mDialog != null) {
            mDialog.setOnDismissListener(dismisssListener);
            mDialog.show();
        }
    }

    /**
     * Removes the current row after confirmation. The row is flagged Deleted and kept in
     * mDeletedDetails, so the next save can send it even though it is gone from the lists.
     */
    private void onDeleteItem(View v) {
        if (this.mModifiedDetails.isEmpty()) {
            return;
        }
        final int deleteRow = this.mLeftAdapter.getCurrentRow();
        final StockSheetDetailModel model = this.mModifiedDetails.get(deleteRow);
        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_delete_current_line, 2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                model.RowStatus = EnumRowEditStatus.Deleted;
                mDeletedDetails.add(model);
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                deleteItem(deleteRow);
            }
        }, false);
    }

    /**
     * Selects the tapped row in both columns. The edit dialog opens only in scan mode and only
     * when none is already showing.
     */
    private void onEditItem(int position, boolean isScanMode) {
        setCurrentRow(position);
        uiRequestInputFocus(position);
        if ((mEditDialog == null || !mEditDialog.isShowing())) {
            if (isScanMode) {
                StockSheetDetailModel model = mModifiedDetails.get(position);
                // Opening the dialog counts as an edit. A Normal row becomes Modified, and rows
                // already AddNew or Modified keep their state.
                model.RowStatus = model.RowStatus == EnumRowEditStatus.Normal ? EnumRowEditStatus.Modified : model.RowStatus;
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                mEditDialog = new ItemFormEditDialog(this, position, mModifiedDetails,mSheetType);
                mEditDialog.setOnItemEditDatasChangeListener(this);
                mEditDialog.setOnMutipleItemsListener(this);
                mEditDialog.show();
            } else return;
        }
    }

    /**
     * Binds views, chooses endpoints by sheet type and fills header defaults. It must run before
     * getSheetDetailsAndShow, because that path uses the endpoints, adapters and mOperationUtil
     * created here.
     */
    private void onInit() {
        if (mSheetType != null) {
            TextView sheetTitle = (TextView) findViewById(R.id.tvSheetTitle);

            switch (mSheetType) {
                // PI keeps the title already set in the layout. The other types replace it.
                case PI:
                    mSheetGetApi = "client/ClientPurchaseIn/SheetGet";
                    mSheetSavaApi = "client/ClientPurchaseIn/save";
                    mSheetVerifyApi = "client/ClientPurchaseIn/approve";
                    mSheetVerifyCheckApi = "client/ClientPurchaseIn/approvecheck";
                    mSheetDeleteApi = "client/ClientPurchaseIn/delete";
                    break;
                case RO:
                    sheetTitle.setText(R.string.SheetTypePurchaseReturn);
                    mSheetGetApi = "client/ClientPurchaseReturn/SheetGet";
                    mSheetSavaApi = "client/ClientPurchaseReturn/save";
                    mSheetVerifyApi = "client/ClientPurchaseReturn/approve";
                    mSheetVerifyCheckApi = "client/ClientPurchaseReturn/approvecheck";
                    mSheetDeleteApi = "client/ClientPurchaseReturn/delete";
                    break;
                case GL:
                    sheetTitle.setText(R.string.SheetTypeItemCheck);
                    mSheetGetApi = "client/ClientPurchaseReturn/SheetGet";
                    mSheetSavaApi = "client/ClientPurchaseIn/save";
                    mSheetVerifyApi = "client/ClientPurchaseIn/approve";
                    mSheetVerifyCheckApi = "client/ClientPurchaseIn/approvecheck";
                    mSheetDeleteApi = "client/ClientPurchaseIn/delete";
                    // This type hides the first header line, and onShowInfo leaves that line alone
                    // for it.
                    findViewById(R.id.itemLine1).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        // Tenant and branch come from the application object, and the branch and operator defaults
        // come from local system parameters.
        ext = (ApplicationExt) getApplication();
        mMaster.TenantId = ext.TenantId;
        mMaster.BranchId = ext.BranchId;
        mMaster.BranchCode = DbSQLite.GetSysParm("BranchCode", "");
        mMaster.BranchName = DbSQLite.GetSysParm("BranchName", "");

        mMaster.WorkerId = ExtFunc.ParseInt(DbSQLite.GetSysParm("OperatorId", ""));
        mMaster.WorkerCode = DbSQLite.GetSysParm("OperatorCode", "");
        mMaster.WorkerName = DbSQLite.GetSysParm("OperatorName", "");
        editTextMemo = (EditText) findViewById(R.id.editTextMemo);
        editTextMemo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Comparing with mMaster.Memo means uiUpdateSheetPrimary can set the stored memo
                // into the box without marking the sheet as changed. Only a real difference does.
                if (!mMaster.Memo.equals(s.toString())) {
                    mMaster.RowStatus = EnumRowEditStatus.Modified;
                }
            }
        });

        ivScan = (ImageView) findViewById(R.id.ivScan);
        ivScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CameraProvider.hasBackFacingCamera()) {
                    // Constant.type is set before launching the scanner. The scanned code comes
                    // back through DataObservable to update().
                    Constant.type = 3;
                    Intent intent = new Intent();
                    intent.setClass(PurchaseInActivity.this, CaptureActivity.class);
                    startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(PurchaseInActivity.this, "机器没有摄像头可用", 1);
                    return;
                }
            }
        });
        editTextBranchName = (EditText) findViewById(R.id.editTextBranchName);
        editTextSheetNo = (EditText) findViewById(R.id.editTextSheetNo);
        btnSupNo = (TextView) findViewById(R.id.btnSupNo);
        btnWorker = (TextView) findViewById(R.id.btnWorker);
        btnSupNo.setOnClickListener(this);
        btnWorker.setOnClickListener(this);

        ivVerified = (ImageView) findViewById(R.id.imgVerified);
        View listFooterLeft = findViewById(R.id.listFooterLeft);
        ((TextView) listFooterLeft.findViewById(R.id.tvRowNo)).setText("");
        ((TextView) listFooterLeft.findViewById(R.id.tvItemNo)).setText("合计");
        ((TextView) listFooterLeft.findViewById(R.id.tvItemName)).setText("");
        View listFooterRight = findViewById(R.id.listFooterRight);
        ((TextView) listFooterRight.findViewById(R.id.tvMemo)).setVisibility(View.INVISIBLE);
        listFooterRight.findViewById(R.id.tvItemPack).setVisibility(View.INVISIBLE);
        ((TextView) listFooterRight.findViewById(R.id.tvItemUnit)).setText("");
        ((TextView) listFooterRight.findViewById(R.id.tvInPrice)).setText("");
        tvTotalLargeQnty = ((TextView) listFooterRight.findViewById(R.id.tvLargeQnty));
        tvTotalItemQnty = ((TextView) listFooterRight.findViewById(R.id.tvItemQnty));
        tvTotalGiftQnty = ((TextView) listFooterRight.findViewById(R.id.tvGiftQnty));
        tvTotalAmount = ((TextView) listFooterRight.findViewById(R.id.tvSubTotal));
        tvTotalLargeQnty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalItemQnty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalGiftQnty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalAmount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvTotalLargeQnty.setText("0.00");
        tvTotalItemQnty.setText("0.00");
        tvTotalGiftQnty.setText("0.00");
        tvTotalAmount.setText("0.00");

        // Both adapters share mModifiedDetails, so any change to the list appears in both columns
        // after a notify.
        this.mLeftAdapter = new PurchaseInDetailListAdapterLeft(this, this.mModifiedDetails);
        this.mLeftAdapter.setOnItemCodeLineClickListener(this);
        this.mRightAdapter = new PurchaseInDetailListAdapterRight(this, this.mModifiedDetails,mSheetType);
        // Fired when a cell in the right list is edited. It marks the sheet changed and redraws
        // the totals.
        this.mRightAdapter.setOnDataChangedListener(new PurchaseInDetailListAdapterRight.onDataChangedListener() {
            @Override
            public void onDataChanged(int position) {
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                ctCountSummationOfSheet();
                uiUpdateSheet();
            }
        });
        mLeftListView = (ListView) findViewById(R.id.itemLeftListView);
        mRightListView = (ListView) findViewById(R.id.itemRightListView);
        mRightListView.setAdapter(this.mRightAdapter);
        mLeftListView.setAdapter(this.mLeftAdapter);
        mLeftListView.setOnItemClickListener(this);
        mRightListView.setOnItemClickListener(this);
        mLeftListView.setOnTouchListener(this);
        mRightListView.setOnScrollListener(this);
        mOperationUtil = new SheetOperationUtil(this, this.mSheetDatasHandler);
        mSheetOperationBar = findViewById(R.id.sheetOperationBar);
        mKeyboardItemPreView = (KeyBoardItemPreview) findViewById(R.id.keyBoardItemPreview);
        mItemCodeInput = (EditText) findViewById(R.id.etItemCodeInPut);
        final Spinner spinnerAvailableOperation = (Spinner) findViewById(R.id.spinnerAvailableOperation);
        final Spinner additionalChoiceSpinner = (Spinner) findViewById(R.id.spinnerAddtionalChoice);
        View btnAddOrDelete = findViewById(R.id.sheetAddDeleteBar);
        // The minus button lowers the field chosen in the operation spinner on the current row by
        // 1.
        btnAddOrDelete.findViewById(R.id.deleteItemRow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mModifiedDetails.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.tips_sheets_content_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                StockSheetDetailModel model = mModifiedDetails.get(mLeftAdapter.getCurrentRow());
                if (TextUtils.isEmpty(model.ItemCode)) {
                    Toast.makeText(PurchaseInActivity.this, R.string.AlterItemNull, Toast.LENGTH_SHORT).show();
                    return;
                }
                // When a field is clamped to 0, value stays 0, so the toast reports 0.00.
                double value = 0D;
                // 3: quantity, 4: price, 5: large quantity, 6: gift quantity
                switch (operationId) {
                    case 3:
                        // Values above 1 drop by exactly 1, and anything else becomes 0. For
                        // example, 2.5 becomes 1.5 and 0.7 becomes 0.
                        if (model.Qty > 1) {
                            value = model.Qty - 1;
                            model.Qty = value;
                        } else {
                            model.Qty = 0;
                        }
                        if (model.PackFactor != 0) {
                            model.LargeQty = (model.Qty / model.PackFactor);
                        }
                        break;
                    case 4:
                        if (model.Price > 1) {
                            value = model.Price - 1;
                            model.Price = value;
                        } else {
                            model.Price = 0;
                        }
                        break;
                    case 5:
                        if (model.LargeQty > 1) {
                            value = model.LargeQty - 1;
                            model.LargeQty = value;
                        } else {
                            model.LargeQty = 0;
                        }
                        // Quantity follows the pack count. LargeQty 3 with PackFactor 12 becomes
                        // LargeQty 2 and Qty 24.
                        model.Qty = model.LargeQty * model.PackFactor;
                        break;
                    case 6:
                        if (model.OtherQty > 1) {
                            value = model.OtherQty - 1;
                            model.OtherQty = value;
                        } else {
                            model.OtherQty = 0;
                        }
                        break;
                }

                // Amount is recomputed after every field change. With Qty 24 and Price 1.5 it
                // becomes 36.
                model.Amount = model.Qty * model.Price;
                model.RowStatus = (model.Id != 0L) ? EnumRowEditStatus.Modified : EnumRowEditStatus.AddNew;
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                ctCountSummationOfSheet();
                uiUpdateSheet();
                // The toast label is the spinner's current entry from the operations array.
                String operation = mAvailableOperations[spinnerAvailableOperation.getSelectedItemPosition()];
                String warning = String.format("第%d行的%s减1，值为%.2f", mLeftAdapter.getCurrentRow() + 1, operation, value);
                Toast.makeText(PurchaseInActivity.this, warning, Toast.LENGTH_SHORT).show();
            }
        });
        // The plus button raises the chosen field on the current row by 1 and refreshes totals the
        // same way as the minus button.
        btnAddOrDelete.findViewById(R.id.addItemRow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mModifiedDetails.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.tips_sheets_content_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                StockSheetDetailModel model = mModifiedDetails.get(mLeftAdapter.getCurrentRow());
                if (TextUtils.isEmpty(model.ItemCode)) {
                    Toast.makeText(PurchaseInActivity.this, R.string.AlterItemNull, Toast.LENGTH_SHORT).show();
                    return;
                }
                double value = 0D;
                switch (operationId) {
                    case 3:
                        // The incremented value is also kept for the toast. Qty 23 becomes 24, and
                        // with PackFactor 12 LargeQty becomes 2.
                        value = model.Qty += 1;
                        if (model.PackFactor != 0) {
                            model.LargeQty = (model.Qty / model.PackFactor);
                        }
                        break;
                    case 4:
                        value = model.Price += 1;
                        break;
                    case 5:
                        // With PackFactor 0, Qty becomes 0 however many packs are entered.
                        value = model.LargeQty += 1;
                        model.Qty = model.LargeQty * model.PackFactor;
                        break;
                    case 6:
                        value = model.OtherQty += 1;
                        break;
                }

                model.Amount = model.Qty * model.Price;
                model.RowStatus = (model.Id != 0L) ? EnumRowEditStatus.Modified : EnumRowEditStatus.AddNew;
                mMaster.RowStatus = EnumRowEditStatus.Modified;
                ctCountSummationOfSheet();
                uiUpdateSheet();
                String operation = mAvailableOperations[spinnerAvailableOperation.getSelectedItemPosition()];
                String warning = String.format("第%d行的%s加1，值为%.2f", mLeftAdapter.getCurrentRow() + 1, operation, value);
                Toast.makeText(PurchaseInActivity.this, warning, Toast.LENGTH_SHORT).show();
            }
        });

        spinnerAvailableOperation.setFocusable(false);
        mAvailableOperations = getResources().getStringArray(R.array.PurchseSheetAvailableOperation);
        spinnerAvailableOperation.setAdapter(new AdapterSheetActionOrAvailableSpinner(this, mAvailableOperations));
        spinnerAvailableOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner position to the field codes used by the plus and minus buttons:
                // 0→3, 1→5, 2→6, 3→4. For example, picking the fourth entry makes the buttons
                // change Price.
                switch (position) {
                    case 0:
                        operationId = 3;
                        break;
                    case 1:
                        operationId = 5;
                        break;
                    case 2:
                        operationId = 6;
                        break;
                    case 3:
                        operationId = 4;
                        break;
                }
                if (view instanceof TextView)
                    ((TextView) view).setTextColor(getResources().getColorStateList(R.color.blue_high_light_text_color_list));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                operationId = 3;
            }
        });
        additionalChoiceSpinner.setFocusable(false);
        additionalChoiceSpinner.setAdapter(new AdapterSheetActionOrAvailableSpinner(this, getResources().getStringArray(R.array.SheetAddtionalChoice)));
        additionalChoiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // actionId equals the spinner position, and it is read by ctAddItems and the
                // code-lookup paths.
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
                if (view instanceof TextView)
                    ((TextView) view).setTextColor(getResources().getColorStateList(R.color.blue_high_light_text_color_list));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                actionId = 0;
            }
        });

        // mItemPreviewArray is filled by mRunQueryOnItemCodeInput. Tapping a preview entry flags
        // it and sends the whole list through addItemsAndShow, which adds only the flagged entry.
        mAdapterItemsPreView = new AdapterItemsPreView(this, mItemPreviewArray);
        mKeyboardItemPreView.setItemPreviewListAdapter(mAdapterItemsPreView);
        mKeyboardItemPreView.setInputConnection(mItemCodeInput);
        mKeyboardItemPreView.setOnPreviewItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mItemPreviewArray.get(position).isSelected = true;
                addItemsAndShow(mItemPreviewArray);
            }
        });
        // TYPE_NULL keeps the system soft keyboard away. Input comes from the custom keypad, which
        // is connected to this box through setInputConnection.
        mItemCodeInput.setInputType(InputType.TYPE_NULL);
        mItemCodeInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showItemPreViewAndKeyboard(mKeyboardItemPreView.isShown());
                mItemCodeInput.setSelection(mItemCodeInput.length());
            }
        });
        mItemCodeInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter, or key code 160, is consumed and schedules the lookup.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Both pending lookups are cancelled so that only one Enter lookup runs 300 ms
                    // later, and no preview query follows it.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change restarts the preview timer, so the query runs only after typing
                // pauses for 720 ms with the keypad shown, or 500 ms otherwise. Empty text cancels
                // the query and clears the preview.
                if (!TextUtils.isEmpty(s)) {
                    mSheetDatasHandler.removeCallbacks(mRunQueryOnItemCodeInput);
                    mSheetDatasHandler.postDelayed(mRunQueryOnItemCodeInput, mKeyboardItemPreView.isShown() ? 720 : 500);
                } else {
                    mSheetDatasHandler.removeCallbacks(mRunQueryOnItemCodeInput);
                    mItemPreviewArray.clear();
                    mAdapterItemsPreView.notifyDataSetChanged();
                }
            }
        });
        // Focusing the memo hides the custom keypad so it does not cover the field.
        editTextMemo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mKeyboardItemPreView != null)
                    mKeyboardItemPreView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the more-function popup twice as wide as the anchor button, dropping just below it.
     * Buttons are enabled from the header's state, and the scan-mode label shows the mode a tap
     * would switch to.
     */
    private void onMoreFunctionView(View v, StockSheetPrimaryModel master) {
        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        View rootView = inflater.inflate(R.layout.view_more_function_purchase_in_activity, null, false);
        this.mMoreMenu = new PopupWindow(rootView, v.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mMoreMenu.setBackgroundDrawable(getResources().getDrawable(R.color.black_color));
        this.mMoreMenu.setOutsideTouchable(true);
        this.mMoreMenu.setAnimationStyle(R.style.PopUpSlide_anim);
        this.mMoreMenu.showAsDropDown(v, 0, 2);
        boolean isSaved = master.RowStatus != EnumRowEditStatus.AddNew;
        rootView.findViewById(R.id.btn_delete).setEnabled(isSaved);
        rootView.findViewById(R.id.btn_print).setEnabled(isSaved);
        rootView.findViewById(R.id.btn_refresh).setEnabled(isSaved);
        // The flag is reused for approval status.
        isSaved = master.Status != EnumSheetStatus.APPROVED;
        // This second call decides the delete button's final state, so it depends on approval
        // status alone. Print and refresh still depend on whether the sheet is saved.
        rootView.findViewById(R.id.btn_delete).setEnabled(isSaved);
        rootView.findViewById(R.id.btn_scanMode).setEnabled(isSaved);
        ((TextView) rootView.findViewById(R.id.btn_scanMode)).setText(!isScanMode ? R.string.btnScanMode : R.string.btnScanModeN);
    }

    /**
     * Moves to the next row and wraps around. With 4 rows, row 3 goes to row 0.
     */
    private void onNextItem() {
        int currentRow = mLeftAdapter.getCurrentRow() + 1;
        if (currentRow == mModifiedDetails.size())
            currentRow = 0;
        mLeftAdapter.setCurrentRow(currentRow);
        mRightAdapter.setCurrentRow(currentRow);
        uiUpdateSheet();
    }

    /**
     * Adds a blank row from a row popup and makes it current. The popup comes from the clicked
     * view's tag and is closed first.
     */
    private void onOptionalAddItem(View v) {

        PopupWindow view = (PopupWindow) v.getTag();
        if (null != view && view.isShowing())
            view.dismiss();
        StockSheetDetailModel detail = new StockSheetDetailModel();
        detail.RowStatus = EnumRowEditStatus.AddNew;
        detail.Id = 0L;
        int currentRow = this.mModifiedDetails.size();
        if (mModifiedDetails.add(detail)) {
            mLeftAdapter.setCurrentRow(currentRow);
            mRightAdapter.setCurrentRow(currentRow);
            mMaster.RowStatus = EnumRowEditStatus.Modified;
        }
        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    /**
     * Deletes the row whose index is stored as the tag of the popup's content view. Rows with no
     * code, and rows never saved (Id 0), are removed directly without tracking. Saved rows need
     * confirmation and go to mDeletedDetails for the next save.
     */
    private void onOptionalDeleteItem(final View v) {
        PopupWindow view = (PopupWindow) v.getTag();
        if (null == view) {
            return;
        }
        if (view.isShowing())
            view.dismiss();
        int index = (int) view.getContentView().getTag();
        final StockSheetDetailModel model = mModifiedDetails.get(index);
        if (TextUtils.isEmpty(model.ItemCode) || model.Id == 0L)
            deleteItem(index);
        else
            ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_delete_current_line, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    model.RowStatus = EnumRowEditStatus.Deleted;
                    mDeletedDetails.add(model);
                    mMaster.RowStatus = EnumRowEditStatus.Modified;
                    deleteItem(index);
                }
            }, false);
    }

    /**
     * Moves to the previous row and wraps around. From row 0 with 4 rows it goes to row 3.
     */
    private void onPreviousItem() {
        int currentRow = mLeftAdapter.getCurrentRow() - 1;
        if (currentRow < 0)
            currentRow = mModifiedDetails.size() - 1;
        mLeftAdapter.setCurrentRow(currentRow);
        mRightAdapter.setCurrentRow(currentRow);
        uiUpdateSheet();
    }

    private void onSheetNew(View v) {
        if (!ButtonUtil.isFastDoubleClick()) {
            // Resetting the baseline status and total makes onBackPressed compare later changes
            // against an empty sheet.
            mStatus = EnumSheetStatus.NORMAL;
            mTotal = 0D;
            mModifiedDetails.clear();
            mDeletedDetails.clear();
            mMaster.TenantId = ext.TenantId;
            mMaster.BranchId = ext.BranchId;

            mMaster.BranchCode = DbSQLite.GetSysParm("BranchCode", "");
            mMaster.BranchName = DbSQLite.GetSysParm("BranchName", "");

            mMaster.WorkerId = ExtFunc.ParseInt(DbSQLite.GetSysParm("OperatorId", ""));
            mMaster.WorkerCode = DbSQLite.GetSysParm("OperatorCode", "");
            mMaster.WorkerName = DbSQLite.GetSysParm("OperatorName", "");
            mMaster.RowStatus = EnumRowEditStatus.Normal;
            mMaster.Status = EnumSheetStatus.NORMAL;
            mMaster.SheetNo = "";
            mMaster.VendorName = "";
            mMaster.WorkerName = "";

            mMaster.Memo = "";
            mMaster.OperDate = "";
            mMaster.OperName = "";
            mMaster.OperId = 0L;
            mMaster.ApproveDate = "";
            mMaster.ApproverName = "";
            mMaster.ApproverId = 0L;
            // Id 0 marks the sheet as unsaved, so getSheetDetailsAndShow will not fetch it and the
            // save endpoint receives it as new.
            mMaster.Id = 0L;
            mMaster.ModifiedCount = 0;
            vendor = null;
            worker = null;
            uiUpdateSheetPrimary(mMaster);

        }
    }

    /**
     * Approval requires a saved, unchanged sheet. After confirmation, the check request goes out
     * first, and onSheetVerifyCheckResponse decides whether to approve.
     */
    private void onSheetVerify() {
        if (mMaster.RowStatus != EnumRowEditStatus.Normal) {
            Toast.makeText(this, R.string.tips_sheet_verify_with_unsave, Toast.LENGTH_SHORT).show();
            return;
        }
        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_verify, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sheetVerifyCheckRequest(mMaster.Id, mSheetVerifyCheckApi);
            }
        }, false);
    }

    /**
     * Toggles the extra header lines. The first line is left alone for the GL type, which onInit
     * already hid, and the verified image is hidden while collapsed.
     */
    private void onShowInfo(View view) {
        View line1 = findViewById(R.id.itemLine1);
        View line2 = findViewById(R.id.itemLine2);
        View line3 = findViewById(R.id.itemLine3);
        if (line2.isShown()) {
            switch (mSheetType) {
                case GL:
                    break;
                case PI:
                case RO:
                default:
                    line1.setVisibility(View.GONE);
                    break;
            }
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            ivVerified.setVisibility(View.GONE);
            ((TextView) view).setText(R.string.SheetEditMasterOpen);
        } else {
            switch (mSheetType) {
                case GL:
                    break;
                case PI:
                case RO:
                default:
                    line1.setVisibility(View.VISIBLE);
                    break;
            }
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            ivVerified.setVisibility(View.INVISIBLE);
            ((TextView) view).setText(R.string.SheetEditMasterClose);
        }
    }

    /**
     * Invalidating both adapters redraws every visible row, so the highlight moves in both
     * columns.
     */
    private void setCurrentRow(int index) {
        mLeftAdapter.setCurrentRow(index);
        mRightAdapter.setCurrentRow(index);
        mLeftAdapter.notifyDataSetInvalidated();
        mRightAdapter.notifyDataSetInvalidated();
    }

    /**
     * After confirmation, asks the server to delete the whole sheet. The reply arrives through
     * mSheetDatasHandler.
     */
    private void sheetDeleteDetails(final long sheetId, final String webApi) {
        ShowAlertMessage.showOkeyDialog(this, R.string.tips_sheet_delete, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressBarUtil.showBar(PurchaseInActivity.this, getString(R.string.data_requesting));
                mOperationUtil.deleteSheetDetails(sheetId, webApi);
            }
        }, false);
    }

    /**
     * Shows the server's delete message. Acknowledging it closes the screen and resets the
     * in-memory sheet.
     */
    private void sheetDeleteResponse(String message) {
        ShowAlertMessage.showAlertDialog(this, message, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                onSheetNew(null);
            }
        }, false);
    }

    /**
     * Checks run in this order, and the first failure stops with a toast: rows exist, something
     * changed, a vendor is shown, an operator is shown, and no coded row has both quantities at
     * zero. Then the header takes the picked vendor and operator, the total and the memo, and both
     * row lists are sent.
     */
    private void SheetSavaDetails(final String webApi) {
        if (this.mModifiedDetails.isEmpty()) {
            Toast.makeText(this, R.string.tips_sheet_is_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.mMaster.RowStatus == EnumRowEditStatus.Normal) {
            Toast.makeText(this, R.string.tips_sheet_no_sava, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressBarUtil.showBar(this, getString(R.string.data_requesting));
        if (TextUtils.isEmpty(this.btnSupNo.getText())) {
            ProgressBarUtil.dismissBar();
            Toast.makeText(this, R.string.tips_sheet_vendor_is_empty, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(this.btnWorker.getText())) {
            ProgressBarUtil.dismissBar();
            Toast.makeText(this, R.string.tips_sheet_operator_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        int rowNo = 0;
        for (StockSheetDetailModel it : this.mModifiedDetails) {
            rowNo++;
            // Rows with no item code skip this check. A coded row 3 with Qty 0 and OtherQty 0
            // stops the save with a toast naming row 3.
            if (!TextUtils.isEmpty(it.ItemCode) && it.Qty <= 0D && it.OtherQty <= 0D) {
                ProgressBarUtil.dismissBar();
                Toast.makeText(this, getResources().getString(R.string.tips_sheet_amount_is_zero_format, new Object[]{Integer.valueOf(rowNo)}), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The earlier bar is usually still open, so only its text is changed.
        if (ProgressBarUtil.isShowing()) {
            ProgressBarUtil.setMessage(getString(R.string.data_processing));
        } else {
            ProgressBarUtil.showBar(this, getString(R.string.data_processing));
        }
        // vendor and worker are non-null only after a picker choice, so a loaded sheet keeps its
        // stored vendor and operator.
        if (vendor != null) {
            mMaster.VendorCode = vendor.code;
            mMaster.VendorId = vendor.id;
            mMaster.VendorName = vendor.name;
        }
        if (worker != null) {
            mMaster.WorkerCode = worker.code;
            mMaster.WorkerId = worker.id;
            mMaster.WorkerName = worker.name;
        }
        // The total comes from the last ctCountSummationOfSheet run.
        mMaster.Amount = totalAmount;
        mMaster.Memo = editTextMemo.getText().toString();
        this.mOperationUtil.savaSheetDetails(webApi, mMaster, mModifiedDetails, mDeletedDetails);
    }

    /**
     * refreshFlag 0 reloads the whole sheet from the server, and any other value only redraws the
     * header.
     */
    private void sheetSaveResponse(String message, int refreshFlag) {
        if (refreshFlag == 0)
            getSheetDetailsAndShow();
        else
            uiUpdateSheetPrimary(mMaster);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void sheetVerifyCheckRequest(final long sheetId, final String webApi) {
        ProgressBarUtil.showBar(PurchaseInActivity.this, getString(R.string.data_requesting));
        // ModifiedCount is sent with the check request.
        mOperationUtil.verifyCheckSheetDetails(sheetId, webApi, mMaster.ModifiedCount);
    }

    /**
     * Code 0 approves at once, code 1 shows the server text and approves after the user confirms,
     * and code 2 only shows the text. Other codes do nothing.
     */
    private void onSheetVerifyCheckResponse(int code, final String data) {
        switch (code) {
            case 0:
                onSheetVerifyDetails(mMaster.Id, mSheetVerifyApi);
                break;
            case 1:
                ShowAlertMessage.showAlertDialog(this, data + "\n" + getString(R.string.tips_sheet_verify), 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSheetVerifyDetails(mMaster.Id, mSheetVerifyApi);
                    }
                }, false);
                break;
            case 2:
                ShowAlertMessage.ShowAlertDialog(this, data, 0);
                break;
            default:
                break;
        }
    }

    private void onSheetVerifyDetails(long sheetId, String webApi) {
        ProgressBarUtil.showBar(this, null);
        this.mOperationUtil.verifySheetDetails(sheetId, webApi, mMaster.ModifiedCount);
    }

    /**
     * After approval only the header is reloaded, so the rows stay on screen while status and
     * approver are updated.
     */
    private void onSheetVerifyResponse() {
        getSheetDetails(mMaster.Id, mSheetGetApi, true);
    }

    /**
     * At most one picker is open at a time. The full-screen flag is applied after show(), once the
     * dialog has a window.
     */
    private void showChoiceDialog(String filter) {
        if ((mChoiceDialog == null) || !mChoiceDialog.isShowing()) {
            mChoiceDialog = new ItemChoiceDialog(this, filter, mSheetType);
            mChoiceDialog.setOnConfirmlListener(this);
            mChoiceDialog.show();
            Window window = mChoiceDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(params);
        }
    }

    /**
     * The argument is the keypad's current visibility: shown hides it, hidden shows it. The
     * item-code box then takes focus from the memo.
     */
    private void showItemPreViewAndKeyboard(boolean isShow) {
        mKeyboardItemPreView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        editTextMemo.clearFocus();
        mItemCodeInput.requestFocus();
    }

    private void uiRequestInputFocus(final int index) {
        mLeftListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                View view = mLeftListView.getChildAt(index - mLeftListView.getFirstVisiblePosition());
                ExtFunc.e(TAG, "view is null?" + (view == null));
            }
        }, 300);
    }

    /**
     * Prints the cached totals with two decimals and moves the selection to row 0 when it is out
     * of range, such as -1 after the last row is deleted. Both adapters are then notified.
     */
    private void uiUpdateSheet() {
        tvTotalAmount.setText(String.format("%.2f", totalAmount));
        tvTotalGiftQnty.setText(String.format("%.2f", totalGiftQnty));
        tvTotalItemQnty.setText(String.format("%.2f", totalItemQnty));
        tvTotalLargeQnty.setText(String.format("%.2f", totalLargeQnty));
        if (mLeftAdapter.getCurrentRow() < 0 || mLeftAdapter.getCurrentRow() >= mModifiedDetails.size()) {
            mLeftAdapter.setCurrentRow(0);
            mRightAdapter.setCurrentRow(0);
        }
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }

    private void uiUpdateSheetPrimary(StockSheetPrimaryModel primary) {
        // Only the first call records the baseline that onBackPressed compares against. onSheetNew
        // sets the baseline itself.
        if (mStatus == null) {
            mStatus = mMaster.Status;
            mTotal = mMaster.Amount;
        }
        editTextBranchName.setText(primary.BranchName);
        editTextSheetNo.setText(primary.SheetNo);
        editTextMemo.setText(primary.Memo);
        btnSupNo.setText(primary.VendorName);
        btnWorker.setText(primary.WorkerName);
        ((TextView) findViewById(R.id.tvOperName1)).setText(mMaster.OperName + " " + mMaster.OperDate);
        ((TextView) findViewById(R.id.tvApproverName1)).setText(mMaster.ApproverName + " " + mMaster.ApproveDate);
        // Approve is first enabled only for a saved sheet, but the later call below sets it again
        // from approval status.
        boolean hasChange = primary.RowStatus != EnumRowEditStatus.AddNew;
        findViewById(R.id.btnApprove).setEnabled(hasChange);
        // An approved sheet hides the operation bar, disables header edits and Save, shows the
        // verified image and tells both adapters the sheet is verified.
        hasChange = !(primary.Status == EnumSheetStatus.APPROVED);
        mSheetOperationBar.setVisibility(hasChange ? View.VISIBLE : View.GONE);
        mKeyboardItemPreView.setVisibility(View.GONE);
        editTextMemo.setEnabled(hasChange);
        btnSupNo.setEnabled(hasChange);
        btnWorker.setEnabled(hasChange);
        findViewById(R.id.btnSave).setEnabled(hasChange);
        findViewById(R.id.btnApprove).setEnabled(hasChange);
        findViewById(R.id.btnShowInfo).setEnabled(hasChange);
        ivVerified.setVisibility((hasChange) ? View.INVISIBLE : View.VISIBLE);
        mLeftAdapter.setVerified(!hasChange);
        mRightAdapter.setVerified(!hasChange);
        // Loading a sheet resets the selection to its first row.
        if (mModifiedDetails.size() > 0) {
            mLeftAdapter.setCurrentRow(0);
            mRightAdapter.setCurrentRow(0);
        }
        ctCountSummationOfSheet();
        uiUpdateSheet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_stock_purchasein);
        Log.d(PurchaseInActivity.TAG, "onCreate");
        mMaster.Id = getIntent().getLongExtra(ApplicationExt.SHEETQUERYID, 0L);
        mSheetType = EnumSheetType.getEnum(getIntent().getStringExtra(ApplicationExt.SHEETQUERYTYPE));
        DataObservable.getInstance().addObserver(this);
        onInit();
        getSheetDetailsAndShow();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared DataObservable, so the scanner stops calling update() on a
        // destroyed activity.
        DataObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * The four totals are written only by ctCountSummationOfSheet and read by uiUpdateSheet and
     * SheetSavaDetails.
     */
    private double totalLargeQnty = 0;

    private double totalItemQnty = 0;
    private double totalGiftQnty = 0;
    private double totalAmount = 0;
    private EditText editTextMemo;
    private ListView mLeftListView;
    private ListView mRightListView;
    private TextView tvTotalLargeQnty;
    private TextView tvTotalItemQnty;
    private TextView tvTotalGiftQnty;
    private TextView tvTotalAmount;
    private TextView btnSupNo;
    private TextView btnWorker;
    private EditText editTextBranchName;
    private ImageView ivVerified;
    private CommonFieldDialog mDialog;
    private PurchaseInDetailListAdapterRight mRightAdapter;
    private PurchaseInDetailListAdapterLeft mLeftAdapter;
    private ApplicationExt ext;
    private PopupWindow mMoreMenu;
    private CommonFieldModel worker;
    private CommonFieldModel vendor;

    private StockSheetPrimaryModel mMaster = new StockSheetPrimaryModel();
    /**
     * The live rows. This same list instance is shared with both adapters, the edit dialog and
     * SheetOperationUtil, so it is changed in place and never replaced.
     */
    private ArrayList<StockSheetDetailModel> mModifiedDetails = new ArrayList<StockSheetDetailModel>();
    /**
     * Removed saved rows flagged Deleted, kept until the save request so they can be sent with it.
     */
    private ArrayList<StockSheetDetailModel> mDeletedDetails = new ArrayList<StockSheetDetailModel>();
    private SheetOperationUtil mOperationUtil;
    private String mSheetGetApi;
    private String mSheetSavaApi;
    private String mSheetVerifyApi;
    private String mSheetVerifyCheckApi;
    private String mSheetDeleteApi;
    private EnumSheetType mSheetType;
    /**
     * Baseline amount and status for onBackPressed. mStatus is null until the first header
     * display.
     */
    private double mTotal = 0D;
    private EnumSheetStatus mStatus;
    private View mSheetOperationBar;
    private KeyBoardItemPreview mKeyboardItemPreView;
    private EditText mItemCodeInput;
    private String[] mAvailableOperations;
    /**
     * While off, tapping a row only selects it. While on, it also opens the edit dialog.
     */
    private boolean isScanMode = false;
    private ArrayList<ItemDisplay> mItemPreviewArray = new ArrayList<ItemDisplay>();
    private AdapterItemsPreView mAdapterItemsPreView;
    /**
     * Chosen in the additional-choice spinner: 0, 1 or 2 decides how an item already on the sheet
     * is handled.
     */
    private int actionId = 0;
    /**
     * Field code used by the plus and minus buttons. It defaults to 3, which those buttons treat
     * as quantity.
     */
    private int operationId = 3;
    private ItemFormEditDialog mEditDialog;
    private ItemChoiceDialog mChoiceDialog;
    @SuppressLint("HandlerLeak")
    private final Handler mSheetDatasHandler = new Handler() {
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar();
            switch (msg.what) {
                case 1001:
                case 1002:
                case 1403271128:
                    ShowAlertMessage.ShowAlertDialog(PurchaseInActivity.this, (String) msg.obj, 3);
                    break;
                case 1403271047:
                    // When arg1 matches the value tested here, the sheet-not-existed tip is shown
                    // and OK starts a new sheet. Otherwise the loaded header and rows are drawn.
                    if (msg.arg1 == 1408181630)
                        ShowAlertMessage.ShowAlertDialog(PurchaseInActivity.this, R.string.tips_sheet_is_not_existed, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSheetNew(null);
                            }
                        }, false);
                    else
                        uiUpdateSheetPrimary(mMaster);
                    break;
                case 1403271055:
                    sheetSaveResponse((String) msg.obj, msg.arg1);
                    break;
                case 1403271115:
                    onSheetVerifyResponse();
                    break;
                case 1403271539:
                    sheetDeleteResponse((String) msg.obj);
                    break;
                case 1408201018:
                    onSheetVerifyCheckResponse(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Fills the preview list from the current input. For scanned input it also adds the first
     * match, or reports that nothing was found, then clears the scan flag.
     */
    private final Runnable mRunQueryOnItemCodeInput = new Runnable() {

        public void run() {
            try {
                DbSQLite.queryItemByString(mItemCodeInput.getText().toString(), mItemPreviewArray, mSheetType, 0);
                mAdapterItemsPreView.notifyDataSetChanged();
                if (isScan) {
                    if (mItemPreviewArray.size() != 0) {
                        mItemPreviewArray.get(0).isSelected = true;
                        addItemsAndShow(mItemPreviewArray);
                    } else {
                        ShowAlertMessage.showAlertDialogUIMain("很抱歉!没有查到该商品.", PurchaseInActivity.this, 0);
                    }
                    isScan = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Selects the whole input so the next keystroke replaces it, then looks up the trimmed code.
     * Totals are recomputed here only when ctItemCodeInput did not already refresh.
     */
    private final Runnable mRunQueryOnItemCodeEnter = new Runnable() {
        public void run() {
            try {
                mItemCodeInput.setSelection(0, mItemCodeInput.length());
                String filter = mItemCodeInput.getText().toString().trim();
                boolean isAddNew = ctItemCodeInput(filter);
                if (!isAddNew) {
                    ctCountSummationOfSheet();
                    uiUpdateSheet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by DataObservable with a scanned code. Setting the text starts the debounced preview
     * query through the text watcher, and isScan makes that query add the first match.
     */
    public void update(Observable observable, Object data) {
        mItemCodeInput.setText(data.toString());
        isScan = true;
    }




    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
