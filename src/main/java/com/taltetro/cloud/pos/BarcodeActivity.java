/*
 * Runs a point-of-sale screen in one of two modes, chosen by the "page" intent extra: "barcode"
 * (assign hotkeys to items, export them to a spreadsheet and send them to a Wi-Fi scale) or
 * "labelprint" (collect items and pass them to a static print callback). Top categories from
 * DbSQLite become a row of buttons, and tapping one fills the item grid. Grid taps and barcode
 * searches append items to a selection list shown beside the grid, and most actions work on that
 * list. Scale sends and data downloads run off the main thread and report back through
 * mDataDownLoadHandler, which shows or dismisses the progress bar and result dialogs.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taltetro.cloud.pos.customview.MyKeyNumView3;
import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.SetItemDisplay;
import com.taltetro.cloud.pos.print.USBPrinter;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.FontFitTextView;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.weight.WifiBarecode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Handles the toolbar clicks itself through onClick. Grids, lists, dialogs and category buttons
 * use their own anonymous listeners.
 */
public class BarcodeActivity extends Activity implements OnClickListener {

    /**
     * Top-level categories in display order. Each entry's tvObject holds its button, so the
     * selection highlight can be changed later.
     */
    private ArrayList<Category> mListCategories = new ArrayList<Category>();
    /**
     * Backs the item grid. It is refilled per category, or replaced by a search that returns more
     * than one item.
     */
    private ArrayList<ItemDisplay> mListItemInfo = new ArrayList<ItemDisplay>();
    /**
     * The user's chosen items, backing the side list. Entries are added only when contains()
     * reports them absent. Export, hotkey assignment, scale sending and printing all read this
     * list.
     */
    private ArrayList<ItemDisplay> mListShowItemInfo = new ArrayList<>();
    /**
     * Scratch result list for searchProduct, cleared at the start of each search.
     */
    private ArrayList<ItemDisplay> mListSearchItemInfo = new ArrayList<>();

    private GridView mGridViewItemDisplay;
    private BarcodeItemAdapter mGridViewItemAdapter;
    private ListView mListViewItem;
    private BarcodeShowItemAdapter mListViewItemAdapter;
    private TextView tvBack;
    private TextView tvDownLoad;
    private long mCurrentCategoryId = -1;
    /**
     * Single-thread executor, so scale sends queued from repeated clicks run one after another. It
     * is replaced with a new executor after a failed scale connection.
     */
    private ExecutorService cachedThreadPool;
    private GoogleApiClient client;
    /**
     * Offset added to the starting hotkey while assigning keys in showMoreKeyDialog. It is reset
     * to zero whenever that dialog opens.
     */
    private int count = 0;
    private Context mContext;
    /**
     * Index in mListCategories of the last tapped category. It starts at 0, matching the first
     * category shown on start, and is used to reload the grid after a hotkey edit.
     */
    private int selectPosition = 0;
    /**
     * Mode string read from the launching intent. Only "barcode" and "labelprint" change the
     * toolbar.
     */
    private String page;
    /**
     * Replaced wholesale each time BarcodeSettingActivity reports a chosen item list through its
     * static listener.
     */
    private ArrayList<SetItemDisplay> barcodeItem = new ArrayList<SetItemDisplay>();
    private LinearLayout llSet;
    private LinearLayout llExport;
    private LinearLayout llKey;
    private Thread thread;
    private EditText etBarcode;
    /**
     * True from onDownload until closeResumeProgressBar(1). Progress "resume" and "message"
     * updates are ignored while it is false.
     */
    private boolean mDownloading = false;
    private final int MSG_PRRINT_MESSAGE = 10;

    /**
     * Handler codes for the scale-send path. They differ from the 0–3, 1001 and 1002 codes handled
     * in the same switch.
     */
    private final static int DOWNLOAD_SUCCESS = 110;
    public final static int DOWNLOAD_NUM = 113;
    public final static int DOWNLOAD_PRICE = 114;
    public final static int DOWNLOAD_KEY = 115;
    public final static int DOWNLOAD_WAIT = 112;

    /**
     * Static, so whatever setPrintListener stored last is used by every instance. In label-print
     * mode, "start print" does nothing while it is null.
     */
    private static IPrint iPrintListener;

    /**
     * Callback for label-print mode. It receives the live selection list and this activity.
     */
    interface IPrint {

        void print(ArrayList<ItemDisplay> barcodeList, BarcodeActivity activity);
    }

    /**
     * The order of steps matters. initView must run first, because showItemCategories loads the
     * first category and calls notifyDataSetChanged on the grid adapter that initView creates.
     * setSomeVisiblity also needs the views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        mContext = this;
        initView();
        showItemCategories();
        setSomeVisiblity();
        cachedThreadPool = Executors.newSingleThreadExecutor();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Both ids default to "0" when unset. A pair of "0"s means no label printer is configured,
        // so the USB permission request is skipped.
        String productId = DbSQLite.GetSysParm("LabelProuctId","0");
        String vendorId = DbSQLite.GetSysParm("LabelVendorId","0");
        // Skips only when both ids are "0". A product id of 0 with a nonzero vendor id still
        // continues.
        if ("0".equals(productId) && "0".equals(vendorId)) {
            return;
        }
        // A negative value in either parameter also skips the printer setup.
        if (Integer.parseInt(productId) < 0 || Integer.parseInt(vendorId) < 0) {
            return;
        }

        // Builds the printer object only to ask for USB permission up front. It is not kept in a
        // field.
        USBPrinter usbPrinter = new USBPrinter(this,Integer.parseInt(productId),Integer.parseInt(vendorId));
        usbPrinter.ishavePermission();
    }

    // 根据功能的不同显示不同的信息
    private void setSomeVisiblity() {
        // For any other page value, the toolbar labels and visibilities stay as the layout defines
        // them. Label mode hides the set, export and hotkey buttons, because those only apply to
        // scale items.
        page = getIntent().getStringExtra("page");
        if ("barcode".equals(page)) {
            tvBack.setText(R.string.barcodeDownload);
            tvDownLoad.setText(R.string.downloadProduct);
            llSet.setVisibility(View.VISIBLE);
            llExport.setVisibility(View.VISIBLE);
            llKey.setVisibility(View.VISIBLE);
        } else if ("labelprint".equals(page)) {
            tvBack.setText(R.string.addlabelprintpro);
            tvDownLoad.setText(R.string.startprint);
            llSet.setVisibility(View.GONE);
            llExport.setVisibility(View.GONE);
            llKey.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views and wires every listener. The adapters are bound to the field lists, so
     * later code changes those lists in place and then calls notifyDataSetChanged.
     */
    private void initView() {
        llSet = findViewById(R.id.llSet);
        llExport = findViewById(R.id.llExport);
        llKey = findViewById(R.id.llKey);
        etBarcode = findViewById(R.id.editTextBarcoded);
        etBarcode.setText("");
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        llSet.setOnClickListener(this);
        llExport.setOnClickListener(this);
        llKey.setOnClickListener(this);
        tvDownLoad = findViewById(R.id.tvDownload);
        findViewById(R.id.llRefresh).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llClear).setOnClickListener(this);
        findViewById(R.id.ivSearch).setOnClickListener(this);
        tvDownLoad.setOnClickListener(this);

        mGridViewItemDisplay = findViewById(R.id.gridViewItemDisplay);
        mGridViewItemAdapter = new BarcodeItemAdapter(this, mListItemInfo);
        mGridViewItemDisplay.setAdapter(mGridViewItemAdapter);
        // Tapping a grid item appends it to the selection unless it is already there. The new last
        // row becomes the highlighted row (chooseIndex). Tapping an item already in the list
        // changes nothing.
        mGridViewItemDisplay.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HideInputMethod(etBarcode);
                if (!mListShowItemInfo.contains(mListItemInfo.get(position))) {
                    mListShowItemInfo.add(mListItemInfo.get(position));
                    mListViewItemAdapter.chooseIndex = mListShowItemInfo.size() - 1;
                    mListViewItemAdapter.notifyDataSetChanged();
                }
            }
        });

        mListViewItem = findViewById(R.id.listview_saleFlow);
        mListViewItemAdapter = new BarcodeShowItemAdapter(this, mListShowItemInfo);
        mListViewItem.setAdapter(mListViewItemAdapter);
        // Only moves the highlight. The adapter reads chooseIndex when it redraws.
        mListViewItem.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListViewItemAdapter.chooseIndex = position;
                mListViewItemAdapter.notifyDataSetChanged();
            }
        });

        // Registers a static listener on BarcodeSettingActivity, replacing any previous one.
        // barcodeItem is cleared and refilled with each reported list.
        BarcodeSettingActivity.setOnBarcodeListener(new BarcodeSettingActivity.BarcodeListener() {
            @Override
            public void getChooseItem(ArrayList<SetItemDisplay> listItem) {
                barcodeItem.clear();
                barcodeItem.addAll(listItem);
            }
        });

        // Consumes the soft keyboard's action key and only hides the keyboard. Searching is done
        // by the hardware Enter handler below.
        etBarcode.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                HideInputMethod(etBarcode);
                return true;
            }
        });

        // Scanners usually end a code with Enter. The search runs on the key-down event only, so
        // one scan does not search twice on down and up.
        etBarcode.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A repeat Enter within the ButtonUtil window is not consumed (returns false),
                    // and no search runs.
                    if (ButtonUtil.isFastDoubleClick()) {
                        return false;
                    }
                    // Search type 1 here, while the search icon passes 0. DbSQLite uses the value
                    // to choose its matching.
                    searchProduct(1);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the category bar from the database. Views and the list are cleared first, so
     * repeated calls (such as after a download) do not add duplicate buttons. Any failure is shown
     * as an alert.
     */
    private void showItemCategories() {
        int iWidth;
        try {
            Log.v("DEBUG", "showItemCategories");

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_category);
            layout.removeAllViews();
            mListCategories.clear();
            DbSQLite.queryTopCategories(mListCategories);

            int textColor = getResources().getColor(R.color.white_color);
            int mButtonWidth = (int) (getResources().getDimension(R.dimen.POSMAIN_CLS_BUTTON_WIDTH));
            int mButtonTextSize = getResources().getInteger(R.integer.POSMAIN_CLS_BUTTON_TEXTSIZE);

            // Button width is two thirds of the screen width minus 26dp, divided by 6.4, and never
            // less than the dimen width. Example: 1280px wide with 26dp = 39px gives (1280-39)*2/3
            // = 827. 827/6.4 ≈ 129.2, so with a 120px dimen each button is 129px.
            iWidth = (ApplicationExt.dm.widthPixels - ExtFunc.dip2px(this, 26)) * 2 / 3;
            double a = (double) iWidth / 6.4;
            double b = (double) mButtonWidth;
            b = Math.max(a, b);
            iWidth = (int) b;

            int index = 0;
            for (final Category model : mListCategories) {
                TextView tv = new FontFitTextView(this);
                tv.setSingleLine();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                if (index > 0) lp.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(lp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mButtonTextSize);
                // Keeps the button on the model, so showItemsByCategoryId can swap its background
                // when the selection changes.
                model.tvObject = tv;

                // The tag carries the category id, and the click handler parses it back with
                // Long.parseLong.
                tv.setTag(model.Id);
                tv.setText(model.Name);
                tv.setBackgroundResource(R.drawable.pos_type);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 0, 0, 8);

                tv.setTextColor(textColor);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HideInputMethod(etBarcode);
                            long categoryId = Long.parseLong(v.getTag().toString());
                            // Recorded before the id-0 check, so tapping a category with id 0
                            // still updates selectPosition even though nothing loads.
                            selectPosition = mListCategories.indexOf(model);
                            Log.v("DEBUG", "Category:" + String.valueOf(categoryId));
                            if (categoryId == 0) return;
                            showItemsByCategoryId(categoryId);

                        } catch (Exception e) {
                            e.printStackTrace();
                            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
                        }
                    }
                });
                layout.addView(tv);
                index++;
            }
            // Shows the first category's items on start, so the grid is not empty.
            if (mListCategories.size() > 0) {
                showItemsByCategoryId(mListCategories.get(0).Id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
        }
    }

    /**
     * Hides the soft keyboard for the given field's window. Any exception is printed and ignored.
     */
    public void HideInputMethod(EditText etRCVoucherRemark) {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etRCVoucherRemark.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 改变button颜色
     */
    private void showItemsByCategoryId(long categoryId) {
        // Restyles the category buttons, then reloads the grid for the given id. The grid query
        // depends on the page mode.
        try {
            // Clears the previous highlight, then highlights the button whose id matches. If no id
            // matches, all buttons end up unselected.
            for (Category model : mListCategories) {
                if (model.Selected) {
                    model.tvObject.setBackgroundResource(R.drawable.pos_type);
                    model.tvObject.setTextColor(getResources().getColor(R.color.white_color));
                    model.tvObject.setPadding(0, 0, 0, 8);
                    model.Selected = false;
                }
                if (categoryId == model.Id) {
                    model.tvObject.setBackgroundResource(R.drawable.pos_type_press);
                    model.tvObject.setTextColor(getResources().getColor(R.color.white_color));
                    model.Selected = true;
                    model.tvObject.setPadding(0, 0, 0, 8);
                    mCurrentCategoryId = model.Id;
                }
            }
            mListItemInfo.clear();
            // Label mode lists all items in the category. Barcode mode uses the scale-specific
            // query.
            if ("labelprint".equals(getIntent().getStringExtra("page"))) {
                DbSQLite.queryAllItemByCategoryId(categoryId, mListItemInfo);
                mGridViewItemAdapter.notifyDataSetChanged();
            } else if ("barcode".equals(getIntent().getStringExtra("page"))) {
                DbSQLite.queryItemByCategoryId_Barcode(categoryId, mListItemInfo);
                mGridViewItemAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Refresh needs a network connection. Without one, an alert is shown and the download
            // is not started.
            case R.id.llRefresh:
                if (!ExtFunc.checkNetwork(mContext)) {
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                    return;
                }
                onDownload();
                break;
            case R.id.llSet:
                intent = new Intent(this, BarcodeSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.llExport:
                // Export needs at least one selected item. It always writes the same file name, so
                // a new export replaces the last one.
                if (mListShowItemInfo.size() == 0) {
                    Toast.makeText(this, "没有选择商品,无法导出!", Toast.LENGTH_SHORT).show();
                } else {
                    exportExcel("商品信息.xls", mListShowItemInfo);
                }
                break;
            case R.id.ivSearch:
                searchProduct(0);
                break;
            case R.id.llClear:
                // Empties the selection only. The grid and any hotkeys stored in the database are
                // not changed.
                mListShowItemInfo.clear();
                mListViewItemAdapter.notifyDataSetChanged();
                break;
            case R.id.llKey:
                // Batch hotkey assignment works on the selection, so it is refused while the
                // selection is empty.
                if (mListShowItemInfo.size() == 0) {
                    Toast.makeText(this,"请选择商品!",Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    showMoreKeyDialog();
                }
                break;
            case R.id.tvBack:
                this.finish();
                break;
            // "Download/print" button. In label mode it passes the selection to the print
            // callback. In barcode mode it checks the selection, then sends it to the scale in the
            // background.
            case R.id.tvDownload:
                if (mListShowItemInfo.size() == 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "请先选择商品", 0);
                } else {
                    if ("labelprint".equals(getIntent().getStringExtra("page"))) {
                        if (iPrintListener != null) {
                            iPrintListener.print(mListShowItemInfo, this);
                        }
                    } else if ("barcode".equals(getIntent().getStringExtra("page"))) {
                        // The scale address comes from system parameters. With no address saved,
                        // the user is asked to choose a scale first.
                        String barcodeIP = DbSQLite.GetSysParm("BarcodeIP", "");
                        if (barcodeIP == null || "".equals(barcodeIP)) {
                            ShowAlertMessage.ShowAlertDialog(mContext, "请先选择一个秤", 0);
                            return;
                        }
                        // Items are checked in list order, and the first failure ends the whole
                        // send with one toast. The rules are: a hotkey is set, the item code is
                        // exactly 5 characters after trimming (e.g. "0123" fails with 4), and the
                        // sale price is at most 10000 (10000 itself passes).
                        for (int i = 0; i < mListShowItemInfo.size(); i++) {
                            ItemDisplay itemDisplay = mListShowItemInfo.get(i);
                            if (itemDisplay.BarcodeKey == null || "".equals(itemDisplay.BarcodeKey)) {
                                mDataDownLoadHandler.sendEmptyMessage(DOWNLOAD_KEY);
                                return;
                            }
                            if (itemDisplay.ItemCode.trim().length() != 5) {
                                mDataDownLoadHandler.sendEmptyMessage(DOWNLOAD_NUM);
                                return;
                            }
                            if (itemDisplay.SalePrice > 10000) {
                                mDataDownLoadHandler.sendEmptyMessage(DOWNLOAD_PRICE);
                                return;
                            }
                        }
                        // The progress bar is shown through the handler before the work is queued,
                        // so it appears on the main thread.
                        Message msg = new Message();
                        msg.what = DOWNLOAD_WAIT;
                        mDataDownLoadHandler.sendMessage(msg);
                        // Runs on the single executor thread. It connects to the scale, sends the
                        // selected items, then reports the result back through the handler.
                        cachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                WifiBarecode wifiBarecode = new WifiBarecode(mContext, barcodeIP);
                                Boolean res = wifiBarecode.ConnectPrinter();
                                if (res) {
                                    try {
                                        wifiBarecode.DownloadItem(mListShowItemInfo);
                                        Log.e("WifiPrinter", "成功");
                                        // Success is judged by the "sendOK" system parameter, not
                                        // by the return of DownloadItem. After success the
                                        // parameter is cleared, so the next send cannot see a
                                        // stale "OK".
                                        if ("OK".equals(DbSQLite.GetSysParm("sendOK", ""))) {
                                            // Waits one second before posting the success message.
                                            Thread.sleep(1000);
                                            Message msg = new Message();
                                            msg.what = DOWNLOAD_SUCCESS;
                                            msg.obj = mContext.getResources().getString(R.string.posmain_download_success);
                                            mDataDownLoadHandler.sendMessage(msg);
                                            DbSQLite.SetSysParm("sendOK", "");
                                        } else {
                                            Message failMsg = new Message();
                                            failMsg.what = DataDownLoadUtil.MessageDownFailed;
                                            failMsg.obj = "下载失败";
                                            mDataDownLoadHandler.sendMessage(failMsg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Message failMsg = new Message();
                                        failMsg.what = DataDownLoadUtil.MessageDownFailed;
                                        failMsg.obj = "下载失败";
                                        mDataDownLoadHandler.sendMessage(failMsg);
                                    }
                                } else {
                                    // After a failed connection, the executor is shut down and
                                    // replaced. shutdown() does not interrupt this running task,
                                    // so the rest of this block still runs. Later clicks queue on
                                    // the new executor.
                                    cachedThreadPool.shutdown();
                                    cachedThreadPool = null;
                                    cachedThreadPool = Executors.newSingleThreadExecutor();
                                    // The dialog work is posted to the handler because views and
                                    // dialogs must be touched on the main thread.
                                    mDataDownLoadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressBarUtil.dismissBar();
                                            ShowAlertMessage.ShowAlertDialog(mContext, "连接失败", 0);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    //搜索商品
    private void searchProduct(int searchType) {
        // The input box is cleared right after reading it, so the next scan starts from an empty
        // field.
        mListSearchItemInfo.clear();
        String barcode = etBarcode.getText().toString().trim();
        etBarcode.setText("");
        try {
            // Label mode and barcode mode use different DbSQLite search queries. Both search sale
            // items.
            if ("labelprint".equals(getIntent().getStringExtra("page"))) {
                DbSQLite.queryItemByString(barcode, mListSearchItemInfo, EnumSheetType.SALE, searchType);
            } else {
                DbSQLite.queryItemsAddFlag(barcode, mListSearchItemInfo, EnumSheetType.SALE, null, searchType, "");
            }
            // The result count decides the action. No match shows a toast. One match is added
            // straight to the selection (if absent). Several matches replace the grid's contents
            // until another category is tapped.
            if (mListSearchItemInfo.size() == 0) {   //未搜索到结果
                Toast.makeText(this, "没有找到相应商品!", Toast.LENGTH_SHORT).show();
            } else if (mListSearchItemInfo.size() == 1) {    //搜索到一个则直接添加
                if (!mListShowItemInfo.contains(mListSearchItemInfo.get(0))) {
                    mListShowItemInfo.add(mListSearchItemInfo.get(0));
                    mListViewItemAdapter.chooseIndex = mListShowItemInfo.size() - 1;
                    mListViewItemAdapter.notifyDataSetChanged();
                }
            } else {
                mListItemInfo.clear();
                mListItemInfo.addAll(mListSearchItemInfo);
                mGridViewItemAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreListItem() {
        try {
            mListItemInfo.clear();
            if ("labelprint".equals(getIntent().getStringExtra("page"))) {
                DbSQLite.queryAllItemByCategoryId(mListCategories.get(selectPosition).Id, mListItemInfo);
            } else if ("barcode".equals(getIntent().getStringExtra("page"))) {
                DbSQLite.queryItemByCategoryId_Barcode(mListCategories.get(selectPosition).Id, mListItemInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns hotkeys in one batch to every selected item that has none, counting up from a
     * starting number the user enters.
     */
    private void showMoreKeyDialog() {
        // Reset here rather than per OK click.
        count = 0;
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_morekey, null);
        view.setBackgroundResource(R.drawable.rect_gray_whitebg);
        // The window attributes are set after show(), because the dialog's window is only laid out
        // once shown.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lp.width = getResources().getInteger(R.integer.barcode_moreeditkey_width);
        lp.height = getResources().getInteger(R.integer.barcode_moreeditkey_height);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOK = view.findViewById(R.id.tv_ok);
        EditText et_key = view.findViewById(R.id.et_key);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_key.getText())) {
                    Toast.makeText(BarcodeActivity.this, "热键不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String num = et_key.getText().toString().trim();
                Pattern pattern = Pattern.compile("[0-9]+");
                // Allows digits only, with at most three digits after leading zeros are stripped.
                // This keeps parseInt within range. "0000400" passes as 400, while "1000" is
                // rejected here before the 1–400 range check.
                if (!pattern.matcher(num).matches() || num.replaceFirst("^0+", "").length() > 3) {
                    Toast.makeText(BarcodeActivity.this, "请输入1-400直接的整数!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Integer.parseInt(et_key.getText().toString().trim()) < 1 || Integer.parseInt(et_key.getText().toString().trim()) > 400) {
                    Toast.makeText(BarcodeActivity.this, "请输入1-400直接的整数!", Toast.LENGTH_SHORT).show();
                } else {
                    int key = Integer.parseInt(et_key.getText().toString().trim());
                    try {
                        // All hotkey writes from one OK click share a transaction. Any exception
                        // rolls them all back, and the dialog stays open.
                        DbSQLite.myBeginTransaction();
                        // The starting key itself must be unused. If it is already used, a toast
                        // is shown, nothing is written, and the empty transaction is still
                        // committed.
                        if (DbSQLite.queryItemDispayByBarcodeKey("" + key)) {
                            Toast.makeText(BarcodeActivity.this, "起始热键不能与现有的热键重复!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Rows that already have a key keep it. For each keyless row, probing
                            // starts at key + count as left by the previous row and advances while
                            // the database reports that key as taken. Example: start 10 with 10
                            // free gives the first row 10. If the database then reports 10 and 11
                            // as taken, the next row moves count to 2 and gets 12.
                            for (int i = 0; i < mListShowItemInfo.size(); i++) {
                                ItemDisplay row = mListShowItemInfo.get(i);
                                if (row.BarcodeKey == null || row.BarcodeKey.equals("")) {
                                    while (DbSQLite.queryItemDispayByBarcodeKey("" + (key + count))) {
                                        count++;
                                    }
                                    row.BarcodeKey = "" + (key + count);
                                    DbSQLite.UpdateItems(row);
                                }
                            }
                            // Both adapters are refreshed, because the selection list and the grid
                            // may show the same ItemDisplay objects.
                            mListViewItemAdapter.notifyDataSetChanged();
                            mGridViewItemAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                        DbSQLite.myCommitTransaction();
                    } catch (Exception e) {
                        DbSQLite.myRollbackTransaction();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Edits the hotkey of one selection row, identified by its position in mListShowItemInfo.
     */
    public void showEditKeyDialog(final int position) {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit_key, null);
        view.setBackgroundResource(R.drawable.rect_gray_whitebg);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lp.width = getResources().getInteger(R.integer.barcode_editkey_width);
        lp.height = getResources().getInteger(R.integer.barcode_editkey_height);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOK = view.findViewById(R.id.tv_ok);
        final EditText et_key = view.findViewById(R.id.et_key);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDisplay row = mListShowItemInfo.get(position);
                // checkRepeat returns true when the input is rejected. It has already shown the
                // reason, so the dialog stays open for another try.
                if (!checkRepeat(et_key)) {
                    dialog.dismiss();
                    // The trimmed text is stored as the key. Unlike the batch dialog, there is no
                    // 1–400 range check on this path.
                    row.BarcodeKey = et_key.getText().toString().trim();
                    mListViewItemAdapter.notifyDataSetChanged();
                    mGridViewItemAdapter.notifyDataSetChanged();
                    try {
                        DbSQLite.UpdateItems(row);
                        // Reloads the grid for the last tapped category, so it shows the new key.
                        showItemsByCategoryId(mListCategories.get(selectPosition).Id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean checkRepeat(EditText et_key) {
        // Returns true for "reject". An empty string matches [0-9]*, so emptiness is caught by the
        // second check instead. The last check rejects a key that the database already uses.
        String num = et_key.getText().toString().trim();
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(num).matches()) {
            Toast.makeText(this, "请输入整数!", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (TextUtils.isEmpty(et_key.getText())) {
            Toast.makeText(this, "热键不能为空!", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (DbSQLite.queryItemDispayByBarcodeKey("" + num)) {
            Toast.makeText(this, "热键不能与现有的热键重复!", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard using the activity's decor view token, so no particular field is needed.
     */
    public void hideSoftInput(Activity activity) {
        InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * Toggles rather than shows, so if the keyboard is already up, this hides it.
     */
    public void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * App-indexing "view" action, used to mark the start and end of this screen in onStart and
     * onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("Barcode Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing call starts, and onStop ends the action
        // before disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * 将数据导出到Excel
     *
     * @param fileName 文件名称
     * @param content  excel内容
     */
    public void exportExcel(String fileName, ArrayList<ItemDisplay> content) {
        // Writes the given items to an .xls file in external storage root: one header row, then
        // one row per item. Failures are only printed, so the user sees no success toast.
        try {
            // Export needs mounted external storage.
            if (!ExistSDCard()) {
                Toast.makeText(this, "sd卡不存在!", Toast.LENGTH_SHORT).show();
                return;
            }
            //创建Excel文件
            String path = Environment.getExternalStorageDirectory() + "/" + fileName;
            // Any existing file with the same name is deleted and recreated, so each export starts
            // from an empty workbook.
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            WritableWorkbook book = Workbook.createWorkbook(file);
            //创建sheet并指定sheet位置
            WritableSheet sheet = book.createSheet("商品信息表", 10);

            //定义单无格式
            WritableFont font = new WritableFont(WritableFont.createFont("宋体"), 11, WritableFont.NO_BOLD);
            WritableCellFormat format = new WritableCellFormat(font);
            format.setAlignment(Alignment.CENTRE);
            format.setVerticalAlignment(VerticalAlignment.CENTRE);
            // Row 0 holds six column headers: sequence number, item code, name, price, hotkey and
            // unit.
            Label label0 = new Label(0, 0, "编号", format);
            sheet.addCell(label0);
            Label label1 = new Label(1, 0, "货号", format);
            sheet.addCell(label1);
            Label label2 = new Label(2, 0, "商品名称", format);
            sheet.addCell(label2);
            Label label3 = new Label(3, 0, "售价", format);
            sheet.addCell(label3);
            Label label4 = new Label(4, 0, "热键", format);
            sheet.addCell(label4);
            Label label5 = new Label(5, 0, "单位", format);
            sheet.addCell(label5);
            // Widens the item code and name columns (1 and 2) to 20 characters.
            sheet.setColumnView(1, 20);
            sheet.setColumnView(2, 20);
            int len = 0;
            // Data rows start at row 1, and column 0 holds the 1-based sequence. For example, the
            // third item lands in row 3 with "3".
            for (int i = 0; i < content.size(); i++) {
                ItemDisplay row = content.get(i);
                len = i + 1;
                //将定义好的单元格添加到工作表中
                Label label = new Label(0, len, "" + len, format);
                sheet.addCell(label);
                label = new Label(1, len, row.ItemCode, format);
                sheet.addCell(label);
                label = new Label(2, len, row.ItemName, format);
                sheet.addCell(label);
                // The price is written as text through string concatenation, so the cell holds a
                // label rather than a number.
                label = new Label(3, len, "" + row.SalePrice, format);
                sheet.addCell(label);
                label = new Label(4, len, row.BarcodeKey, format);
                sheet.addCell(label);
                label = new Label(5, len, row.UnitName, format);
                sheet.addCell(label);
            }
            // write() must run before close(), or the file on disk stays empty.
            book.write();
            book.close();
            Toast.makeText(this, "商品信息导出成功!保存地址为:" + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导入excel
     */
    public Vector<Object> importExcel(String fileName) {
        Vector<Object> v = new Vector<Object>();
        try {
            Workbook workbook = Workbook.getWorkbook(new File(fileName));
            //读取第一个sheet
            Sheet sheet = workbook.getSheet(0);
            int rows = sheet.getRows();
            // 每个非空行添加一项
            for (int i = 0; i < rows; i++) {
                Cell[] cells = sheet.getRow(i);
                if (cells.length == 0)
                    continue;
                Object packUnit = new Object();
                v.add(packUnit);
            }
            workbook.close();
        } catch (Exception e) {

        }
        return v;
    }

    /**
     * 判断sd卡是否存在
     */
    private boolean ExistSDCard() {
        // Reports true only when external storage is mounted, including read-only states'
        // exclusion.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Sets how many labels to print for one selection row. Digits come from the on-screen keypad
     * and are stored as text in the row's fNum.
     */
    public void showEditPrintNumDialog(final int position) {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit_print_num, null);
        view.setBackgroundResource(R.drawable.rect_gray_whitebg);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lp.width = getResources().getInteger(R.integer.labelprint_num_width);
        lp.height = getResources().getInteger(R.integer.labelprint_num_height);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        final EditText et_fnum = view.findViewById(R.id.et_fnum);

        MyKeyNumView3 keyView = view.findViewById(R.id.kvKeym);
        // The keypad appends each digit and moves the cursor to the end. A decimal point is
        // refused, so the count stays a whole number.
        keyView.listenner = new MyKeyNumView3.onInputListenner() {
            @Override
            public void getInput(String key) {
                if (".".equals(key)) {
                    Toast.makeText(BarcodeActivity.this, "份数只能是整数!", Toast.LENGTH_SHORT).show();
                    return;
                }
                et_fnum.setText(et_fnum.getText() + key);
                et_fnum.setSelection(et_fnum.getText().toString().length());
            }

            @Override
            public void sure() {
                et_fnum.setText("");
            }
        };
        // Tapping the field hides the system keyboard, so input comes only from the on-screen
        // keypad.
        et_fnum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HideInputMethod(et_fnum);
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty count is refused. Any other text is stored as typed, so "007" is kept
                // with its leading zeros.
                if (TextUtils.isEmpty(et_fnum.getText())) {
                    Toast.makeText(BarcodeActivity.this, "请输入打印份数", Toast.LENGTH_SHORT).show();
                    return;
                }
                ItemDisplay row = mListShowItemInfo.get(position);
                row.fNum = et_fnum.getText().toString();
                mListViewItemAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the freshly queried field values into the existing object, so the selection list
     * keeps the same instances the adapters already hold.
     */
    private void updateitemDisplay(ItemDisplay row, ItemDisplay cursor) {
        row.ItemCode = cursor.ItemCode;
        row.ItemName = cursor.ItemName;
        row.Specification = cursor.Specification;
        row.UnitName = cursor.UnitName;
        row.SalePrice = cursor.SalePrice;
        row.VipPrice = cursor.VipPrice;
        row.ShortName = cursor.ShortName;
        row.Mnemonic = cursor.Mnemonic;
        row.PurcPrice = cursor.PurcPrice;
        row.PackFactor = cursor.PackFactor;
        row.UnitId = cursor.UnitId;
        row.IsStock = cursor.IsStock;
        row.BarcodeKey = cursor.BarcodeKey;
        row.fNum = cursor.fNum;
    }

    /**
     * 关闭或恢复进度条
     *
     * @param mark 0 恢复, 1 关闭, 2 显示信息
     */
    private synchronized void closeResumeProgressBar(int mark, String message) {
        // Mark 0 reshows the bar only while a download is running. Mark 1 ends the download state,
        // lets the screen sleep again and dismisses the bar. Mark 2 changes the bar text only
        // while downloading.
        switch (mark) {
            case 0:
                // 恢复进度信息
                if (mDownloading) {
                    ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
                }
                break;
            case 1:
                // 关闭进度信息
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDownloading = false;
                ProgressBarUtil.dismissBar();
                break;
            case 2:
                // 显示信息
                if (mDownloading) {
                    ProgressBarUtil.setMessage(message);
                }
                break;
        }
    }

    /**
     * 下载数据
     */
    private synchronized void onDownload() {
        // An existing progress bar means work is already in progress, so a second refresh click is
        // ignored.
        if (ProgressBarUtil.progressBar != null)
            return;
        mDownloading = true;
        ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
        // Keeps the screen on for the length of the download. Mark 1 in closeResumeProgressBar
        // clears this flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // DataDownLoadUtil reports progress and results to mDataDownLoadHandler, using codes 0–3,
        // 1001 and 1002.
        new DataDownLoadUtil(this, mDataDownLoadHandler).onDownloadBarcode();
    }

    /**
     * 更新数据下载信息
     */
    private final Handler mDataDownLoadHandler = new Handler() {
        // The Handler is created with no looper during activity construction, so it runs on the
        // main thread. This lets every case touch views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Download finished. The category bar is rebuilt, which also resets the grid to
                // the first category. Each selected row is then re-read from the database: rows no
                // longer found are removed, and the rest are updated in place.
                case 0:
                    // 数据下载成功
                    closeResumeProgressBar(1, null);
                    ShowAlertMessage.ShowAlertDialog(BarcodeActivity.this, msg.obj.toString(), 1);
                    // 更新货号信息
                    showItemCategories();

                    //重新刷新已选中项目（如分类和商品）
                    Iterator<ItemDisplay> iterator = mListShowItemInfo.iterator();
                    while (iterator.hasNext()) {
                        ItemDisplay row = iterator.next();
                        ItemDisplay cursor = DbSQLite.queryItemDispay(row);
                        if (cursor == null) {
                            // Removing through the iterator keeps the loop valid while entries are
                            // dropped from the list.
                            iterator.remove();
                        } else {
                            updateitemDisplay(row, cursor);
                        }
                    }
                    mListViewItemAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // 数据下载失败
                    closeResumeProgressBar(1, null);
                    ShowAlertMessage.ShowAlertDialog(BarcodeActivity.this, msg.obj.toString(), 3);
                    break;
                case 2:
                    // 更新下载信息
                    closeResumeProgressBar(2, msg.obj.toString());
                    break;
                // These failure codes share one path: close the progress state and show the
                // message as an error alert.
                case 3:
                case 1001:
                case 1002:
                    closeResumeProgressBar(1, null);
                    ShowAlertMessage.ShowAlertDialog(BarcodeActivity.this, msg.obj.toString(), 3);
                    break;
                // Scale send succeeded. Mark 1 dismisses the bar that DOWNLOAD_WAIT showed.
                case DOWNLOAD_SUCCESS:
                    closeResumeProgressBar(1, null);
                    ShowAlertMessage.ShowAlertDialog(BarcodeActivity.this, msg.obj.toString(), 1);
                    break;
                // The validation codes are sent before DOWNLOAD_WAIT, so they only show a toast
                // and there is no progress bar to close.
                case DOWNLOAD_NUM:
                    Toast.makeText(BarcodeActivity.this, "货号必须为5位数,请检查!", Toast.LENGTH_SHORT).show();
                    return;
                case DOWNLOAD_PRICE:
                    Toast.makeText(BarcodeActivity.this, "价格不能超过10000,请检查!", Toast.LENGTH_SHORT).show();
                    return;
                case DOWNLOAD_KEY:
                    Toast.makeText(BarcodeActivity.this, "请先设置热键!", Toast.LENGTH_SHORT).show();
                    return;
                // Shows the bar for a scale send without setting mDownloading, so codes 0 and 2
                // would not change it. It is dismissed by DOWNLOAD_SUCCESS, a failure code or the
                // connection-failure post.
                case DOWNLOAD_WAIT:
                    ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
                    break;
            }
        }
    };

    /**
     * Stores the callback in a static field shared by every instance of this screen.
     */
    public static void setPrintListener(IPrint iPrintListener0) {
        iPrintListener = iPrintListener0;
    }

    /**
     * Focuses the barcode field so scanner input arrives there. Hiding the keyboard is posted to
     * run after the focus change, which would otherwise bring the keyboard back up. The field is
     * cleared on every return to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        etBarcode.requestFocusFromTouch();
        etBarcode.post(new Runnable() {
            @Override
            public void run() {
                HideInputMethod(etBarcode);
            }
        });
        etBarcode.setText("");
    }
}
