/*
 * Shows a paged, scroll-to-load list of stock sheets of the one type named by the launching
 * Intent. The sheets come through SheetOperationUtil and are reported back on mSheetQueryHandler.
 * Each request gets a fresh page buffer; on GET_SHEET_LIST the handler appends that buffer to
 * mSheets, records the loaded page and the total, and refreshes the adapter. A failure rolls the
 * page back and stops auto-loading until the user touches the list again, and isLoading allows one
 * request at a time. Tapping a row or New opens the matching edit screen for a result; a refresh
 * flag or a null result starts over from page one.
 */
package com.taltetro.cloud.pos.stock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.AppDefine;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.SheetAdvancedQueryConditionsModel;
import com.taltetro.cloud.pos.stock.model.SheetQueryModel;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;

/**
 * 单据查询: 采购入库(PI)、采购退货(RO)、盘点(GL)单据列表。
 * 由导航页打开(Intent extra "SheetType"), 按高级查询条件分页查询服务器上的单据;
 * 点击单据进入编辑界面(PurchaseInActivity / StockCheckActivity), [新建]打开空白单据。
 */
public class SheetQueryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SheetAdvancedQueryConditionView.onAdvancedContionsDoneListener {

    private static final String TAG = "SheetQueryActivity";
    /**
     * 单据类型: EnumSheetType 的值 PI/RO/GL
     */
    public static final String EXTRA_SHEET_TYPE = "SheetType";
    /**
     * Request code for the edit screen; onActivityResult ignores every other code.
     */
    private static final int REQUEST_SHEET_EDIT = 1;

    // FIELDS *****************************************************************
    private EnumSheetType mSheetType;
    private String mQueryApi;
    /**
     * Sheet number text from the condition popup, trimmed and never null.
     */
    private String mSheetNo = "";
    /**
     * The same object is handed to the condition popup, and its PageNumber is also rewritten here
     * before each request.
     */
    private final SheetAdvancedQueryConditionsModel mConditions = new SheetAdvancedQueryConditionsModel();
    private final ArrayList<SheetQueryModel> mSheets = new ArrayList<SheetQueryModel>();
    /**
     * getSheetList is given this list to fill; it is replaced for each request and moved into
     * mSheets by the handler.
     */
    private ArrayList<SheetQueryModel> mPageBuffer = new ArrayList<SheetQueryModel>();
    private final SheetListAdapter mAdapter = new SheetListAdapter();
    private SheetOperationUtil mOperationUtil;
    private SheetAdvancedQueryConditionView mConditionView;
    private ListView mListView;
    private TextView tvSheetCount;
    /**
     * Total reported by the server in arg1, never below the number already loaded; onScroll
     * requests more pages only while mSheets is smaller than this.
     */
    private int mTotalCount = 0;
    /**
     * Last page merged into mSheets; 0 until a page arrives.
     */
    private int mLoadedPage = 0;
    private boolean isLoading = false;
    /**
     * Set after a failed page so onScroll stops retrying at the bottom; cleared by a new query or
     * by a touch scroll.
     */
    private boolean isLoadFailed = false;

    @SuppressLint("HandlerLeak")
    private final Handler mSheetQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the current request, so the progress bar and the busy flag are
            // reset before the switch.
            ProgressBarUtil.dismissBar();
            isLoading = false;
            switch (msg.what) {
                case SheetOperationUtil.GET_SHEET_LIST:
                    mSheets.addAll(mPageBuffer);
                    mPageBuffer.clear();
                    // PageNumber still holds the page that was requested, so the next request asks
                    // for this plus one.
                    mLoadedPage = mConditions.PageNumber;
                    // Example: the server reports 45 while 50 rows are loaded, so the total shows
                    // 50 and onScroll stops asking for more.
                    mTotalCount = Math.max(msg.arg1, mSheets.size());
                    uiUpdateList();
                    break;
                case HttpHelper.MSG_HTTPREQUEST_FAILED:
                case HttpHelper.MSG_HTTPREQUEST_EXCEPTION:
                case HttpHelper.MSG_HTTPREQUEST_MESSAGE:
                case SheetOperationUtil.EXCEPTION:
                    // Points the shared conditions back at the last loaded page, or 1 when none
                    // has loaded; querySheets sets PageNumber again before the next request.
                    mConditions.PageNumber = mLoadedPage > 0 ? mLoadedPage : 1;
                    isLoadFailed = true;
                    uiUpdateList();
                    // msg.obj carries the error text; String.valueOf shows "null" when there is
                    // none.
                    ShowAlertMessage.ShowAlertDialog(SheetQueryActivity.this, String.valueOf(msg.obj), 3);
                    break;
                default:
                    break;
            }
        }
    };

    // METHODS ****************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_query);
        // getEnum must return a value for the extra, since getValue is called on it before onInit
        // rejects unsupported types.
        mSheetType = EnumSheetType.getEnum(getIntent().getStringExtra(EXTRA_SHEET_TYPE));
        ExtFunc.d(TAG, "onCreate SheetType:%s", mSheetType.getValue());
        // An unsupported type finishes the activity without running a query.
        if (!onInit()) {
            finish();
            return;
        }
        querySheets(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SHEET_EDIT)
            return;
        // 单据状态或金额有变化(或单据被删除/放弃编辑)时重新查询
        if (data == null || data.getBooleanExtra(ApplicationExt.SHEETREFRESHMARK, false)) {
            querySheets(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The throttle is static and shared, so a tap within 500 ms of any other throttled tap in
        // the app is dropped.
        if (ButtonUtil.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.btnReturn:
                onBackPressed();
                break;
            case R.id.btnNew:
                // Id 0 asks the edit screen for a blank sheet, as openSheet documents.
                openSheet(0L);
                break;
            case R.id.btnQuery:
                showConditionView(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        // No header view is added to mListView, so list positions map one-to-one onto mSheets.
        openSheet(mSheets.get(position).Id);
    }

    @Override
    public void onAdvancedContionsDone(String sheetNo, SheetAdvancedQueryConditionsModel conditionsModel) {
        // The conditionsModel argument is not read; the query uses mConditions, the object given
        // to the popup when it was built.
        mSheetNo = sheetNo == null ? "" : sheetNo.trim();
        querySheets(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户再次滑动时允许重新加载
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            isLoadFailed = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到底部时加载下一页
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !isLoading && !isLoadFailed && mSheets.size() < mTotalCount) {
            // Example: 20 rows of 45 loaded, with first visible 12 and 8 visible (12 + 8 ≥ 20), so
            // page 2 is requested; at 45 of 45 the requests stop.
            querySheets(false);
        }
    }

    /**
     * Maps the sheet type to its query API and title, with GL using the CR API. Any other type
     * returns false before a listener, the adapter or SheetOperationUtil is set up.
     */
    private boolean onInit() {
        TextView tvTitle = findViewById(R.id.tvSheetTitle);
        switch (mSheetType) {
            case PI:
                mQueryApi = AppDefine.API_SHEETQUERY_PI;
                tvTitle.setText(R.string.sheet_query_title_pi);
                break;
            case RO:
                mQueryApi = AppDefine.API_SHEETQUERY_RO;
                tvTitle.setText(R.string.SheetTypePurchaseReturn);
                break;
            case GL:
                mQueryApi = AppDefine.API_SHEETQUERY_CR;
                tvTitle.setText(R.string.SheetTypeItemCheck);
                break;
            default:
                return false;
        }
        findViewById(R.id.btnReturn).setOnClickListener(this);
        findViewById(R.id.btnNew).setOnClickListener(this);
        findViewById(R.id.btnQuery).setOnClickListener(this);
        tvSheetCount = findViewById(R.id.tvSheetCount);
        mListView = findViewById(R.id.lvSheetList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mOperationUtil = new SheetOperationUtil(this, mSheetQueryHandler);
        return true;
    }

    /**
     * 查询单据列表
     *
     * @param isNewQuery true: 从第一页重新查询; false: 加载下一页
     */
    private void querySheets(boolean isNewQuery) {
        // A call made while a request is running is dropped, so a new query from the popup or from
        // a returned edit is lost until the current page answers.
        if (isLoading)
            return;
        isLoadFailed = false;
        if (isNewQuery) {
            // A new query empties the list and notifies right away, so old rows disappear while
            // the first page loads.
            mSheets.clear();
            mTotalCount = 0;
            mLoadedPage = 0;
            mConditions.PageNumber = 1;
            mAdapter.notifyDataSetChanged();
        } else {
            // Example: after page 2 has loaded, this request asks for page 3.
            mConditions.PageNumber = mLoadedPage + 1;
        }
        isLoading = true;
        mPageBuffer = new ArrayList<SheetQueryModel>();
        ProgressBarUtil.showBar(this, getString(R.string.data_requesting));
        mOperationUtil.getSheetList(mSheetNo, mQueryApi, mConditions, mSheetType, mPageBuffer);
    }

    /**
     * 打开单据编辑界面
     *
     * @param sheetId 单据Id, 0 为新建
     */
    private void openSheet(long sheetId) {
        // GL sheets open the stock check screen; PI and RO share the purchase screen and are told
        // apart by the type extra.
        Intent intent = new Intent(this, mSheetType == EnumSheetType.GL ? StockCheckActivity.class
                : PurchaseInActivity.class);
        intent.putExtra(ApplicationExt.SHEETQUERYID, sheetId);
        intent.putExtra(ApplicationExt.SHEETQUERYTYPE, mSheetType.getValue());
        startActivityForResult(intent, REQUEST_SHEET_EDIT);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void showConditionView(View anchor) {
        // The popup is built once, half the screen width wide, and is reused on later taps.
        if (mConditionView == null) {
            mConditionView = new SheetAdvancedQueryConditionView(this, (int) (ApplicationExt.dm.widthPixels * 0.5f),
                    mSheetType, mConditions);
            mConditionView.setOnAdvancedContionsDoneListener(this);
        }
        if (!mConditionView.isShowing())
            mConditionView.showAsDropDown(anchor);
    }

    private void uiUpdateList() {
        // The empty view is attached only after the first reply, so the empty message stays hidden
        // while the first page loads.
        if (mListView.getEmptyView() == null)
            mListView.setEmptyView(findViewById(R.id.tvSheetEmpty));
        // The format takes the total first and the loaded count second.
        tvSheetCount.setText(getString(R.string.sheet_query_count_format, mTotalCount, mSheets.size()));
        mAdapter.notifyDataSetChanged();
    }

    private String statusText(String status) {
        // Empty or "0" reads as normal; any other status reads as approved.
        return TextUtils.isEmpty(status) || "0".equals(status) ? getString(R.string.sheet_query_status_normal)
                : getString(R.string.sheet_query_status_approved);
    }

    // CLASS ******************************************************************
    // 单据列表: 第一行 单号+状态, 第二行 供应商/经办人/金额(盘点: 类型/差异) 与 制单/审核
    private class SheetListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSheets.size();
        }

        @Override
        public Object getItem(int position) {
            return mSheets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the sheet Id, unlike the position ids of the other adapters.
            return mSheets.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SheetQueryActivity.this)
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                convertView.setMinimumHeight(((ApplicationExt) getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);
            }
            TextView tvLine1 = convertView.findViewById(android.R.id.text1);
            TextView tvLine2 = convertView.findViewById(android.R.id.text2);
            SheetQueryModel model = mSheets.get(position);

            // Row numbers start at 1, e.g. position 0 with sheet PI001 and status "0" shows "1.
            // PI001  " followed by the normal status text.
            tvLine1.setText((position + 1) + ". " + model.SheetNo + "  " + statusText(model.Status));

            StringBuilder detail = new StringBuilder();
            switch (mSheetType) {
                case GL:
                    detail.append(getString(R.string.sheet_query_check_type)).append(model.CheckType).append("  ");
                    detail.append(getString(R.string.sheet_query_diff_cost))
                            .append(String.format("%.2f", model.DiffAmtCost)).append("  ");
                    detail.append(getString(R.string.sheet_query_diff_sale))
                            .append(String.format("%.2f", model.DiffAmtSale)).append("  ");
                    break;
                default:
                    detail.append(getString(R.string.sheet_query_vendor)).append(model.VendorName).append("  ");
                    detail.append(getString(R.string.sheet_query_worker)).append(model.WorkerName).append("  ");
                    detail.append(getString(R.string.sheet_query_amount))
                            .append(String.format("%.2f", model.Amount)).append("  ");
                    break;
            }
            // The operator line is always present; approver and memo are appended only when not
            // empty.
            detail.append("\n").append(getString(R.string.sheet_query_oper)).append(model.OperName)
                    .append(" ").append(model.OperDate);
            if (!TextUtils.isEmpty(model.ApproverName)) {
                detail.append("  ").append(getString(R.string.sheet_query_approver)).append(model.ApproverName)
                        .append(" ").append(model.ApproveDate);
            }
            if (!TextUtils.isEmpty(model.Memo)) {
                detail.append("  ").append(getString(R.string.sheet_query_memo)).append(model.Memo);
            }
            tvLine2.setText(detail.toString());
            return convertView;
        }
    }
}
