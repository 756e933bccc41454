/*
 * Runs the POS client's sheet, stock, report, account-binding and member requests against the
 * server, each on its own background thread. Every public method builds a request that starts with
 * the session header from putProtocol and sends it through HttpHelper.RequestWithReturn. It then
 * copies the reply into model objects or lists the caller passed in, and posts a Message to the
 * Handler given to the constructor, using one of the what codes declared below. A JSONException
 * becomes an EXCEPTION message, while a null reply ends the thread with no message from this
 * class. Callers should read the filled objects only after the matching message arrives. The
 * member calls chain together: a member lookup starts a card query, and that query rewrites the
 * local card table.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.OperatorBindAccount;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.posmain.PosEnumDiscountType;
import com.taltetro.cloud.pos.posmain.PosEnumPayFlag;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.report.enums.EnumReportType;
import com.taltetro.cloud.pos.report.model.ModelReportConditions;
import com.taltetro.cloud.pos.report.model.ModelReportDaySummarizing;
import com.taltetro.cloud.pos.report.model.ModelReportPayMent;
import com.taltetro.cloud.pos.report.model.ModelReportSaleRoom;
import com.taltetro.cloud.pos.report.model.ModelReportStockRemain;
import com.taltetro.cloud.pos.response.StockCheckResponse;
import com.taltetro.cloud.pos.response.StockSheetResponse;
import com.taltetro.cloud.pos.stock.enums.EnumRowEditStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.CheckSheetPrimaryModel;
import com.taltetro.cloud.pos.stock.model.SheetAdvancedQueryConditionsModel;
import com.taltetro.cloud.pos.stock.model.SheetQueryModel;
import com.taltetro.cloud.pos.stock.model.StockCheckDetailModel;
import com.taltetro.cloud.pos.stock.model.StockSheetDetailModel;
import com.taltetro.cloud.pos.stock.model.StockSheetPrimaryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep the context, a CloudUtil for the request header, the result Handler and a card
 * buffer. Every public call starts its own thread, so several calls in flight report to the same
 * Handler in whatever order they finish.
 */
public class SheetOperationUtil {

    /**
     * Log tag passed to ExtFunc by the report parsers.
     */
    private static final String TAG = "SheetOperationUtil";

    /**
     * Codes placed in Message.what for results posted to outHandler, and the handler has to switch
     * on these exact values. GET_SHEET_DETAIL is shared by the stock sheet loader and the check
     * sheet loader.
     */
    public static final int GET_SHEET_LIST = 1403281506;     //  收到单据列表
    public static final int GET_SHEET_DETAIL = 1403271047;   //  收到单据详情
    public static final int SAVA_SHEET_DETAIL = 1403271055;  //  保存成功
    public static final int VERIFY_SHEET_DETAIL = 1403271115;  //  审核成功
    public static final int VERIFY_CHECK_SHEET = 1408201018;  //  审核盘点单
    public static final int DELETE_SHEET_DETAIL = 1403271539;  //  删除单据
    /**
     * Not used as a what code. The two detail loaders put it in arg1 of a GET_SHEET_DETAIL message
     * when the reply has no master, and put -1 there otherwise.
     */
    public static final int NewABlankSheet = 1408181630;        //  盘点单已经盘点完毕,系统已经生成新的盘点单据,请注意接收处理
    /**
     * what code for every failure routed through handleException; obj carries the exception's
     * toString text.
     */
    public static final int EXCEPTION = 1403271128;          //  出错信息
    public static final int USER_BINDING_BIND = 1409201450;  //  绑定用户
    public static final int USER_BINDING_QUERY = 1409201413; //  查询绑定的用户
    public static final int DAYSUM_REPORT = 1404161717;      // 日销售报表返回
    public static final int PAYMENT_REPORT = 1404141748;     // 付款报表返回
    public static final int SALAROOM_REPORT = 1404161705;    // 售货报表返回
    public static final int STOCKREMAIN_REPORT = 1404161710; // 库存结余报表返回
    /**
     * GET_STOCK_QTY follows a batch refresh of the list passed to getStockQty. GET_STOCK_QTY_ONE
     * carries the single refreshed item in obj and its position in arg1.
     */
    public static final int GET_STOCK_QTY = 1404011114;       // 获取库存 单据商品获取
    public static final int GET_STOCK_QTY_ONE = 1404011115;     // 获取库存
    /**
     * Posted by the card query and card sale chain, possibly more than once for one member lookup.
     */
    public static final int GET_MEMBER_INFO = 1410211739;
    /**
     * Values for arg1 of a SAVA_SHEET_DETAIL message. A true RefreshFlag from the server maps to 0
     * and false maps to 1, so handlers must compare against these names rather than treat arg1 as
     * a boolean.
     */
    public static final int REFRESHFLAG_TRUE = 0; // 需要重新刷新获取单据详情
    public static final int REFRESHFLAG_FALSE = 1; // 不需要重新刷新单据详情
    /**
     * Used for each HTTP request and for the string resources read by the member and card code.
     */
    private Context mContext;
    /**
     * Supplies the app name, PKV, tenant code and session key that putProtocol writes into every
     * request.
     */
    private final CloudUtil mUtil;
    /**
     * Receives every result and error message. Messages are posted from worker threads, so the
     * thread that handles them is the one owning this Handler's Looper.
     */
    private final Handler outHandler;
    /**
     * Shared buffer that QueryMemberCard clears and refills before writing its contents to the
     * local card table. Every call on this instance reuses the same list.
     */
    private ArrayList<CardItem> cardItems = new ArrayList<CardItem>();
    /**
     * The handler must not be null, because every worker thread posts to it and nothing here
     * checks it.
     */
    public SheetOperationUtil(Context context, Handler handler) {
        mContext = context;
        mUtil = new CloudUtil(context);
        outHandler = handler;
    }

    // 获取全部单据列表
    public void getSheetList(final String billNo, final String api,
                             final SheetAdvancedQueryConditionsModel conditions,
                             final EnumSheetType mSheetType, final ArrayList<SheetQueryModel> list) {
        // Fetches one page of sheets of the given type and appends a SheetQueryModel for each row
        // to the caller's list. The total number of matching sheets goes back in arg1 of
        // GET_SHEET_LIST.
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    // A null bill number is sent as an empty string, so SheetNo is present in
                    // every list request.
                    param.put("SheetNo", billNo == null ? "" : billNo);
                    // With null conditions, only the header and SheetNo are sent: no date, amount,
                    // status, page, party or operator filter.
                    if (null != conditions) {
                        param.put("StartDate", conditions.StartDate);
                        param.put("EndDate", conditions.EndDate);
                        // Amount bounds are optional: a null bound is left out of the request
                        // rather than sent as zero. Missing party filters below, by contrast, are
                        // sent as id 0.
                        if (null != conditions.MinAmount)
                            param.put("MinAmount", conditions.MinAmount.doubleValue());
                        if (null != conditions.MaxAmount)
                            param.put("MaxAmount", conditions.MaxAmount.doubleValue());
                        param.put("Status", conditions.Status);
                        param.put("PageNumber", conditions.PageNumber);
                        // PI and RO sheets filter by vendor and worker, and GL sheets filter by
                        // CheckType. Any other type sends neither, and an unpicked vendor or
                        // worker is sent as id 0.
                        switch (mSheetType) {
                            case PI:
                            case RO:
                                param.put("VendorId", conditions.Sup == null ? 0
                                        : conditions.Sup.id);
                                param.put("WorkerId", conditions.Woker == null ? 0
                                        : conditions.Woker.id);
                                break;
                            case GL:
                                param.put("CheckType", conditions.CheckType);
                                break;
                            default:
                                break;
                        }
                        // The operator filter is sent for every sheet type, again as 0 when none
                        // is chosen.
                        param.put("OperId", conditions.Operator == null ? 0
                                : conditions.Operator.id);
                    }
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            api, param, outHandler);
                    // A null reply ends the thread without posting anything from here, so a caller
                    // waiting for GET_SHEET_LIST gets no message in that case.
                    if (null == res)
                        return;
                    // Count decides how many entries are read from Sheets. TotalCount is passed
                    // back in arg1 for paging; a missing key gives 0 for either.
                    int count = res.optInt("Count");
                    int totalCount = res.optInt("TotalCount");
                    JSONArray array = res.optJSONArray("Sheets");
                    // A reply without a Sheets array also ends silently, before any row is added
                    // and with no message.
                    if (null == array) {
                        return;
                    }
                    JSONObject obj;
                    SheetQueryModel mSheetMasterModel;
                    // Text fields go through optString, so a missing or JSON-null value becomes
                    // "". Amount is read without a fallback, so a missing value becomes NaN,
                    // unlike the GL difference amounts below, which default to 0.
                    for (int i = 0; i < count; i++) {
                        obj = array.optJSONObject(i);
                        mSheetMasterModel = new SheetQueryModel();
                        mSheetMasterModel.Amount = obj.optDouble("Amount");
                        mSheetMasterModel.ApproverName = optString(obj, "ApproverName");
                        mSheetMasterModel.Id = obj.optLong("Id");
                        mSheetMasterModel.Memo = optString(obj, "Memo");
                        mSheetMasterModel.OperName = optString(obj, "OperName");
                        mSheetMasterModel.SheetNo = optString(obj, "SheetNo");
                        mSheetMasterModel.Status = optString(obj, "Status");
                        mSheetMasterModel.ApproveDate = optString(obj, "ApproveDate");
                        mSheetMasterModel.OperDate = optString(obj, "OperDate");

                        // The row shape follows the sheet type: GL rows carry the check type and
                        // the cost and sale differences, and every other type carries vendor and
                        // worker names.
                        switch (mSheetType) {
                            case GL:
                                mSheetMasterModel.CheckType = optString(obj, "CheckType");
                                mSheetMasterModel.DiffAmtCost = obj.optDouble("DiffAmtCost", 0);
                                mSheetMasterModel.DiffAmtSale = obj.optDouble("DiffAmtSale", 0);
                                break;
                            default:
                                mSheetMasterModel.VendorCode = optString(obj, "VendorCode");
                                mSheetMasterModel.VendorName = optString(obj, "VendorName");
                                mSheetMasterModel.WorkerName = optString(obj, "WorkerName");
                                break;
                        }
                        // Rows are appended to the caller's list from this worker thread. The list
                        // is not cleared first, so passing the same list for the next page
                        // accumulates rows.
                        list.add(mSheetMasterModel);
                    }
                    // Posted only after every row has been added, so the list is complete when the
                    // handler sees GET_SHEET_LIST.
                    Message msg = outHandler.obtainMessage();
                    msg.what = GET_SHEET_LIST;
                    msg.arg1 = totalCount;
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    // JSON errors while building the request or reading the reply go out as an
                    // EXCEPTION message. Rows added before the failure stay in the caller's list.
                    handleException(e);
                }
            }
        }.start();
    }

    // 获取采购单或退货单详情
    public void getStockSheetDetails(final long rid, final String api,
                                     final StockSheetPrimaryModel sheetMaster,
                                     final ArrayList<StockSheetDetailModel> list,
                                     final boolean isForChangePrice) {
        // Loads one purchase or return sheet by id. StockSheetResponse parses the reply into the
        // caller's sheetMaster and list, and isForChangePrice is handed to it unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    param.put("Id", rid);
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            api, param, outHandler);
                    if (null == res)
                        return;
                    // The constructor does all the parsing into the caller's objects; this method
                    // only reads its noMaster flag afterwards.
                    StockSheetResponse mStockSheetResponse = new StockSheetResponse(
                            res, sheetMaster, list, isForChangePrice);
                    // Despite the variable name, this value goes into arg1: NewABlankSheet when
                    // the reply had no master, -1 otherwise. obj is always an empty string.
                    int arg2 = mStockSheetResponse.noMaster ? NewABlankSheet : -1;
                    Message msg = outHandler.obtainMessage();
                    msg.what = GET_SHEET_DETAIL;
                    msg.obj = "";
                    msg.arg1 = arg2;
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 获取盘点单详情
    public void getStockCheckDetails(final long rid, final String api,
                                     final CheckSheetPrimaryModel sheetMaster,
                                     final ArrayList<StockCheckDetailModel> list,
                                     final boolean isOnlySheetMaster) {
        // Loads one check sheet by id in the same way as the stock sheet loader.
        // StockCheckResponse fills sheetMaster and list, and isOnlySheetMaster is passed on to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    param.put("Id", rid);
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            api, param, outHandler);
                    if (null == res)
                        return;
                    StockCheckResponse mCheckResponse = new StockCheckResponse(
                            res, sheetMaster, list, isOnlySheetMaster);
                    // Follows the same arg1 rule as the stock sheet loader. Both loaders post
                    // GET_SHEET_DETAIL, so a handler that starts both cannot tell their results
                    // apart by what alone.
                    int arg2 = mCheckResponse.noMaster ? NewABlankSheet : -1;
                    Message msg = outHandler.obtainMessage();
                    msg.what = GET_SHEET_DETAIL;
                    msg.obj = "";
                    msg.arg1 = arg2;
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 删除单据
    public void deleteSheetDetails(final long rid, final String api) {
        // Deletes a sheet by id. Any non-null reply counts as success and posts
        // DELETE_SHEET_DETAIL with a fixed text in obj; the reply's content is not examined.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    param.put("Id", rid);
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            api, param, outHandler);
                    if (null == res)
                        return;

                    Message msg = outHandler.obtainMessage();
                    msg.what = DELETE_SHEET_DETAIL;
                    msg.obj = "单据删除成功！";
                    outHandler.sendMessage(msg);

                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 保存采购或退货数据
    public void savaSheetDetails(final String api,
                                 final StockSheetPrimaryModel sheetMaster,
                                 final ArrayList<StockSheetDetailModel> modefyList,
                                 final ArrayList<StockSheetDetailModel> deletedList) {
        // Saves a purchase or return sheet as a change set. The master is always sent, and edited
        // rows are split into added, modified and deleted arrays. The server's returned master is
        // then written back into sheetMaster before SAVA_SHEET_DETAIL is posted.
        new Thread() {
            // Belongs to this one save thread. It starts empty, so a reply without a Message falls
            // back to the default success text.
            private String resMsg = "";

            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    JSONObject objMaster = new JSONObject();
                    // The master carries the model's current ModifiedCount. The reply's value is
                    // copied back below, so the next save sends the server's latest count.
                    objMaster.put("Id", sheetMaster.Id);
                    objMaster.put("SheetNo", sheetMaster.SheetNo);
                    objMaster.put("BranchId", sheetMaster.BranchId);
                    objMaster.put("VendorId", sheetMaster.VendorId);
                    objMaster.put("WorkerId", sheetMaster.WorkerId);
                    objMaster.put("Memo", sheetMaster.Memo);
                    objMaster.put("VoucherNo", sheetMaster.VoucherNo);
                    objMaster.put("ValidDate", sheetMaster.ValidDate);
                    objMaster.put("Amount", sheetMaster.Amount);
                    objMaster.put("ModifiedCount", sheetMaster.ModifiedCount);

                    JSONArray mAddedItems = new JSONArray();
                    JSONArray mModifiedItems = new JSONArray();
                    JSONArray mDeletedItems = new JSONArray();
                    JSONObject objDetail;
                    // Counter for RowNo; only rows that are actually sent consume a number.
                    int i = 0;
                    for (StockSheetDetailModel mDetail : modefyList) {
                        // Unchanged rows and rows without an item code are skipped entirely. For
                        // example, statuses [Normal, AddNew, Modified with empty ItemCode,
                        // Modified] send two rows, numbered RowNo 0 and 1.
                        if (mDetail.RowStatus == EnumRowEditStatus.Normal
                                || TextUtils.isEmpty(mDetail.ItemCode))
                            continue;
                        objDetail = new JSONObject();
                        // RowNo is written back into the model, so saving renumbers the caller's
                        // rows as a side effect.
                        mDetail.RowNo = i++;
                        objDetail.put("Id", mDetail.Id);
                        objDetail.put("RowNo", mDetail.RowNo);
                        objDetail.put("ItemId", mDetail.ItemId);
                        objDetail.put("UnitId", mDetail.UnitId);
                        objDetail.put("PackFactor", mDetail.PackFactor);
                        objDetail.put("OriginalPrice", mDetail.OriginalPrice);
                        objDetail.put("OriginalQty", mDetail.OriginalQty);
                        objDetail.put("LargeQty", mDetail.LargeQty);
                        objDetail.put("Qty", mDetail.Qty);
                        objDetail.put("OtherQty", mDetail.OtherQty);
                        objDetail.put("Price", mDetail.Price);
                        objDetail.put("Amount", mDetail.Amount);
                        objDetail.put("Memo", mDetail.Memo);
                        // Rows go to AddedItems or ModifiedItems by their status. A status
                        // matching neither case still gets a RowNo but lands in neither array.
                        switch (mDetail.RowStatus) {
                            case AddNew:
                                mAddedItems.put(objDetail);
                                break;
                            case Modified:
                                mModifiedItems.put(objDetail);
                                break;
                        }
                    }
                    JSONObject objDeleted;
                    for (StockSheetDetailModel mDeletedDetail : deletedList) {
                        // Rows with Id 0 have no server record, so they are left out of
                        // DeletedItems.
                        if (mDeletedDetail.Id == 0)
                            continue;
                        objDeleted = new JSONObject();
                        objDeleted.put("Id", mDeletedDetail.Id);
                        mDeletedItems.put(objDeleted);
                    }

                    // Empty arrays are left out of the request, so a save that only edits the
                    // master sends Master alone.
                    param.put("Master", objMaster);
                    if (mAddedItems.length() != 0) {
                        param.put("AddedItems", mAddedItems);
                    }

                    if (mModifiedItems.length() != 0) {
                        param.put("ModifiedItems", mModifiedItems);
                    }

                    if (mDeletedItems.length() != 0) {
                        param.put("DeletedItems", mDeletedItems);
                    }
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            api, param, outHandler);
                    // On a null reply the model keeps its edit status and nothing is posted.
                    if (null == res)
                        return;
                    JSONObject master = null;
                    // Master is optional in the reply. When it is absent, sheetMaster keeps its
                    // local values but is still marked Normal below.
                    if (!res.isNull("Master")) {
                        master = res.optJSONObject("Master");
                        sheetMaster.Amount = master.optDouble("Amount", 0);
                        // A null branch code or name in the reply falls back to the locally stored
                        // system parameter, or to "" if that is unset too.
                        sheetMaster.BranchCode = master.isNull("BranchCode") ? DbSQLite
                                .GetSysParm("BranchCode", "") : optString(
                                master, "BranchCode");
                        sheetMaster.BranchName = master.isNull("BranchName") ? DbSQLite
                                .GetSysParm("BranchName", "") : optString(
                                master, "BranchName");
                        sheetMaster.BranchId = master.optLong("BranchId");
                        sheetMaster.Id = master.optLong("Id");
                        sheetMaster.IO = optString(master, "IO");
                        sheetMaster.Memo = optString(master, "Memo");
                        sheetMaster.SheetNo = optString(master, "SheetNo");
                        sheetMaster.TenantId = master.optLong("TenantId");
                        sheetMaster.TransNo = optString(master, "TransNo");
                        sheetMaster.ValidDate = optString(master, "ValidDate");
                        sheetMaster.VendorCode = optString(master, "VendorCode");
                        sheetMaster.VendorId = master.optLong("VendorId");
                        sheetMaster.VendorName = optString(master, "VendorName");
                        sheetMaster.VoucherNo = optString(master, "VoucherNo");
                        sheetMaster.WorkerCode = optString(master, "WorkerCode");
                        sheetMaster.WorkerId = master.optLong("WorkerId");
                        sheetMaster.WorkerName = optString(master, "WorkerName");
                        // Status "0" maps to NORMAL; any other text, including "" for a missing
                        // value, maps to APPROVED.
                        sheetMaster.Status = (optString(master, "Status")
                                .equals("0") ? EnumSheetStatus.NORMAL
                                : EnumSheetStatus.APPROVED);
                        sheetMaster.OperDate = optString(master, "OperDate");
                        // Keeps only the first ten characters, so a longer timestamp is cut to its
                        // date part and shorter values pass through unchanged. ApproveDate below
                        // gets the same treatment.
                        sheetMaster.OperDate = sheetMaster.OperDate.length() > 10 ? sheetMaster.OperDate
                                .substring(0, 10) : sheetMaster.OperDate;

                        sheetMaster.OperId = master.optLong("OperId");
                        sheetMaster.OperName = optString(master, "OperName");
                        sheetMaster.ApproveDate = optString(master, "ApproveDate");
                        sheetMaster.ApproveDate = sheetMaster.ApproveDate
                                .length() > 10 ? sheetMaster.ApproveDate
                                .substring(0, 10) : sheetMaster.ApproveDate;

                        sheetMaster.ApproverId = master.optLong("ApproverId");
                        sheetMaster.ApproverName = optString(master,
                                "ApproverName");
                        sheetMaster.ModifiedCount = master
                                .optInt("ModifiedCount");
                    }
                    // Marks the master as saved even when the reply carried no Master.
                    sheetMaster.RowStatus = EnumRowEditStatus.Normal;
                    if (!res.isNull("Message"))
                        resMsg = optString(res, "Message");

                    // Server text wins; when it is missing or empty, the fixed success text is
                    // used.
                    resMsg = TextUtils.isEmpty(resMsg) ? "保存成功" : resMsg;
                    Message msg = outHandler.obtainMessage();
                    msg.what = SAVA_SHEET_DETAIL;
                    // arg1 tells the handler whether to reload the sheet: REFRESHFLAG_TRUE (0)
                    // when RefreshFlag is true, and REFRESHFLAG_FALSE (1) when it is false or
                    // missing.
                    msg.arg1 = res.optBoolean("RefreshFlag") ? REFRESHFLAG_TRUE
                            : REFRESHFLAG_FALSE;
                    msg.obj = resMsg;
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }

    // 保存盘点单数据
    public void savaCheckDetails(final String api,
                                 final CheckSheetPrimaryModel sheetMaster,
                                 final ArrayList<StockCheckDetailModel> modefyList,
                                 final ArrayList<StockCheckDetailModel> deletedList) {
        // Saves a check sheet using the same change-set protocol as the stock sheet save. Here the
        // master carries the cost and sale differences, check type and TypeCode, and each row
        // carries stock, counted and difference quantities.
        new Thread() {
            private String resMsg = "";

            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    JSONObject objMaster = new JSONObject();
                    objMaster.put("Id", sheetMaster.Id);
                    objMaster.put("SheetNo", sheetMaster.SheetNo);
                    objMaster.put("BranchId", sheetMaster.BranchId);
                    objMaster.put("Memo", sheetMaster.Memo);
                    objMaster.put("DiffAmtCost", sheetMaster.DiffAmtCost);
                    objMaster.put("DiffAmtSale", sheetMaster.DiffAmtSale);
                    objMaster.put("ModifiedCount", sheetMaster.ModifiedCount);
                    objMaster.put("CheckType", sheetMaster.CheckType);
                    objMaster.put("TypeCode", sheetMaster.TypeCode);

                    JSONArray mAddedItems = new JSONArray();
                    JSONArray mModifiedItems = new JSONArray();
                    JSONArray mDeletedItems = new JSONArray();
                    JSONObject objDetail;
                    int i = 0;
                    for (StockCheckDetailModel mDetail : modefyList) {
                        // Follows the stock sheet save's rules: Normal rows and rows without an
                        // ItemCode are not sent, and RowNo counts only the rows sent, written back
                        // into the model.
                        if (mDetail.RowStatus == EnumRowEditStatus.Normal
                                || TextUtils.isEmpty(mDetail.ItemCode))
                            continue;
                        objDetail = new JSONObject();
                        mDetail.RowNo = i++;
                        objDetail.put("Id", mDetail.Id);
                        objDetail.put("RowNo", mDetail.RowNo);
                        objDetail.put("ItemId", mDetail.ItemId);
                        objDetail.put("UnitId", mDetail.UnitId);
                        objDetail.put("PackFactor", mDetail.PackFactor);
                        objDetail.put("LargeQty", mDetail.LargeQty);
                        objDetail.put("StockQty", mDetail.StockQty);
                        objDetail.put("CheckQty", mDetail.CheckQty);
                        objDetail.put("DiffQty", mDetail.DiffQty);
                        // The model's Price field is sent under the CostPrice key.
                        objDetail.put("CostPrice", mDetail.Price);
                        objDetail.put("SalePrice", mDetail.SalePrice);
                        objDetail.put("DiffAmtCost", mDetail.DiffAmtCost);
                        objDetail.put("DiffAmtSale", mDetail.DiffAmtSale);
                        objDetail.put("Memo", mDetail.Memo);
                        switch (mDetail.RowStatus) {
                            case AddNew:
                                mAddedItems.put(objDetail);
                                break;
                            case Modified:
                                mModifiedItems.put(objDetail);
                                break;
                        }
                    }
                    JSONObject objDeleted;
                    for (StockCheckDetailModel mDeletedDetail : deletedList) {
                        // Unsaved rows (Id 0) have nothing to delete on the server and are
                        // skipped.
                        if (mDeletedDetail.Id == 0)
                            continue;
                        objDeleted = new JSONObject();
                        objDeleted.put("Id", mDeletedDetail.Id);
                        mDeletedItems.put(objDeleted);
                    }

                    // As in the stock sheet save, an empty array is omitted rather than sent as
                    // [].
                    param.put("Master", objMaster);
                    if (mAddedItems.length() != 0) {
                        param.put("AddedItems", mAddedItems);
                    }

                    if (mModifiedItems.length() != 0) {
                        param.put("ModifiedItems", mModifiedItems);
                    }

                    if (mDeletedItems.length() != 0) {
                        param.put("DeletedItems", mDeletedItems);
                    }
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            api, param, outHandler);
                    if (null == res)
                        return;
                    JSONObject master = null;
                    if (!res.isNull("Master")) {
                        // Copies the difference totals (defaulting to 0), branch, status, dates,
                        // counters, CheckType and TypeCode from the reply back into sheetMaster.
                        master = res.optJSONObject("Master");
                        sheetMaster.DiffAmtCost = master.optDouble(
                                "DiffAmtCost", 0);
                        sheetMaster.DiffAmtSale = master.optDouble("DiffAmtSale",
                                0);
                        // A null branch field falls back to the local system parameter, as in the
                        // stock sheet save.
                        sheetMaster.BranchCode = master.isNull("BranchCode") ? DbSQLite
                                .GetSysParm("BranchCode", "") : optString(
                                master, "BranchCode");
                        sheetMaster.BranchName = master.isNull("BranchName") ? DbSQLite
                                .GetSysParm("BranchName", "") : optString(
                                master, "BranchName");
                        sheetMaster.BranchId = master.optLong("BranchId");
                        sheetMaster.Id = master.optLong("Id");
                        sheetMaster.Memo = optString(master, "Memo");
                        sheetMaster.SheetNo = optString(master, "SheetNo");
                        sheetMaster.TenantId = master.optLong("TenantId");
                        // Follows the same status rule: "0" is NORMAL, anything else APPROVED.
                        sheetMaster.Status = (optString(master, "Status")
                                .equals("0") ? EnumSheetStatus.NORMAL
                                : EnumSheetStatus.APPROVED);
                        sheetMaster.OperDate = optString(master, "OperDate");
                        // Truncates to ten characters, as in the stock sheet save.
                        sheetMaster.OperDate = sheetMaster.OperDate.length() > 10 ? sheetMaster.OperDate
                                .substring(0, 10) : sheetMaster.OperDate;

                        sheetMaster.OperId = master.optLong("OperId");
                        sheetMaster.OperName = optString(master, "OperName");
                        sheetMaster.ApproveDate = optString(master, "ApproveDate");
                        sheetMaster.ApproveDate = sheetMaster.ApproveDate
                                .length() > 10 ? sheetMaster.ApproveDate
                                .substring(0, 10) : sheetMaster.ApproveDate;

                        sheetMaster.ApproverId = master.optLong("ApproverId");
                        sheetMaster.ApproverName = optString(master,
                                "ApproverName");
                        sheetMaster.ModifiedCount = master
                                .optInt("ModifiedCount");
                        sheetMaster.CheckType = optString(master, "CheckType");
                        sheetMaster.TypeCode = optString(master, "TypeCode");
                    }
                    // Marks the master Normal whether or not the reply had a Master.
                    sheetMaster.RowStatus = EnumRowEditStatus.Normal;
                    if (!res.isNull("Message"))
                        resMsg = optString(res, "Message");
                    resMsg = TextUtils.isEmpty(resMsg) ? "保存成功" : resMsg;
                    Message msg = outHandler.obtainMessage();
                    msg.what = SAVA_SHEET_DETAIL;
                    // Uses the same RefreshFlag mapping as the stock sheet save: true gives 0,
                    // false or missing gives 1.
                    msg.arg1 = res.optBoolean("RefreshFlag") ? REFRESHFLAG_TRUE
                            : REFRESHFLAG_FALSE;
                    msg.obj = resMsg;
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }

    // 采购或退货单审核
    public void verifySheetDetails(final long rid, final String VerifyApi,
                                   final int modifedCout) {
        // Approves a purchase or return sheet, sending its id and the caller's ModifiedCount. It
        // posts VERIFY_SHEET_DETAIL with the whole reply JSONObject in obj, so the handler reads
        // any result fields itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    param.put("Id", rid);
                    param.put("ModifiedCount", modifedCout);

                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            VerifyApi, param, outHandler);
                    if (null == res)
                        return;
                    Message msg = outHandler.obtainMessage();
                    msg.what = VERIFY_SHEET_DETAIL;
                    msg.obj = res;
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 盘点单审核
    public void verifyCheckSheetDetails(final long rid, final String verifyCheckApi,
                                        final int modifiedCout) {
        // Approves a check sheet. It posts VERIFY_CHECK_SHEET with the reply's SubCode in arg1 (0
        // when absent) and its Message text in obj ("" when missing or null).
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    param.put("Id", rid);
                    param.put("ModifiedCount", modifiedCout);

                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            verifyCheckApi, param, outHandler);
                    if (null == res) {
                        return;
                    }

                    int subCode = res.optInt("SubCode");
                    Message msg = outHandler.obtainMessage();
                    msg.what = VERIFY_CHECK_SHEET;
                    msg.arg1 = subCode;
                    msg.obj = optString(res, "Message");
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 绑定用户
    public void didUserBind(final OperatorBindAccount Account,
                            final String bindApi, final String ValidateCode) {
        // Binds an account: BindAccount and BindType are nested under Account, and ValidateCode is
        // sent beside it. Any non-null reply posts USER_BINDING_BIND with a fixed text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();

                    JSONObject account = new JSONObject();
                    account.put("BindAccount", Account.BindAccount);
                    account.put("BindType", Account.BindType);

                    param.put("Account", account);
                    param.put("ValidateCode", ValidateCode);

                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            bindApi, param, outHandler);
                    if (null == res)
                        return;
                    // 请求成功通知主线程
                    Message msg = outHandler.obtainMessage();
                    msg.what = USER_BINDING_BIND;
                    msg.obj = "操作成功";
                    outHandler.sendMessage(msg);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 查询本机已绑定了的用户
    public void willUserBind(final String bindedOperatorBindAccountApi,
                             final ArrayList<OperatorBindAccount> bindedOperatorBindAccounts) {
        // Lists the accounts already bound, sending only the header. Each entry in Accounts is
        // appended to the caller's list, which is not cleared first. USER_BINDING_QUERY carries no
        // payload, so the handler reads the list it passed in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            bindedOperatorBindAccountApi, param, outHandler);
                    if (null == res)
                        return;

                    JSONArray array = res.optJSONArray("Accounts");
                    // A missing Accounts array ends the thread with no message. An empty array
                    // still posts the message, with the list unchanged.
                    if (null == array) {
                        return;
                    }
                    JSONObject obj;
                    OperatorBindAccount mAccount;
                    for (int i = 0; i < array.length(); i++) {
                        mAccount = new OperatorBindAccount();
                        obj = array.optJSONObject(i);
                        mAccount.BindAccount = optString(obj, "BindAccount");
                        mAccount.BindType = optString(obj, "BindType");
                        bindedOperatorBindAccounts.add(mAccount);
                    }

                    // 请求成功通知主线程
                    outHandler.sendEmptyMessage(USER_BINDING_QUERY);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    // 异步获取单个商品库存
    public void getStockQtyAsync(final int pos, final ItemDisplay item,
            final long branchId) {
        // Refreshes the stock of one item for the given branch with a one-element ItemIds array.
        // It updates the item in place and posts even when the reply has no Stocks.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 商品IDs
                    JSONArray itemIds = new JSONArray();
                    itemIds.put(0, item.ItemId);

                    final JSONObject param = putProtocol();
                    param.put("BranchId", branchId);
                    param.put("ItemIds", itemIds);

                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            "client/clientitems/stockqtyGet", param, outHandler);
                    if (null == res)
                        return;

                    // There are three outcomes: no Stocks leaves the item untouched, an empty
                    // Stocks sets stock and purchase price to 0, and otherwise the first row's
                    // RemainQty and CostPrice are used, each defaulting to 0.
                    if (!res.isNull("Stocks")) {
                        // 给商品赋值
                        JSONArray array = res.optJSONArray("Stocks");
                        if (array.length() == 0) {
                            item.StockQty = 0;
                            item.PurcPrice = 0;
                        } else {
                            JSONObject row = array.optJSONObject(0);
                            item.StockQty = row.optDouble("RemainQty", 0D);
                            item.PurcPrice = row.optDouble("CostPrice", 0D);
                        }
                    }

                    // obj is the same item object that was updated, and arg1 echoes pos so the
                    // handler can refresh that list position.
                    Message message = outHandler.obtainMessage();
                    message.what = GET_STOCK_QTY_ONE;
                    message.obj = item;
                    message.arg1 = pos;
                    outHandler.sendMessage(message);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }

    // 查询库存
    public void getStockQty(final ArrayList<ItemDisplay> items, final long branchId) {
        // An empty list returns at once on the caller's thread, with no thread started and no
        // message posted.
        if (items.isEmpty())
            return;

        new Thread() {
            @Override
            public void run() {
                try {
                    // 商品IDs
                    JSONArray itemIds = new JSONArray();
                    // selectedIndexs maps each position in ItemIds back to the item's index in
                    // items. For example, items [A selected, B not, C selected] give ItemIds [A,
                    // C] and selectedIndexs starting with [0, 2].
                    int[] selectedIndexs = new int[items.size()];
                    int i = 0;
                    int k = 0;
                    for (ItemDisplay item : items) {
                        // Unselected items are not queried and keep their current stock and price.
                        if (item.isSelected) {
                            itemIds.put(k, item.ItemId);
                            selectedIndexs[k] = i;
                            k++;
                        }
                        i++;
                    }

                    final JSONObject param = putProtocol();
                    param.put("BranchId", branchId);
                    param.put("ItemIds", itemIds);

                    JSONObject res = HttpHelper.RequestWithReturn(mContext,
                            "client/clientitems/stockqtyGet", param, outHandler);
                    if (null == res)
                        return;

                    if (!res.isNull("Stocks")) {
                        // 给商品赋值
                        JSONArray array = res.optJSONArray("Stocks");
                        JSONObject row;
                        // The i-th Stocks row is applied to the item at selectedIndexs[i], so rows
                        // are matched to items by their position in the request, not by item id.
                        k = array.length();
                        for (i = 0; i < k; i++) {
                            row = array.optJSONObject(i);
                            ItemDisplay item = items.get(selectedIndexs[i]);
                            item.StockQty = row.optDouble("RemainQty", 0D);
                            item.PurcPrice = row.optDouble("CostPrice", 0D);
                        }
                    }

                    // GET_STOCK_QTY carries no payload; the handler rereads the items list it
                    // passed in.
                    outHandler.sendEmptyMessage(GET_STOCK_QTY);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }

    // 报表查询
    public void getReport(final EnumReportType apiType, final int pageNumber,
                          final Object condition, final ArrayList<?> records) {
        // Runs one report query. This anonymous thread keeps api, content, res, totalRowCount and
        // param as fields so its helpers share them, and the order matters: putProtocol fills
        // param, putPostData picks api and fills Content, then the request runs, then parseResult
        // reads res.
        new Thread() {
            private String api;
            // Filled by one of the put...Condition helpers and attached to param under Content.
            private JSONObject content = new JSONObject();
            private JSONObject res;
            // Stays 0 when the reply lacks TotalRowCount, and is sent in arg1 of the report
            // message.
            private int totalRowCount = 0;
            private JSONObject param;

            @Override
            public void run() {
                try {
                    param = putProtocol();
                    // Must run before the request because it sets api, which starts null. If
                    // condition is not a ModelReportConditions, only api is set and neither
                    // PageNumber nor Content is sent.
                    putPostData(apiType, pageNumber, condition);
                    res = HttpHelper.RequestWithReturn(mContext, api, param,
                            outHandler);
                    if (null == res)
                        return;
                    // parseResult casts records without a check, so the list's element type must
                    // match apiType: ModelReportDaySummarizing for DAYREPORT, ModelReportPayMent
                    // for PAYMENT, ModelReportSaleRoom for SALEROOM and ModelReportStockRemain for
                    // STOCKREMAINS.
                    parseResult(apiType, records);
                } catch (JSONException e) {
                    handleException(e);
                }
            }

            // Reads the day summary report. The Total object becomes one summary model sent in
            // obj, each Records row is appended to records, and DAYSUM_REPORT is posted with the
            // row count in arg1.
            private void parseDaySummarizingResult(
                    final ArrayList<ModelReportDaySummarizing> records) throws JSONException {
                ExtFunc.e(TAG, "parseDaySummarizingResult");
                if (!res.isNull("TotalRowCount"))
                    totalRowCount = res.optInt("TotalRowCount");
                ModelReportDaySummarizing mResultSummarizing = new ModelReportDaySummarizing();

                // The summary is posted even when Total is absent, as an object with default field
                // values.
                if (!res.isNull("Total")) {
                    JSONObject total = res.optJSONObject("Total");
                    mResultSummarizing.GiftQty = total.optDouble("GiftQty");
                    mResultSummarizing.ReturnQty = total.optDouble("ReturnQty");
                    mResultSummarizing.SaleAmount = total.optDouble("SaleAmount");
                    mResultSummarizing.ReturnAmount = total.optDouble("ReturnAmount");
                    mResultSummarizing.SaleQty = total.optDouble("SaleQty");
                    mResultSummarizing.SubTotalAmount = total.optDouble("SubTotalAmount");
                    mResultSummarizing.SubTotalQty = total.optDouble("SubTotalQty");
                    ExtFunc.w(TAG, total.toString());
                }

                JSONObject row;
                // Rows are appended without clearing, so the caller decides whether pages
                // accumulate; a null Records array adds nothing.
                if (!res.isNull("Records")) {
                    JSONArray array = res.optJSONArray("Records");
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        row = array.optJSONObject(i);
                        ModelReportDaySummarizing mResult = new ModelReportDaySummarizing();
                        mResult.GiftQty = row.optDouble("GiftQty");
                        mResult.ReturnQty = row.optDouble("ReturnQty");
                        mResult.SaleAmount = row.optDouble("SaleAmount");
                        mResult.ReturnAmount = row.optDouble("ReturnAmount");
                        mResult.SaleQty = row.optDouble("SaleQty");
                        mResult.SubTotalAmount = row.optDouble("SubTotalAmount");
                        mResult.SubTotalQty = row.optDouble("SubTotalQty");
                        mResult.BrandName = optString(row, "BrandName");
                        mResult.CategoryName = optString(row, "CategoryName");
                        mResult.ItemCode = optString(row, "ItemCode");
                        mResult.ItemName = optString(row, "ItemName");
                        mResult.OperDate = optString(row, "OperDate");
                        mResult.UnitName = optString(row, "UnitName");
                        records.add(mResult);
                    }
                }

                // Posted after all rows are appended, so records is complete when DAYSUM_REPORT
                // arrives.
                Message mMessage = outHandler.obtainMessage();
                mMessage.arg1 = totalRowCount;
                mMessage.what = DAYSUM_REPORT;
                mMessage.obj = mResultSummarizing;
                outHandler.sendMessage(mMessage);
            }

            // Reads the payment flow report. Total supplies only Subtotal for the summary, each
            // row converts its sale way and pay flag through getEnum, and PAYMENT_REPORT is posted
            // with the row count in arg1.
            private void parsePayMentResult(
                    final ArrayList<ModelReportPayMent> records) throws JSONException {
                ExtFunc.e(TAG, "parsePayMentResult");
                if (!res.isNull("TotalRowCount"))
                    totalRowCount = res.optInt("TotalRowCount");
                ModelReportPayMent mResultPayment = new ModelReportPayMent();

                // 总计
                if (!res.isNull("Total")) {
                    JSONObject total = res.optJSONObject("Total");
                    ExtFunc.w(TAG, total.toString());
                    mResultPayment.Subtotal = total.optDouble("Subtotal");
                }

                // 列表
                JSONObject row;
                if (!res.isNull("Records")) {
                    JSONArray array = res.optJSONArray("Records");
                    int count = array.length();
                    ModelReportPayMent mPayment;
                    for (int i = 0; i < count; i++) {
                        row = array.optJSONObject(i);
                        mPayment = new ModelReportPayMent();
                        mPayment.Subtotal = row.optDouble("Subtotal");
                        mPayment.BillNo = optString(row, "BillNo");
                        mPayment.MemberCode = optString(row, "MemberCode");
                        mPayment.OperDate = optString(row, "OperDate");
                        mPayment.OperName = optString(row, "OperName");
                        // SaleWay and PayFlag arrive as integers; optInt gives 0 when a value is
                        // missing, and that 0 is what getEnum receives.
                        mPayment.SaleWay = PosEnumSellWay
                                .getEnum(row.optInt("SaleWay"));
                        mPayment.SourceBillNo = optString(row, "SourceBillNo");
                        mPayment.CurrencyName = optString(row, "CurrencyName");
                        mPayment.CurrencyRate = row.optDouble("CurrencyRate");
                        mPayment.PayAmt = row.optDouble("PayAmt");
                        mPayment.PayCardNo = optString(row, "PayCardNo");
                        mPayment.PayFlag = PosEnumPayFlag
                                .getEnum(row.optInt("PayFlag"));
                        mPayment.PaymentName = optString(row, "PaymentName");
                        mPayment.SaleMoney = row.optDouble("SaleMoney");
                        mPayment.RowNo = row.optInt("RowNo");
                        records.add(mPayment);
                    }
                }

                Message mMessage = outHandler.obtainMessage();
                mMessage.arg1 = totalRowCount;
                mMessage.what = PAYMENT_REPORT;
                mMessage.obj = mResultPayment;
                outHandler.sendMessage(mMessage);
            }

            // Dispatches on the report type. A type outside the four cases parses nothing and
            // posts no message.
            private void parseResult(EnumReportType apiType,
                                     ArrayList<?> records) throws JSONException {
                switch (apiType) {
                    case DAYREPORT:
                        parseDaySummarizingResult((ArrayList<ModelReportDaySummarizing>) records);
                        break;
                    case PAYMENT:
                        parsePayMentResult((ArrayList<ModelReportPayMent>) records);
                        break;
                    case SALEROOM:
                        parseSaleRoomResult((ArrayList<ModelReportSaleRoom>) records);
                        break;
                    case STOCKREMAINS:
                        parseStockRemainResult((ArrayList<ModelReportStockRemain>) records);
                        break;
                }
            }

            // Reads the item sales report. Total supplies Amount and Qty for the summary, each row
            // converts DiscountType and SaleWay through getEnum, and SALAROOM_REPORT is posted
            // with the row count in arg1.
            private void parseSaleRoomResult(
                    final ArrayList<ModelReportSaleRoom> records) throws JSONException {
                ExtFunc.e(TAG, "parseSaleRoomResult");
                if (!res.isNull("TotalRowCount"))
                    totalRowCount = res.optInt("TotalRowCount");
                ModelReportSaleRoom mResultSaleRoom = new ModelReportSaleRoom();
                if (!res.isNull("Total")) {
                    JSONObject total = res.optJSONObject("Total");
                    ExtFunc.w(TAG, total.toString());
                    mResultSaleRoom.Amount = total.optDouble("Amount");
                    mResultSaleRoom.Qty = total.optDouble("Qty");
                }

                JSONObject row;
                if (!res.isNull("Records")) {
                    JSONArray array = res.optJSONArray("Records");
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        row = array.optJSONObject(i);
                        ModelReportSaleRoom mResultSaleRoom1 = new ModelReportSaleRoom();
                        mResultSaleRoom1.Amount = row.optDouble("Amount");
                        mResultSaleRoom1.BillNo = optString(row, "BillNo");
                        mResultSaleRoom1.BrandName = optString(row, "BrandName");
                        mResultSaleRoom1.CategoryName = optString(row,
                                "CategoryName");
                        mResultSaleRoom1.DiscountType = PosEnumDiscountType
                                .getEnum(row.optInt("DiscountType"));
                        mResultSaleRoom1.ItemCode = optString(row, "ItemCode");
                        mResultSaleRoom1.ItemName = optString(row, "ItemName");
                        mResultSaleRoom1.MemberCode = optString(row, "MemberCode");
                        mResultSaleRoom1.OperDate = optString(row, "OperDate");
                        mResultSaleRoom1.OperName = optString(row, "OperName");
                        mResultSaleRoom1.OriginalPrice = row
                                .optDouble("OriginalPrice");
                        mResultSaleRoom1.Price = row.optDouble("Price");
                        mResultSaleRoom1.Qty = row.optDouble("Qty");
                        mResultSaleRoom1.SalesmanName = optString(row,
                                "SalesmanName");
                        mResultSaleRoom1.SaleWay = PosEnumSellWay
                                .getEnum(row.optInt("SaleWay"));
                        mResultSaleRoom1.SourceBillNo = optString(row,
                                "SourceBillNo");
                        mResultSaleRoom1.UnitName = optString(row, "UnitName");
                        mResultSaleRoom1.RowNo = row.optInt("RowNo");
                        mResultSaleRoom1.SaleMoney = row.optDouble("SaleMoney");
                        mResultSaleRoom1.SalesmanAmt = row
                                .optDouble("SalesmanAmt");
                        mResultSaleRoom1.Specification = optString(row,
                                "Specification");
                        records.add(mResultSaleRoom1);
                    }
                }

                Message mMessage = outHandler.obtainMessage();
                mMessage.arg1 = totalRowCount;
                mMessage.what = SALAROOM_REPORT;
                mMessage.obj = mResultSaleRoom;
                outHandler.sendMessage(mMessage);
            }

            // Reads the stock balance report. Total supplies only Qty, each row carries item,
            // brand, category, unit, quantity and sale price, and STOCKREMAIN_REPORT is posted
            // with the row count in arg1.
            private void parseStockRemainResult(
                    final ArrayList<ModelReportStockRemain> records) throws JSONException {
                ExtFunc.e(TAG, "parseStockRemainResult");
                if (!res.isNull("TotalRowCount"))
                    totalRowCount = res.optInt("TotalRowCount");
                ModelReportStockRemain mResultStockRemain = new ModelReportStockRemain();
                if (!res.isNull("Total")) {
                    JSONObject total = res.optJSONObject("Total");
                    ExtFunc.w(TAG, total.toString());
                    mResultStockRemain.Qty = total.optDouble("Qty");
                }
                JSONObject row;
                if (!res.isNull("Records")) {
                    JSONArray array = res.optJSONArray("Records");
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        row = array.optJSONObject(i);
                        ModelReportStockRemain mStockRemain = new ModelReportStockRemain();
                        mStockRemain.BrandName = optString(row, "BrandName");
                        mStockRemain.CategoryName = optString(row,
                                "CategoryName");
                        mStockRemain.ItemCode = optString(row, "ItemCode");
                        mStockRemain.ItemName = optString(row, "ItemName");
                        mStockRemain.Qty = row.optDouble("Qty");
                        mStockRemain.SalePrice = row.optDouble("SalePrice");
                        mStockRemain.UnitName = optString(row, "UnitName");
                        mStockRemain.Specification = optString(row,
                                "Specification");
                        records.add(mStockRemain);
                    }
                }

                Message mMessage = outHandler.obtainMessage();
                mMessage.arg1 = totalRowCount;
                mMessage.what = STOCKREMAIN_REPORT;
                mMessage.obj = mResultStockRemain;
                outHandler.sendMessage(mMessage);
            }

            // Maps each report type to its endpoint path and hands the condition to the matching
            // builder; every builder writes PageNumber and Content into param.
            private void putPostData(final EnumReportType apiType,
                                     int pageNumber, final Object condition) throws JSONException {
                switch (apiType) {
                    case DAYREPORT:
                        api = "client/ClientReport/PosDayTotal";
                        if (condition instanceof ModelReportConditions) {
                            putDaySumConditions(pageNumber,
                                    (ModelReportConditions) condition);
                        }
                        break;
                    case PAYMENT:
                        api = "client/ClientReport/PosPayFlow";
                        if (condition instanceof ModelReportConditions) {
                            putPayMentCondition(pageNumber,
                                    (ModelReportConditions) condition);
                        }
                        break;
                    case SALEROOM:
                        api = "client/ClientReport/PosItemFlow";
                        if (condition instanceof ModelReportConditions) {
                            putSaleRoomCondition(pageNumber,
                                    (ModelReportConditions) condition);
                        }
                        break;
                    case STOCKREMAINS:
                        api = "client/ClientReport/ItemStockQty";
                        if (condition instanceof ModelReportConditions) {
                            putStockRemainCondition(pageNumber,
                                    (ModelReportConditions) condition);
                        }
                        break;
                }
            }

            // Brand and category are sent as id 0 when unpicked, MinQty and MaxQty go as given,
            // and the condition's BillNo is sent as ItemCode.
            private void putStockRemainCondition(int pageNumber,
                                                 ModelReportConditions condition) throws JSONException {
                content.put("BrandId", condition.Brand == null ? 0
                        : condition.Brand.id);
                content.put("CategoryId",
                        condition.ItemCategory == null ? 0
                                : condition.ItemCategory.id);
                content.put("MinQty", condition.MinQty);
                content.put("MaxQty", condition.MaxQty);
                content.put("ItemCode", condition.BillNo);
                param.put("PageNumber", pageNumber);
                param.put("Content", content);
            }

            // Here the category goes under ItemCategoryId rather than CategoryId, and a null
            // SaleWay is sent as "" instead of its getValue() result.
            private void putSaleRoomCondition(int pageNumber,
                                              ModelReportConditions condition) throws JSONException {
                content.put("BrandId", condition.Brand == null ? 0
                        : condition.Brand.id);
                content.put("ItemCategoryId",
                        condition.ItemCategory == null ? 0
                                : condition.ItemCategory.id);
                content.put("OperatorId", condition.Operator == null ? 0
                        : condition.Operator.id);
                content.put("BeginDate", condition.BeginDate);
                content.put("EndDate", condition.EndDate);
                content.put("BillNo", condition.BillNo);
                content.put("SaleWay", condition.SaleWay == null ? ""
                        : condition.SaleWay.getValue());
                param.put("PageNumber", pageNumber);
                param.put("Content", content);
            }

            // The payment report filters by operator, date range, bill number and sale way only;
            // brand and category are not sent.
            private void putPayMentCondition(int pageNumber,
                                             ModelReportConditions condition) throws JSONException {
                content.put("OperatorId", condition.Operator == null ? 0
                        : condition.Operator.id);
                content.put("BeginDate", condition.BeginDate);
                content.put("EndDate", condition.EndDate);
                content.put("BillNo", condition.BillNo);
                content.put("SaleWay", condition.SaleWay == null ? ""
                        : condition.SaleWay.getValue());
                param.put("PageNumber", pageNumber);
                param.put("Content", content);
            }

            // The day summary filters by date range, brand and category, sending the condition's
            // BillNo as ItemCode, as the stock report does.
            private void putDaySumConditions(int pageNumber,
                                             ModelReportConditions condition) throws JSONException {
                // 日销售报表
                content.put("BeginDate", condition.BeginDate);
                content.put("EndDate", condition.EndDate);
                content.put("BrandId", condition.Brand == null ? 0
                        : condition.Brand.id);
                content.put("CategoryId", condition.ItemCategory == null ? 0
                        : condition.ItemCategory.id);
                content.put("ItemCode", condition.BillNo);
                param.put("PageNumber", pageNumber);
                param.put("Content", content);
            }
        }.start();
    }

    // 根据会员编号刷新会员信息
    public void getMemberInfo(final String MemberNo, final String api,
                              final MemberInfo member) {
        // Looks up a member by code and fills member and its category in place, so member.category
        // must already exist. It does not post GET_MEMBER_INFO itself; it starts QueryMemberCard,
        // which posts after the cards are refreshed.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 封装参数
                    final JSONObject param = putProtocol(); // 写入请求头
                    param.put("MemberCode", MemberNo);
                    // 发送请求
                    JSONObject res = HttpHelper.RequestWithReturn(
                            mContext, api, param, outHandler);
                    if (null == res) {
                        return;
                    }
                    // 解析返回参数
                    JSONObject category = res.optJSONObject("MemberCategory");
                    JSONObject membersjson = res.optJSONObject("Member");
                    // Both objects are required. Otherwise an EXCEPTION message with the Failure
                    // string resource is posted and member is left untouched.
                    if(category == null || membersjson == null  ){
                        handleException(new Exception(mContext.getResources().getString(R.string.Failure)));
                        return ;
                    }
                    member.hasPwd = membersjson.optBoolean("HasPassword");
                    member.Id = membersjson.optLong("Id");
                    member.Status = membersjson.optString("Status");
                    member.Code = optString(membersjson, "Code");
                    member.Name = optString(membersjson, "Name");
                    member.Sex = optString(membersjson, "Sex");
                    member.Birthday = optString(membersjson, "Birthday");
                    member.Phone = optString(membersjson, "Phone");
                    member.Email = optString(membersjson, "Email");
                    member.category.Id = category.optLong("Id");
                    member.category.Name = optString(category, "Name");
                    member.category.Code = optString(category, "Code");
                    member.category.DiscountRate = (short) category.optInt("DiscountRate");
                    member.category.IsCountScore = optString(category, "IsCountScore");
                    member.category.Scheme = optString(category, "Scheme");
                    member.AccountScore = membersjson.optInt("AccountScore");
                    member.RemainScore = membersjson.optInt("RemainScore");
                    // IsSaving is read from the category object, not from the member object.
                    member.isSaving = optString(category, "IsSaving");
                    // 返回值可能是字符串"null"
                    if(membersjson.optString("SavingRemainAmt").equals("null")){
                        member.RemainAmt ="0";
                    }
                    else{
                        member.RemainAmt = membersjson.optString("SavingRemainAmt");
                    }
                    // The card refresh starts on a new thread, and this thread ends without
                    // posting anything.
                    QueryMemberCard("client/clientmember/membertimescard", member);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }

    /**
     * 查询会员卡
     */
    private void queryAllCard(final String api, final MemberInfo member) {
        // Reads the list of card types from TimesCardStorages and takes the entry at index 1. It
        // sells one of that card with payment id "0" through saleMemberCard, then posts
        // GET_MEMBER_INFO at once without waiting for the sale thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    JSONObject res = HttpHelper.RequestWithReturn(
                            mContext, api, param, outHandler);
                    if (res == null)
                        return;

                    // getJSONArray, getJSONObject and getString throw JSONException when a value
                    // is missing, which ends in an EXCEPTION message; the array needs at least two
                    // entries.
                    JSONArray AllCardArr = res.getJSONArray("TimesCardStorages");
                    JSONObject AllCard = AllCardArr.getJSONObject(1);
                    String cardId = AllCard.getString("Id");
                    saleMemberCard("client/clientmember/timescardsale", member, cardId, 1, "0");
                    outHandler.sendEmptyMessage(GET_MEMBER_INFO);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();

    }

    /***
     * 销售会员卡
     */
    private void saleMemberCard(final String apiPayCard, final MemberInfo member, final String cardId, final int qty, final String paytype) {
        // Sells qty cards of the given type to the member. Once the sale reply arrives it posts
        // GET_MEMBER_INFO, then starts QueryMemberCard, which posts it again after refreshing, so
        // one chain can deliver GET_MEMBER_INFO several times.
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    param.put("MemberId", member.Id);
                    param.put("TimesCardStorageId",cardId);
                    param.put("Qty",qty);
                    param.put("PaymentId",paytype);
                    JSONObject res = HttpHelper.RequestWithReturn(
                            mContext, apiPayCard, param, outHandler);
                    if (res == null)
                        return;

                    outHandler.sendEmptyMessage(GET_MEMBER_INFO);
                    QueryMemberCard("client/clientmember/membertimescard", member);
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }


    /**
     * Fetches the member's cards, rebuilds cardItems from them and replaces the local card table
     * with that set inside one transaction before posting GET_MEMBER_INFO.
     */
    public void QueryMemberCard(final String api, final MemberInfo member) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // 封装参数
                    final JSONObject param = putProtocol(); // 写入请求头
                    param.put("MemberId", member.Id);
                    // 发送请求
                    JSONObject res = HttpHelper.RequestWithReturn(
                            mContext, api, param, outHandler);
                    if (null == res) {
                        return;
                    }
                    // Strict getters are used, so a missing MemberTimesCards or card field throws
                    // JSONException before any database work starts.
                    JSONArray cardList = res.getJSONArray("MemberTimesCards");
                    // cardNum is set from the array length before the cards are parsed, so it
                    // reflects the reply even if parsing later fails.
                    member.cardNum = cardList.length();
                    // Clears the shared buffer; two calls running at once on the same instance
                    // would both use this one list.
                    cardItems.clear();
                    for (int i = 0; i < cardList.length(); i++) {
                        CardItem cardItem = new CardItem();
                        JSONObject card = cardList.getJSONObject(i);
                        cardItem.CardName = card.getString("TimesCardName");
                        cardItem.ShopName = card.getString("ItemName");
                        // TotalNum is remaining plus consumed, each parsed by ExtFunc.ParseInt.
                        // For example, RemainCount "3" and ConsumeCount "2" give "5".
                        cardItem.TotalNum = Integer.toString(ExtFunc
                                .ParseInt(card.getString("RemainCount"))
                                + ExtFunc
                                .ParseInt(card.getString("ConsumeCount")));
                        cardItem.usableNum = card.getString("RemainCount");
                        cardItem.ItemCode = card.getString("ItemCode");
                        cardItem.CardId = card.getString("Id");
                        cardItem.salePrice = card.optDouble("SalePrice");
                        // tempUseNum starts equal to the remaining count.
                        cardItem.tempUseNum = cardItem.usableNum;
                        // A literal "null" ValidDate shows the noValiditydate resource text; any
                        // other value keeps its first ten characters.
                        if ("null".equals(card.getString("ValidDate"))) {
                            cardItem.validityDate = mContext
                                    .getString(R.string.noValiditydate);

                        } else {
                            cardItem.validityDate = card.getString("ValidDate")
                                    .substring(0, 10);
                        }
                        cardItems.add(cardItem);
                    }
                    // 更新本地数据库中的会员卡
                    DbSQLite.myBeginTransaction();
                    // The delete and every insert happen between begin and commit, so the old
                    // cards are replaced only after the whole reply has been parsed.
                    DbSQLite.deleteCards();
                    for (CardItem item : cardItems) {
                        DbSQLite.addCardItem(item);
                    }
                    // 一次性提交事务
                    DbSQLite.myCommitTransaction();
                    // Posted only after the commit, so the local table already holds the new cards
                    // when the handler runs.
                    outHandler.sendEmptyMessage(GET_MEMBER_INFO);
                } catch (JSONException e) {
                    handleException(e);
                } catch (Exception e1) {

                    // 其他异常时回滚事务
                    DbSQLite.myRollbackTransaction();
                    // Non-JSON failures roll the transaction back and print a stack trace, with no
                    // message posted to the handler.
                    e1.printStackTrace();
                }

            }
        }.start();
    }

    /***
     * 更新会员信息
     */
    public void updateMemberInfo(final String api,
                                 final MemberInfo memberInfo) {
        // Sends the member's editable fields under Member. It posts what 1000 with MemberId in
        // arg1, Code in arg2 (each 0 when absent) and the IsSaving text in obj.
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject param = putProtocol();
                    JSONObject memmerparam = new JSONObject();
                    memmerparam.put("Id", memberInfo.Id);
                    memmerparam.put("Code", memberInfo.Code);
                    memmerparam.put("Name", memberInfo.Name);
                    memmerparam.put("MemberCategoryId", memberInfo.category.Id);
                    memmerparam.put("Sex", memberInfo.Sex);
                    memmerparam.put("Birthday", memberInfo.Birthday);
                    memmerparam.put("Phone", memberInfo.Phone);
                    memmerparam.put("Email", memberInfo.Email);
                    memmerparam.put("AccountScore", memberInfo.AccountScore);
                    memmerparam.put("Status", memberInfo.Status);
                    param.put("Member", memmerparam);
                    JSONObject res = HttpHelper.RequestWithReturn(
                            mContext, api, param, outHandler);
                    if (res == null)
                        return;
                    outHandler.sendMessage(outHandler.obtainMessage(
                            1000,
                            res.optInt("MemberId"), res.optInt("Code"),
                            res.optString("IsSaving")));
                } catch (JSONException e) {
                    handleException(e);
                }
            }
        }.start();
    }

    /**
     * All error paths end here; obj is e.toString(), the exception's class name followed by its
     * message.
     */
    private void handleException(Exception e) {
        outHandler.sendMessage(outHandler.obtainMessage(EXCEPTION, e.toString()));
    }

    /**
     * 写入请求头信息
     */
    private JSONObject putProtocol() throws JSONException {
        // Every request starts from this header. The four values are fetched through CloudUtil on
        // each call rather than cached in this class.
        JSONObject param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
        return param;
    }

    /**
     * 获取字段值，字段为空时返回空字符串
     */
    private String optString(JSONObject mJsonObject, String mapKey) {
        // Returns "" for a missing key or a JSON null, so callers can call length() or equals() on
        // the result without a null check.
        return mJsonObject.isNull(mapKey) ? "" : mJsonObject.optString(mapKey);
    }

}
