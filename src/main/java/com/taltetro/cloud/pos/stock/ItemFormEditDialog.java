/*
 * Edits one row of a sheet's detail list in a floating dialog. Stocktake rows (GL) use
 * StockCheckDetailModel, and every other sheet type uses StockSheetDetailModel. onCreate binds the
 * fields in onInit and fills them from the row, and text watchers keep the package count and the
 * unit quantity in step through PackFactor. The +/- buttons go through onDateChanged, which saves
 * the fields into the row, reconciles the two quantities, redraws and notifies the host. Code
 * queries run a database lookup and then hand the code to the multiple-items listener; the host
 * switches rows with setCurrentEditDetail followed by notifiedDateChanged.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumRowEditStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.SheetDetailModel;
import com.taltetro.cloud.pos.stock.model.StockCheckDetailModel;
import com.taltetro.cloud.pos.stock.model.StockSheetDetailModel;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.util.ArrayList;

/**
 * The dialog itself is the click, focus and editor-action listener for the views bound in onInit;
 * onEditorAction serves only the two quantity fields, since the code field has its own handler.
 */
public class ItemFormEditDialog extends Dialog implements OnClickListener, OnFocusChangeListener,
        OnEditorActionListener {
    private static final String TAG = "ItemFormEditDialog";
    private EditText mItemCode;
    private TextView mItemName;
    private EditText mItemQ;
    private TextView mItemUnit;
    private TextView mItemTotal;
    private TextView mItemPack;
    private EditText mItemGiftQ;
    private EditText mItemPrice;
    private TextView itemBalanceAmount;
    private TextView itemBalancePrice;
    private TextView itemStock;
    private EditText mItemLargeQ;
    private EditText mItemMemo;
    /**
     * Row list owned by the host; edits are written into its elements directly, so the host sees
     * them in the same objects.
     */
    private ArrayList<SheetDetailModel> mModels;
    /**
     * Index into mModels of the row under edit; each use indexes the list directly, so it must
     * stay within the list's bounds.
     */
    private int mCurrentLine;
    /**
     * Only the model matching mSheetType is ever assigned, the stock one outside GL and the check
     * one in GL; the other stays null.
     */
    private StockSheetDetailModel mStockSheetDetailModel;
    private StockCheckDetailModel mCheckSheetDetailModel;
    private EnumSheetType mSheetType;
    public static final int STATE_MODIFY = 0;
    public static final int STATE_CHANGE = 1;
    /**
     * Reused result buffer for onQuery; it is cleared before each lookup, so it holds only the
     * latest query's items.
     */
    private final ArrayList<ItemDisplay> queryDatas = new ArrayList<ItemDisplay>();
    private onItemEditDatasChangeListener onItemEditDatasChangeListener;
    private onMutipleItemsListener onMutipleItemsListener;

    /**
     * Receives the dialog and the clicked view after next, previous, OK, add, subtract and +/-
     * clicks; the host can tell them apart by the view's id.
     */
    public interface onItemEditDatasChangeListener {
        void onItemEditDataChanged(DialogInterface dialog, View v);
    }


    /**
     * Receives the edited row index and the code text after each item lookup.
     */
    public interface onMutipleItemsListener {
        void onMutipleItems(DialogInterface dialog, int currentLine, String code);
    }

    /**
     * The row at currentLine is cast to the class that sheetType selects, so a list of the other
     * model type fails here with a ClassCastException. Back presses and outside touches never
     * close the dialog.
     */
    public ItemFormEditDialog(Context context, int currentLine, ArrayList<?> models, EnumSheetType sheetType) {
        super(context, R.style.DialogFloating);
        mModels = (ArrayList<SheetDetailModel>) models;
        mCurrentLine = currentLine;
        mSheetType = sheetType;
        switch (mSheetType) {
            case GL:
                mCheckSheetDetailModel = (StockCheckDetailModel) mModels.get(mCurrentLine);
                break;
            default:
                mStockSheetDetailModel = (StockSheetDetailModel) mModels.get(mCurrentLine);
                break;
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_item_editor);
        getWindow().setGravity(Gravity.CENTER);
        // onInit looks views up, so it must run after setContentView.
        onInit();
    }

    /**
     * Reads the row straight from the list, so it follows any switch made by setCurrentEditDetail.
     */
    public Object getCurrentEditDetail() {
        return mModels.get(mCurrentLine);
    }

    public onItemEditDatasChangeListener getOnItemEditDatasChangeListener() {
        return onItemEditDatasChangeListener;
    }

    public onMutipleItemsListener getOnMutipleItemsListener() {
        return onMutipleItemsListener;
    }

    /**
     * Redraws all fields from the current row, recomputing GL difference figures first, then moves
     * each cursor to the end of its text. Called at the end of onInit and by the host after a row
     * switch.
     */
    public void notifiedDateChanged() {
        switch (mSheetType) {
            case GL:
                checkEditUpdate();
                break;
            default:
                stockEditUpdate();
                break;
        }
        setSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnItemNextRow:
            case R.id.btnItemPreviousRow:
            // Next, previous and OK save the fields into the row, then fall through with no break
            // so the listener receives these clicks too.
            case R.id.btnOK:
                onSave();
            case R.id.btnAdd:
            case R.id.btnSubtract:
                // Add and subtract only notify; the listener is called without a null check, so it
                // must be set before the user can click.
                onItemEditDatasChangeListener.onItemEditDataChanged(this, v);
                break;
            case R.id.btnQuery:
                onQuery(mItemCode.getText().toString().trim(), queryDatas);
                break;
            default:
                // increase/decrease buttons of a number field
                View layoutNumber = (View) v.getParent();
                Log.d(TAG, "parent id " + layoutNumber.getId());
                String opStrValue = ((TextView) v).getText().toString().trim();
                Log.d(TAG, "op signal:" + opStrValue);
                EditText editText = (EditText) layoutNumber
                        .findViewById(R.id.etNumberValue);
                double beforeValues = parseDecimal(editText.getText().toString());
                Log.d(TAG, "before values:" + beforeValues);
                if (opStrValue.equals("+")) {
                    beforeValues++;
                } else {
                    // Decrements only a positive value, so 0.00 stays 0.00 instead of becoming
                    // -1.00.
                    if (beforeValues > 0) beforeValues--;
                }
                Log.d(TAG, "after values:" + beforeValues);
                // Writing the text fires that field's watcher before onDateChanged saves and
                // reconciles the row.
                editText.setText(String.format("%.2f", beforeValues));
                // Passes the button itself, whose "+" or "-" text the reconcile step reads.
                onDateChanged(v);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange");
        // Runs on both gaining and losing focus, and only the code field acts; the memo field is
        // registered but ignored. A lookup runs only when the untrimmed text differs from the
        // row's code, so an unchanged code is not queried again.
        if (v == mItemCode) {
            String currentCode = mSheetType == EnumSheetType.GL
                    ? mCheckSheetDetailModel.ItemCode : mStockSheetDetailModel.ItemCode;
            if (!mItemCode.getText().toString().equals(currentCode)) {
                onQuery(mItemCode.getText().toString().trim(), queryDatas);
            }
        }
    }

    /**
     * Switches the edited row without redrawing, so callers follow with notifiedDateChanged. A row
     * in Normal status becomes Modified when switched to here, other statuses are kept, and the
     * row given to the constructor is not marked.
     */
    public void setCurrentEditDetail(int currentLine) {
        mCurrentLine = currentLine;
        SheetDetailModel model = mModels.get(mCurrentLine);
        if (model.RowStatus == EnumRowEditStatus.Normal) {
            model.RowStatus = EnumRowEditStatus.Modified;
        }
        switch (mSheetType) {
            case GL:
                mCheckSheetDetailModel = (StockCheckDetailModel) model;
                break;
            default:
                mStockSheetDetailModel = (StockSheetDetailModel) model;
                break;
        }
    }

    public void setOnItemEditDatasChangeListener(onItemEditDatasChangeListener onItemEditDatasChangeListener) {
        this.onItemEditDatasChangeListener = onItemEditDatasChangeListener;
    }

    public void setOnMutipleItemsListener(onMutipleItemsListener onMutipleItemsListener) {
        this.onMutipleItemsListener = onMutipleItemsListener;
    }

    /**
     * Copies the GL fields into the check row and derives its differences. Example: CheckQty 12,
     * StockQty 10, SalePrice 3.5 and Price 2 give DiffQty 2, DiffAmtSale 7 and DiffAmtCost 4.
     */
    private void checkEditSava() {
        mCheckSheetDetailModel.LargeQty = parseDecimal(mItemLargeQ.getText().toString());
        mCheckSheetDetailModel.CheckQty = parseDecimal(mItemQ.getText().toString());
        mCheckSheetDetailModel.Memo = mItemMemo.getText().toString();
        mCheckSheetDetailModel.DiffQty = mCheckSheetDetailModel.CheckQty - mCheckSheetDetailModel.StockQty;
        // 乘以差异数获得盘点实际差异金额
        mCheckSheetDetailModel.DiffAmtSale = mCheckSheetDetailModel.DiffQty * mCheckSheetDetailModel.SalePrice;
        mCheckSheetDetailModel.DiffAmtCost = mCheckSheetDetailModel.DiffQty * mCheckSheetDetailModel.Price;
    }

    private void checkEditUpdate() {
        // Differences are recomputed from the row's stored values, not from the fields, before the
        // fields are filled.
        mCheckSheetDetailModel.DiffQty = mCheckSheetDetailModel.CheckQty - mCheckSheetDetailModel.StockQty;	//盘点差异数量＝盘点数－结存数
        mCheckSheetDetailModel.DiffAmtSale = mCheckSheetDetailModel.SalePrice * mCheckSheetDetailModel.DiffQty;	// 乘以差异数获得盘点实际差异金额
        mCheckSheetDetailModel.DiffAmtCost = mCheckSheetDetailModel.DiffQty * mCheckSheetDetailModel.Price;	//盘点差异成本金额＝（盘点数－余数）×单价

        // Each setText below fires that field's watcher, which skips a value equal to the row's
        // own.
        mItemCode.setText(mCheckSheetDetailModel.ItemCode == null ? "" : mCheckSheetDetailModel.ItemCode);
        mItemCode.setSelection(mItemCode.length());
        // The specification is appended in parentheses only when non-empty: name "A" with
        // specification "B" shows "A(B)".
        String itemName = mCheckSheetDetailModel.ItemName == null ? "" : mCheckSheetDetailModel.ItemName;
        itemName += mCheckSheetDetailModel.Specification == null || mCheckSheetDetailModel.Specification.equals("") ?
                "" : "(" + mCheckSheetDetailModel.Specification + ")";
        mItemName.setText(itemName);
        mItemUnit.setText(mCheckSheetDetailModel.UnitName != null ? mCheckSheetDetailModel.UnitName : "");
        mItemPack.setText(String.format("%.2f", mCheckSheetDetailModel.PackFactor));
        itemStock.setText(String.format("%.2f", mCheckSheetDetailModel.StockQty));
        itemBalancePrice.setText(String.format("%.2f", mCheckSheetDetailModel.SalePrice));
        mItemLargeQ.setText(String.format("%.2f", mCheckSheetDetailModel.LargeQty));
        mItemQ.setText(String.format("%.2f", mCheckSheetDetailModel.CheckQty));
        // In GL mode the balance-amount view shows the difference quantity.
        itemBalanceAmount.setText(String.format("%.2f", mCheckSheetDetailModel.DiffQty));//增减数显示
        mItemTotal.setText(String.format("%.2f", mCheckSheetDetailModel.DiffAmtSale));
        mItemMemo.setText(mCheckSheetDetailModel.Memo);
    }

    private void setSelection() {
        mItemCode.setSelection(mItemCode.length());
        mItemLargeQ.setSelection(mItemLargeQ.length());
        mItemQ.setSelection(mItemQ.length());
        mItemMemo.setSelection(mItemMemo.length());
        // Price and gift fields are only filled outside GL, so GL skips them.
        if (mSheetType != EnumSheetType.GL) {
            mItemPrice.setSelection(mItemPrice.length());
            mItemGiftQ.setSelection(mItemGiftQ.length());
        }
    }

    /**
     * Accepts a decimal comma, as %.2f writes under some default locales, by turning "1,50" into
     * "1.50" before parsing.
     */
    private static double parseDecimal(String text) {
        return ExtFunc.parseDouble(text.replace(',', '.'));
    }

    /**
     * Decides which quantity wins after a +/- click. onSave has just re-read both text fields, so
     * the one the button changed differs from the other's product or quotient.
     */
    private void onCheckDataChanged(View v) {
        if (mCheckSheetDetailModel.PackFactor > 0 && v != null) {
            String strValues = ((TextView) v).getText().toString();
            //根据大包装数获得通货数量
            double oldQty = mCheckSheetDetailModel.LargeQty * mCheckSheetDetailModel.PackFactor;
            // Example with PackFactor 12, LargeQty 1 and CheckQty 12: + on the package field gives
            // LargeQty 2 with quantity text still 12, so oldQty 24 > 12 and CheckQty becomes 24. +
            // on the quantity field gives CheckQty 13 with LargeQty 1, so oldQty 12 is not greater
            // and LargeQty becomes 13/12 ≈ 1.08.
            if (strValues.equals("+") && oldQty > mCheckSheetDetailModel.CheckQty ||
                    strValues.equals("-") && oldQty < mCheckSheetDetailModel.CheckQty) {
                mCheckSheetDetailModel.CheckQty = oldQty;
            } else {
                //根据盘点数获得大包装数
                double divisor = mCheckSheetDetailModel.PackFactor == 0 ? 1 : mCheckSheetDetailModel.PackFactor;
                mCheckSheetDetailModel.LargeQty = mCheckSheetDetailModel.CheckQty / divisor;
            }
        }
        // The values written back already match the row, so the watchers leave it unchanged.
        mItemQ.setText(String.format("%.2f", mCheckSheetDetailModel.CheckQty));
        mItemLargeQ.setText(String.format("%.2f", mCheckSheetDetailModel.LargeQty));

        // Shows the sale difference amount that checkEditSava set during onSave.
        double subAmt = mCheckSheetDetailModel.DiffAmtSale;
        mItemTotal.setText(String.format("%.2f", subAmt));
    }

    /**
     * onSave first pulls every field into the row, overwriting what the watchers set. The
     * reconcile step then picks the quantity that wins, and only after that is the host notified,
     * without a null check.
     */
    private void onDateChanged(View v) {
        onSave();
        switch (mSheetType) {
            case GL:
                onCheckDataChanged(v);
                break;
            default:
                onStockDataChanged(v);
                break;
        }
        onItemEditDatasChangeListener.onItemEditDataChanged(this, v);
    }

    private void onInit() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080×1920 screen gives a dialog width of 864 and caps the height at 960
        // pixels.
        lp.width = (int) (ApplicationExt.dm.widthPixels * 0.8);// 使用屏幕的普通的长和宽
        int dialogHeight = (int) (ApplicationExt.dm.heightPixels * 0.5);
        // A negative layout constant such as WRAP_CONTENT is smaller than any pixel height, so it
        // is kept.
        lp.height = lp.height < dialogHeight ? lp.height : dialogHeight;
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.DialogFade_anim; //设置窗口弹出动画
        window.setAttributes(lp);
        final View rowView1 = findViewById(R.id.modeView1);
        final View rowView2 = findViewById(R.id.modeView2);
        // GL hides the stock layout with its price and gift fields, shows the check layout and
        // relabels the subtotal.
        switch (mSheetType) {
            case GL:
                rowView1.setVisibility(View.GONE);
                rowView2.setVisibility(View.VISIBLE);
                TextView subTotal = (TextView) findViewById(R.id.subTotalLabel);
                subTotal.setText(R.string.itemBalanceTotal);
                break;
            default:
                rowView1.setVisibility(View.VISIBLE);
                rowView2.setVisibility(View.GONE);
                break;
        }

        View view = findViewById(R.id.itemLargeQ);
        mItemLargeQ = (EditText) view.findViewById(R.id.etNumberValue);
        mItemLargeQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (text.length() == 0) return;
                double values = parseDecimal(text);
                switch (mSheetType) {
                    case GL:
                        // The formatted-text check stops redraws from rounding the row. With
                        // PackFactor 12 and Qty 16, LargeQty is 1.3333 and shows as "1.33", which
                        // differs as a number but equals the formatted text, so Qty is not
                        // rewritten to 15.96. A PackFactor of 0 leaves the quantity untouched.
                        if (values != mCheckSheetDetailModel.LargeQty &&
                                !text.equals(String.format("%.2f", mCheckSheetDetailModel.LargeQty)) &&
                                mCheckSheetDetailModel.PackFactor != 0) {
                            // A typed package count sets the unit quantity: 2 packages at
                            // PackFactor 12 give 24.
                            mCheckSheetDetailModel.CheckQty = values * mCheckSheetDetailModel.PackFactor;
                        }
                        break;
                    default:
                        if (values != mStockSheetDetailModel.LargeQty &&
                                !text.equals(String.format("%.2f", mStockSheetDetailModel.LargeQty)) &&
                                mStockSheetDetailModel.PackFactor != 0) {
                            mStockSheetDetailModel.Qty = values * mStockSheetDetailModel.PackFactor;
                        }
                        break;
                }
            }
        });
        mItemLargeQ.setOnEditorActionListener(this);

        view = findViewById(R.id.itemQ);
        mItemQ = (EditText) view.findViewById(R.id.etNumberValue);
        mItemQ.setOnEditorActionListener(this);
        mItemQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (text.length() == 0) return;
                double values = parseDecimal(text);
                switch (mSheetType) {
                    case GL:
                        if (values != mCheckSheetDetailModel.CheckQty &&
                                mCheckSheetDetailModel.PackFactor != 0) {
                            // A typed quantity sets the package count: 30 at PackFactor 12 gives
                            // 2.5.
                            mCheckSheetDetailModel.LargeQty = values / mCheckSheetDetailModel.PackFactor;
                        }
                        break;
                    default:
                        if (values != mStockSheetDetailModel.Qty &&
                                mStockSheetDetailModel.PackFactor != 0) {
                            mStockSheetDetailModel.LargeQty = values / mStockSheetDetailModel.PackFactor;
                        }
                        break;
                }
            }
        });
        // Wires the +/- buttons of the quantity layout, then looks up the package layout again to
        // wire its buttons, since view is reused.
        view.findViewById(R.id.btnNumberIncrease).setOnClickListener(this);
        view.findViewById(R.id.btnNumberDecrease).setOnClickListener(this);
        view = findViewById(R.id.itemLargeQ);
        view.findViewById(R.id.btnNumberIncrease).setOnClickListener(this);
        view.findViewById(R.id.btnNumberDecrease).setOnClickListener(this);
        
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnSubtract).setOnClickListener(this);
        findViewById(R.id.btnItemPreviousRow).setOnClickListener(this);
        findViewById(R.id.btnItemNextRow).setOnClickListener(this);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnQuery).setOnClickListener(this);

        mItemCode = (EditText) findViewById(R.id.etItemCode);
        // Queries on the IME search action with the untrimmed text; returning true consumes every
        // editor action on the code field.
        mItemCode.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onQuery(mItemCode.getText().toString(), queryDatas);
                }
                return true;
            }
        });
        mItemCode.setOnFocusChangeListener(this);
        mItemName = (TextView) findViewById(R.id.itemName);
        mItemUnit = (TextView) findViewById(R.id.itemUnit);
        mItemTotal = (TextView) findViewById(R.id.itemSubTotal);
        mItemMemo = (EditText) findViewById(R.id.etItemMemo);
        mItemMemo.setOnFocusChangeListener(this);

        mItemPack = (TextView) findViewById(R.id.itemPack);

        view = findViewById(R.id.itemGiftQ);
        mItemGiftQ = (EditText) view.findViewById(R.id.etNumberValue);
        // Gift and price edits go straight into the stock row; their layout is only shown outside
        // GL.
        mItemGiftQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (text.length() == 0) return;
                double values = parseDecimal(text);
                if (values != mStockSheetDetailModel.OtherQty) {
                    mStockSheetDetailModel.OtherQty = values;
                }
            }
        });

        view = findViewById(R.id.itemPrice);
        mItemPrice = (EditText) view.findViewById(R.id.etNumberValue);
        mItemPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (text.length() == 0) return;
                double values = parseDecimal(text);
                if (values != mStockSheetDetailModel.Price) {
                    mStockSheetDetailModel.Price = values;
                }
            }
        });
        // Only the price and gift layouts get +/- buttons here, both in the stock layout.
        view.findViewById(R.id.btnNumberIncrease).setOnClickListener(this);
        view.findViewById(R.id.btnNumberDecrease).setOnClickListener(this);

        view = findViewById(R.id.itemGiftQ);
        view.findViewById(R.id.btnNumberIncrease).setOnClickListener(this);
        view.findViewById(R.id.btnNumberDecrease).setOnClickListener(this);

        itemBalanceAmount = (TextView) findViewById(R.id.itemBalanceAmount);
        itemBalancePrice = (TextView) findViewById(R.id.itemBalancePrice);
        itemStock = (TextView) findViewById(R.id.itemStock);
        // Fills the fields only after every one above is bound, since the redraw and setSelection
        // touch them all.
        notifiedDateChanged();
    }

    /**
     * Replaces the buffer's contents with DbSQLite's matches for the code, passing the sheet type
     * and 0. A thrown exception is only printed, and the listener is called whether or not the
     * lookup threw.
     */
    private void onQuery(String codeName, ArrayList<ItemDisplay> queryDatas) {
        try {
            queryDatas.clear();
            DbSQLite.queryItemByString(codeName, queryDatas, mSheetType, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onMutipleItemsListener.onMutipleItems(this, mCurrentLine, codeName);
    }

    /**
     * Copies the field texts into whichever row model the sheet type uses.
     */
    private void onSave() {
        switch (mSheetType) {
            case GL:
                checkEditSava();
                break;
            default:
                stockEditSava();
                break;
        }
    }

    /**
     * Same reconciliation as onCheckDataChanged, with Qty in place of CheckQty; a full redraw
     * follows that also recomputes Amount.
     */
    private void onStockDataChanged(View v) {
        if (mStockSheetDetailModel.PackFactor > 0 && v != null) {
            String strValues = ((TextView) v).getText().toString();
            double oldQty = mStockSheetDetailModel.LargeQty * mStockSheetDetailModel.PackFactor;
            if (strValues.equals("+") && oldQty > mStockSheetDetailModel.Qty ||
                    strValues.equals("-") && oldQty < mStockSheetDetailModel.Qty) {
                mStockSheetDetailModel.Qty = oldQty;
            } else {
                double divisor = mStockSheetDetailModel.PackFactor;
                mStockSheetDetailModel.LargeQty = mStockSheetDetailModel.Qty / divisor;
            }
        }
        stockEditUpdate();
    }

    /**
     * Example: Price 2.5 and Qty 24 give Amount 60.
     */
    private void stockEditSava() {
        mStockSheetDetailModel.LargeQty = parseDecimal(mItemLargeQ.getText().toString());
        mStockSheetDetailModel.OtherQty = parseDecimal(mItemGiftQ.getText().toString());
        mStockSheetDetailModel.Price = parseDecimal(mItemPrice.getText().toString());
        mStockSheetDetailModel.Qty = parseDecimal(mItemQ.getText().toString());
        mStockSheetDetailModel.Memo = mItemMemo.getText().toString();
        mStockSheetDetailModel.Amount = mStockSheetDetailModel.Price * mStockSheetDetailModel.Qty;
    }

    /**
     * Fills every stock field from the row and refreshes Amount from price and quantity, so 2.5 ×
     * 24 shows a subtotal of 60.00.
     */
    private void stockEditUpdate() {
        mItemCode.setText(mStockSheetDetailModel.ItemCode == null ? "" : mStockSheetDetailModel.ItemCode);
        mItemCode.setSelection(mItemCode.length());
        String itemName = mStockSheetDetailModel.ItemName == null ? "" : mStockSheetDetailModel.ItemName;
        itemName += mStockSheetDetailModel.Specification == null || mStockSheetDetailModel.Specification.equals("") ?
                "" : "(" + mStockSheetDetailModel.Specification + ")";
        mItemName.setText(itemName);
        mItemUnit.setText(mStockSheetDetailModel.UnitName != null ? mStockSheetDetailModel.UnitName : "");
        mItemPack.setText(String.format("%.2f", mStockSheetDetailModel.PackFactor));
        mItemGiftQ.setText(String.format("%.2f", mStockSheetDetailModel.OtherQty));
        mItemLargeQ.setText(String.format("%.2f", mStockSheetDetailModel.LargeQty));
        mItemPrice.setText(String.format("%.2f", mStockSheetDetailModel.Price));
        mItemQ.setText(String.format("%.2f", mStockSheetDetailModel.Qty));
        mStockSheetDetailModel.Amount = mStockSheetDetailModel.Price * mStockSheetDetailModel.Qty;
        mItemTotal.setText(String.format("%.2f", mStockSheetDetailModel.Amount));
        mItemMemo.setText(mStockSheetDetailModel.Memo);
    }

    /**
     * Handles the IME action on both quantity fields by writing the partner field from the row,
     * which the watcher has already updated. Typing 3 in the package field at PackFactor 12 and
     * pressing done shows 36.00 in the quantity field. Returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mSheetType) {
            case GL:
                if (v == mItemLargeQ) {
                    mItemQ.setText(String.format("%.2f", mCheckSheetDetailModel.CheckQty));
                } else {
                    mItemLargeQ.setText(String.format("%.2f", mCheckSheetDetailModel.LargeQty));
                }
                break;
            default:
                if (v == mItemLargeQ) {
                    mItemQ.setText(String.format("%.2f", mStockSheetDetailModel.Qty));
                } else {
                    mItemLargeQ.setText(String.format("%.2f", mStockSheetDetailModel.LargeQty));
                }
                break;
        }
        return true;
    }

}
