/*
 * Pulls a POS terminal's master data from the cloud and writes it to the local SQLite store
 * through DbSQLite. onDownload and onDownloadBarcode each start a background thread that runs the
 * per-table download methods in a fixed order and stops at the first one that returns false. Every
 * download method builds a request with putProtocol, calls HttpHelper.RequestWithReturn, checks
 * that the reported Count matches the array length, and inserts the rows. Most tables are fetched
 * in pages keyed by the last Id seen. Progress, success and exceptions go to the caller's Handler
 * as Messages whose what is one of the public constants. Item download progress lives in static
 * fields, so a failed item download can be resumed by a later call.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.ModelElectronicScale;
import com.taltetro.cloud.pos.ModelPeripheralBase;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.Brand;
import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.ItemMultcode;
import com.taltetro.cloud.pos.db.ItemVendor;
import com.taltetro.cloud.pos.db.MemberCategory;
import com.taltetro.cloud.pos.db.Operator;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.Promotion;
import com.taltetro.cloud.pos.db.Vendor;
import com.taltetro.cloud.pos.response.BillPrintersResponse;
import com.taltetro.cloud.pos.response.PosDisplaiesResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not thread-safe as a whole: its download threads share the instance field startId and the static
 * item counters, and synchronized only covers starting a thread.
 */
public final class DataDownLoadUtil {
    /**
     * Receives every progress, success, exception and peripheral message; it must not be null.
     */
    private Handler mOutHandler;
    private Context mContext;
    /**
     * Supplies the app name, PKV, tenant code and session key that putProtocol adds to every
     * request.
     */
    private CloudUtil mUtil;
    /**
     * Message.what codes sent to mOutHandler; MessageProgressMsg and MessageDownSuccess carry a
     * localized String in obj, and MessageException carries "method,exception".
     */
    public static final int MessageDownSuccess = 0;
    public static final int MessageDownFailed = 1;
    public static final int MessageProgressMsg = 2;
    public static final int MessageException = 3;

    /**
     * Static so a partial item download survives a new instance: Flagloaded counts items stored so
     * far, FlagItemtotal is the server's Total, and FlagItemStartId is the last stored item Id.
     * Zero in both Flagloaded and FlagItemtotal means no resume is pending.
     */
    public static long Flagloaded = 0;
    public static long FlagItemtotal = 0;
    /**
     * Volatile because it is written on a download thread and read when the next item page is
     * requested.
     */
    public static volatile long FlagItemStartId = 0;

    /**
     * Reads a string field as follows. A missing key, or a value that is empty once NUL characters
     * are removed, gives "0". A JSON null, which isNull reports, gives "". Any other value is
     * returned as received, NUL characters included. For example, an absent "Code" becomes "0", a
     * null "Memo" becomes "", and "A01" stays "A01".
     */
    public static String optString(JSONObject jsonobject, String key) {
        String retValue = jsonobject.optString(key);
        String replaceAll = "";
        // The NUL-stripped copy is used only for the emptiness test and is never returned.
        String sub = retValue.replaceAll("[\0]", replaceAll);

        if ("".equals(sub)) {
            return "0";
        } else {
            if (!jsonobject.isNull(key)) {
                retValue = jsonobject.optString(key);
            } else {
                retValue = "";
            }
        }
        return retValue;
    }

    /**
     * Fills hot-key slots that have no value with defaults, in one transaction. Slot i of
     * queryKeys gets Constant.keyEvent[i] and Constant.keyVaule[i], so both Constant arrays must
     * be at least as long as the query result. Any failure rolls back every insert made in this
     * call.
     */
    private synchronized void addkeyVauleTokeyCodeTable() {
        try {
            DbSQLite.myBeginTransaction();

            String[] vauleStrings = DbSQLite.queryKeys();
            for (int i = 0; i < vauleStrings.length; i++) {
                if (vauleStrings[i] == null) {
                    DbSQLite.addHotKey((Constant.keyEvent)[i], (Constant.keyVaule)[i]);
                }
            }
            DbSQLite.myCommitTransaction();
        } catch (Exception e) {
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Paging cursor for promotions only: reset in downLoadPromotion and advanced by getData to the
     * last promotion Id parsed. The locals named startId in other methods shadow it.
     */
    private long startId = 0;

    /**
     * Does no I/O; work starts only with onDownload, onDownloadBarcode or downLoadPeripherals.
     */
    public DataDownLoadUtil(Context mContext, Handler outHandler) {
        this.mContext = mContext;
        mOutHandler = outHandler;
        mUtil = new CloudUtil(mContext);
    }

    /**
     * Returns at once; the download runs on a new thread. If no item resume is pending, it clears
     * the database, restores default hot keys and downloads every table in order. Otherwise it
     * resumes only items and barcodes. MessageDownSuccess is sent only if every step returns true.
     */
    public synchronized void onDownload() {

        Thread thread = new Thread() {
            public void run() {
                // Either counter at zero means there is nothing to resume, so a full download
                // starts and all three counters are reset together.
                if (Flagloaded == 0 || FlagItemtotal == 0) {
                    FlagItemStartId = 0;
                    Flagloaded = 0;
                    FlagItemtotal = 0;
                    //先清除
                    DbSQLite.clearDb();
                    addkeyVauleTokeyCodeTable();
                    // The order sets the progress prefixes "1." to "9." seen by the user, with
                    // promotions first and unnumbered. A false return leaves later tables
                    // un-downloaded and sends no success message.
                    if (!downLoadPromotion()) return;
                    if (!downloadPayments()) return;
                    if (!downloadItemCategory()) return;
                    if (!downloadItemBrand()) return;
                    if (!downloadOperators()) return;
                    if (!downloadMemberCategories()) return;
                    if (!downloadVendors()) return;
                    if (!downloadItemVendors()) return;
                    if (!downloadItemInfo()) return;
                    if (!downloadItemBarcode()) return;
                } else {
                    // Resume path: reports the share already loaded before continuing, e.g.
                    // Flagloaded 150 of FlagItemtotal 600 gives 25.0, shown as "8.<text>25%".
                    // FlagItemtotal is non-zero here, so the division is defined.
                    double sync = ExtFunc.round((double) Flagloaded * 100 / (double) FlagItemtotal, 1);
                    int indexSync = (int) sync;
                    Message message = new Message();
                    message.what = DataDownLoadUtil.MessageProgressMsg;
                    message.obj = "8." + mContext.getResources().getString(R.string.posmain_download_message) + indexSync + "%";
                    mOutHandler.sendMessage(message);
                    // downloadItemInfo skips deleting items while Flagloaded is non-zero, so rows
                    // from the interrupted run are kept and the request continues after
                    // FlagItemStartId.
                    if (!downloadItemInfo()) return;
                    if (!downloadItemBarcode()) return;
                }
                // Reached only when the chosen branch completed without any step returning false.
                Message message = new Message();
                message.what = DataDownLoadUtil.MessageDownSuccess;
                message.obj = mContext.getResources().getString(R.string.posmain_download_success);
                mOutHandler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * //下载商品分类信息
     */
    private boolean downloadItemCategory() {
        // Set only after the transaction begins, so the catch block never rolls back a transaction
        // that was not opened.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "2." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            putProtocol(jsRequest);
            long iStartIndex = 0;
            long startId = 0;
            // A single request for up to 9999 categories; there is no further paging, so the
            // server's reply is taken as the full set.
            int iRequestCount = 9999;
            jsRequest.put("StartId", startId);
            jsRequest.put("RequestCount", iRequestCount);
            JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/categories", jsRequest, mOutHandler);
            if (jsonObject == null) {
                return false;
            }

            // The old categories are deleted inside the same transaction as the inserts, so a
            // count mismatch or a failed insert restores them.
            DbSQLite.myBeginTransaction();
            bIsTransaction = true;
            DbSQLite.deleteItemCategories();
            int iCount = jsonObject.optInt("Count", 0);
            if (iCount > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("Categories");
                int iLenght = jsonArray.length();
                // A Count that differs from the array length aborts the whole step with a
                // localized error, reported through handException.
                if (iCount != iLenght) {
                    throw new Exception(mContext.getResources().getString(R.string.navigation_download_error1));
                }
                // One Category object is reused for every row, so addItemCategory must take its
                // field values before the next iteration overwrites them.
                Category modelItemCategory = new Category();
                JSONObject subJsonObject;
                for (int i = 0; i < iLenght; i++) {
                    subJsonObject = jsonArray.optJSONObject(i);
                    modelItemCategory.Id = subJsonObject.optLong("Id", 0);
                    modelItemCategory.Code = optString(subJsonObject, "Code");
                    modelItemCategory.Name = optString(subJsonObject, "Name");
                    modelItemCategory.ParentId = subJsonObject.optLong("ParentId", 0);
                    DbSQLite.addItemCategory(modelItemCategory);
                    iStartIndex = modelItemCategory.Id;
                }
            }
            DbSQLite.myCommitTransaction();
            return true;
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            handException("downloadItemCategory", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pages through brands of up to 200 rows each, with StartId set to the last brand Id received.
     * Unlike the other paged tables, it opens no transaction, so rows already inserted stay if a
     * later page fails.
     */
    private boolean downloadItemBrand() {
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "3." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            long iStartIndex = 0;
            int iRequestCount = 200;
            boolean bFirstPage = true;
            while (true) {
                // The same request object is reused for every page; putProtocol and the two puts
                // overwrite the previous values.
                putProtocol(jsRequest);
                jsRequest.put("StartId", iStartIndex);
                jsRequest.put("RequestCount", iRequestCount);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/brands", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }
                // Existing brands are deleted only before the first page's rows are inserted;
                // later pages append.
                if (bFirstPage) {
                    DbSQLite.deleteItemBrands();
                }
                int iCount = jsonObject.optInt("Count", 0);
                if (iCount > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Brands");
                    int iLenght = jsonArray.length();
                    if (iCount != iLenght) {
                        throw new Exception(mContext.getResources().getString(R.string.navigation_download_error2));
                    }
                    Brand localItemBrand = new Brand();
                    for (int i = 0; i < iLenght; i++) {
                        JSONObject subJsonObject = jsonArray.optJSONObject(i);
                        localItemBrand.Id = subJsonObject.optLong("Id", 0);
                        localItemBrand.Code = optString(subJsonObject, "Code");
                        localItemBrand.Name = optString(subJsonObject, "Name");
                        DbSQLite.addItemBrands(localItemBrand);
                        iStartIndex = localItemBrand.Id;
                    }
                }
                // Paging continues while a page has at least 50 rows. For example, with 200 per
                // request, a page of 200 asks for more from the last Id, and a page of 30 ends the
                // step with true.
                if (iCount > 0 && iCount >= 50) {
                    bFirstPage = false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            handException("downloadItemBrand", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * //下载操作员信息
     */
    private boolean downloadOperators() {
        // Pages operators 50 at a time. Each page is its own transaction, so on failure only the
        // current page is rolled back and earlier pages stay committed.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "4." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            int iRequestCount = 50;
            boolean bFirstPage = true;
            long iStartIndex = 0;
            while (true) {
                putProtocol(jsRequest);
                jsRequest.put("StartId", iStartIndex);
                jsRequest.put("RequestCount", iRequestCount);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/Operators", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }

                // Opened after a successful response, so a null response returns false without a
                // transaction to roll back.
                DbSQLite.myBeginTransaction();
                bIsTransaction = true;
                if (bFirstPage) {
                    DbSQLite.deleteOperators();
                }
                int iCount = jsonObject.optInt("Count", 0);
                if (iCount > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Operators");
                    int iLenght = jsonArray.length();
                    if (iCount != iLenght) {
                        throw new Exception(mContext.getResources().getString(R.string.navigation_download_error8));
                    }
                    Operator localOperator = new Operator();
                    JSONObject subJsonObject;
                    for (int i = 0; i < iLenght; i++) {
                        subJsonObject = jsonArray.optJSONObject(i);
                        localOperator.Id = subJsonObject.optLong("Id", 0);
                        // EmployeeId always mirrors the server Id, and DiscountAmount starts at 0
                        // for every downloaded operator.
                        localOperator.EmployeeId = localOperator.Id;
                        localOperator.Code = optString(subJsonObject, "Code");
                        localOperator.Name = optString(subJsonObject, "Name");
                        localOperator.Status = optString(subJsonObject, "Status");
                        localOperator.IsCashier = optString(subJsonObject, "IsCashier");
                        localOperator.pwd = optString(subJsonObject, "Password");
                        localOperator.PosGrant = subJsonObject.optInt("PosGrant", 0);
                        // DiscountLimit is stored as a short, so server values outside the short
                        // range wrap.
                        localOperator.DiscountLimit = (short) subJsonObject.optInt("DiscountLimit", 0);
                        localOperator.DiscountAmount = 0;
                        DbSQLite.addOperators(localOperator);
                        iStartIndex = localOperator.Id;
                    }
                }
                DbSQLite.myCommitTransaction();
                // Cleared after commit so an exception in the next page's request is not followed
                // by a rollback of an already committed page.
                bIsTransaction = false;
                // A page of exactly 50, the request size, fetches the next page from the last Id.
                // A smaller or empty page finishes.
                if (iCount > 0 && iCount >= 50) {
                    bFirstPage = false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            handException("downloadOperators", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * //下载会员类别
     */
    private boolean downloadMemberCategories() {
        // Fetches up to 50 member categories in one request, with no paging and no transaction.
        // The old rows are deleted before the count check, so a mismatch leaves the table partly
        // filled or empty.
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "5." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            int iRequestCount = 50;
            long startId = 0;
            putProtocol(jsRequest);
            jsRequest.put("StartId", startId);
            jsRequest.put("RequestCount", iRequestCount);
            JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientmember/membercategories", jsRequest, mOutHandler);
            if (jsonObject == null) {
                return false;
            }
            DbSQLite.deleteMemberCategories();
            int iCount = jsonObject.optInt("Count", 0);
            if (iCount > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("Categories");
                int iLenght = jsonArray.length();
                if (iCount != iLenght) {
                    throw new Exception(mContext.getResources().getString(R.string.navigation_download_error5));
                }
                MemberCategory localMemberCategory = new MemberCategory();
                JSONObject subJsonObject;
                for (int i = 0; i < iLenght; i++) {
                    subJsonObject = jsonArray.optJSONObject(i);
                    localMemberCategory.Id = subJsonObject.optLong("Id", 0);
                    localMemberCategory.Code = optString(subJsonObject, "Code");
                    localMemberCategory.Name = optString(subJsonObject, "Name");
                    localMemberCategory.Scheme = optString(subJsonObject, "Scheme");
                    // DiscountRate is narrowed to a short before storage.
                    localMemberCategory.DiscountRate = (short) subJsonObject.optInt("DiscountRate", 0);
                    localMemberCategory.IsCountScore = optString(subJsonObject, "IsCountScore");
                    DbSQLite.addMemberCategories(localMemberCategory);
                }
            }
            return true;
        } catch (Exception e) {
            handException("downloadMemberCategories", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * //下载供应商信息
     */
    private boolean downloadVendors() {
        // Pages vendors 50 at a time with one transaction per page. The table is cleared only
        // inside the first page's transaction.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "6." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            long iStartIndex = 0;
            int iRequestCount = 50;
            boolean bFirstPage = true;
            while (true) {
                putProtocol(jsRequest);
                jsRequest.put("StartId", iStartIndex);
                jsRequest.put("RequestCount", iRequestCount);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/vendors", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }

                // Opened only after a successful response, so a failed request leaves the previous
                // page committed and nothing to roll back.
                DbSQLite.myBeginTransaction();
                bIsTransaction = true;
                if (bFirstPage) {
                    DbSQLite.deleteVendors();
                }
                int iCount = jsonObject.optInt("Count", 0);
                if (iCount > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Vendors");
                    int iLenght = jsonArray.length();
                    if (iCount != iLenght) {
                        throw new Exception(mContext.getResources().getString(R.string.navigation_download_error7));
                    }
                    Vendor localVendor = new Vendor();
                    JSONObject subJsonObject;
                    for (int i = 0; i < iLenght; i++) {
                        subJsonObject = jsonArray.optJSONObject(i);
                        localVendor.Id = subJsonObject.optLong("Id", 0);
                        localVendor.Code = optString(subJsonObject, "Code");
                        localVendor.Name = optString(subJsonObject, "Name");
                        localVendor.Mnemonic = optString(subJsonObject, "Mnemonic");
                        localVendor.Type = optString(subJsonObject, "Type");
                        localVendor.Status = optString(subJsonObject, "Status");
                        localVendor.Contacts = optString(subJsonObject, "Contacts");
                        localVendor.Phone = optString(subJsonObject, "Phone");
                        localVendor.Address = optString(subJsonObject, "Address");
                        localVendor.Memo = optString(subJsonObject, "Memo");

                        DbSQLite.addVendors(localVendor);
                        // The last vendor Id of the page becomes the StartId of the next request,
                        // so the server must return rows in ascending Id order for paging to move
                        // forward.
                        iStartIndex = localVendor.Id;
                    }
                }
                DbSQLite.myCommitTransaction();
                bIsTransaction = false;
                if (iCount > 0 && iCount >= 50) {
                    bFirstPage = false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            handException("downloadVendors", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * //下载商品往来单位关系
     */
    private boolean downloadItemVendors() {
        // Downloads item–vendor links with the same paging, per-page transaction and first-page
        // delete as downloadVendors.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "7." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            long iStartIndex = 0;
            int iRequestCount = 50;
            boolean bFirstPage = true;
            while (true) {
                putProtocol(jsRequest);
                jsRequest.put("StartId", iStartIndex);
                jsRequest.put("RequestCount", iRequestCount);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/ItemVendors", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }

                DbSQLite.myBeginTransaction();
                bIsTransaction = true;
                if (bFirstPage) {
                    DbSQLite.deleteItemVendors();
                }
                int iCount = jsonObject.optInt("Count", 0);
                if (iCount > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("ItemVendors");
                    int iLenght = jsonArray.length();
                    if (iCount != iLenght) {
                        // Reports a count mismatch with the same error string as
                        // downloadOperators.
                        throw new Exception(mContext.getResources().getString(R.string.navigation_download_error8));
                    }
                    ItemVendor localItemVendor = new ItemVendor();
                    JSONObject subJsonObject;
                    for (int i = 0; i < iLenght; i++) {
                        subJsonObject = jsonArray.optJSONObject(i);
                        localItemVendor.Id = subJsonObject.optLong("Id", 0);
                        localItemVendor.BranchId = subJsonObject.optLong("BranchId", 0);
                        localItemVendor.ItemId = subJsonObject.optLong("ItemId", 0);
                        localItemVendor.VendorId = subJsonObject.optLong("VendorId", 0);
                        // ContractPrice defaults to 0 when it is missing or not numeric.
                        localItemVendor.ContractPrice = subJsonObject.optDouble("ContractPrice", 0);
                        DbSQLite.addItemVendors(localItemVendor);
                        iStartIndex = localItemVendor.Id;
                    }
                }
                DbSQLite.myCommitTransaction();
                bIsTransaction = false;
                if (iCount > 0 && iCount >= 50) {
                    bFirstPage = false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            handException("downloadItemVendors", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * //下载商品条码信息
     */
    private boolean downloadItemBarcode() {
        // Downloads item barcodes 100 per request. Paging continues while a page holds at least 50
        // rows, and each page is committed on its own.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "9." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);
            long iStartIndex = 0;
            int iRequestCount = 100;
            boolean bFirstPage = true;
            while (true) {
                putProtocol(jsRequest);
                jsRequest.put("StartId", iStartIndex);
                jsRequest.put("RequestCount", iRequestCount);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/itemmultcodes", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }

                DbSQLite.myBeginTransaction();
                bIsTransaction = true;
                if (bFirstPage) {
                    // All barcodes are removed on the first page, including after an item resume,
                    // so the barcode table is always rebuilt from scratch.
                    DbSQLite.deleteItemMultcodes();
                }
                int iCount = jsonObject.optInt("Count", 0);
                if (iCount > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("ItemMultcodes");
                    int iLenght = jsonArray.length();
                    if (iCount != iLenght) {
                        throw new Exception(mContext.getResources().getString(R.string.navigation_download_error4));
                    }
                    ItemMultcode localItemMultcode = new ItemMultcode();
                    JSONObject subJsonObject;
                    for (int i = 0; i < iLenght; i++) {
                        subJsonObject = jsonArray.optJSONObject(i);
                        localItemMultcode.Id = subJsonObject.optLong("Id", 0);
                        localItemMultcode.Code = optString(subJsonObject, "Code");
                        // Each barcode row points at an item by ItemId; several barcodes may share
                        // one item.
                        localItemMultcode.ItemId = subJsonObject.optLong("ItemId", 0);
                        DbSQLite.addItemMultcode(localItemMultcode);
                        iStartIndex = localItemMultcode.Id;
                    }
                }
                DbSQLite.myCommitTransaction();
                bIsTransaction = false;
                if (iCount > 0 && iCount >= 50) {
                    bFirstPage = false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            handException("downloadItemBarcode", e);
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Message.what sent as an empty message after each peripheral page has been parsed into the
     * caller's list.
     */
    public static final int GET_PERIPHERAL_INFO_OK = 1406171507;

    /**
     * Fetches printers (peripheralKinds 0) or pole displays (1) on a new thread, passing
     * whatPeripheral to the server as ValueType. The response classes receive the caller's list,
     * so Peripherals is changed from the background thread. Any other kind value yields count 0
     * and ends the thread without a request.
     */
    public void downLoadPeripherals(final ArrayList<ModelPeripheralBase> Peripherals, final int whatPeripheral, final int peripheralKinds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsRequest = new JSONObject();
                    int iRequestCount = 50;
                    long startId = 0;
                    int count = 0;
                    // The loop repeats only while the reported count is above 50. A null response
                    // or a count of zero or less ends the thread quietly, with no exception
                    // message.
                    do {
                        putProtocol(jsRequest);
                        jsRequest.put("StartId", startId);
                        jsRequest.put("RequestCount", iRequestCount);
                        jsRequest.put("ValueType", whatPeripheral);
                        switch (peripheralKinds) {
                            case 0:
                                count = parserPrinters(Peripherals, jsRequest);
                                break;
                            case 1:
                                count = parserDisplaies(Peripherals, jsRequest);
                                default:
                        }
                        if (count <= 0) {
                            return;
                        }

                    } while (count > 50);
                } catch (Exception e) {
                    handException("downLoadPeripherals", e);
                    e.printStackTrace();
                }
            }

            // Returns the response's Count, or 0 when the request failed, and sends
            // GET_PERIPHERAL_INFO_OK before returning.
            private int parserDisplaies(ArrayList<? super ModelPeripheralBase> Peripherals, JSONObject jsRequest) {
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/posdisplaies", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return 0;
                }
                PosDisplaiesResponse posDisplaiesResponse = new PosDisplaiesResponse(jsonObject, Peripherals);
                mOutHandler.sendEmptyMessage(GET_PERIPHERAL_INFO_OK);
                return posDisplaiesResponse.Count;
            }

            // Same flow as parserDisplaies but against the bill-printer endpoint and
            // BillPrintersResponse.
            private int parserPrinters(ArrayList<? super ModelPeripheralBase> Peripherals, JSONObject jsRequest) {
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/billprinters", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return 0;
                }
                BillPrintersResponse billPrintersResponse = new BillPrintersResponse(jsonObject, Peripherals);
                mOutHandler.sendEmptyMessage(GET_PERIPHERAL_INFO_OK);
                return billPrintersResponse.Count;
            }
        }).start();
    }

    /**
     * //下载商品信息
     */
    private boolean downloadItemInfo() {
        // Downloads items 300 per request from FlagItemStartId, updating the static resume
        // counters after every stored row. The counters are reset to zero on every successful
        // return. On failure they keep their values, so the next onDownload resumes here instead
        // of starting over.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            long iStartIndex = 0;
            int iRequestCount = 300;
            boolean bFirstPage = true;
            while (true) {
                int iSync = 0;
                putProtocol(jsRequest);
                // Read from the static field rather than from iStartIndex so a resumed run starts
                // after the last item already stored.
                long startId = FlagItemStartId;
                jsRequest.put("StartId", startId);
                jsRequest.put("RequestCount", iRequestCount);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/items", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }

                DbSQLite.myBeginTransaction();
                bIsTransaction = true;
                // Items are deleted only on a fresh run: a first page with nothing loaded yet. A
                // resumed run keeps the rows stored before the interruption.
                if (bFirstPage && Flagloaded == 0) {
                    DbSQLite.deleteItems();
                }

                int countItem = jsonObject.optInt("Count", 0);

                // Total is taken only from the first response with a zero total. A server Total of
                // 0 keeps it at zero, so no progress is reported.
                if (FlagItemtotal == 0) {
                    int totalItem = jsonObject.optInt("Total", 0);
                    FlagItemtotal = totalItem;
                }

                if (FlagItemtotal != 0) {
                    // Percent loaded before this page, e.g. 900 of 1200 gives 75. Values over 100,
                    // possible when more items were stored than Total, are shown as 99.
                    double dd = (double) Flagloaded * 100 / (double) FlagItemtotal;
                    iSync = (int) ExtFunc.round(dd, 1);
                    if (iSync > 100) {
                        iSync = 99;
                    }

                    Message messageError = new Message();
                    messageError.what = MessageProgressMsg;
                    messageError.obj = "8." + mContext.getResources().getString(R.string.posmain_download_message) + iSync + "%";
                    mOutHandler.sendMessage(messageError);
                }

                if (countItem > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Items");
                    int iLenght = jsonArray.length();
                    if (countItem != iLenght) {
                        throw new Exception(mContext.getResources().getString(R.string.navigation_download_error3));
                    }
                    for (int i = 0; i < iLenght; i++) {
                        // A new Item is made per row, unlike the other tables, which reuse one
                        // model object.
                        Item localItem = new Item();
                        JSONObject subJsonObject = jsonArray.optJSONObject(i);
                        localItem.Id = subJsonObject.optLong("Id", 0);
                        localItem.ItemCode = optString(subJsonObject, "ItemCode");
                        if ("221223528493".equals(localItem.ItemCode.trim())) {
                            localItem.IsScore = optString(subJsonObject, "IsScore");
                            Log.e("TAG", localItem.IsScore);
                        }
                        localItem.ItemName = optString(subJsonObject, "ItemName");
                        localItem.ShortName = optString(subJsonObject, "ShortName");
                        localItem.UnitName = optString(subJsonObject, "UnitName");
                        localItem.Specification = optString(subJsonObject, "Specification");
                        localItem.CategoryId = subJsonObject.optLong("CategoryId", 0);
                        localItem.BrandId = subJsonObject.optLong("BrandId", 0);
                        localItem.Mnemonic = optString(subJsonObject, "Mnemonic");
                        localItem.SalePrice = subJsonObject.optDouble("SalePrice", 0);
                        localItem.VipPrice = subJsonObject.optDouble("VipPrice", 0);
                        localItem.VipPrice2 = subJsonObject.optDouble("VipPrice2", 0);
                        localItem.VipPrice3 = subJsonObject.optDouble("VipPrice3", 0);
                        localItem.VipPrice4 = subJsonObject.optDouble("VipPrice4", 0);
                        localItem.VipPrice5 = subJsonObject.optDouble("VipPrice5", 0);
                        localItem.MinPrice = subJsonObject.optDouble("MinPrice", 0);
                        localItem.PurcPrice = subJsonObject.optDouble("PurcPrice", 0);
                        localItem.IsDiscount = optString(subJsonObject, "IsDiscount");
                        localItem.IsScore = optString(subJsonObject, "IsScore");
                        localItem.ScoreValue = subJsonObject.optDouble("ScoreValue", 0);
                        localItem.ItemType = optString(subJsonObject, "ItemType");
                        localItem.ValidityDays = subJsonObject.optInt("ValidityDays", 0);
                        localItem.PackFactor = subJsonObject.optInt("PackFactor", 0);
                        localItem.IsStock = optString(subJsonObject, "IsStock");
                        localItem.Status = optString(subJsonObject, "Status");
                        localItem.imgUrl = optString(subJsonObject, "ImagePath");
                        localItem.saleMoney = 0;
                        // MeasureFlag is read with the plain optString, so a JSON null arrives as
                        // "null" and is replaced by "P". A missing key gives "" and is kept.
                        localItem.MeasureFlag = subJsonObject.optString("MeasureFlag");
                        localItem.ProductionDate = subJsonObject.optString("ProductionDate");
                        if (subJsonObject.optString("MeasureFlag").equals("null")) {
                            localItem.MeasureFlag = "P";
                        }
                        localItem.Description = optString(subJsonObject, "Description");
                        DbSQLite.addItems(localItem);
                        iStartIndex = localItem.Id;
                        // Updated per row, so a failure in the middle of a page leaves the resume
                        // point at the last row handled. The current transaction, though, is
                        // rolled back.
                        FlagItemStartId = iStartIndex;
                        Flagloaded++;
                        // Stops inserting once Total is reached, even if the page holds more rows.
                        if (Flagloaded >= FlagItemtotal) {
                            break;
                        }
                    }
                }
                DbSQLite.myCommitTransaction();
                bIsTransaction = false;
                // Reaching Total ends the step regardless of page size and clears the resume
                // state.
                if (Flagloaded >= FlagItemtotal) {
                    FlagItemStartId = 0;
                    Flagloaded = 0;
                    FlagItemtotal = 0;
                    return true;
                }
                // A full page of 300 requests the next page from FlagItemStartId. A short page
                // ends the step and also clears the resume state, even if Flagloaded is still
                // below Total.
                if (countItem > 0 && countItem >= 300) {
                    bFirstPage = false;
                } else {
                    FlagItemStartId = 0;
                    Flagloaded = 0;
                    FlagItemtotal = 0;
                    return true;
                }
            }
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            handException("downloadItemInfo", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts a MessageException whose obj is the method name and the exception's toString joined by
     * a comma, e.g. "downloadVendors,java.lang.Exception: <text>".
     */
    private void handException(String functionName, Exception e) {
        mOutHandler.sendMessage(mOutHandler.obtainMessage(MessageException, functionName + "," + e.toString()));
    }

    /**
     * //下载付款方式
     */
    private boolean downloadPayments() {
        // Fetches up to 50 payment methods in a single request. Delete and inserts share one
        // transaction, so a mismatch keeps the old payments.
        boolean bIsTransaction = false;
        try {
            JSONObject jsRequest = new JSONObject();
            Message messageError = new Message();
            messageError.what = MessageProgressMsg;
            messageError.obj = "1." + mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(messageError);

            putProtocol(jsRequest);
            int iStartIndex = 0;
            int iRequestCount = 50;
            jsRequest.put("StartId", iStartIndex);
            jsRequest.put("RequestCount", iRequestCount);
            JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/payments", jsRequest, mOutHandler);
            if (jsonObject == null) {
                return false;
            }

            DbSQLite.myBeginTransaction();
            bIsTransaction = true;
            DbSQLite.deletePayments();
            int iCount = jsonObject.optInt("Count", 0);
            if (iCount > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("Payments");
                int iLenght = jsonArray.length();
                if (iCount != iLenght) {
                    throw new Exception(mContext.getResources().getString(R.string.navigation_download_error6));
                }
                Payment localModelRLPayItem = new Payment();
                JSONObject subJsonObject;
                for (int i = 0; i < iLenght; i++) {
                    subJsonObject = jsonArray.optJSONObject(i);
                    localModelRLPayItem.Id = subJsonObject.optLong("Id", 0);
                    localModelRLPayItem.Code = optString(subJsonObject, "Code");
                    localModelRLPayItem.Name = optString(subJsonObject, "Name");
                    localModelRLPayItem.CurrencyId = subJsonObject.optLong("CurrencyId", 0);
                    localModelRLPayItem.CurrencyCode = optString(subJsonObject, "CurrencyCode");
                    localModelRLPayItem.CurrencyName = optString(subJsonObject, "CurrencyName");
                    // CurrencyRate and SortNo default to 0 when absent.
                    localModelRLPayItem.CurrencyRate = subJsonObject.optDouble("CurrencyRate", 0);
                    localModelRLPayItem.SortNo = subJsonObject.optInt("SortNo", 0);
                    DbSQLite.addPayment(localModelRLPayItem);
                }
            }
            DbSQLite.myCommitTransaction();
            return true;
        } catch (Exception e) {
            if (bIsTransaction) {
                DbSQLite.myRollbackTransaction();
            }
            e.printStackTrace();
            handException("downloadPayments", e);
        }
        return false;
    }

    /**
     * 下载促销商品列表
     */
    private Boolean downLoadPromotion() {
        // Reports its own progress text before any request, with no numeric prefix.
        Message messageError = new Message();
        messageError.what = MessageProgressMsg;
        messageError.obj = "" + mContext.getResources().getString(R.string.posmain_download_promotion);
        mOutHandler.sendMessage(messageError);
        // Resets the shared cursor so each run starts from the first promotion.
        startId = 0;
        try {
            JSONObject jsRequest = new JSONObject();

            int count = 0;
            // Requests 200 promotions per page and continues only while a page returns exactly
            // 200. Each page's last Id, set by getData, is the next StartId.
            do {
                putProtocol(jsRequest);
                jsRequest.put("StartId", startId);
                jsRequest.put("RequestCount", 200);
                JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientitems/promotionitems", jsRequest, mOutHandler);
                if (jsonObject == null) {
                    return false;
                }

                count = jsonObject.optInt("Count", 0);
                // Exceptions that getData catches do not stop paging. A number that fails to parse
                // escapes getData and makes this step return false.
                getData(jsonObject);

            } while (count == 200);

        } catch (Exception e) {
            e.printStackTrace();
            handException("downLoadPromotion", e);
            return false;
        }
        return true;

    }

    /**
     * Stores each promotion from the response's "Items" array. A missing or non-array "Items" is
     * caught here and stores nothing, and the cursor does not move. Ids, dates and times must
     * parse as longs, or the NumberFormatException aborts the rest of the page.
     */
    private void getData(JSONObject jsonResponse) {
        try {
            JSONArray jsonArray = jsonResponse.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++) {
                Promotion promotion = new Promotion();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                promotion.Id = jsonObject.optString("Id");
                // Moves the shared cursor on every row, so a row that fails later still advances
                // it.
                startId = Long.parseLong(promotion.Id);
                promotion.TenantId = jsonObject.optString("TenantId");
                promotion.BranchId = jsonObject.optString("BranchId");
                promotion.ModeType = jsonObject.optString("ModeType");
                promotion.ItemId = jsonObject.optString("ItemId");
                promotion.ItemCode = jsonObject.optString("ItemCode");
                promotion.ItemName = jsonObject.optString("ItemName");
                promotion.MemberCategoryId = jsonObject.optString("MemberCategoryId");
                String EndDate = jsonObject.optString("EndDate");
                // Dates keep only the part before "T", with dashes removed, so a value of the form
                // YYYY-MM-DDThh:mm:ss is stored as the number YYYYMMDD.
                String[] strings = EndDate.split("T");
                String BeginDate = jsonObject.optString("BeginDate");
                String[] strings1 = BeginDate.split("T");
                EndDate = strings[0];
                EndDate = EndDate.replaceAll("-", "").trim();
                BeginDate = strings1[0];
                BeginDate = BeginDate.replaceAll("-", "").trim();
                promotion.OrignalPrice = jsonObject.optString("OrignalPrice");
                promotion.SpecialPrice = jsonObject.optString("SpecialPrice");
                promotion.Discount = jsonObject.optString("Discount");
                promotion.BeginDate = Long.parseLong(BeginDate);
                promotion.EndDate = Long.parseLong(EndDate);
                // BeginTime and EndTime must be plain integer strings; a missing field gives ""
                // and fails to parse.
                promotion.BeginTime = Long.parseLong(jsonObject.optString("BeginTime"));
                promotion.EndTime = Long.parseLong(jsonObject.optString("EndTime"));
                promotion.Week = jsonObject.optString("Week");
                // A failed insert skips only that promotion; the rest of the page continues.
                try {
                    DbSQLite.addPromotion(promotion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void downloadElectronicScale(final ArrayList<ModelElectronicScale> electronicScales) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }

        }).start();
    }

    /**
     * Adds the four identity fields every endpoint here is called with. It overwrites earlier
     * values when the same request object is reused across pages.
     */
    private void putProtocol(JSONObject jsRequest) throws JSONException {
        jsRequest.put("AppName", mUtil.AppName());
        jsRequest.put("PKV", mUtil.PKV());
        jsRequest.put("TenantCode", mUtil.RequestTenantCode());
        jsRequest.put("SessionKey", mUtil.RequestSessionKey());
    }

    /**
     * //下载条码按钮事件回调主函数
     */
    public synchronized void onDownloadBarcode() {
        Thread thread = new Thread() {
            public void run() {
                DbSQLite.clearBarcodeDb();
                if (!downloadItemCategory()) return;
                if (!downloadItemInfo()) return;
                if (!downloadItemBarcode()) return;
                Message message = new Message();
                message.what = DataDownLoadUtil.MessageDownSuccess;
                message.obj = mContext.getResources().getString(R.string.posmain_download_success);
                mOutHandler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * A VIP price of exactly 0 means no VIP price, so the sale price applies. For example, (0,
     * 12.5) gives 12.5 and (10.0, 12.5) gives 10.0.
     */
    public double getSalePrice(double vipPrice, double salePrice) {

        if (vipPrice == 0) {
            return salePrice;
        } else {
            return vipPrice;
        }

    }
}
