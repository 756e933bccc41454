/*
 * Keeps the point-of-sale app's local tables in one SQLite file and exposes static methods that
 * read and write them. The data covers system parameters, the cart lines, payment lines and header
 * of the bill being rung up, and suspended bills. It also covers synced master data (items,
 * categories, brands, vendors, payments, operators, promotions, member categories), card entries,
 * scale entries, hot keys and the customer display setup. Most methods open() the shared
 * connection into mDb, run their SQL, close their cursor and call close() in finally; a static
 * flag makes open() and close() no-ops inside myBeginTransaction so nested calls share one
 * transaction. Rows are scoped by the TenantId and BranchId of the ApplicationExt given to
 * setContext, which must be set first. DatabaseHelper adds missing tables on every open and drops
 * most of them on a version change.
 */
package com.taltetro.cloud.pos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.PosEnumDiscountType;
import com.taltetro.cloud.pos.util.SissLog;
import java.io.File;
import java.util.ArrayList;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import java.util.List;
import com.taltetro.cloud.pos.stock.ItemClassDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ExtFunc;
import java.util.Arrays;
import android.content.ContentValues;
import com.taltetro.cloud.pos.OperatorLogModel;
import com.taltetro.cloud.pos.stock.model.CommonFieldModel;
import android.text.TextUtils;
import com.taltetro.cloud.pos.ModelPosDisplay;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.util.Constant;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.Collections;
import java.util.Comparator;

/**
 * SQLite access layer for the POS app.
 */
public class DbSQLite {

    private static final String TAG = "DbSQLite";
    /**
     * DatabaseHelper does not read this constant; it passes the same literal to SQLiteOpenHelper.
     * A schema version change therefore has to be made in both places. Raising it makes the next
     * open run onUpgrade, which drops most tables and the rows in them.
     */
    private static final int DATABASE_VERSION = 18;
    /**
     * Used only to locate the database file for logging when open() fails; DatabaseHelper repeats
     * the same file name as a literal, so a rename must touch both.
     */
    public static final String DATABASE_NAME = "cloudpos.db";

    /**
     * Application object that nearly every method reads: it supplies TenantId and BranchId for row
     * scoping, LIMITS for page size, OperatorCode for the log and the database path. Until
     * setContext stores it, open() returns without opening anything.
     */
    private static ApplicationExt mAppcts;

    /**
     * True only between myBeginTransaction and a commit or rollback. While it is set, open() and
     * close() return at once, so methods called inside the transaction keep using the connection
     * that holds it, and their own finally-close does not end the transaction early.
     */
    private static boolean isBeginTransaction = false;

    /**
     * Must run at startup before any query; most methods read TenantId and BranchId from this
     * object and would have nothing to scope by otherwise.
     */
    public static void setContext(ApplicationExt cts) {
        mAppcts = cts;
    }

    /**
     * Helper and connection are static and shared by every caller. close() resets both to null, so
     * each open() that follows a close builds a fresh DatabaseHelper and asks it again for a
     * writable database.
     */
    private static DatabaseHelper mDbHelper;
    /**
     * Valid only between an open() and the next close(); methods use it only after their own
     * open() call.
     */
    private static SQLiteDatabase  mDb;

    /**
     * Builds the helper lazily with double-checked locking on the DatabaseHelper class. Because
     * close() sets mDbHelper back to null, a new helper is in practice created on each open() that
     * follows a close.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mDbHelper==null) {
            synchronized (DatabaseHelper.class) {
                if (mDbHelper==null) {
                    mDbHelper = new DatabaseHelper(context);
                }
            }
        }
        return mDbHelper;
    }


    /**
     * Runs raw SQL on the current connection without opening or closing it, so the caller must
     * already hold an open connection, for example between myBeginTransaction and the commit; with
     * mDb null the call cannot succeed.
     */
    public static void execSql(String sql) {
        mDb.execSQL(sql);
    }

    /**
     * Opens the shared connection unless a transaction is running, in which case the current
     * connection is kept, or no application context is set, in which case nothing happens and mDb
     * stays as it was. The first getWritableDatabase may run onCreate or onUpgrade. On failure the
     * connection is closed, the database path and its -journal path are logged and the exception
     * is rethrown.
     */
    public static synchronized void open() throws Exception {
        try {
            // Inside a transaction the connection opened by myBeginTransaction must stay the one
            // in use, so nested calls return here and reuse it unchanged.
            if (isBeginTransaction) {
                return;
            }
            if (mAppcts==null) {
                return;
            }
            mDbHelper = getInstance(mAppcts);
            openDb();

        } catch (Exception ex) {
            // Releases whatever was half opened before rethrowing; if a transaction flag were set,
            // close() would itself return without closing.
            close();
            if (mAppcts==null) {
                return;
            }
            File dbFile = mAppcts.getDatabasePath(DATABASE_NAME);
            String wal = dbFile.getAbsolutePath();
            String journal = dbFile.getAbsolutePath()+ "-journal";
            Log.d("LOG",wal);
            Log.d("LOG",journal);
            Log.e("LOG", "打开数据库失败:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Asks the helper for the writable database and keeps it in mDb; mDbHelper must already exist,
     * which open() ensures by calling getInstance first.
     */
    public static synchronized SQLiteDatabase openDb() {
        return mDb =  mDbHelper.getWritableDatabase();
    }

    /**
     * Runs table creation on the current connection, so a prior open() is required. Each table is
     * created only when missing, so calling it on an existing database adds new tables and leaves
     * existing ones as they are.
     */
    public static void createTable() {
        mDbHelper.createTable(mDb);
    }

    /**
     * Closes and forgets the connection and helper. Skipped entirely while a transaction is
     * running, so the finally-close in every method does not cut a transaction short. Close errors
     * are only printed; the fields are cleared in finally whether or not closing succeeded.
     */
    public static synchronized void close() {
        if (isBeginTransaction) {
            return;
        }
        try {
            if (mDb!=null) {
                mDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mDbHelper = null;
            mDb = null;
        }
    }

    /**
     * Opens, begins a SQLite transaction and only then sets the flag. The order matters: open()
     * returns early once the flag is set, so setting it first would skip opening. If open()
     * throws, the flag stays false and no transaction exists.
     */
    public static synchronized void myBeginTransaction() throws Exception{
        open();
        mDb.beginTransaction();
        isBeginTransaction = true;
    }

    /**
     * Clears the flag first so the closing call at the end really closes. The transaction is
     * marked successful and ended only when the connection is still open; with mDb null or closed,
     * only the flag reset and close() happen.
     */
    public static synchronized void myCommitTransaction() {
        isBeginTransaction = false;
        if (mDb!=null && mDb.isOpen()) {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }

        close();
    }

    /**
     * Ends the transaction without setTransactionSuccessful, so SQLite discards every change made
     * since myBeginTransaction, then clears the flag and closes. With mDb null or closed, only the
     * flag reset and close() run.
     */
    public static synchronized void  myRollbackTransaction() {
        isBeginTransaction = false;
        if (mDb!=null && mDb.isOpen()) {
            mDb.endTransaction();
        }

        close();
    }

    /**
     * Reads one KeyValue from SysParms for the current tenant; (TenantId, KeyId) is the primary
     * key, so at most one row matches. Returns def when no row exists, when the stored value is
     * null, or when any step throws, since exceptions are printed and swallowed. For example
     * GetSysParm("X", "d") with no stored X returns d.
     */
    public static synchronized String GetSysParm(String keyid, String def) {
        String Value = def;
        Cursor cur = null;
        try {
            open();

            cur = mDb.rawQuery("select KeyValue from SysParms where TenantId = ? and KeyId = ? ",
                    new String[]{String.valueOf(mAppcts.TenantId),keyid});
            // Loops although the key is unique; the last row read wins, and a null column is
            // replaced by def.
            while (cur.moveToNext()) {
                Value = cur.getString(0);
                if (Value == null)
                {
                    Value = def;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur!=null)cur.close();

            // Because close() nulls mDb, calling this method between another method's open() and
            // its use of mDb, outside a transaction, would take that connection away;
            // writePosOperLog calls it before its own open().
            close();
        }

        Log.d("GetSysParms", keyid +"/"+Value);
        return Value;
    }

    /**
     * Upserts one system parameter for the current tenant: counts matching rows, inserts when the
     * count is 0, otherwise updates KeyValue. Unlike GetSysParm, failures reach the caller; cursor
     * and connection are still closed in finally. The count and the write are separate statements
     * with no transaction around them.
     */
    public static synchronized void SetSysParm(String keyid, String value) throws Exception {
        Cursor cur = null;
        try {
            open();
            cur = mDb.rawQuery("select count(1) from SysParms where TenantId = ? and KeyId = ? ",
                    new String[]{String.valueOf(mAppcts.TenantId),keyid});

            int count = 0;
            if (cur.moveToNext()) {
                count = cur.getInt(0);
            }

            // The count is 0 or 1 because (TenantId, KeyId) is the table's primary key.
            if (count == 0) {
                mDb.execSQL("insert into SysParms(TenantId,KeyId,KeyValue) values(?,?,?) ",
                        new String[]{String.valueOf(mAppcts.TenantId),keyid,value});
            }
            else {
                mDb.execSQL("update SysParms set KeyValue = ? where TenantId = ? and KeyId = ? ",
                        new String[]{value,String.valueOf(mAppcts.TenantId),keyid});
            }

        }finally {
            if (cur != null)cur.close();

            close();
        }

    }

    /**
     * 清空数据库中的主要数据，包括品类、商品、支付方式等，SaleFlows 不清空
     */
    public static synchronized void clearDb() {
        // Runs delete with no where clause on each listed table, so rows of every tenant and
        // branch go. SaleFlows, BillInfo, SysParms, HotKey, CardItem, BarcodeType, PosDisplaies
        // and the NotNet tables keep their rows. The deletes are separate statements without a
        // transaction, and failures are only printed, so a caller cannot tell a partial clear from
        // a full one.
        try {
            open();
            mDb.delete("Categories", null, null);
            mDb.delete("Brands", null, null);
            mDb.delete("Vendors", null, null);
            mDb.delete("Items", null, null);
            mDb.delete("Promotion", null, null);
            mDb.delete("ItemMultcodes", null, null);
            mDb.delete("ItemVendors", null, null);
            mDb.delete("Payments", null, null);
            mDb.delete("MemberCategories", null, null);
            mDb.delete("PayFlows", null, null);
            mDb.delete("Operators", null, null);
            mDb.delete("OperatorLog", null, null);

            SissLog.Log("数据清空成功...");
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            close();
        }
    }

    /**
     * 清空品类、商品及多条码数据
     */
    public static synchronized void clearBarcodeDb() {
        // Empties Categories, Items and ItemMultcodes for all tenants; errors are printed and
        // swallowed. ItemVendors, Promotion and the other tables keep rows that may point at items
        // removed here.
        try {
            open();

            mDb.delete("Categories", null, null);
            mDb.delete("Items", null, null);
            mDb.delete("ItemMultcodes", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Inserts one cart line for the current tenant and branch and writes the new key back into
     * item.Id. The values array lists 39 entries that must stay in the same order as the column
     * list. Discount-type enums are stored as ordinals, which readSaleFlowCursor turns back with
     * values()[n], so reordering PosEnumDiscountType would change the meaning of rows already
     * stored. DataFlag and BillNo are taken from item as given.
     */
    public static synchronized void addSaleFlow(SaleFlow item) throws Exception
    {
        Object[] values = new Object[] { mAppcts.TenantId, mAppcts.BranchId, item.DataFlag, item.BillNo, item.RowNo,
                                            item.ItemId, item.ItemCode, item.ColorSizeNo,
                                            item.OriginalPrice, item.SalePrice, item.SaleQty, item.SaleMoney,
                                            item.DiscountType.ordinal(), item.DeductType, item.DeductValue,
                                            item.SalesmanId, item.SalesmanCode, item.SalesmanAmt,
                                            item.ItemName, item.imgUrl, item.ColorSizeName, item.IsDiscount,
                                            item.isPromotion,item.VipPrice,item.MinPrice,
                                            item.Specification, item.UnitName, item.CategoryId,item.BrandId,
                                            item.BakDiscountType.ordinal(), item.BakSalePrice,
                                            item.BakDiscountType2.ordinal(), item.BakSalePrice2, item.BakSaleMoney,item.BakSaleMoney2,
                                            item.SaleMoney, item.cardID, item.isScore, item.ScoreValue};
        Cursor cur = null;
        try {
            open();

            mDb.execSQL("insert into SaleFlows(TenantId,BranchId,DataFlag,BillNo,RowNo," +
                                                "ItemId,ItemCode,ColorSizeNo," +
                                                "OriginalPrice,SalePrice,SaleQty,SaleMoney," +
                                                "DiscountType,DeductType,DeductValue," +
                                                "SalesmanId,SalesmanCode,SalesmanAmt," +
                                                "ItemName,ImgUrl,ColorSizeName,IsDiscount,IsPromotion,VipPrice, MinPrice," +
                                                "Specification,UnitName,CategoryId,BrandId," +
                                                "BakDiscountType,BakSalePrice,BakDiscountType2,BakSalePrice2,BakSaleMoney,BakSaleMoney2,saleMoney,CardId,IsScore,ScoreValue" +
                                                ") values (?,?,?,?,?, "+
                                                        " ?,?,?, "+
                                                        " ?,?,?,?,?, "+
                                                        " ?,?,?,?,?,?,?,?,?,?,?,?, "+
                                                        " ?,?,?,?, "+
                                                        " ?,?,?,?,?,?,?,?,?,?"+
                                                        " )", values);
            // Takes the largest Id in SaleFlows as the Id of the row just inserted, relying on the
            // autoincrement key handing out rising values.
            cur = mDb.rawQuery("select max(Id) from SaleFlows",null);
            if (cur.moveToNext()) {
                item.Id = cur.getLong(0);
            }
        } finally {
            if (cur!=null)cur.close();
            close();
        }
    }

    /**
     * Rewrites the editable columns of one cart line found by item.Id; TenantId, BranchId,
     * DataFlag, BillNo and CardId keep their stored values. The array holds 34 values with the Id
     * last for the where clause, and its order must track the set list exactly. An Id with no row
     * updates nothing and raises no error.
     */
    public synchronized static void updateSaleFlow(SaleFlow item) throws Exception
    {
        Object[] values = new Object[] { item.isScore, item.ScoreValue,item.RowNo, item.ItemId, item.ItemCode, item.ColorSizeNo,
                                            item.OriginalPrice, item.SalePrice, item.SaleQty, item.SaleMoney,
                                            item.DiscountType.ordinal(), item.DeductType, item.DeductValue,
                                            item.SalesmanId, item.SalesmanCode, item.SalesmanAmt,
                                            item.ItemName, item.imgUrl, item.ColorSizeName, item.IsDiscount, item.isPromotion,
                                            item.VipPrice, item.MinPrice,
                                            item.Specification, item.UnitName, item.CategoryId, item.BrandId,
                                            item.BakDiscountType.ordinal(), item.BakSalePrice, item.BakSaleMoney,
                                            item.BakDiscountType2.ordinal(), item.BakSalePrice2, item.BakSaleMoney2,
                                            item.Id };
        try {
            open();

            mDb.execSQL("update SaleFlows set IsScore=?,ScoreValue=?,RowNo = ?,ItemId=?,ItemCode=?,ColorSizeNo=?," +
                    "OriginalPrice=?,SalePrice=?,SaleQty=?,SaleMoney=?,"+
                    "DiscountType=?,DeductType=?,DeductValue=?,"+
                    "SalesmanId=?,SalesmanCode=?,SalesmanAmt=?,"+
                    "ItemName=?,ImgUrl=?,ColorSizeName=?,IsDiscount=?,IsPromotion=?,VipPrice=?,MinPrice=?,"+
                    "Specification=?,UnitName=?,CategoryId=?,BrandId=?,"+
                    "BakDiscountType=?,BakSalePrice=?,BakSaleMoney=?,BakDiscountType2=?,BakSalePrice2=?,BakSaleMoney2=?"+
                    "  where Id = ?",
            values);
        } finally {
            close();
        }
    }

    public static synchronized void deleteSaleFlow(SaleFlow item) throws Exception
    {

        try {
            // The bind values are built before anything is opened; mAppcts and item must be
            // non-null here.
            String[] values = new String[]{ String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId), String.valueOf(item.RowNo) };

            // myBeginTransaction calls open() again; getWritableDatabase hands back the helper's
            // cached connection, so both calls refer to the same database.
            open();
            myBeginTransaction();
            mDb.execSQL("delete from SaleFlows where Id = ?", new String[]{String.valueOf(item.Id)});
            // RowNo greater than the removed line's number, so the numbers ahead of it stay as
            // they were.
            mDb.execSQL("update SaleFlows set RowNo = RowNo - 1 where TenantId = ? and BranchId = ? and DataFlag = 0 and RowNo > ?", values);
            myCommitTransaction();
        } catch (Exception e) {
            // Rollback discards both statements, clears the flag and closes; the exception is then
            // rethrown, and the finally close() finds mDb already null and only resets the fields
            // again.
            myRollbackTransaction();
            throw e;
        } finally {
            close();
        }
    }

    /**
     * Empties SaleFlows for every tenant, branch and DataFlag, so suspended bills go as well as
     * the open cart. The single delete runs inside a transaction; on failure it is rolled back and
     * the exception rethrown. BillInfo and PayFlows are not touched.
     */
    public static void deleteAllSaleFlow() throws  Exception {
        try {

            open();
            myBeginTransaction();
            mDb.execSQL("delete from SaleFlows where 1 = 1");
            myCommitTransaction();
        } catch (Exception e) {
            myRollbackTransaction();
            throw e;
        } finally {
            close();
        }
    }

    /**
     * Sets the row number of a single line by its Id and leaves the other lines alone; no
     * uniqueness check is made, so callers that reorder lines keep the numbering consistent
     * themselves.
     */
    public static synchronized void updateSaleFlowRowNoWithId(long Id, int RowNo) throws Exception
    {
        try {
            open();
            mDb.execSQL("update SaleFlows set RowNo = ? where Id = ?",
                    new String[]{String.valueOf(RowNo),String.valueOf(Id)});
        } finally {

            close();
        }
    }

    /**
     * Refills array with the open cart of this tenant and branch, meaning its DataFlag 0 lines in
     * RowNo order. The list is cleared only after open() succeeds, so a failed open leaves the old
     * contents in place. Errors are printed and swallowed, and an error in the loop can leave a
     * partly filled list.
     */
    public static synchronized void querySaleFlows(ArrayList<SaleFlow> array) {

        Cursor cur = null;
        String[] values = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId)};
        try {
            open();
            array.clear();
            cur = mDb.rawQuery("select * from SaleFlows where TenantId = ? and BranchId = ? and DataFlag = 0 order by RowNo asc", values);
            while (cur.moveToNext()) {
                SaleFlow item = new SaleFlow();
                readSaleFlowCursor(cur, item);
                array.add(item);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur!=null)cur.close();
            close();
        }
    }
    /**
     * 查询购物车商品，只取 SaleMoney>=0 的行
     * @param array              商品列表
     */
    public static synchronized void querySaleFlowsWithMoneyNZ(ArrayList<SaleFlow> array) {

        Cursor cur = null;
        String[] values = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId)};
        try {
            open();
            array.clear();
            // Same cart query as querySaleFlows plus SaleMoney >= 0: zero-amount lines stay,
            // negative-amount lines are dropped.
            cur = mDb.rawQuery("select * from SaleFlows where TenantId = ? and BranchId = ? and DataFlag = 0 and SaleMoney>=0 order by RowNo asc", values);
            while (cur.moveToNext()) {
                SaleFlow item = new SaleFlow();
                readSaleFlowCursor(cur, item);
                array.add(item);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur!=null)cur.close();
            close();
        }
    }
    /**
     * 查询单据数
     * @return 返回所有单据数
     */
    public static synchronized int querySaleFlowsNum() {
        // Counts suspended bills: distinct BillNo values among DataFlag 1 lines of this tenant and
        // branch, the same set getAllSuspendedBillTitle lists. Example: two suspended bills of 3
        // and 5 lines give 2. The return inside try still runs finally, which closes cursor and
        // connection; any error yields 0.
        Cursor cur = null;
        String[] values = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId)};
        try {
            open();
            cur = mDb.rawQuery("select distinct BillNo from SaleFlows where TenantId = ? and BranchId=? and DataFlag=1 order by BillNo asc", values);
            return cur.getCount();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur!=null)cur.close();

            close();
        }

        return 0;
    }

    /**
     * 查询商品的积分值
     * @param ItemCode 商品code
     * @return 返回商品的积分值，查不到时为0
     */
    public static synchronized Double queryScoreValue(String ItemCode) {
        // Looks the item up by Code within the current tenant and returns the ScoreValue of the
        // first row; Index_ItemCode makes Code unique per tenant, so at most one row matches.
        // Returns 0.0 when nothing matches or on error.
        String[] values = new String[]{String.valueOf(mAppcts.TenantId), ItemCode};
        Cursor cur = null;

        try {
            open();
            cur = mDb.rawQuery("select ScoreValue from Items where TenantId = ? and Code=?", values);
            if (cur.moveToFirst() ){
                return  cur.getDouble(cur.getColumnIndex("ScoreValue"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur!=null)cur.close();
            close();
        }
        return 0.0;
    }
    /**
     * 通过Id查询销售流水的内容
     * @param row 待查询的销售流水，查询结果写回row
     */
    public static synchronized void querySaleFlowById(SaleFlow row) {
        // The row's Id is the only bind value; when no line has it, row keeps all its fields
        // unchanged rather than being cleared.
        String billNo = String.valueOf(row.Id);

        String[] values = new String[] { billNo };
        Cursor cur = null;
        try {
            open();
            cur = mDb.rawQuery("select * from SaleFlows where Id = ?", values);
            if (cur.moveToNext()) {
                readSaleFlowCursor(cur, row);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur!=null)cur.close();
            close();
        }
    }

    /**
     * Copies the current cursor row into row by column name, so it works with any select returning
     * SaleFlows columns, such as select *. The three discount-type columns hold ordinals mapped
     * back with PosEnumDiscountType.values()[n]; a stored number outside the enum's range throws.
     * The BakSaleMoney and BakSaleMoney2 columns are not read, so those fields of row keep the
     * values they had.
     */
    private static void readSaleFlowCursor(Cursor cur, SaleFlow row) {
        row.Id = cur.getLong(cur.getColumnIndex("Id"));
        row.DataFlag = cur.getInt(cur.getColumnIndex("DataFlag"));


            row.BillNo = cur.getString(cur.getColumnIndex("BillNo"));

            row.RowNo = cur.getInt(cur.getColumnIndex("RowNo"));
            row.ItemId = cur.getInt(cur.getColumnIndex("ItemId"));
            row.ItemCode = cur.getString(cur.getColumnIndex("ItemCode"));
            row.ColorSizeNo = cur.getString(cur.getColumnIndex("ColorSizeNo"));
            row.OriginalPrice = cur.getDouble(cur.getColumnIndex("OriginalPrice"));
            row.SalePrice = cur.getDouble(cur.getColumnIndex("SalePrice"));
            row.SaleQty = cur.getDouble(cur.getColumnIndex("SaleQty"));
            row.SaleMoney = cur.getDouble(cur.getColumnIndex("SaleMoney"));
            int bakMOLIndex = cur.getInt(cur.getColumnIndex("DiscountType"));
            row.DiscountType = PosEnumDiscountType.values()[bakMOLIndex];
            row.DeductType = cur.getString(cur.getColumnIndex("DeductType"));
            row.DeductValue = cur.getDouble(cur.getColumnIndex("DeductValue"));
            row.SalesmanId = cur.getInt(cur.getColumnIndex("SalesmanId"));
            row.SalesmanCode = cur.getString(cur.getColumnIndex("SalesmanCode"));
            row.SalesmanAmt = cur.getDouble(cur.getColumnIndex("SalesmanAmt"));
            row.ItemName = cur.getString(cur.getColumnIndex("ItemName"));
            row.imgUrl = cur.getString(cur.getColumnIndex("ImgUrl"));
            row.ColorSizeName = cur.getString(cur.getColumnIndex("ColorSizeName"));
            row.IsDiscount = cur.getString(cur.getColumnIndex("IsDiscount"));
            row.isPromotion = cur.getString(cur.getColumnIndex("IsPromotion"));
            row.VipPrice = cur.getDouble(cur.getColumnIndex("VipPrice"));
            row.MinPrice = cur.getDouble(cur.getColumnIndex("MinPrice"));

        row.Specification = cur.getString(cur.getColumnIndex("Specification"));
        row.UnitName = cur.getString(cur.getColumnIndex("UnitName"));
        row.CategoryId = cur.getInt(cur.getColumnIndex("CategoryId"));
        row.BrandId = cur.getInt(cur.getColumnIndex("BrandId"));
        int bakBDIndex = cur.getInt(cur.getColumnIndex("BakDiscountType"));
        row.BakDiscountType = PosEnumDiscountType.values()[bakBDIndex];
        row.BakSalePrice = cur.getDouble(cur.getColumnIndex("BakSalePrice"));
        int bakBD2Index = cur.getInt(cur.getColumnIndex("BakDiscountType2"));
        row.BakDiscountType2 = PosEnumDiscountType.values()[bakBD2Index];
        row.BakSalePrice2 = cur.getDouble(cur.getColumnIndex("BakSalePrice2"));

        row.cardID = cur.getString(cur.getColumnIndex("CardId"));
        row.isScore = cur.getString(cur.getColumnIndex("IsScore"));
        row.ScoreValue = cur.getDouble(cur.getColumnIndex("ScoreValue"));

    }

    /**
     * Inserts one payment line for the current tenant and branch with 14 bound values in column
     * order, then takes the largest PayFlows Id as the new line's Id. PayFlows has no DataFlag or
     * BillNo, so all lines of a tenant and branch belong to the bill in progress; cancelPayFlow
     * and deleteCurrentBillData remove them together.
     */
    public static synchronized void addPayFlow(PayFlow model) throws Exception{
        Object[] values = new Object[] { mAppcts.TenantId, mAppcts.BranchId, model.RowNo,
                model.PayFlag, model.PaymentId, model.PaymentCode, model.PaymentName,
                model.CurrencyId, model.CurrencyCode, model.CurrencyName, model.CurrencyRate,
                model.PayAmt, model.PayCardNo, model.ChgAmount};
        Cursor cur = null;
        try {
            open();

            mDb.execSQL("insert into PayFlows(TenantId,BranchId,RowNo," +
                                            "PayFlag,PaymentId,PaymentCode,PaymentName," +
                                            "CurrencyId,CurrencyCode,CurrencyName,CurrencyRate," +
                                            "PayAmt,PayCardNo,ChgAmount" +
                                            ") values (?,?,?,?, "+
                                                    " ?,?,?, "+
                                                    " ?,?,?,?, "+
                                                    " ?,?,?"+
                                                    ")", values);


            cur = mDb.rawQuery("select max(Id) from PayFlows",null);
            if (cur.moveToNext()) {
                model.Id = cur.getLong(0);
            }
        } finally {
            if (cur!=null)cur.close();
            close();
        }
    }

    /**
     * Undoes the payment stage of the bill in progress in one transaction: deletes every payment
     * line of this tenant and branch and blanks the BillNo of the DataFlag 0 header and cart
     * lines, which keeps the items themselves in the cart. On failure the trace is printed, the
     * transaction rolled back and the exception rethrown.
     */
    public static synchronized void cancelPayFlow() throws Exception{
        try {
            open();

            Object[] values = new Object[] { mAppcts.TenantId, mAppcts.BranchId};
            myBeginTransaction();
            mDb.execSQL("delete from PayFlows where TenantId = ? and BranchId = ?", values);

            // Only DataFlag 0 rows are blanked; suspended headers and lines with DataFlag 1 keep
            // their BillNo.
            mDb.execSQL("Update BillInfo  Set BillNo = '' Where TenantId = ? and BranchId = ? and DataFlag = 0", values);
            mDb.execSQL("Update SaleFlows Set BillNo = '' Where TenantId = ? and BranchId = ? and DataFlag = 0", values);
            myCommitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            myRollbackTransaction();
            throw e;
        } finally {

            close();
        }
    }

    /** 获取当前账单支付行 */
    public synchronized static void queryPayFlows(ArrayList<PayFlow> arrays) throws Exception {
        // Clears arrays and fills it with this tenant and branch's payment lines in RowNo order.
        // PayFlag is not read back, so it keeps whatever value a new PayFlow starts with. The list
        // is cleared before open(), so a failed open leaves it empty; errors reach the caller.
        PayFlow item;
        Cursor cur = null;
        String sql, strWhere;
        String[] selectionArgs;

        strWhere = " where TenantId = ? and BranchId = ?";
        selectionArgs = new String[] { mAppcts.TenantId + "", mAppcts.BranchId + "" };

        arrays.clear();
        try {
            open();
            sql = "select * from PayFlows" + strWhere + " order by RowNo asc";
            cur = mDb.rawQuery(sql, selectionArgs);
            while (cur.moveToNext()) {
                item = new PayFlow();
                item.Id = cur.getLong(cur.getColumnIndex("Id"));
                item.RowNo = cur.getInt(cur.getColumnIndex("RowNo"));
                item.PaymentId = cur.getLong(cur.getColumnIndex("PaymentId"));
                item.PaymentCode = cur.getString(cur.getColumnIndex("PaymentCode"));
                item.PaymentName = cur.getString(cur.getColumnIndex("PaymentName"));
                item.CurrencyId = cur.getLong(cur.getColumnIndex("CurrencyId"));
                item.CurrencyCode = cur.getString(cur.getColumnIndex("CurrencyCode"));
                item.CurrencyName = cur.getString(cur.getColumnIndex("CurrencyName"));
                item.CurrencyRate = cur.getDouble(cur.getColumnIndex("CurrencyRate"));
                item.PayAmt = cur.getDouble(cur.getColumnIndex("PayAmt"));
                item.PayCardNo = cur.getString(cur.getColumnIndex("PayCardNo"));
                item.ChgAmount = cur.getDouble(cur.getColumnIndex("ChgAmount"));
                arrays.add(item);
            }

        } finally {
            if (cur != null)
                cur.close();
            close();
        }
    }

    /** 保存当前账单头 */
    public synchronized static void setCurrentBillInfo(BillInfo bill) throws Exception {
        // Saves the header of the bill in progress, the DataFlag 0 BillInfo row of this tenant and
        // branch: inserts it when none exists, otherwise overwrites it. Both paths write BillNo as
        // an empty string, so a number set earlier with setCurrentBillNo is cleared and must be
        // set again after this call. bill.MemberInfo must not be null. The insert binds 21 values
        // and the update 20, each in column order.
        String sql;
        Object[] bindArgs;
        String[] bindArgs2;
        long io;
        Cursor cur = null;

        try {
            bindArgs2 = new String[] { mAppcts.TenantId + "", mAppcts.BranchId + "" };
            open();
            sql = "select count(1) as cnt from BillInfo where TenantId = ? and BranchId = ? and DataFlag = 0";
            cur = mDb.rawQuery(sql, bindArgs2);
            io = 0;
            while (cur.moveToNext()) {
                io = cur.getLong(0);
            }
            // The count cursor is closed and nulled before the write, so the finally block has
            // nothing left to close twice.
            if (cur != null) {
                cur.close();
                cur = null;
            }

            // When several DataFlag 0 headers exist, the update below rewrites all of them, since
            // it filters only on tenant, branch and DataFlag.
            if (io == 0) {
                bindArgs = new Object[] { mAppcts.TenantId, mAppcts.BranchId, 0, "", bill.SaleWay.getValue(),
                    bill.SaleMoney, bill.SourceBillId, bill.SourceBillNo, bill.OperId, bill.MemberInfo.MemberId,
                    bill.MemberInfo.MemberCode, bill.MemberInfo.MemberName,bill.MemberInfo.Birthday,
                    bill.MemberInfo.AccountScore,
                    bill.MemberInfo.MemberCategoryId, bill.MemberInfo.CategoryCode, bill.MemberInfo.CategoryName,
                    bill.MemberInfo.Scheme, bill.MemberInfo.DiscountRate, bill.MemberInfo.IsCountScore ,bill.MemberInfo.cardNum
                };
                sql = "insert into BillInfo "
                        + "(TenantId,BranchId,DataFlag,BillNo,SaleWay,SaleMoney,SourceBillId,SourceBillNo,OperId,MemberId,MemberCode,MemberName, "
                        + "  Birthday,AccountScore,CategoryId,CategoryCode,CategoryName,Scheme,DiscountRate,IsCountScore,cardNum) "
                        + "values (?,?,?,  ?,?,?,   ?,?,?,   ?,?,?,  ?,?,   ?,?,?,?,  ?,?,?)";
                mDb.execSQL(sql, bindArgs);
                Log.d("DbSQLite", "insert into BillInfo done");
            } else {
                bindArgs = new Object[] { "", bill.SaleWay.getValue(), bill.SaleMoney, bill.SourceBillId,
                    bill.SourceBillNo, bill.OperId, bill.MemberInfo.MemberId, bill.MemberInfo.MemberCode,
                    bill.MemberInfo.MemberName,bill.MemberInfo.Birthday,bill.MemberInfo.AccountScore,
                    bill.MemberInfo.MemberCategoryId, bill.MemberInfo.CategoryCode,bill.MemberInfo.CategoryName,bill.MemberInfo.Scheme,
                    bill.MemberInfo.DiscountRate, bill.MemberInfo.IsCountScore ,bill.MemberInfo.cardNum,mAppcts.TenantId, mAppcts.BranchId
                };
                sql = "update BillInfo set BillNo = ?,SaleWay=?,SaleMoney=?,SourceBillId=?,SourceBillNo = ?, OperId = ?,MemberId=?,MemberCode=?,MemberName=?" +
                        ",Birthday=?,AccountScore=?,CategoryId=?,CategoryCode=?,CategoryName=?,Scheme=?,DiscountRate=?,IsCountScore=?,cardNum=? "
                        + " where TenantId = ? and BranchId = ? and DataFlag = 0";
                mDb.execSQL(sql, bindArgs);
                Log.d("DbSQLite", "update into BillInfo done");
            }

        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
    }

    /** 保存单据号 */
    public synchronized static void setCurrentBillNo(String billNo) throws Exception {
        // Stamps billNo on the current header only; cart lines in SaleFlows keep their own BillNo.
        // With no DataFlag 0 header, the update matches nothing and no error is raised.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { billNo, mAppcts.TenantId, mAppcts.BranchId };
            sql = "update BillInfo set BillNo = ? where TenantId = ? and BranchId = ? and DataFlag = 0";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 获取当前的账单头 */
    public synchronized static void getCurrentBillInfo(BillInfo bill) throws Exception {
        // Copies the first current header into bill; with no DataFlag 0 row, bill keeps its fields
        // unchanged. SaleWay goes through PosEnumSellWay.getEnum, the counterpart of the getValue
        // used when saving. The member category id is stored in the CategoryId column, and
        // DiscountRate is read with getShort to match its smallint column. bill.MemberInfo must
        // already exist.
        String sql;
        Cursor cur = null;
        String[] selectionArgs;

        selectionArgs = new String[] { mAppcts.TenantId + "", mAppcts.BranchId + "" };

        try {
            open();
            sql = "select * from BillInfo where TenantId = ? and BranchId = ? and DataFlag = 0";
            cur = mDb.rawQuery(sql, selectionArgs);
            if (cur.moveToNext()) {
                bill.BillNo = cur.getString(cur.getColumnIndex("BillNo"));
                bill.SaleWay = PosEnumSellWay.getEnum(cur.getInt(cur.getColumnIndex("SaleWay")));
                bill.SaleMoney = cur.getDouble(cur.getColumnIndex("SaleMoney"));
                bill.SourceBillId = cur.getLong(cur.getColumnIndex("SourceBillId"));
                bill.SourceBillNo = cur.getString(cur.getColumnIndex("SourceBillNo"));
                bill.OperId = cur.getLong(cur.getColumnIndex("OperId"));
                bill.MemberInfo.MemberId = cur.getLong(cur.getColumnIndex("MemberId"));
                bill.MemberInfo.MemberCode = cur.getString(cur.getColumnIndex("MemberCode"));
                bill.MemberInfo.MemberName = cur.getString(cur.getColumnIndex("MemberName"));
                bill.MemberInfo.Birthday = cur.getString(cur.getColumnIndex("Birthday"));
                bill.MemberInfo.AccountScore = cur.getInt(cur.getColumnIndex("AccountScore"));
                bill.MemberInfo.MemberCategoryId = cur.getLong(cur.getColumnIndex("CategoryId"));
                bill.MemberInfo.CategoryCode = cur.getString(cur.getColumnIndex("CategoryCode"));
                bill.MemberInfo.CategoryName = cur.getString(cur.getColumnIndex("CategoryName"));
                bill.MemberInfo.Scheme = cur.getString(cur.getColumnIndex("Scheme"));
                bill.MemberInfo.DiscountRate = cur.getShort(cur.getColumnIndex("DiscountRate"));
                bill.MemberInfo.IsCountScore = cur.getString(cur.getColumnIndex("IsCountScore"));
                bill.MemberInfo.cardNum = cur.getInt(cur.getColumnIndex("cardNum"));



            }

        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
    }

    /** 删除当前未结账的商品，支付信息，账单头 */
    public synchronized static void deleteCurrentBillData() throws Exception {
        // Discards the bill in progress: its DataFlag 0 cart lines, every payment line of this
        // tenant and branch, and its header. Suspended lines and headers with DataFlag 1 remain.
        // The three deletes are separate statements without a transaction, so a failure after the
        // first leaves the later ones undone.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId, mAppcts.BranchId };
            sql = "delete from SaleFlows where TenantId = ? and BranchId = ? and DataFlag = 0";
            mDb.execSQL(sql, bindArgs);
            sql = "delete from PayFlows  where TenantId = ? and BranchId = ?";
            mDb.execSQL(sql, bindArgs);
            sql = "delete from BillInfo  where TenantId = ? and BranchId = ? and DataFlag = 0";
            mDb.execSQL(sql, bindArgs);
        } finally {
            close();
        }
    }

    /** 删除持久化的Payments表数据 */
    public synchronized static void deletePayments() throws Exception {
        // Empties Payments for all tenants, unlike the tenant-scoped deletes of the other master
        // tables; the bind array is empty because the statement has no placeholders.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] {};
            sql = "delete from Payments";
            mDb.execSQL(sql, bindArgs);
        } finally {
            close();
        }
    }

    /** 向本地持久化的Payments表中增加记录 */
    public synchronized static void addPayment(Payment payment) throws Exception {
        // Inserts one payment method with the given Id as primary key and the current TenantId. An
        // Id already present raises a constraint error to the caller, so reloading the whole list
        // needs deletePayments first.
        String sql;
        Object[] bindArgs;
        try {
            open();
            bindArgs = new Object[] { payment.Id, mAppcts.TenantId, payment.Code, payment.Name, payment.CurrencyId,
                    payment.CurrencyCode, payment.CurrencyName, payment.CurrencyRate, payment.SortNo };
            sql = "insert into Payments"
                    + "(Id,TenantId,Code,Name,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,SortNo) "
                    + "values (?,?,?,?, ?,?,?,?,?)";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 获取Id大于13的付款方式，不含SXP、SXP_WX、SXP_ALI */
    public synchronized static List<Payment> getAllpayment() throws Exception {
        // Returns the current tenant's payment methods with Id above 13, in table order, dropping
        // those whose Code is SXP, SXP_WX or SXP_ALI; imgId is set to 0 on each. Code is declared
        // not null in Payments, so equals can be called on it directly.
        String sql;
        List<Payment> payments = new ArrayList<Payment>();
        Cursor cur = null;
        Payment payment;
        String[] selectionArgs;

        try {
            open();
            // 13 is bound as text; compared with Id's integer affinity, SQLite converts it to a
            // number, so for example Id 100 counts as greater.
            selectionArgs = new String[] { mAppcts.TenantId + "", "13" };
            sql = "Select * from Payments where TenantId = ? and Id > ?";

            cur = mDb.rawQuery(sql, selectionArgs);
            while (cur.moveToNext()) {
                payment = new Payment();
                payment.Id = cur.getLong(cur.getColumnIndex("Id"));
                payment.Code = cur.getString(cur.getColumnIndex("Code"));
                payment.Name = cur.getString(cur.getColumnIndex("Name"));
                payment.CurrencyId = cur.getLong(cur.getColumnIndex("CurrencyId"));
                payment.CurrencyCode = cur.getString(cur.getColumnIndex("CurrencyCode"));
                payment.CurrencyName = cur.getString(cur.getColumnIndex("CurrencyName"));
                payment.CurrencyRate = cur.getDouble(cur.getColumnIndex("CurrencyRate"));
                payment.imgId = 0;
                payment.SortNo = cur.getInt(cur.getColumnIndex("SortNo"));
                if((!payment.Code.equals("SXP"))&&(!payment.Code.equals("SXP_WX"))&&(!payment.Code.equals("SXP_ALI"))) {
                    payments.add(payment);
                }
            }

        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
        return payments;
    }

    /** 根据code 获取付款方式 */
    public synchronized static Payment queryPaymentByCode(String code) throws Exception {
        // Loops over every match and keeps the last one read; Index_Payments on (TenantId, Code)
        // is not unique, so several rows can match. Returns null when none does.
        String sql;
        Payment payment = null;
        Cursor cur = null;
        String[] selectionArgs;

        selectionArgs = new String[] { mAppcts.TenantId + "", code };
        try {
            open();
            sql = "select * from Payments where TenantId = ? and Code = ?";

            cur = mDb.rawQuery(sql, selectionArgs);
            while (cur.moveToNext()) {
                payment = new Payment();
                payment.Id = cur.getLong(cur.getColumnIndex("Id"));
                payment.Code = cur.getString(cur.getColumnIndex("Code"));
                payment.Name = cur.getString(cur.getColumnIndex("Name"));
                payment.CurrencyId = cur.getLong(cur.getColumnIndex("CurrencyId"));
                payment.CurrencyCode = cur.getString(cur.getColumnIndex("CurrencyCode"));
                payment.CurrencyName = cur.getString(cur.getColumnIndex("CurrencyName"));
                payment.CurrencyRate = cur.getDouble(cur.getColumnIndex("CurrencyRate"));
                payment.SortNo = cur.getInt(cur.getColumnIndex("SortNo"));
            }

        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
        return payment;

    }

    /** 根据id 获取付款方式 */
    public synchronized static Payment queryPaymentByID(int id) throws Exception {
        // Returns the first Payments row with this Id in the current tenant, or null when there is
        // none.
        String sql;
        Payment payment = null;
        Cursor cur = null;
        String[] selectionArgs;

        selectionArgs = new String[] { mAppcts.TenantId + "", id + "" };
        try {
            open();
            sql = "select * from Payments where TenantId = ? and Id = ?";

            cur = mDb.rawQuery(sql, selectionArgs);
            if (cur.moveToNext()) {
                payment = new Payment();
                payment.Id = cur.getLong(cur.getColumnIndex("Id"));
                payment.Code = cur.getString(cur.getColumnIndex("Code"));
                payment.Name = cur.getString(cur.getColumnIndex("Name"));
                payment.CurrencyId = cur.getLong(cur.getColumnIndex("CurrencyId"));
                payment.CurrencyCode = cur.getString(cur.getColumnIndex("CurrencyCode"));
                payment.CurrencyName = cur.getString(cur.getColumnIndex("CurrencyName"));
                payment.CurrencyRate = cur.getDouble(cur.getColumnIndex("CurrencyRate"));
                payment.SortNo = cur.getInt(cur.getColumnIndex("SortNo"));
            }

        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
        return payment;

    }

    /** 删除持久化的Operators表数据 */
    public synchronized static void deleteOperators() throws Exception {
        // Removes only the operators of the current tenant and branch; other branches' operators
        // stay.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId, mAppcts.BranchId };
            sql = "delete from Operators where TenantId = ? and BranchId = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 向本地持久化的Operators表中增加记录 */
    public synchronized static void addOperators(Operator operator) throws Exception {
        // Binds 12 values in column order. Index_Operators is unique on (TenantId, BranchId, Code)
        // and Id is the primary key, so a repeated code in one branch or a repeated Id makes the
        // insert throw. Pwd is stored exactly as given.
        String sql;
        Object[] bindArgs;

        bindArgs = new Object[] { operator.Id, mAppcts.TenantId, mAppcts.BranchId, operator.Code, operator.Name,
                operator.EmployeeId, operator.Status, operator.IsCashier, operator.PosGrant, operator.DiscountLimit,
                operator.DiscountAmount,operator.pwd };
        try {
            open();
            sql = "insert into Operators(Id,TenantId,BranchId,Code,Name,EmployeeId,Status,IsCashier,PosGrant,DiscountLimit,DiscountAmount,Pwd) "
                    + "values (?,?,?,  ?,?,?,  ?,?,?,  ?,?,?)";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 删除持久化的Categories表数据 */
    public synchronized static void deleteItemCategories() throws Exception {
        // Removes every category of the current tenant.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId };
            sql = "delete from Categories where TenantId = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 按Id删除持久化的Categories表记录 */
    public synchronized static void deleteItemCategorie(String id) throws Exception {
        // Deletes by Id alone, in whichever tenant the row belongs to.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { id };
            sql = "delete from Categories where Id = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 向本地持久化的Categories表中增加记录 */
    public synchronized static void addItemCategory(Category category) throws Exception {
        // Inserts with the given Id as primary key; Index_Categories makes Code unique per tenant,
        // so a repeated code or Id throws.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { category.Id, mAppcts.TenantId, category.Code, category.Name, category.ParentId };
            sql = "insert into Categories(Id,TenantId,Code,Name,ParentId) values (?,?,?,?,?)";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 按Id更新持久化的Categories表记录 */
    public synchronized static void updateItemCategory(Category category) throws Exception {
        // Rewrites tenant, code, name and parent of the category with category.Id; an Id with no
        // row updates nothing.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId, category.Code, category.Name, category.ParentId, category.Id };
            sql = "update Categories set TenantId=?,Code=?,Name=?,ParentId=?" + "where Id=?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 获取顶级分类 */
    public synchronized static void queryTopCategories(ArrayList<Category> category) throws Exception {
        // Root categories are those with ParentId 0, listed by Code. Columns are read by position
        // in select order Id, Code, Name. The list is cleared before open(), so a failed open
        // leaves it empty.
        String sql;
        Cursor cur = null;
        String[] selectionArgs;

        selectionArgs = new String[] { mAppcts.TenantId + "" };

        category.clear();
        try {
            open();
            sql = "select Id,Code,Name from Categories where TenantId = ? and ParentId = 0 order by Code asc";
            cur = mDb.rawQuery(sql, selectionArgs);
            while (cur.moveToNext()) {
                Category item = new Category();
                item.Id = cur.getLong(0);
                item.Code = cur.getString(1);
                item.Name = cur.getString(2);
                category.add(item);
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
    }

    /** 删除持久化的Brands表数据 */
    public synchronized static void deleteItemBrands() throws Exception {
        // Removes every brand of the current tenant.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId };
            sql = "delete from Brands where TenantId = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 向本地持久化的Brands表中增加记录 */
    public synchronized static void addItemBrands(Brand brand) throws Exception {
        // Index_Brands makes Code unique per tenant, so a repeated code or Id throws.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { brand.Id, mAppcts.TenantId, brand.Code, brand.Name };
            sql = "insert into Brands(Id,TenantId,Code,Name) values (?,?,?,?)";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 删除持久化的Vendors表数据 */
    public synchronized static void deleteVendors() throws Exception {
        // Removes every vendor of the current tenant.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId };
            sql = "delete from Vendors where TenantId = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 向本地持久化的Vendors表中增加记录 */
    public synchronized static void addVendors(Vendor vendor) throws Exception {
        // Binds 11 values in column order; Code is unique per tenant through Index_Vendors.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { vendor.Id, mAppcts.TenantId, vendor.Code, vendor.Name, vendor.Mnemonic,
                    vendor.Type, vendor.Status, vendor.Contacts, vendor.Phone, vendor.Address, vendor.Memo };
            sql = "insert into Vendors(Id,TenantId,Code,Name,Mnemonic, "
                    + "Type,Status,Contacts,Phone,Address,Memo) values (?,?,?,?,?,  ?,?,?,?,  ?,?)";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 删除持久化的ItemVendors表数据 */
    public synchronized static void deleteItemVendors() throws Exception {
        // Removes every item-vendor link of the current tenant across all branches.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId };
            sql = "delete from ItemVendors where TenantId = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 向本地持久化的ItemVendors表中增加记录 */
    public synchronized static void addItemVendors(ItemVendor itemVendor) throws Exception {
        // Unlike the other add methods, errors are caught here: the SQL and the key values are
        // written through SissLog and the exception is not rethrown, so one bad link does not stop
        // the caller's loop. The stored BranchId is the link's own, not the app's.
        String sql = "";
        Object[] bindArgs;

        try {
            open();
            sql = "insert into ItemVendors(Id,TenantId,BranchId,ItemId,VendorId,ContractPrice) values (?,?,?, ?,?,?)";
            bindArgs = new Object[] { itemVendor.Id, mAppcts.TenantId,itemVendor.BranchId, itemVendor.ItemId, itemVendor.VendorId,
                    itemVendor.ContractPrice };
            mDb.execSQL(sql, bindArgs);
        } catch (Exception e) {
            SissLog.Log("报错inset sql---> "+sql +" === "+itemVendor.Id +" == "+
                    itemVendor.BranchId +" == "+itemVendor.ItemId +" == "+itemVendor.VendorId);
            e.printStackTrace();
        }
        finally {
            close();
        }
    }

    /** 删除持久化的Items表数据 */
    public synchronized static void deleteItems() throws Exception {
        // Removes every item of the current tenant; their extra barcodes in ItemMultcodes are not
        // touched here.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { mAppcts.TenantId };
            sql = "delete from Items where TenantId = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 按Id删除持久化的Items表记录 */
    public synchronized static void deleteItem(String id) throws Exception {
        // Deletes by Id alone, in whichever tenant the row belongs to.
        String sql;
        Object[] bindArgs;

        try {
            open();
            bindArgs = new Object[] { id };
            sql = "delete from Items where Id = ?";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

    /** 向本地持久化的Items表中增加记录 */
    public synchronized static void addItems(Item item) throws Exception {
        // Binds 36 values in column order, storing ItemCode in Code and imgUrl in Url.
        // Index_ItemCode makes Code unique per tenant, so inserting an existing code throws.
        // BarcodeKey is left null here; UpdateItems(ItemDisplay) sets it.
        String sql;
        Object[] bindArgs;

        bindArgs = new Object[] { item.Id, mAppcts.TenantId, item.ItemCode, item.ItemName, item.ShortName,
                item.Mnemonic, item.Specification, item.UnitId, item.UnitName, item.imgUrl, item.CategoryId, item.BrandId,
                item.VipPrice2, item.VipPrice3, item.VipPrice4, item.VipPrice5, item.PurcPrice, item.SalePrice,
                item.VipPrice, item.MinPrice, item.IsDiscount, item.ItemType, item.ValidityDays, item.PackFactor,
                item.DeductType, item.DeductValue, item.IsStock, item.Status, item.IsSerialNo, item.IsColorSize,
                item.Description, item.MeasureFlag,item.saleMoney,item.ProductionDate,item.ScoreValue,item.IsScore };
        try {
            open();
            sql = "insert into Items"
                    + "(Id,TenantId,Code,Name,ShortName,Mnemonic,Specification,UnitId,UnitName,Url,CategoryId,BrandId,"
                    + "VipPrice2,VipPrice3,VipPrice4,VipPrice5,PurcPrice,SalePrice,VipPrice,MinPrice,IsDiscount,"
                    + "ItemType,ValidityDays,PackFactor,DeductType,DeductValue,IsStock,Status, "
                    + "IsSerialNo,IsColorSize,  Description,MeasureFlag,saleMoney,ProductionDate,ScoreValue,IsScore) "
                    + "values (?,?,  ?,?,?,?,?,  ?,?,?,?,?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,?,?,?,?,?)";
            mDb.execSQL(sql, bindArgs);

        } finally {
            close();
        }
    }

	/**
	 * Overwrites all synced columns of the item with item.Id and also resets TenantId to the
	 * current tenant. BarcodeKey is not in the set list, so a key written by the ItemDisplay
	 * overload survives this update. 36 values, the Id last for the where clause.
	 */
	public synchronized static void UpdateItems(Item item) throws Exception{
		
		Object[] bindArgs = {
				mAppcts.TenantId,
				item.ItemCode,item.ItemName,
				item.ShortName,
				item.Mnemonic,
				item.Specification,
				item.UnitId,
				item.UnitName,
				item.imgUrl,
				item.CategoryId,
				item.BrandId,
				item.VipPrice2,
				item.VipPrice3,
				item.VipPrice4,
				item.VipPrice5,
				item.PurcPrice,//进货价
				item.SalePrice,
				item.VipPrice,
				item.MinPrice,
				item.IsDiscount,
				item.ItemType,
				item.ValidityDays,
				item.PackFactor,
				item.DeductType,
				item.DeductValue,
				item.IsStock,
				item.Status,
				item.IsSerialNo,
				item.IsColorSize,
				item.Description,
				item.MeasureFlag,
				item.saleMoney,
				item.ProductionDate,
				item.ScoreValue,
				item.IsScore,
				item.Id
		};
		
		try {

			open();
			
			String sql = " update Items set TenantId=?,Code=?,Name=?,ShortName=?,Mnemonic=?,Specification=?," +
					"UnitId=?,UnitName=?,Url=?,CategoryId=?,BrandId=?,VipPrice2=?,VipPrice3=?,VipPrice4=?," +
					"VipPrice5=?,PurcPrice=?," +
					"SalePrice=?,VipPrice=?,MinPrice=?,IsDiscount=?,ItemType=?,ValidityDays=?,PackFactor=?," +
					"DeductType=?,DeductValue=?,IsStock=?,Status=?, IsSerialNo=?,IsColorSize=?," +
					"  Description=?,MeasureFlag=?,saleMoney=?,ProductionDate=?,ScoreValue=?,IsScore=? where Id=?";
			
			mDb.execSQL(sql, bindArgs);
			
		} finally {

			close();
		}
	}

	
	/**
	 * Returns the item with this Id, or null; createItemWithCursor reads from the cursor and this
	 * method closes it afterwards.
	 */
	public synchronized static Item getItem(long Id) throws Exception {

		Cursor cs = null;
		try {
			open();
			String sql = "select * from Items where Id = ?";
			String[] selectArgs = { String.valueOf(Id) };
			cs = mDb.rawQuery(sql, selectArgs);
			Item item = createItemWithCursor(cs);
			return item;
		} finally {
			if (cs != null) {
				cs.close();
			}
			close();
		}
	}

	/**
	 * Looks Items up by Code, not by Id, across all tenants, giving the same result as
	 * getItemByCode.
	 */
	public synchronized static Item getItemDispay(String Id) throws Exception {

		Cursor cs = null;
		try {
			open();
			String sql = "select * from Items where Code = ?";
			String[] selectArgs = { String.valueOf(Id) };
			cs = mDb.rawQuery(sql, selectArgs);
			Item item = createItemWithCursor(cs);
			return item;
		} finally {
			if (cs != null) {
				cs.close();
			}
			close();
		}
	}

	/**
	 * Walks the whole cursor and returns an ItemDisplay built from the last row, or null for an
	 * empty cursor. It neither rewinds nor closes the cursor, which stays the caller's to close.
	 * Columns are read by name, so the select must include each one named here.
	 */
	public synchronized static ItemDisplay createDispalyItemWithCursor(Cursor cc) {
		ItemDisplay di = null;
		while (cc.moveToNext()) {
			di = new ItemDisplay();
			di.ItemId = cc.getLong(cc.getColumnIndex("Id"));
			di.ItemCode = cc.getString(cc.getColumnIndex("Code"));
			di.ItemName = cc.getString(cc.getColumnIndex("Name"));
			di.Specification = cc.getString(cc.getColumnIndex("Specification"));
			di.UnitName = cc.getString(cc.getColumnIndex("UnitName"));
			di.SalePrice = cc.getDouble(cc.getColumnIndex("SalePrice"));
			di.VipPrice = cc.getDouble(cc.getColumnIndex("VipPrice"));
			di.ShortName = cc.getString(cc.getColumnIndex("ShortName"));
			di.Mnemonic = cc.getString(cc.getColumnIndex("Mnemonic"));
			di.PurcPrice = cc.getDouble(cc.getColumnIndex("PurcPrice"));
			di.PackFactor = cc.getDouble(cc.getColumnIndex("PackFactor"));
			di.UnitId = cc.getLong(cc.getColumnIndex("UnitId"));
			di.IsStock = cc.getString(cc.getColumnIndex("IsStock"));
		}
		return di;
	}

	
	/**
	 * 商品返回
	 */
	public synchronized static Item createItemWithCursor(Cursor cc) {
		// Walks the whole cursor and returns an Item from the last row, or null when the cursor is
		// empty; the caller closes the cursor. Columns not read here, such as purchase price, vip
		// prices 2 to 5, mnemonic and score values, keep the defaults of a new Item.
		Item item = null;
		while (cc.moveToNext()) {
			item = new Item();
			item.Id = cc.getLong(cc.getColumnIndex("Id"));
			item.ItemCode = cc.getString(cc.getColumnIndex("Code"));
			item.ItemName = cc.getString(cc.getColumnIndex("Name"));
			item.ShortName = cc.getString(cc.getColumnIndex("ShortName"));
			item.Specification = cc.getString(cc.getColumnIndex("Specification"));
			item.UnitId = cc.getLong(cc.getColumnIndex("UnitId"));
			item.UnitName = cc.getString(cc.getColumnIndex("UnitName"));
			item.imgUrl = cc.getString(cc.getColumnIndex("Url"));
			item.SalePrice = cc.getDouble(cc.getColumnIndex("SalePrice"));
			item.VipPrice = cc.getDouble(cc.getColumnIndex("VipPrice"));
			item.MinPrice = cc.getDouble(cc.getColumnIndex("MinPrice"));
			item.IsDiscount = cc.getString(cc.getColumnIndex("IsDiscount"));
			item.ItemType = cc.getString(cc.getColumnIndex("ItemType"));
			item.DeductType = cc.getString(cc.getColumnIndex("DeductType"));
			item.DeductValue = cc.getDouble(cc.getColumnIndex("DeductValue"));
			item.CategoryId = cc.getLong(cc.getColumnIndex("CategoryId"));
			item.BrandId = cc.getLong(cc.getColumnIndex("BrandId"));
			item.IsStock = cc.getString(cc.getColumnIndex("IsStock"));
			item.Status = cc.getString(cc.getColumnIndex("Status"));
			item.MeasureFlag = cc.getString(cc.getColumnIndex("MeasureFlag"));
			item.saleMoney = cc.getDouble(cc.getColumnIndex("saleMoney"));
		}
		return item;
	}

	/**
	 * Matches Code across every tenant; Code is unique within a tenant, so a single-tenant
	 * database yields at most one item. Returns null when nothing matches.
	 */
	public synchronized static Item getItemByCode(String ItemCode)
			throws Exception {
		Cursor cs = null;
		try {
			open();
			String sql = "select * from Items where Code = ?";
			String[] selectArgs = { ItemCode };
			cs = mDb.rawQuery(sql, selectArgs);
			Item item = createItemWithCursor(cs);
			return item;
		} finally {

			if (cs != null) {

				cs.close();
			}

			close();
		}
	}

	/**
	 * 商品简短名称
	 */
	public synchronized static String getItemShortName(long Id) {
		// Returns the ShortName of the item with this Id, the empty default when none is found, or
		// that default after an error, which is printed and swallowed.
		Cursor cs = null;
		String name = "";
		try {
			open();
			String sql = "select ShortName from Items where Id = ?";
			String[] selectArgs = { String.valueOf(Id) };
			cs = mDb.rawQuery(sql, selectArgs);
			while (cs.moveToNext()) {
				name = cs.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {

				cs.close();
			}

			close();
		}

		return name;

	}

	/**
	 * 采购单，采退单查询 ,销售库存查询
	 * @param CategoryId
	 * @param array
	 * @param sheetType
	 * @throws Exception
	 */
    public synchronized static void queryItemByCategoryId(long CategoryId,
            ArrayList<ItemDisplay> array, EnumSheetType sheetType) throws Exception {
        // Lists up to mAppcts.LIMITS items of the category and of every category whose Code starts
        // with its Code, filtered by sheet type and ordered by Code. Codes act as a prefix
        // hierarchy: category Code 01 becomes the pattern 01%, which matches 01, 0101 and 0102. An
        // unknown CategoryId or an empty code leaves array empty.
        String sql;
        String[] selectArgs;
        String categoryCode = "";
        array.clear();
        Cursor cs = null;
        try {
            open();

            String categorySql = "select Code from Categories where Id = ?";
            String[] args = {String.valueOf(CategoryId)};
            cs = mDb.rawQuery(categorySql, args);
            if (cs.moveToNext()) {
                categoryCode = cs.getString(0);
            }
            // The lookup cursor is closed before cs is reused for the item query, so finally only
            // has the second one to close.
            cs.close();
            Log.v("商品类别Code", categoryCode);
            if (!(categoryCode.length() == 0)) {

                categoryCode = categoryCode.trim() + "%";

                sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.VipPrice2,a.VipPrice3," +//10
                        "a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock," +//18
                        "a.ProductionDate,a.IsScore,a.ScoreValue" +//21
                        " from Items a where a.TenantId = ? " +
                        "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?)";


                selectArgs = new String[]{String.valueOf(mAppcts.TenantId), categoryCode};

                // Sheet-type filters: PI adds nothing, RO drops ELIMINATED items and keeps
                // ItemType G, GL keeps stock-managed G items, SALE drops ELIMINATED and STOPSALE,
                // other types add nothing. Status values are spliced into the SQL text from the
                // enum rather than bound.
                if (sheetType == EnumSheetType.PI) {

                } else if (sheetType == EnumSheetType.RO) {

                    String str = sql + " and (a.Status != '" + EnumItemStatus.ELIMINATED.getValue() + "' and a.ItemType = 'G')";
                    sql = str;


                } else if (sheetType == EnumSheetType.GL) {
                    String str = sql + " and (a.IsStock = 'Y') and a.ItemType = 'G'";
                    sql = str;


                } else if (sheetType == EnumSheetType.SALE) {
                    String str = sql + " and (a.Status != '" + EnumItemStatus.ELIMINATED.getValue()
                            + "' and a.Status != '" + EnumItemStatus.STOPSALE.getValue() + "')";
                    sql = str;
                }

                // Items whose Code is the literal 99999999 are left out of this list.
                String str = sql + " and a.Code != '99999999' ";
                sql = str;

                // LIMITS is concatenated into the SQL, so at most that many rows come back and
                // only the first page is fetched.
                str = sql + " order by Code asc limit " + mAppcts.LIMITS + " offset 0";
                sql = str;

                cs = mDb.rawQuery(sql, selectArgs);

                // Reads by position, so the select's column order is part of the contract: Status
                // at index 16 is mapped back with EnumItemStatus.getEnum, IsScore at 19 and
                // ScoreValue at 20.
                while (cs.moveToNext()) {

                    ItemDisplay di = new ItemDisplay();
                    di.ItemId = cs.getLong(0);
                    di.ItemCode = cs.getString(1);
                    di.ItemName = cs.getString(2);
                    di.Specification = cs.getString(3);
                    di.UnitName = cs.getString(4);
                    di.SalePrice = cs.getDouble(5);
                    di.VipPrice = cs.getDouble(6);
                    di.ShortName = cs.getString(7);
                    di.VipPrice2 = cs.getDouble(8);
                    di.VipPrice3 = cs.getDouble(9);
                    di.VipPrice4 = cs.getDouble(10);
                    di.VipPrice5 = cs.getDouble(11);
                    di.Mnemonic = cs.getString(12);
                    di.PurcPrice = cs.getDouble(13);
                    di.PackFactor = cs.getDouble(14);
                    di.UnitId = cs.getLong(15);
                    di.Status = EnumItemStatus.getEnum(cs.getString(16));
                    di.IsStock = cs.getString(17);
                    di.ProductionDate = cs.getString(18);
                    di.isScore = cs.getString(19);
                    di.ScoreValue = cs.getDouble(20);
                    array.add(di);
                }
            }

        } finally {

            if (cs != null) {

                cs.close();
            }

            close();
        }

    }

   /**
	 * 销售 查询商品  库存查询
	 * @param str
	 * @param array
	 * @param sheetType
	 * @throws Exception
	 */
    public synchronized static void queryItemByString(String str, ArrayList<ItemDisplay> array,
            EnumSheetType sheetType, int which) throws Exception {

        // Hands which to the five-argument queryItems as the search mode: 0 gives a substring
        // search, any other value an exact match tried column by column. No class filter is
        // passed.
        queryItems(str, array, sheetType, null,which);
    }

    /**
     * 快速入库，商品查询返回
     *
     * @param str
     * @param array
     * @param sheetType
     * @throws Exception
     */
    public synchronized static void queryFastItemByString(String str, ArrayList<ItemDisplay> array,
            EnumSheetType sheetType) throws Exception {
        // Delegates to queryFastItems, an exact lookup by item Code; sheetType is passed on, but
        // queryFastItems does not read it.
        queryFastItems(str, array, sheetType, null);

    }

    /**
     * Substring search over item code, name, mnemonic and every extra barcode, optionally narrowed
     * by sheet type and by a category, brand or vendor chosen in itemClassDisplay. Each value is
     * wrapped in %, so searching 123 matches a code such as A1234. Through the left join an item
     * with several barcodes comes back once per barcode; the contains check drops repeats only as
     * far as ItemDisplay's equals treats those rows as equal. Capped at LIMITS, ordered by Code.
     */
    public synchronized static void queryItems(String str, ArrayList<ItemDisplay> array,
           EnumSheetType sheetType, ItemClassDisplay itemClassDisplay) throws Exception {

        String sql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName," +
                "a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode " +
                "from Items a " +
                "left join ItemMultcodes b on b.ItemId = a.Id " +
                "where a.TenantId = ?  " +
                "and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)";

        // The same %-wrapped text is bound four times, once per like test.
        str = "%" + str + "%";

        // Bind values start as the tenant and the four patterns, one per ? in the where clause;
        // the class filter appends its value afterwards, in the same order its ? is added to the
        // SQL.
        String selectArgs[] = {String.valueOf(mAppcts.TenantId), str, str, str,str};
        List<String> selectArgsList = new ArrayList<String>(Arrays.asList(selectArgs));

        array.clear();

        Cursor cs = null;
        try {
            // Only RO and GL narrow this search; PI and SALE add no status filter here, unlike
            // queryItemByCategoryId.
            if (sheetType == EnumSheetType.PI) {
               
            } else if (sheetType == EnumSheetType.RO) {

                String str2 = sql + " and (a.Status != '" + EnumItemStatus.ELIMINATED.getValue() + "' and a.ItemType = 'G')";
                sql = str2;

            } else if (sheetType == EnumSheetType.GL) {
                String str2 = sql + " and (a.IsStock = 'Y') and a.ItemType = 'G'";
                sql = str2;

            } else if (sheetType == EnumSheetType.SALE) {

            }

            if (itemClassDisplay != null) {
                ExtFunc.d("DbSQLite", itemClassDisplay.toString());
                // which picks the filter: 0 matches the category and any category whose Code
                // starts with its Code, 1 a brand Id, 2 a vendor linked through ItemVendors. These
                // are the values queryChildCategories, queryAllBrands and queryAllVendors assign.
                // For 1 and 2 the bound value is the Id, added just after the switch.
                switch (itemClassDisplay.which) {
                    case 0:
                        String str2 = sql + "and exists(select 1 from Categories c where c.TenantId = a.TenantId and c.Id = a.CategoryId and c.Code like ?)";
                        selectArgsList.add(itemClassDisplay.Code.trim() + "%");
                        sql = str2;
                        break;
                    case 1://品牌
                        str2 = sql + " and a.BrandId = ? ";
                        sql = str2;
                        break;
                    case 2:
                        str2 = sql + "and exists(select 1 from ItemVendors c where c.TenantId = a.TenantId and c.ItemId = a.Id and c.VendorId = ?)";
                        sql = str2;
                        break;
                }

                // Case 0 already added the code prefix, so the Id is appended only for brand and
                // vendor filters.
                if (itemClassDisplay.which != 0) {
                    selectArgsList.add(String.valueOf(itemClassDisplay.Id));
                }
            }

            String str3 = sql + " and a.Code != '99999999' ";
            sql = str3;

            str3 = sql + " order by a.Code asc limit " + mAppcts.LIMITS + " offset 0";
            sql = str3;


            // The connection is opened only after the SQL text and bind list are complete.
            open();
            cs = mDb.rawQuery(sql, selectArgsList.toArray(new String[selectArgsList.size()]));
            System.out.println("___________" + sql);
            while (cs.moveToNext()) {
                ItemDisplay di = new ItemDisplay();
                di.ItemId = cs.getLong(0);
                di.ItemCode = cs.getString(1);
                di.ItemName = cs.getString(2);
                di.Specification = cs.getString(3);
                di.UnitName = cs.getString(4);
                di.SalePrice = cs.getDouble(5);
                di.VipPrice = cs.getDouble(6);
                di.ShortName = cs.getString(7);
                di.VipPrice2 = cs.getDouble(8);
                di.VipPrice3 = cs.getDouble(9);
                di.VipPrice4 = cs.getDouble(10);
                di.VipPrice5 = cs.getDouble(11);
                di.Mnemonic = cs.getString(12);
                di.PurcPrice = cs.getDouble(13);
                di.PackFactor = cs.getDouble(14);
                di.UnitId = cs.getLong(15);
                di.Status = EnumItemStatus.getEnum(cs.getString(16));
                di.IsStock = cs.getString(17);
                di.ItemBarcode = cs.getString(18);
                // Skips an entry when the list already holds one equal to it by ItemDisplay's
                // equals.
                if (!array.contains(di)) {
                    array.add(di);
                }

            }

        } finally {
            if (cs != null) {

                cs.close();
            }

        }

    }

    /**
     * Item search with two modes. mOption 0 is one substring query over code, name, mnemonic and
     * barcode. Any other value treats conditions as an exact value and tries a.Code, a.Name,
     * a.Mnemonic and b.Code in that order, stopping at the first column that yields rows, so a
     * value equal to an item code never falls through to a name match. Both paths get sheet, class
     * and LIMITS clauses from getMyData and also read IsScore and ScoreValue.
     */
    public synchronized static void queryItems(String conditions, ArrayList<ItemDisplay> returnArray, EnumSheetType SheetType, ItemClassDisplay itemClassDisplay, int mOption) throws Exception {
        Cursor cur = null;
        try {
            ArrayList<String> params = null;
            // Mode 0 binds the tenant and four %-wrapped patterns; the exact mode binds the tenant
            // and the raw value once, because each attempt has a single column = ? test.
            if (mOption == 0) {
                String temp = "%" + conditions + "%";
                String[] mParams = {String.valueOf(mAppcts.TenantId), temp, temp, temp, temp};
                params = new ArrayList<String>(Arrays.asList(mParams));
            } else {
                String[] mParams = {String.valueOf(mAppcts.TenantId), conditions};
                params = new ArrayList<String>(Arrays.asList(mParams));
            }

            returnArray.clear();
            String sql = "";
            // default is written before case 0, but Java still sends 0 to case 0; every other
            // mOption value runs the default branch.
            switch (mOption) {
                default:
                    // exact match, trying each column in turn until one of them returns rows
                    open();
                    // Order of the exact attempts: item code first, then name, mnemonic and
                    // finally an extra barcode from ItemMultcodes.
                    String tempArray[] = {"a.Code", "a.Name", "a.Mnemonic", "b.Code"};

                    for (int i = 0; i < tempArray.length; i++) {
                        String tempSql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode,a.IsScore,a.ScoreValue"
                                + " from Items a left join ItemMultcodes b on b.ItemId = a.Id where a.TenantId = ? "
                                + " and " + tempArray[i] + " = ?";
                        // getMyData appends class-filter values to the list it is given, so each
                        // attempt works on a fresh copy; reusing params would add one more value
                        // per attempt and stop matching the number of placeholders.
                        ArrayList<String> passParams = new ArrayList<String>(params);
                        sql = getMyData(SheetType, itemClassDisplay, passParams, tempSql);
                        cur = mDb.rawQuery(sql, passParams.toArray(new String[passParams.size()]));
                        System.out.println("___________" + sql);
                        while (cur.moveToNext()) {
                            ItemDisplay model = new ItemDisplay();
                            model.ItemId = cur.getLong(0);
                            model.ItemCode = cur.getString(1);
                            model.ItemName = cur.getString(2);
                            model.Specification = cur.getString(3);
                            model.UnitName = cur.getString(4);
                            model.SalePrice = cur.getDouble(5);
                            model.VipPrice = cur.getDouble(6);
                            model.ShortName = cur.getString(7);
                            model.VipPrice2 = cur.getDouble(8);
                            model.VipPrice3 = cur.getDouble(9);
                            model.VipPrice4 = cur.getDouble(10);
                            model.VipPrice5 = cur.getDouble(11);
                            model.Mnemonic = cur.getString(12);
                            model.PurcPrice = cur.getDouble(13);
                            model.PackFactor = cur.getDouble(14);
                            model.UnitId = cur.getLong(15);
                            model.Status = EnumItemStatus.getEnum(cur.getString(16));
                            model.IsStock = cur.getString(17);
                            model.ItemBarcode = cur.getString(18);
                            model.isScore = cur.getString(19);
                            model.ScoreValue = cur.getDouble(20);
                            if (!returnArray.contains(model)) {
                                returnArray.add(model);
                            }
                        }
                        // Stops at the first column that produced rows; when all four attempts
                        // find nothing, the list stays empty.
                        if (returnArray.size() != 0) {
                            break;
                        }
                    }
                    break;
                case 0:
                    String tempSql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode,a.IsScore,a.ScoreValue"
                            + " from Items a left join ItemMultcodes b on b.ItemId = a.Id where a.TenantId = ? "
                            + " and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)";
                    // Here params itself is extended by getMyData, which works because this query
                    // runs only once.
                    sql = getMyData(SheetType, itemClassDisplay, params, tempSql);
                    open();
                    cur = mDb.rawQuery(sql, params.toArray(new String[params.size()]));
                    System.out.println("___________" + sql);
                    while (cur.moveToNext()) {
                        ItemDisplay model = new ItemDisplay();
                        model.ItemId = cur.getLong(0);
                        model.ItemCode = cur.getString(1);
                        model.ItemName = cur.getString(2);
                        model.Specification = cur.getString(3);
                        model.UnitName = cur.getString(4);
                        model.SalePrice = cur.getDouble(5);
                        model.VipPrice = cur.getDouble(6);
                        model.ShortName = cur.getString(7);
                        model.VipPrice2 = cur.getDouble(8);
                        model.VipPrice3 = cur.getDouble(9);
                        model.VipPrice4 = cur.getDouble(10);
                        model.VipPrice5 = cur.getDouble(11);
                        model.Mnemonic = cur.getString(12);
                        model.PurcPrice = cur.getDouble(13);
                        model.PackFactor = cur.getDouble(14);
                        model.UnitId = cur.getLong(15);
                        model.Status = EnumItemStatus.getEnum(cur.getString(16));
                        model.IsStock = cur.getString(17);
                        model.ItemBarcode = cur.getString(18);
                        model.isScore = cur.getString(19);
                        model.ScoreValue = cur.getDouble(20);
                        if (!returnArray.contains(model)) {
                            returnArray.add(model);
                        }
                    }
                    break;
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }

        }
    }

    /**
     * Appends to sql the sheet-type filter, the optional category, brand or vendor filter, the
     * exclusion of code 99999999, ordering by item code and the LIMITS cap, and returns the new
     * text. Class-filter values are added to params in place, so callers bind params only after
     * this call. The base SQL must alias Items as a and end inside its where clause, since each
     * fragment starts with and.
     */
    private synchronized static String getMyData(EnumSheetType eyst,
                                                 ItemClassDisplay curCategories, ArrayList<String> params, String sql) {
        if (eyst == EnumSheetType.PI) {
        } else if (eyst == EnumSheetType.RO) {
            sql += " and (a.Status != '" + EnumItemStatus.ELIMINATED.getValue() + "' and a.ItemType = 'G')";
        } else if (eyst == EnumSheetType.GL) {
            sql += " and (a.IsStock = 'Y') and a.ItemType = 'G'";
        } else if (eyst == EnumSheetType.SALE) {
        }

        if (curCategories != null) {
            ExtFunc.d("DbSQLite", curCategories.toString());

            switch (curCategories.which) {
                case 0:
                    // The fragment has no leading space; the text before it ends in ), ? or a
                    // quoted literal, which SQLite still separates from the keyword.
                    sql += "and exists(select 1 from Categories c where c.TenantId = a.TenantId and c.Id = a.CategoryId and c.Code like ?)";
                    params.add(curCategories.Code.trim() + "%");
                    break;
                case 1:
                    sql += " and a.BrandId = ? ";
                    break;
                case 2:
                    sql += "and exists(select 1 from ItemVendors c where c.TenantId = a.TenantId and c.ItemId = a.Id and c.VendorId = ?)";
                    break;
            }
            // Category filters already added their prefix pattern, so only brand and vendor
            // filters bind the Id.
            if (curCategories.which != 0) {
                params.add(String.valueOf(curCategories.Id));
            }
        }

        // The order by and limit must stay last, after every filter has been appended.
        sql += " and a.Code != '99999999' ";
        sql += " order by a.Code asc limit " + mAppcts.LIMITS + " offset 0";

        return sql;
    }

    /**
     * Exact lookup by item Code within the current tenant, without the barcode join, sheet filter
     * or class filter; SheetType and mItemClassDisplay are accepted but not read. Reads 18 columns
     * by position, with the vip prices 2 to 5 last.
     */
    public static void queryFastItems(String conditions,
                                      ArrayList<ItemDisplay> returnArray, EnumSheetType SheetType,
                                      ItemClassDisplay mItemClassDisplay) throws Exception {
        String[] mParams = {String.valueOf(mAppcts.TenantId), conditions};
        ArrayList<String> params = new ArrayList<String>(Arrays.asList(mParams));
        returnArray.clear();
        String sql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a where a.TenantId = ? and a.Code =?";
        Cursor cur = null;
        try {
            open();
            cur = mDb.rawQuery(sql, params.toArray(new String[params.size()]));
            while (cur.moveToNext()) {
                ItemDisplay model = new ItemDisplay();
                model.ItemId = cur.getLong(0);
                model.ItemCode = cur.getString(1);
                model.ItemName = cur.getString(2);
                model.Specification = cur.getString(3);
                model.UnitName = cur.getString(4);
                model.SalePrice = cur.getDouble(5);
                model.VipPrice = cur.getDouble(6);
                model.ShortName = cur.getString(7);
                model.Mnemonic = cur.getString(8);
                model.PurcPrice = cur.getDouble(9);
                model.PackFactor = cur.getDouble(10);
                model.UnitId = cur.getLong(11);
                model.Status = EnumItemStatus.getEnum(cur.getString(12));
                model.IsStock = cur.getString(13);
                model.VipPrice2 = cur.getDouble(14);
                model.VipPrice3 = cur.getDouble(15);
                model.VipPrice4 = cur.getDouble(16);
                model.VipPrice5 = cur.getDouble(17);

                if (!returnArray.contains(model)) {
                    returnArray.add(model);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
    }

    /**
     * Prefix search on the item mnemonic within one category and every category whose Code starts
     * with its Code, at most 50 rows. conditions gets only a trailing %, so AB finds mnemonics
     * beginning with AB. Errors are printed and swallowed, leaving the list empty or partly
     * filled.
     */
    public static void queryItemByFilterIndex(String conditions, ArrayList<ItemDisplay> returnArray, long categoryId) {
        conditions = conditions + "%";
        returnArray.clear();
        Cursor cur = null;
        String tempCode = null;
        try {
            open();
            cur = mDb.rawQuery("select Code from Categories where Id = ?", new String[]{String.valueOf(categoryId)});
            if (cur.moveToNext()) {
                tempCode = cur.getString(0);
            }
            // The category cursor is closed before cur is reused for the item query, so finally
            // has only the second cursor to close.
            cur.close();

            Log.v("商品类别Code", tempCode);
            // An empty category code ends the search with an empty list; the finally block still
            // closes the connection.
            if (tempCode.length() == 0) {
                return;
            }
            tempCode = tempCode.trim() + "%";

            String[] params = {String.valueOf(mAppcts.TenantId), conditions, tempCode};
            String sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
                    + "where a.TenantId = ? and upper(a.Mnemonic) like ? "
                    + "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?)";
            // The cap here is a fixed 50 rather than mAppcts.LIMITS, and there is no order by.
            sql += " limit 50 offset 0 ";
            cur = mDb.rawQuery(sql, params);
            while (cur.moveToNext()) {
                ItemDisplay itemDisplay = new ItemDisplay();
                itemDisplay.Status = EnumItemStatus.getEnum(cur.getString(12));
                itemDisplay.IsStock = cur.getString(13);
                itemDisplay.ItemId = cur.getLong(0);
                itemDisplay.ItemCode = cur.getString(1);
                itemDisplay.ItemName = cur.getString(2);
                itemDisplay.Specification = cur.getString(3);
                itemDisplay.UnitName = cur.getString(4);
                itemDisplay.SalePrice = cur.getDouble(5);
                itemDisplay.VipPrice = cur.getDouble(6);
                itemDisplay.ShortName = cur.getString(7);
                itemDisplay.Mnemonic = cur.getString(8);
                itemDisplay.PurcPrice = cur.getDouble(9);
                itemDisplay.PackFactor = cur.getDouble(10);
                itemDisplay.UnitId = cur.getLong(11);
                itemDisplay.VipPrice2 = cur.getDouble(14);
                itemDisplay.VipPrice3 = cur.getDouble(15);
                itemDisplay.VipPrice4 = cur.getDouble(16);
                itemDisplay.VipPrice5 = cur.getDouble(17);
                ExtFunc.d("DbSQLite", "queryItemByFilterIndex row content:%s", itemDisplay.toString());
                returnArray.add(itemDisplay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            close();
        }
    }

    /**
     * 删除多条码
     */
    public synchronized static void deleteItemMultcodes() throws Exception {
        // Removes every extra barcode of the current tenant.
        try {
            open();
            Object[] params = {mAppcts.TenantId};
            mDb.execSQL("delete from ItemMultcodes where TenantId = ?", params);
        } finally {
            close();
        }
    }

    /**
     * 删除
     *
     * @param id 多条码Id
     */
    public synchronized static void deleteItemMultcode(String id) throws Exception {
        // Deletes one extra barcode by its Id alone.
        try {
            open();
            Object[] params = {id};
            mDb.execSQL("delete from ItemMultcodes where  Id = ?", params);
        } finally {
            close();
        }
    }

    /**
     * Inserts with the given Id as primary key; the index on tenant, item and code is not unique,
     * so the same code can be linked to several items.
     */
    public synchronized static void addItemMultcode(ItemMultcode model) throws Exception {
        try {
            open();
            Object[] params = {model.Id, mAppcts.TenantId, model.Code, model.ItemId};
            mDb.execSQL("insert into ItemMultcodes(Id,TenantId,Code,ItemId) values (?,?,?,?)", params);
        } finally {
            close();
        }
    }

    /**
     * Rewrites tenant, code and item of the barcode with model.Id; an unknown Id changes nothing.
     */
    public synchronized static void updateItemMultcode(ItemMultcode model) throws Exception {
        try {
            open();
            Object[] params = {mAppcts.TenantId, model.Code, model.ItemId, model.Id};
            mDb.execSQL("update ItemMultcodes set TenantId=?,Code=?,ItemId=? where Id = ?", params);
        } finally {
            close();
        }
    }

    /**
     * Removes every member category of the current tenant.
     */
    public synchronized static void deleteMemberCategories() throws Exception {
        try {
            open();
            Object[] params = {mAppcts.TenantId};
            mDb.execSQL("delete from MemberCategories where TenantId = ?", params);
        } finally {
            close();
        }
    }

    /**
     * Binds 7 values in column order; DiscountRate goes to a smallint column.
     */
    public synchronized static void addMemberCategories(MemberCategory model) throws Exception {
        try {
            open();
            Object[] params = {model.Id, mAppcts.TenantId, model.Code, model.Name, model.Scheme, model.DiscountRate,
                    model.IsCountScore};
            mDb.execSQL(
                    "insert into MemberCategories(Id,TenantId," + "Code,Name,Scheme,DiscountRate,IsCountScore"
                            + ") values (?,?,  ?,?,  ?,?,?)", params);
        } finally {
            close();
        }
    }

    /**
     * Clears and refills returnArray with the current tenant's member categories in table order;
     * DiscountRate is read with getShort to match its column.
     */
    public static void queryMemberCategories(ArrayList<MemberCategory> returnArray)
            throws Exception {
        String[] params = {String.valueOf(mAppcts.TenantId)};
        returnArray.clear();
        Cursor cur = null;
        try {
            open();
            String sql = "select * from MemberCategories where TenantId = ? ";
            cur = mDb.rawQuery(sql, params);
            while (cur.moveToNext()) {
                MemberCategory model = new MemberCategory();
                model.Id = cur.getLong(cur.getColumnIndex("Id"));
                model.Code = cur.getString(cur.getColumnIndex("Code"));
                model.Name = cur.getString(cur.getColumnIndex("Name"));
                model.Scheme = cur.getString(cur.getColumnIndex("Scheme"));
                model.DiscountRate = cur.getShort(cur.getColumnIndex("DiscountRate"));
                model.IsCountScore = cur.getString(cur.getColumnIndex("IsCountScore"));
                returnArray.add(model);
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
    }

    //region 挂单数据相关内容

    /**
     * 标记当前销售单主要是为了提供挂单功能
     */
    public static boolean markBillSuspended(String billNo) throws Exception {
        // Suspends the bill in progress by naming its DataFlag 0 cart lines and header billNo and
        // setting DataFlag 1. The header is updated only when at least one line changed, and the
        // result reflects the last update run. Example: three lines and one header give counts 3
        // then 1 and return true; an empty cart gives 0 and returns false with the header
        // untouched. Payment lines are not touched, and the two updates have no transaction around
        // them.
        boolean retValue = false;

        ContentValues values = new ContentValues();
        values.put("BillNo", billNo);
        // DataFlag is written as the text 1; the column's integer affinity stores it as the number
        // 1, so DataFlag = 1 queries find it.
        values.put("DataFlag", "1");
        String[] params = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId)};
        try {
            open();
            int result = mDb.update("SaleFlows", values, "TenantId=? and BranchId = ? and DataFlag=0", params);
            if (result > 0) {
                result = mDb.update("BillInfo", values, "TenantId=? and BranchId = ? and DataFlag = 0", params);
            }
            retValue = (result > 0);
        } finally {
            close();
        }
        return retValue;
    }

    /**
     * 挂单之后清空操作
     */
    public static boolean wipeSuspendedBill(String billTitle) throws Exception {
        // Restores a suspended bill as the current one: deletes the current header, then turns the
        // lines named billTitle back into DataFlag 0 with an empty BillNo and, if any matched,
        // does the same for their header. Current cart lines are not deleted, so any still present
        // stay beside the restored ones. Returns true only when the header update matched; with no
        // matching lines the current header is gone and false is returned.
        boolean returnValue = false;
        String[] params = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId), billTitle};
        ContentValues values = new ContentValues();
        values.put("BillNo", "");
        values.put("DataFlag", "0");
        try {
            open();
            String s = String.valueOf(mAppcts.TenantId);
            String a = String.valueOf(mAppcts.BranchId);
            // Removing the current header first leaves room for the restored header to become the
            // single DataFlag 0 row.
            mDb.execSQL("delete from BillInfo where TenantId=? and BranchId =? and DataFlag=0", new String[]{s, a});

            int result = mDb.update("SaleFlows", values, "TenantId=? and BranchId =? and BillNo=? and DataFlag=1", params);
            if (result > 0) {
                result = mDb.update("BillInfo", values, "TenantId=? and BranchId =? and BillNo=? and DataFlag=1", params);
            }
            returnValue = (result > 0);
        } finally {
            close();
        }
        return returnValue;
    }

    /**
     * 删除挂单
     */
    public static boolean deleteSuspendedBill(String billTitle) throws Exception {
        // Deletes the lines and then the header carrying this BillNo, whatever their DataFlag; the
        // header is deleted only if lines were. Returns whether the last delete removed anything.
        // The two deletes have no transaction around them.
        boolean returnValue = false;
        String[] params = new String[]{billTitle, String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId)};
        try {
            open();
            //删除销售流水
            int result = mDb.delete("SaleFlows", "BillNo=? and TenantId=? and BranchId=?", params);
            if (result > 0) {
                result = mDb.delete("BillInfo", "BillNo=? and TenantId=? and BranchId=?", params);
            }
            returnValue = (result > 0);
        } finally {
            close();
        }
        return returnValue;
    }

    /**
     * 获取所有挂单名称
     */
    public static ArrayList<String> getAllSuspendedBillTitle() throws Exception {
        // Returns the names of the suspended bills of this tenant and branch, each once, in
        // ascending text order; these are the BillNo values given to markBillSuspended.
        ArrayList<String> arrayList = new ArrayList<String>();
        Cursor cur = null;
        String[] params = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId)};
        try {
            open();
            String sql = "select distinct BillNo from SaleFlows where TenantId = ? and BranchId=? and DataFlag=1 order by BillNo asc";
            cur = mDb.rawQuery(sql, params);

            while (cur.moveToNext()) {
                arrayList.add(cur.getString(0));
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
        return arrayList;
    }

    /**
     * 获取挂单的详情
     */
    public static void getSuspendedBillDetail(String billTitle, ArrayList<SaleFlow> arrayList) throws Exception {
        // Fills arrayList with the lines of one suspended bill in RowNo order, skipping lines with
        // negative SaleMoney as querySaleFlowsWithMoneyNZ does for the open cart. The SQL spells
        // the column billNo; SQLite matches column names regardless of case.
        Cursor cur = null;
        arrayList.clear();
        try {
            open();
            String sql = "select * from SaleFlows where TenantId = ? and BranchId=? " +
                    "and billNo =? and DataFlag= 1 and SaleMoney>=0 " +
                    "order by RowNo asc";
            String[] params = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId), billTitle};
            cur = mDb.rawQuery(sql, params);
            while (cur.moveToNext()) {
                SaleFlow tmpSaleFlow = new SaleFlow();
                readSaleFlowCursor(cur, tmpSaleFlow);
                arrayList.add(tmpSaleFlow);
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
    }

    /**
     * 判断未完成的操作是否存在
     */
    public static boolean hasSuspendedBill() throws Exception {
        // Counts DataFlag 1 lines of every tenant and branch, unlike the other suspended-bill
        // queries; a count of 0 gives false.
        boolean result = false;
        Cursor cur = null;
        try {
            open();
            cur = mDb.rawQuery("select count(DataFlag) as cnt from SaleFlows where DataFlag=1", null);
            if (cur.moveToNext()) {
                result = cur.getInt(0) != 0;
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            close();
        }
        return result;
    }
	/**
	 * 检索子类集合
	 * @param parent
	 * @param array
	 * @throws Exception 
	 */
	public static void queryChildCategories(long parent,ArrayList<ItemClassDisplay> array) throws Exception{
		// Lists direct children only, those whose ParentId equals parent, by Code. Each entry gets
		// which 0, the value getMyData reads as a category filter by code prefix.
		Cursor cursor = null;
		String[] paras = {String.valueOf(mAppcts.TenantId),String.valueOf(parent)};
		
		array.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name,ParentId,TenantId from Categories where TenantId = ? and ParentId = ? order by Code asc", paras);

			while (cursor.moveToNext()) {
				ItemClassDisplay obj = new ItemClassDisplay();
				obj.Id = cursor.getLong(0);
				obj.Code = cursor.getString(1);
				obj.Name = cursor.getString(2);
				obj.ParentId = cursor.getLong(3);
				obj.TenantId = cursor.getLong(4);
				obj.which = 0; 
				Log.d("DbSQLite", "queryChildCategories::"+obj.toString());
				
				array.add(obj);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
	/**
	 * 检索品牌集合
	 * @param array
	 * @throws Exception 
	 */
	public static void queryAllBrands(ArrayList<ItemClassDisplay> array) throws Exception{
		// Lists the current tenant's brands by Code, each with which 1 so getMyData filters items
		// by this brand's Id.
		Cursor cursor = null;
		String[] paras = {String.valueOf(mAppcts.TenantId)};
		
		array.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name,TenantId from Brands where TenantId = ? order by Code asc", paras);

			while (cursor.moveToNext()) {
				ItemClassDisplay obj = new ItemClassDisplay();
				obj.Id = cursor.getLong(0);
				obj.Code = cursor.getString(1);
				obj.Name = cursor.getString(2);
				obj.TenantId = cursor.getLong(3);
				obj.which = 1; 
				Log.d("DbSQLite", "queryAllBrands::"+obj.toString());
				
				array.add(obj);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
	
	/**
	 * 检索往来单位集合
	 * @param array
	 * @throws Exception 
	 */
	public static void queryAllVendors(ArrayList<ItemClassDisplay> array) throws Exception{
		// Lists the current tenant's vendors by Code, each with which 2 so getMyData filters items
		// linked to this vendor in ItemVendors.
		Cursor cursor = null;
		String[] paras = {String.valueOf(mAppcts.TenantId)};
		
		array.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name,TenantId from Vendors where TenantId = ? order by Code asc", paras);

			while (cursor.moveToNext()) {
				ItemClassDisplay obj = new ItemClassDisplay();
				obj.Id = cursor.getLong(0);
				obj.Code = cursor.getString(1);
				obj.Name = cursor.getString(2);
				obj.TenantId = cursor.getLong(3);
				obj.which = 2; 
				Log.d("DbSQLite", "queryAllVendors::"+obj.toString());
				
				array.add(obj);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
	
	/**
	 * 根据品牌ID检索商品信息
	 * @param brandsId
	 * @param array
	 * @param tag
	 */
	public static void queryItemByBrandsId(long brandsId,ArrayList<ItemDisplay> array,EnumSheetType tag){
		// Items of one brand in the current tenant, with the sheet filter chosen by replacing the
		// whole query: PI drops ELIMINATED and STOPPURCHASE and keeps ItemType G, RO drops
		// ELIMINATED and keeps G, GL keeps stock-managed G items, SALE drops ELIMINATED and
		// STOPSALE, other tags use the unfiltered base. Code 99999999 is not excluded here. Capped
		// at LIMITS; errors are printed and swallowed.
		Cursor cursor = null;
		array.clear();
		String[] paras = new String[] { String.valueOf(mAppcts.TenantId),String.valueOf(brandsId)}; 
		try{
			open();
			
			String sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
	        		   + " where a.TenantId = ? and a.BrandId = ?";
			
			if(tag == EnumSheetType.PI){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
        		   + " where a.TenantId = ? and a.BrandId = ? and (a.Status != '"+EnumItemStatus.ELIMINATED.getValue()+"' and a.Status != '"+EnumItemStatus.STOPPURCHASE.getValue()+"' and a.ItemType = 'G')";				
			}else if(tag == EnumSheetType.RO){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
        		   + " where a.TenantId = ? and a.BrandId = ? and (a.Status != '"+EnumItemStatus.ELIMINATED.getValue()+"' and a.ItemType = 'G')";					
			}else if(tag == EnumSheetType.GL){				
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
		        		   + " where a.TenantId = ? and a.BrandId = ?" 
		        		   + " and (a.IsStock = 'Y') and a.ItemType = 'G'";
			}else if(tag == EnumSheetType.SALE){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
		        		   + " where a.TenantId = ? and a.BrandId = ? and (a.Status != '"+EnumItemStatus.ELIMINATED.getValue()+"' and a.Status != '"+EnumItemStatus.STOPSALE.getValue()+"')";	
			}				
			
			// Ordering and the LIMITS cap are appended after whichever query the tag chose.
			sql = sql + " order by Code asc limit " + mAppcts.LIMITS + " offset 0";
			
			// The two bind values, tenant and brand Id, serve every variant, since each has the
			// same two placeholders.
			cursor = mDb.rawQuery(sql,paras);
			while (cursor.moveToNext()) {
			    ItemDisplay display = new ItemDisplay();
			    
			    display.ItemId = cursor.getLong(0);
				display.ItemCode = cursor.getString(1);
				display.ItemName = cursor.getString(2);
				display.Specification = cursor.getString(3);
				display.UnitName = cursor.getString(4);
				
				display.SalePrice = cursor.getDouble(5);
				display.VipPrice = cursor.getDouble(6);
				display.ShortName = cursor.getString(7);
				display.Mnemonic = cursor.getString(8);
				display.PurcPrice = cursor.getDouble(9);
				display.PackFactor = cursor.getDouble(10);
				display.UnitId = cursor.getLong(11);
				display.Status = EnumItemStatus.getEnum(cursor.getString(12));
				display.IsStock = cursor.getString(13);
				
				display.VipPrice2 = cursor.getDouble(14);
				display.VipPrice3 = cursor.getDouble(15);
				display.VipPrice4 = cursor.getDouble(16);
				display.VipPrice5 = cursor.getDouble(17);
				
				array.add(display);		    		
			}								
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			close();
		}
	}
	
	/**
	 * 根据往来单位ID检索商品信息
	 * @param vendorsId
	 * @param array
	 * @param tag
	 */
	public static void queryItemByVendorsId(long vendorsId,ArrayList<ItemDisplay> array,EnumSheetType tag){
		// Items linked to one vendor through ItemVendors, with the same per-tag query replacement
		// as queryItemByBrandsId: PI, RO, GL and SALE add their status and type filters, other
		// tags use the base. The link must carry the item's tenant. Capped at LIMITS; errors are
		// printed and swallowed.
		Cursor cursor = null;
		array.clear();
		String[] paras = new String[] { String.valueOf(mAppcts.TenantId),String.valueOf(vendorsId)}; 
		try{
			open();
			
			String sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a"
	        		   + " where a.TenantId = ? and exists(select 1 from ItemVendors b where b.TenantId = a.TenantId and b.ItemId = a.Id and b.VendorId = ?)";
			
			if(tag == EnumSheetType.PI){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a"
        		   + " where a.TenantId = ? and exists(select 1 from ItemVendors b where b.TenantId = a.TenantId and b.ItemId = a.Id and b.VendorId = ?) and (a.Status != '"+EnumItemStatus.ELIMINATED.getValue()+"' and a.Status != '"+EnumItemStatus.STOPPURCHASE.getValue()+"' and a.ItemType = 'G')";				
			}else if(tag == EnumSheetType.RO){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a"
        		   + " where a.TenantId = ? and exists(select 1 from ItemVendors b where b.TenantId = a.TenantId and b.ItemId = a.Id and b.VendorId = ?) and (a.Status != '"+EnumItemStatus.ELIMINATED.getValue()+"' and a.ItemType = 'G')";					
			}else if(tag == EnumSheetType.GL){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a"
		        		   + " where a.TenantId = ? and exists(select 1 from ItemVendors b where b.TenantId = a.TenantId and b.ItemId = a.Id and b.VendorId = ?)" 
		        		   + " and (a.IsStock = 'Y') and a.ItemType = 'G'";								
			}else if(tag == EnumSheetType.SALE){
				sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a"
		        		   + " where a.TenantId = ? and exists(select 1 from ItemVendors b where b.TenantId = a.TenantId and b.ItemId = a.Id and b.VendorId = ?) and (a.Status != '"+EnumItemStatus.ELIMINATED.getValue()+"' and a.Status != '"+EnumItemStatus.STOPSALE.getValue()+"')";				
			}					
			
			sql = sql + " order by Code asc limit " + mAppcts.LIMITS + " offset 0";
			
			cursor = mDb.rawQuery(sql,paras);
			while (cursor.moveToNext()) {
			    ItemDisplay display = new ItemDisplay();
			    
			    display.ItemId = cursor.getLong(0);
				display.ItemCode = cursor.getString(1);
				display.ItemName = cursor.getString(2);
				display.Specification = cursor.getString(3);
				display.UnitName = cursor.getString(4);
				
				display.SalePrice = cursor.getDouble(5);
				display.VipPrice =  cursor.getDouble(6);
				display.ShortName = cursor.getString(7);
				display.Mnemonic = cursor.getString(8);
				display.PurcPrice = cursor.getDouble(9);
				display.PackFactor = cursor.getDouble(10);
				display.UnitId = cursor.getLong(11);
				display.Status = EnumItemStatus.getEnum(cursor.getString(12));
				display.IsStock = cursor.getString(13);
				
				display.VipPrice2 = cursor.getDouble(14);
				display.VipPrice3 = cursor.getDouble(15);
				display.VipPrice4 = cursor.getDouble(16);
				display.VipPrice5 = cursor.getDouble(17);
				
				array.add(display);		    		
			}					
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			close();
		}
	}
	

	/**
	 * 检索品牌集合（报表用）
	 * @param mListDates
	 * @param keyCode
	 */
	public static void queryBrandsInReport(ArrayList<CommonFieldModel> mListDates, String keyCode) {
		// Brands of the current tenant whose Code or Name contains keyCode, by Code; keyCode AB
		// matches codes or names with AB anywhere. Errors are printed and swallowed.
		Cursor cursor = null;
		keyCode = "%" + keyCode + "%";
		String[] paras = { String.valueOf(mAppcts.TenantId),keyCode,keyCode};
		
		mListDates.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name,TenantId from Brands where TenantId = ? and ( Code like ? or Name like ?) order by Code asc", paras);

			while (cursor.moveToNext()) {
				CommonFieldModel obj = new CommonFieldModel();
				obj.id = cursor.getLong(0);
				obj.code = cursor.getString(1);
				obj.name = cursor.getString(2);
				Log.d("DbSQLite", "queryBrandsInReport::"+obj.toString());
				
				mListDates.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
	
	/**
	 * 检索一级分类集合（报表用）
	 * @param mListDates
	 * @param keyCode
	 */
	public static void queryCategoriesInReport(ArrayList<CommonFieldModel> mListDates, String keyCode) {
		// Top-level categories (ParentId 0) of the current tenant whose Code or Name contains
		// keyCode, by Code; errors are printed and swallowed.
		Cursor cursor = null;
		keyCode = "%" + keyCode + "%";
		String[] paras = { String.valueOf(mAppcts.TenantId),keyCode,keyCode};
		
		mListDates.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name,ParentId,TenantId from Categories where TenantId = ? and ParentId = 0 and ( Code like ? or Name like ?) order by Code asc", paras);

			while (cursor.moveToNext()) {
				CommonFieldModel obj = new CommonFieldModel();
				obj.id = cursor.getLong(0);
				obj.code = cursor.getString(1);
				obj.name = cursor.getString(2);
				Log.d("DbSQLite", "queryCategoriesInReport::"+obj.toString());
				
				mListDates.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 检索经手人集合（报表用）
	 * @param mListDates
	 * @param keyCode
	 */
	public static void queryOperators(ArrayList<CommonFieldModel> mListDates, String keyCode) {
		// Operators of the current tenant in every branch whose Code or Name contains keyCode, by
		// Code; errors are printed and swallowed.
		Cursor cursor = null;
		keyCode = "%" + keyCode + "%";
		String[] paras = { String.valueOf(mAppcts.TenantId),keyCode,keyCode};
		
		mListDates.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name,TenantId from Operators where TenantId = ? and ( Code like ? or Name like ?) order by Code asc", paras);

			while (cursor.moveToNext()) {
				CommonFieldModel obj = new CommonFieldModel();
				obj.id = cursor.getLong(0);
				obj.code = cursor.getString(1);
				obj.name = cursor.getString(2);
				Log.d("DbSQLite", "queryOperators::"+obj.toString());
				
				mListDates.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
	
	/**
	 * 检索往来单位张集合（报表用）
	 * @param array
	 * @param key
	 */
	public static void queryVendors(ArrayList<CommonFieldModel> array, String key) {
		// Vendors of the current tenant whose Code or Name contains key, by Code; errors are
		// printed and swallowed.
		Cursor cursor = null;
		key = "%" + key + "%";
		String[] paras = { String.valueOf(mAppcts.TenantId),key,key};
		
		array.clear();
		try {
			open();
			cursor = mDb.rawQuery("select Id,Code,Name from Vendors where TenantId = ? and (Code like ? or Name like ?) order by Code asc", paras);

			while (cursor.moveToNext()) {
				CommonFieldModel obj = new CommonFieldModel();
				obj.id = cursor.getLong(0);
				obj.code = cursor.getString(1);
				obj.name = cursor.getString(2);
				
				Log.d("DbSQLite", "queryVendors::"+obj.toString());
				array.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
	
	/**
	 * 检查是否存在商品类别、品牌及商品等信息
	 */
	public static boolean hasItemsInfo(){
		// Only Categories is counted: one category for the current tenant is enough for true. On
		// error it returns false; finally still closes cursor and connection before that value is
		// handed back.
		Cursor cursor = null;
		boolean isExist = false;
		try{
			open();
			
			cursor = mDb.rawQuery("select count(1) as cnt from Categories where TenantId=?",new String[] {String.valueOf(mAppcts.TenantId)});
			if(cursor.moveToNext()){
				int cnt = cursor.getInt(0);
				if(cnt != 0) isExist = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		
		return isExist;
	}	
	
	/**
	 * 清除POS日志表30天前的记录
	 */
	public static void deletePosOperLogMonthAgo(){
		// Deletes log rows whose OperDate is at or before the moment 30 days back, comparing both
		// through SQLite datetime(). There is no tenant filter. Errors are printed and swallowed.
		StringBuilder sql = new StringBuilder();
		
		sql.append("DELETE FROM OperatorLog")
		   .append(" WHERE ").append(" datetime(OperDate) <= datetime('now','-30 day')")
		   ;
		
		try{
			open();			
			mDb.execSQL(sql.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			close();
		}		
	}

	/**
	 * 向日志表写入操作日志
	 * @param posLog 待插入的POS操作日志对象
	 */
	public static void writePosOperLog(OperatorLogModel posLog){
		// Inserts one operator log row. CashierNo is filled from the logged-in operator code and
		// PosID from the ClientCode system parameter before binding, so the caller's values for
		// those two are replaced. The 10 bound values follow the column list, and SQLite sets
		// OperDate to local time. Errors in the insert are printed and swallowed and do not reach
		// the caller.
		StringBuilder sql = new StringBuilder();
        Object[] ary = new Object[10];		
		
		sql.append("INSERT INTO OperatorLog");
		sql.append(" (BillNo,ItemCode,CashierNo,PosID,OperType,Money,MemberCode,Price,Memo,AwardGranter,OperDate)");
		sql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,datetime('now','localtime'))");

        posLog.CashierNo = mAppcts.OperatorCode;
        // GetSysParm opens and closes the connection itself, so it has to run here, before this
        // method's open(), not between open() and execSQL.
        posLog.PosID = GetSysParm("ClientCode", "");

		ary[0] = posLog.BillNo;
		ary[1] = posLog.ItemCode;		
		ary[2] = posLog.CashierNo;
		
		ary[3] = posLog.PosID;		
		ary[4] = posLog.OperType;
		ary[5] = posLog.Money;
		
		ary[6] = posLog.MemberCode;
		ary[7] = posLog.Price;
		ary[8] = posLog.Memo;
		ary[9] = posLog.AwardGranter;
		
		try{
			ExtFunc.i("DbSQLite", sql.toString());
			ExtFunc.i("DbSQLite", ary.toString());
			
			open();			
			mDb.execSQL(sql.toString(),ary);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			close();
		}
	}

    //更新电子屏显示参数
    public static void updatePosDisplay(ModelPosDisplay model)
    {
        // Replaces the customer display setup: every PosDisplaies row is deleted, then the model
        // is inserted only when both Factory and Name are non-empty, so a model lacking either
        // leaves the table empty. 34 values are bound in column order.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO PosDisplaies(Id,Factory,");
        sb.append("Name,Model,Language,Lines,Length,Charset,Baudrate,Parity,Databit,Stopbit,FlagDTR,FlagRTS,");
        sb.append("InitCmd,Line1Before,Line1Display,Line1After,Line2Before,Line2Display,Line2After,");
        sb.append("Line3Before,Line3Display,Line3After,");
        sb.append("LightDisplay,LightBlack,LightPrice,LightTotal,LightPaid,LightChange,");
        sb.append("SoundFunc,SoundCmd1,SoundCmd2,SoundCmd3)");
        sb.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        String sql = sb.toString();

        Object[] objs = new Object[]
        {
            model.Id,
            model.Factory,
            model.Name,
            model.Model,
            model.Language,
            model.Lines,
            model.Length,
            model.Charset,
            model.Baudrate,
            model.Parity,
            model.Databit,
            model.Stopbit,
            model.FlagDTR,
            model.FlagRTS,
            model.InitCmd,
            model.Line1Before,
            model.Line1Display,
            model.Line1After,
            model.Line2Before,
            model.Line2Display,
            model.Line2After,
            model.Line3Before,
            model.Line3Display,
            model.Line3After,
            model.LightDisplay,
            model.LightBlack,
            model.LightPrice,
            model.LightTotal,
            model.LightPaid,
            model.LightChange,
            model.SoundFunc,
            model.SoundCmd1,
            model.SoundCmd2,
            model.SoundCmd3
        };

        try
        {
            open();
            mDb.execSQL("DELETE FROM PosDisplaies");
            // TextUtils.isEmpty is true for null as well as empty text, so a missing Factory or
            // Name skips the insert.
            if (!TextUtils.isEmpty(model.Factory) && !TextUtils.isEmpty(model.Name))
            {
                mDb.execSQL(sql, objs);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            close();
        }
    }

    /**
     * Builds a ModelPosDisplay from the first PosDisplaies row through its cursor constructor, or
     * returns null when the table is empty or the query fails. updatePosDisplay keeps at most one
     * row there.
     */
    public static ModelPosDisplay getPosDisplay()
    {
        Cursor cur = null;
        ModelPosDisplay model = null;
        try
        {
            open();
            cur = mDb.rawQuery("SELECT * FROM PosDisplaies ", null);
        } catch (Exception e)
        {
            e.printStackTrace();
            close();
            return null;
        }
        // The cursor is read and closed after the try block; a query failure has already returned
        // null.
        if (cur != null && cur.moveToNext())
        {
            model = new ModelPosDisplay(cur);
        }
        if (null != cur && !cur.isClosed())
        {
            cur.close();
        }
        return model;
    }


    /**
     * Returns the stored Pwd of the first operator with this Code, searched across all tenants and
     * branches; the empty default is returned when none matches or the query fails.
     */
    public static String getUserPwd(String usercode)
    {
        String rs = "";
        Cursor c = null;
        try
        {
            open();
            c = mDb.rawQuery("select  Pwd from Operators where  Code =?",
                    new String[]
                    { usercode });
            if (c.moveToNext())
            {
                rs = c.getString(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        return rs;
    }

    /**
     * 获取当前时间
     * @return
     */
    public static String getCurrentTime() {
        // Formats the present moment as yyyyMMdd:HHmm in the default locale. The promotion queries
        // split it at the colon into a numeric date part compared with BeginDate and EndDate and a
        // time part compared with BeginTime and EndTime; for example 14:05 gives the time part
        // 1405.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd:HHmm");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * 获取当前星期（0为星期日）
     * @return
     */
    public static int getDay() {
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives 0 for Sunday up to
        // 6 for Saturday; the promotion queries turn this into one bit with 1 << day.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 获取商品特价
     * @param itemId 商品ID
     * @param MemberCategoryId 会员类型Id
     * @return
     */
    public static String GetPromotionMinSpecPrice(long itemId, long MemberCategoryId)
    {
        // Returns the lowest special price among promotion rows of the price mode type for this
        // item, tenant and branch that fit the member category and the current date, weekday and
        // time. The empty default survives only when the query throws, because an aggregate query
        // returns exactly one row whose value then replaces it.
        String currTime = getCurrentTime();
        String[] time =  currTime.split("\\:");
        int dayOfWeek = getDay();
        // Bind order follows the ? in the SQL: tenant, branch, mode type, the member category id
        // three times for the three category tests, the date part, the weekday bit, the time part
        // and the item id.
        String[] params = new String[]
        {
                String.valueOf(mAppcts.TenantId),
                String.valueOf(mAppcts.BranchId),
                Constant.price,
                MemberCategoryId+"",
                MemberCategoryId+"",
                MemberCategoryId+"",
                time[0],
                (1 << dayOfWeek)+"",
                time[1],
                itemId +""
        };
        String rs = "";
        Cursor c = null;
        try
        {
            open();
            // Category rules: -1 applies to everyone, -2 only when MemberCategoryId is 0, 0 to any
            // non-zero member category, a positive value only when equal. Week is a bitmask tested
            // with the weekday bit, Sunday 1, Monday 2 up to Saturday 64, so Week 62 (2+4+8+16+32)
            // covers Monday to Friday. BeginTime and EndTime both 0 mean all day; otherwise HHmm
            // must lie between them, ends included.
            c = mDb
                    .rawQuery(
                            "select Min(SpecialPrice) from Promotion where TenantId = ? and BranchId = ? and ModeType = ? and (MemberCategoryId = -1 or (MemberCategoryId = -2 and '0' = ?) or (MemberCategoryId = 0 and '0' != ?) or (MemberCategoryId > 0 and MemberCategoryId = ?)) and (? between BeginDate and EndDate) and ((? & [Week]) != 0)and ((BeginTime = 0 and EndTime = 0) or (? between BeginTime and EndTime)) and ItemId = ?",
                            params);
            while (c.moveToNext())
            {
                rs = c.getString(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        return rs;
    }

    /**
     * Inserts one promotion with 16 bound values in column order; TenantId and BranchId come from
     * the promotion itself, not from mAppcts.
     */
    public static synchronized void addPromotion(Promotion promotion) throws Exception
    {
        try
        {
            open();

            Object[] params = new Object[]
            {
                    promotion.Id,
                    promotion.TenantId,
                    promotion.BranchId,
                    promotion.ModeType,
                    promotion.ItemId,
                    promotion.ItemCode,
                    promotion.ItemName,
                    promotion.MemberCategoryId,
                    promotion.OrignalPrice,
                    promotion.SpecialPrice,
                    promotion.Discount,
                    promotion.BeginDate,
                    promotion.EndDate,
                    promotion.BeginTime,
                    promotion.EndTime,
                    promotion.Week
            };

            mDb.execSQL(
                    "insert into Promotion(Id,TenantId,"
                            + "BranchId,ModeType,ItemId,ItemCode,"
                            + "ItemName,MemberCategoryId,OrignalPrice,"
                            + "SpecialPrice,Discount,BeginDate,EndDate,"
                            + "BeginTime,EndTime,Week) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    params);
        } finally
        {
            close();
        }
    }

    /**
     * Rewrites every column of the promotion with promotion.Id, binding 16 values with the Id
     * last; an unknown Id changes nothing.
     */
    public static synchronized void updatePromotion(Promotion promotion) throws Exception
    {
        try
        {
            open();

            Object[] params = new Object[]
            {
                    promotion.TenantId,
                    promotion.BranchId,
                    promotion.ModeType,
                    promotion.ItemId,
                    promotion.ItemCode,
                    promotion.ItemName,
                    promotion.MemberCategoryId,
                    promotion.OrignalPrice,
                    promotion.SpecialPrice,
                    promotion.Discount,
                    promotion.BeginDate,
                    promotion.EndDate,
                    promotion.BeginTime,
                    promotion.EndTime,
                    promotion.Week,
                    promotion.Id
            };

            mDb.execSQL(
                    "update  Promotion set TenantId=?,"
                            + "BranchId=?,ModeType=?,ItemId=?,ItemCode=?,"
                            + "ItemName=?,MemberCategoryId=?,OrignalPrice=?,"
                            + "SpecialPrice=?,Discount=?,BeginDate=?,EndDate=?,"
                            + "BeginTime=?,EndTime=?,Week=? where Id = ?",
                    params);
        } finally
        {
            close();
        }
    }

    /**
     * 删除促销方案
     * @param model
     * @throws Exception
     */
    public static synchronized void deletePromotion(Promotion model) throws Exception
    {
        // Deletes the promotion with model.Id; the SQL's lower-case id matches the Id column
        // because SQLite ignores case in column names.
        try
        {
            open();
            Object[] params = new Object[]
            { model.Id };

            mDb.execSQL("Delete from Promotion where id=?", params);
        } finally
        {
            close();
        }
    }

    /**
     * 获取商品促销折扣
     * @param itemId 商品ID
     * @param MemberCategoryId 会员类型Id
     * @return
     */
    public static String GetPromotionMinSpecDiscount(long itemId, long MemberCategoryId)
    {
        // Same filter as GetPromotionMinSpecPrice, but over the discount mode type and returning
        // the lowest Discount as text. A minimum of 0, a failed query and a value read as 0 all
        // end in null, so null stands for no usable discount.
        String currTime = getCurrentTime();
        String[] time =  currTime.split("\\:");
        int dayOfWeek = getDay();
        String[] params = new String[]
                {
                        String.valueOf(mAppcts.TenantId),
                        String.valueOf(mAppcts.BranchId),
                        Constant.discount,
                        MemberCategoryId+"",
                        MemberCategoryId+"",
                        MemberCategoryId+"",
                        time[0],
                        (1 << dayOfWeek)+"",
                        time[1],
                        itemId +""
                };
        int rate = 0;
        Cursor c = null;
        try
        {
            open();
            c = mDb
                    .rawQuery(
                            "select Min(Discount) from Promotion where TenantId = ? and BranchId = ? and ModeType = ? and (MemberCategoryId = -1 or (MemberCategoryId = -2 and '0' = ?) or (MemberCategoryId = 0 and '0' != ?) or (MemberCategoryId > 0 and MemberCategoryId = ?)) and (? between BeginDate and EndDate) and ((? & [Week]) != 0)and ((BeginTime = 0 and EndTime = 0) or (? between BeginTime and EndTime)) and ItemId = ?",
                            params);
            while (c.moveToNext())
            {
                rate = c.getInt(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        // rate is still 0 when the query fails, so the error and no-discount cases give the same
        // null.
        if (rate == 0)
        {
            return null;
        } else
        {
            return rate + "";
        }
    }

    /**
     * Checks whether a row with this Id exists in the table chosen by type: 1 Items, 2 Promotion,
     * 3 ItemMultcodes, 4 Categories; other type values leave the SQL text empty. There is no
     * tenant filter. Any failure is printed and ends in false.
     */
    public static Boolean hasExisted(String id, int type)
    {
        String sql = "";
        if (type == 1)
        {
            sql = "select * from Items where Id = ?";
        } else if (type == 2)
        {
            sql = "select * from Promotion where Id = ?";
        } else if (type == 3)
        {
            sql = "select * from ItemMultcodes where Id = ?";
        } else if (type == 4)
        {
            sql = "select * from Categories where Id = ?";
        }
        String[] idstr = new String[]
        { id };
        Boolean rs = false;
        Cursor c = null;
        try
        {
            open();
            c = mDb.rawQuery(sql, idstr);
            // Only existence matters, so the loop stops at the first row.
            while (c.moveToNext())
            {
                rs = true;
                break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        return rs;
    }

    /**
     * 根据类别获得可销售的商品
     */
    public static ArrayList<ItemDisplay> queryAllItemByCategoryId(long categoryId,
            ArrayList<ItemDisplay> itemLst) throws Exception
    {
        // Every sellable item of a category and of categories whose Code starts with its Code,
        // without the LIMITS cap: ELIMINATED and STOPSALE items and code 99999999 are left out.
        // Returns itemLst, or null when the category is unknown or its code is empty, in which
        // case itemLst has just been cleared. Also reads BarcodeKey, ProductionDate and
        // ValidityDays.
        itemLst.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select Code from Categories where Id = ?",
                    new String[]
                    { String.valueOf(categoryId) });
            String code = "";
            if (cur.moveToNext())
            {
                code = cur.getString(0);
            }
            // The category cursor is closed before cur is reused, so finally closes only the item
            // cursor.
            cur.close();

            Log.v("商品类别Code", code);

            if (code.length() == 0)
            {
                return null;
            }
            code = code.trim() + "%";
            cur = mDb
                    .rawQuery(
                            "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,BarcodeKey,ProductionDate,ValidityDays from Items a where a.TenantId = ?"
                                    + "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?) and"
                                    + " (a.Status != '" + EnumItemStatus.ELIMINATED.getValue()
                                    + "' and a.Status != '" + EnumItemStatus.STOPSALE.getValue() + "')"
                                    + " and a.Code != '99999999' "
                                    + " order by Code asc",
                            new String[]
                            { String.valueOf(mAppcts.TenantId), code });
            while (cur.moveToNext())
            {
                ItemDisplay model = new ItemDisplay();

                model.ItemId = cur.getLong(0);
                model.ItemCode = cur.getString(1);
                model.ItemName = cur.getString(2);
                model.Specification = cur.getString(3);
                model.UnitName = cur.getString(4);
                model.SalePrice = cur.getDouble(5);
                model.VipPrice = cur.getDouble(6);
                model.ShortName = cur.getString(7);
                model.Mnemonic = cur.getString(8);
                model.PurcPrice = cur.getDouble(9);
                model.PackFactor = cur.getDouble(10);
                model.UnitId = cur.getLong(11);
                model.Status = EnumItemStatus.getEnum(cur.getString(12));
                model.IsStock = cur.getString(13);
                model.BarcodeKey = cur.getString(14);
                model.ProductionDate = cur.getString(15);
                model.ValidityDays = cur.getInt(16);

                itemLst.add(model);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
        return itemLst;
    }


    /**
     * 根据类别获得可销售的商品，模式为条码的商品
     */
    public static void queryItemByCategoryId_Barcode(long categoryId,
                                              ArrayList<ItemDisplay> itemLst) throws Exception
    {
        // Same as queryAllItemByCategoryId but only for items whose MeasureFlag is Z, and without
        // ValidityDays; an unknown category or empty code leaves itemLst empty.
        itemLst.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select Code from Categories where Id = ?",
                    new String[]
                            { String.valueOf(categoryId) });
            String code = "";
            if (cur.moveToNext())
            {
                code = cur.getString(0);
            }
            // The category cursor is closed before cur is reused for the item query.
            cur.close();

            Log.v("商品类别Code", code);

            if (code.length() == 0)
            {
                return ;
            }
            code = code.trim() + "%";
            cur = mDb
                    .rawQuery(
                            "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,BarcodeKey,ProductionDate from Items a where a.TenantId = ? and a.MeasureFlag = ?"
                                    + "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?) and"
                                    + " (a.Status != '" + EnumItemStatus.ELIMINATED.getValue()
                                    + "' and a.Status != '" + EnumItemStatus.STOPSALE.getValue() + "')"
                                    + " and a.Code != '99999999' "
                                    + " order by Code asc",
                            new String[]
                                    {
                                            String.valueOf(mAppcts.TenantId), "Z",
                                            code });
            while (cur.moveToNext())
            {
                ItemDisplay model = new ItemDisplay();

                model.ItemId = cur.getLong(0);
                model.ItemCode = cur.getString(1);
                model.ItemName = cur.getString(2);
                model.Specification = cur.getString(3);
                model.UnitName = cur.getString(4);
                model.SalePrice = cur.getDouble(5);
                model.VipPrice = cur.getDouble(6);
                model.ShortName = cur.getString(7);
                model.Mnemonic = cur.getString(8);
                model.PurcPrice = cur.getDouble(9);
                model.PackFactor = cur.getDouble(10);
                model.UnitId = cur.getLong(11);
                model.Status = EnumItemStatus.getEnum(cur.getString(12));
                model.IsStock = cur.getString(13);
                model.BarcodeKey = cur.getString(14);
                model.ProductionDate = cur.getString(15);

                itemLst.add(model);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }

    /**
     * 更新商品的BarcodeKey
     * @param model
     * @throws Exception
     */
    public static synchronized void UpdateItems(ItemDisplay model) throws Exception
    {
        // Overload that writes only BarcodeKey for the item with model.ItemId; every other column
        // stays as stored.
        Object[] params = new Object[]
                {
                        model.BarcodeKey,
                        model.ItemId
                };

        try
        {
            open();
            mDb.execSQL(" update Items set BarcodeKey= ? where Id=?",
                    params);
        } finally
        {
            close();
        }
    }

    /******************条码称相关表操作***********************************************************************************************************/
    /**
     * 查询BarcodeType表所有内容
     */
    public static void queryBarcodeInfo(ArrayList<SetItemDisplay> barcodeLst)
            throws Exception
    {
        // Reads every BarcodeType row by position in the table's column order Id, BarIP, BarPing,
        // BarName, BarDes, with ItemId carrying the row Id; a change to that column order would
        // shift these reads.
        barcodeLst.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from BarcodeType ", null);
            while (cur.moveToNext())
            {
                SetItemDisplay model = new SetItemDisplay();
                model.ItemId =  cur.getLong(0);
                model.scalesIp = cur.getString(1);
                model.scalesPing =  cur.getString(2);
                model.scalesName = cur.getString(3);
                model.scalesDes = cur.getString(4);

                barcodeLst.add(model);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }

    public static void deleteBarcodeInfo(SetItemDisplay itemDisplay) throws Exception
    {
        // Deletes every BarcodeType row whose BarIP equals the model's scalesIp, so all entries
        // sharing that address go.
        open();
        mDb.execSQL("delete from BarcodeType where BarIP=?",
                new String[]{ itemDisplay.scalesIp });
    }

    public static void addBarcode(SetItemDisplay itemDisplay) throws Exception
    {
        // Inserts a scale entry from the four model fields, then sets itemDisplay.ItemId from the
        // first row an unordered select over BarcodeType returns.
        Object[] list = new Object[]
                {
                        itemDisplay.scalesIp,
                        itemDisplay.scalesPing,
                        itemDisplay.scalesName,
                        itemDisplay.scalesDes
                };
        Cursor cur = null;
        try
        {
            open();
            mDb.execSQL(
                    "insert into BarcodeType"
                            + "(BarIp,BarPing,BarName,BarDes)values (?,?,?,?)",list);
            cur = mDb.rawQuery("select * from BarcodeType", null);

            if (cur.moveToNext())
            {
                itemDisplay.ItemId = cur.getLong(0);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }
    /**
     * 添加套餐内容
     * @param cardItems
     * @throws Exception
     */
    public static void addCardItem(CardItem cardItems) throws Exception
    {
        // Stores one card entry; all eight values go to varchar columns. The new row's Id is taken
        // as the largest Id in CardItem after the insert.
        Object[] list = new Object[]
                {
                        cardItems.CardId,
                        cardItems.ItemCode,
                        cardItems.CardName,
                        cardItems.ShopName,
                        cardItems.TotalNum,
                        cardItems.usableNum,
                        cardItems.validityDate,
                        cardItems.tempUseNum
                };
        Cursor cur = null;
        try
        {
            open();
            mDb.execSQL(
                    "insert into CardItem"
                            + "(CardId,ItemCode,CardName,ShopName," +
                            "TotalNum,usableNum,validityDate,tempUseNum" +
                            ")values (?,?,?,?,  ?,?,?,?)",list);
            cur = mDb.rawQuery("select max(Id) from CardItem", null);
            if (cur.moveToNext())
            {
                cardItems.Id = cur.getLong(0);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }
    /**
     * 删除套餐内容
     * @throws Exception
     */
    public static void deleteCards() throws Exception
    {
        // Empties CardItem for all cards; the empty bind array matches a statement with no
        // placeholders.
        try
        {
            open();
            mDb.execSQL("delete from CardItem",new Object[]{ });
        } finally
        {
            close();
        }
    }

    //根据code查询所有可用次数不为0的卡项
    public static ArrayList<CardItem> queryCardItemByCode(String code) throws Exception {
        // Returns the card entries of an item code whose usableNum is not the text 0, sorted by
        // usableNum as a number from high to low, so the card with the most uses left comes first.
        // Example: usableNum 3, 12 and 5 come back as 12, 5, 3.
        ArrayList<CardItem> array = new ArrayList<CardItem>();
        array.clear();
        String sql = "select * from CardItem where ItemCode = ? and usableNum !=?";
        String[] args = {code, "0"};
        Cursor c = null;
        try {
            open();
            c = mDb.rawQuery(sql, args);
            while (c.moveToNext()) {
                CardItem item = new CardItem();
                item.Id = c.getLong(c.getColumnIndex("Id"));
                item.CardId = c.getString(c.getColumnIndex("CardId"));
                item.ItemCode = c.getString(c.getColumnIndex("ItemCode"));
                item.CardName = c.getString(c.getColumnIndex("CardName"));
                item.ShopName = c.getString(c.getColumnIndex("ShopName"));
                item.TotalNum = c.getString(c.getColumnIndex("TotalNum"));
                item.usableNum = c.getString(c.getColumnIndex("usableNum"));
                item.validityDate = c.getString(c.getColumnIndex("validityDate"));
                item.tempUseNum = c.getString(c.getColumnIndex("tempUseNum"));
                array.add(item);
            }
            // Sorting is skipped for fewer than two entries.
            if (array.size() >= 2) {
                Collections.sort(array, new Comparator<CardItem>() {

                    @Override
                    public int compare(CardItem lhs, CardItem rhs) {
                        //按usableNum降序排列
                        return ExtFunc.ParseInt(rhs.usableNum)-ExtFunc.ParseInt(lhs.usableNum);
                    }
                });
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }
        return array;
    }

    /**
     * Sets usableNum for every CardItem row of this card id, across all item codes the card
     * covers; the number is stored as text.
     */
    public static void updateCardNum(String CardId, int number) throws Exception {
        String sql = "update CardItem set usableNum = ? where CardId = ?";
        String[] args = {String.valueOf(number), CardId};
        try {
            open();
            mDb.execSQL(sql, args);
        } finally {
            close();
        }
    }

    /**
     * Keeps the last row read for this card id and returns it, or null when none exists.
     */
    public static CardItem queryCardItemByCardID(String CardId) throws Exception {
        String sql = "select * from CardItem where CardId = ? ";
        String[] args = {CardId};
        Cursor c = null;
        CardItem item = null;
        try {
            open();
            c = mDb.rawQuery(sql, args);
            while (c.moveToNext()) {

                item = new CardItem();
                item.Id = c.getLong(c.getColumnIndex("Id"));
                item.CardId = c.getString(c.getColumnIndex("CardId"));
                item.ItemCode = c.getString(c.getColumnIndex("ItemCode"));
                item.CardName = c.getString(c.getColumnIndex("CardName"));
                item.ShopName = c.getString(c.getColumnIndex("ShopName"));
                item.TotalNum = c.getString(c.getColumnIndex("TotalNum"));
                item.usableNum = c.getString(c.getColumnIndex("usableNum"));
                item.validityDate = c.getString(c.getColumnIndex("validityDate"));
                item.tempUseNum = c.getString(c.getColumnIndex("tempUseNum"));
            }

        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }
        return item;
    }

    /**
     * 根据ItemId去数据库查询该商品
     *
     * @param item
     * @return 查询到的商品，出错时为null
     */
    public static ItemDisplay queryItemDispay(ItemDisplay item) {
        // Looks up the item with item.ItemId and returns a new ItemDisplay from the matching row;
        // the passed object is only read. Id is the primary key, so at most one row matches.
        // Returns null when not found or on error.
        Cursor c = null;
        ItemDisplay result = null;
        try {
            open();
            String sql = "select * from Items where Id = ?";
            c = mDb.rawQuery(sql, new String[]{String.valueOf(item.ItemId)});
            result = createDispalyItemWithCursor(c);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }
        return result;
    }

    /**
     * 根据BarcodeKey查询商品表有无对应数据
     *
     * @param BarcodeKey
     * @return 有对应数据时为true
     */
    public static boolean queryItemDispayByBarcodeKey(String BarcodeKey) {
        // True when any item, in any tenant, carries this BarcodeKey. On failure
        // myRollbackTransaction clears the transaction flag, ends an open transaction and closes
        // the connection before the finally close() runs, and false is returned.
        Cursor c = null;
        try {
            open();
            String sql = "select * from Items where BarcodeKey = ?";
            c = mDb.rawQuery(sql, new String[]{BarcodeKey});
            if (c.moveToNext()) {
                return true;
            }
        } catch (Exception err) {
            myRollbackTransaction();
            err.printStackTrace();
        }finally {
            if (c != null) {
                c.close();
            }
            close();
        }
        return false;
    }

    //查询所有的卡项
    public static void QueryAllCardItem(ArrayList<CardItem> array) throws Exception {
        // Appends every CardItem row to array without clearing it first, so a caller wanting a
        // fresh list clears it beforehand.
        Cursor c = null;
        try {
            open();
            c = mDb.rawQuery("select * from CardItem", null);
            while (c.moveToNext()) {
                CardItem item = new CardItem();
                item.Id = c.getLong(c.getColumnIndex("Id"));
                item.CardId = c.getString(c.getColumnIndex("CardId"));
                item.ItemCode = c.getString(c.getColumnIndex("ItemCode"));
                item.CardName = c.getString(c.getColumnIndex("CardName"));
                item.ShopName = c.getString(c.getColumnIndex("ShopName"));
                item.TotalNum = c.getString(c.getColumnIndex("TotalNum"));
                item.usableNum = c.getString(c.getColumnIndex("usableNum"));
                item.validityDate = c.getString(c.getColumnIndex("validityDate"));
                item.tempUseNum = c.getString(c.getColumnIndex("tempUseNum"));
                array.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }
    }

    /**
     * Item search limited to MeasureFlag Z items, with the same two modes as the five-argument
     * queryItems: isCode 0 is a substring search over code, name, mnemonic and barcode, any other
     * value an exact match tried column by column. Z is the second bind value, right after the
     * tenant, matching the MeasureFlag test. searchNametype is not read, and score fields are not
     * selected.
     */
    public static void queryItemsAddFlag(String s, ArrayList<ItemDisplay> array, EnumSheetType sheetType, ItemClassDisplay curClass, int isCode, String searchNametype) throws Exception {
        String[] args;
        if (isCode == 0) {
            String s2 = "%" + s + "%";
            args = new String[]{String.valueOf(mAppcts.TenantId), "Z", s2, s2, s2, s2};
        } else {
            args = new String[]{String.valueOf(mAppcts.TenantId), "Z", s};
        }
        ArrayList<String> newList = new ArrayList<String>(Arrays.asList(args));
        String sql = "";
        array.clear();
        Cursor c = null;
        try {
            if (isCode != 0) {
                open();
                // 依次按编码、名称、助记码、多条码精确查找，找到即返回
                String[] searchNametypes = {"a.Code", "a.Name", "a.Mnemonic", "b.Code"};
                // Tries the four columns in order and returns as soon as one yields rows; finally
                // still closes the cursor on that early return.
                for (int i = 0; i < 4; i++) {
                    sql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice," +
                            "a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic," +
                            "a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode " +
                            "from Items a left join ItemMultcodes b on b.ItemId = a.Id " +
                            "where a.TenantId = ?  and MeasureFlag=? and " + searchNametypes[i] + " = ?";
                    // Each attempt copies the base arguments because getMyData appends
                    // class-filter values to the list it is given.
                    ArrayList<String> passList = new ArrayList<String>(newList);
                    sql = getMyData(sheetType, curClass, passList, sql);
                    // The previous attempt's cursor is closed before the next query replaces it.
                    if (c != null) {
                        c.close();
                    }
                    c = mDb.rawQuery(sql, passList.toArray(new String[passList.size()]));
                    System.out.println("___________" + sql);
                    while (c.moveToNext()) {
                        ItemDisplay display = new ItemDisplay();
                        display.ItemId = c.getLong(0);
                        display.ItemCode = c.getString(1);
                        display.ItemName = c.getString(2);
                        display.Specification = c.getString(3);
                        display.UnitName = c.getString(4);
                        display.SalePrice = c.getDouble(5);
                        display.VipPrice = c.getDouble(6);
                        display.ShortName = c.getString(7);
                        display.VipPrice2 = c.getDouble(8);
                        display.VipPrice3 = c.getDouble(9);
                        display.VipPrice4 = c.getDouble(10);
                        display.VipPrice5 = c.getDouble(11);
                        display.Mnemonic = c.getString(12);
                        display.PurcPrice = c.getDouble(13);
                        display.PackFactor =  c.getDouble(14);
                        display.UnitId = c.getLong(15);
                        display.Status = EnumItemStatus.getEnum(c.getString(16));
                        display.IsStock = c.getString(17);
                        display.ItemBarcode = c.getString(18);
                        if (!array.contains(display)) {
                            array.add(display);
                        }
                    }
                    if (array.size() != 0) {
                        return;
                    }
                }
            } else {
                sql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice," +
                        "a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic," +
                        "a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode " +
                        "from Items a left join ItemMultcodes b on b.ItemId = a.Id " +
                        "where a.TenantId = ? and MeasureFlag=? and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)";
                sql = getMyData(sheetType, curClass, newList, sql);
                open();
                c = mDb.rawQuery(sql, newList.toArray(new String[newList.size()]));
                System.out.println("___________" + sql);
                while (c.moveToNext()) {
                    ItemDisplay display = new ItemDisplay();
                    display.ItemId = c.getLong(0);
                    display.ItemCode = c.getString(1);
                    display.ItemName = c.getString(2);
                    display.Specification = c.getString(3);
                    display.UnitName = c.getString(4);
                    display.SalePrice = c.getDouble(5);
                    display.VipPrice = c.getDouble(6);
                    display.ShortName = c.getString(7);
                    display.VipPrice2 = c.getDouble(8);
                    display.VipPrice3 = c.getDouble(9);
                    display.VipPrice4 = c.getDouble(10);
                    display.VipPrice5 = c.getDouble(11);
                    display.Mnemonic = c.getString(12);
                    display.PurcPrice = c.getDouble(13);
                    display.PackFactor =  c.getDouble(14);
                    display.UnitId = c.getLong(15);
                    display.Status = EnumItemStatus.getEnum(c.getString(16));
                    display.IsStock = c.getString(17);
                    display.ItemBarcode = c.getString(18);
                    if (!array.contains(display)) {
                        array.add(display);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns one slot per entry of Constant.keyVaule, filled in row order with column 2,
     * KeyVaule, after Id and KeyEvent; slots beyond the number of stored rows stay null. The
     * select has no order by, so slot n is the n-th row as SQLite returns it.
     */
    public static String[] queryKeys() throws Exception {
        String[] keys = new String[Constant.keyVaule.length];
        Cursor c = null;
        try {
            open();
            c = mDb.rawQuery("select * from HotKey", null);
            int index = 0;
            while (c.moveToNext()) {
                keys[index] = c.getString(2);
                index++;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close();

        }
        return keys;
    }

    /**
     * Empties HotKey completely.
     */
    public static synchronized void deleteKeys() throws Exception {
        try {
            open();
            mDb.delete("HotKey", null, null);
        } finally {
            close();
        }
    }

    /**
     * Adds one key binding; the table's only key is the autoincrement Id, so repeated KeyEvent
     * values are stored as separate rows.
     */
    public static void addHotKey(int KeyEvent, String hotkey) throws Exception {
        String sql = "insert into HotKey(KeyEvent,KeyVaule) values (?,?)";
        try {
            open();
            Object[] bindArgs = {KeyEvent, hotkey};
            mDb.execSQL(sql, bindArgs);
        } finally {
            close();
        }
    }

    /**
     * Returns the KeyEvent of the first row with this KeyVaule, or 0 when there is none.
     */
    public static int queryKeyEventByKeyVaule(String KeyVaule) throws Exception {
        int keyevent = 0;
        Cursor c = null;
        try {
            open();
            c = mDb.rawQuery("select KeyEvent from HotKey where KeyVaule=?", new String[]{KeyVaule});
            if (c.moveToNext()) {
                keyevent = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }
        return keyevent;
    }

    /**
     * Rewrites KeyVaule on every row with this KeyEvent; with no such row nothing changes and
     * nothing is inserted.
     */
    public static void updateHotKey(int KeyEvent, String hotkey) throws Exception {
        String sql = "update HotKey  set KeyVaule=? where KeyEvent=?";
        try {
            open();
            Object[] bindArgs = {hotkey, KeyEvent};
            mDb.execSQL(sql, bindArgs);
        } finally {
            close();
        }
    }


    /**
     * Creates and upgrades the schema of cloudpos.db. The name and version are literals matching
     * DATABASE_NAME and DATABASE_VERSION. onCreate and onUpgrade both end in createTable, which
     * adds only tables that are missing.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "cloudpos.db", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * On any version change drops 17 tables, among them the cart, payment lines, bill headers,
         * log, promotions and cards, so every row in them is lost, then recreates them. HotKey,
         * ElectronicScale, SysParms and the three NotNet tables are not dropped and keep their
         * rows and their old column layout, since createTable skips existing tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS Categories");
            db.execSQL("DROP TABLE IF EXISTS Brands");
            db.execSQL("DROP TABLE IF EXISTS Vendors");
            db.execSQL("DROP TABLE IF EXISTS Items");
            db.execSQL("DROP TABLE IF EXISTS ItemMultcodes");
            db.execSQL("DROP TABLE IF EXISTS ItemVendors");
            db.execSQL("DROP TABLE IF EXISTS Payments");
            db.execSQL("DROP TABLE IF EXISTS MemberCategories");
            db.execSQL("DROP TABLE IF EXISTS SaleFlows");
            db.execSQL("DROP TABLE IF EXISTS PayFlows");
            db.execSQL("DROP TABLE IF EXISTS BillInfo");
            db.execSQL("DROP TABLE IF EXISTS Operators");
            db.execSQL("DROP TABLE IF EXISTS PosDisplaies");
            db.execSQL("DROP TABLE IF EXISTS OperatorLog");
            db.execSQL("DROP TABLE IF EXISTS Promotion");
            db.execSQL("DROP TABLE IF EXISTS BarcodeType");
            db.execSQL("DROP TABLE IF EXISTS CardItem");

            onCreate(db);

        }

        // 创建尚不存在的表，并为旧的SaleFlows表补齐字段
        public void createTable(SQLiteDatabase db) {
            // Each table is created only when tableExists finds it missing, so running this again
            // on a live database adds new tables and leaves existing ones alone; a column added to
            // an existing table needs an explicit alter, as done for SaleFlows below. Indexes are
            // created in the same branch as their table, so they too are made only once.
            Log.v("TAG", "SQLiteDatabase onCreate");
            String createTableSql = "";
            //快捷键
            if (!tableExists(db, "HotKey")) {
                // The value column is spelled KeyVaule, and the HotKey methods use that spelling.
                createTableSql = "Create table HotKey(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "KeyEvent" + " INTEGER," +
                        "KeyVaule" + " varchar(20))";
                db.execSQL(createTableSql);
            }


            //云卡的卡券信息
            if (!tableExists(db, "CardItem")) {
                createTableSql = "Create table CardItem(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "CardId" + " varchar(20)," +
                        "ItemCode" + " varchar(20)," +
                        "CardName" + " varchar(20)," +
                        "ShopName" + " varchar(20)," +
                        "TotalNum" + " varchar(20)," +
                        "usableNum" + " varchar(20)," +
                        "validityDate" + " varchar(20)," +
                        "tempUseNum" + " varchar(20))";
                db.execSQL(createTableSql);
            }

            //推送的条码
            if (!tableExists(db, "BarcodeType")) {
                createTableSql = "Create table BarcodeType(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "BarIP" + " varchar(20)," +
                        "BarPing" + " varchar(20)," +
                        "BarName" + " varchar(20)," +
                        "BarDes" + " varchar(20))";
                db.execSQL(createTableSql);
            }
            //电子秤
            if (!tableExists(db, "ElectronicScale")) {
                createTableSql = "Create table ElectronicScale(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "CodeFlag" + " varchar(2)," +
                        "AmountPricision" + " integer," +
                        "WeightPricision" + " integer," +
                        "IsFlagPLUWeightFormat" + " varchar(2)," +
                        "WeightLength" + " integer )";

                db.execSQL(createTableSql);
            }

            //收银员日志表
            if (!tableExists(db, "OperatorLog")) {
                createTableSql = "Create table OperatorLog(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "BillNo" + " varchar(20)," +
                        "ItemCode" + " varchar(24)," +
                        "CashierNo" + " varchar(30)," +
                        "PosID" + " varchar(30)," +
                        "OperType" + " varchar(30)," +
                        "Money" + " decimal(15,2)," +
                        "MemberCode" + " varchar(30)," +
                        "Price" + " decimal(15,2)," +
                        "Memo" + " varchar(100)," +
                        "AwardGranter" + " varchar(30)," +
                        "OperDate" + " datetime )";
                db.execSQL(createTableSql);
            }

            //操作员数据表
            if (!tableExists(db, "Operators")) {
                // Id is the primary key and (TenantId, BranchId, Code) is unique, so addOperators
                // throws on a repeated Id or a repeated code within a branch.
                createTableSql = "create table " + "Operators" + " (" +
                        "Id" + "\t\t\t" + "bigint" + "\t\t" + "not null," +              //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "BranchId" + "\t" + "bigint" + "\t\t" + "not null," +              //分店ID
                        "Code" + "\t\t" + "varchar(30)" + "\t\t" + "not null," +          //代码
                        "Pwd" + "\t\t" + "varchar(32)" + "\t\t" + "not null," +           //密码
                        "Name" + "\t\t" + "nvarchar(32)" + "\t" + "not null," +           //姓名
                        "EmployeeId" + "\t" + "bigint" + "\t\t" + "not null," +           //员工编号
                        "Status" + "\t" + "varchar(1)" + "\t\t" + "not null," +            //状态 1-可用 0-禁用
                        "IsCashier" + "\t" + "varchar(1)" + "\t\t" + "not null," +         //是否收银员
                        "PosGrant" + "\t" + "integer" + "\t\t" + "not null," +            //收款台权限 默认为0
                        "DiscountLimit" + "\t" + "integer" + "\t\t" + "not null," +       //折扣限额
                        "DiscountAmount" + "\t" + "decimal(15,2)" + "\t\t" + "not null," + //折让金额限制
                        "constraint " + "PK_Categories" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Operators" + " on " + "Operators" + " (" +
                        "TenantId ASC," +
                        "BranchId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //系统参数表
            if (!tableExists(db, "SysParms")) {
                // The composite primary key on tenant and key id is what lets GetSysParm and
                // SetSysParm treat each key as one value.
                createTableSql = "create table SysParms (" +
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +             //商户ID
                        "KeyId" + "\t" + "varchar(30)" + "\t" + "not null, " +
                        "KeyValue" + "\t" + "varchar(128), " +
                        "primary key (" + "TenantId, " + "KeyId))";
                db.execSQL(createTableSql);
            }

            //商品种类表
            if (!tableExists(db, "Categories")) {
                Log.v("CreateTable", "Categories");
                // Code is unique per tenant; the queries treat codes as a prefix hierarchy,
                // matching a category and its sub-categories with Code like parent%.
                createTableSql = "create table " + "Categories" + " (" +
                        "Id" + "\t\t\t" + "bigint" + "\t\t" + "not null," +              //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "Code" + "\t\t" + "varchar(6)" + "\t\t" + "null," +               //种类编号
                        "Name" + "\t\t" + "nvarchar(32)" + "\t" + "null," +               //名称
                        "ParentId" + "\t" + "bigint" + "\t\t\t" + "null, " +               //父节点
                        "constraint " + "PK_Categories" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Categories" + " on " + "Categories" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //品牌资料
            if (!tableExists(db, "Brands")) {
                Log.v("CreateTable", "Brands");
                createTableSql = "create table " + "Brands" + " (" +
                        "Id" + "\t\t\t" + "bigint" + "\t\t" + "not null," +              //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "Code" + "\t\t" + "varchar(6)" + "\t\t" + "null," +               //品牌编号
                        "Name" + "\t\t" + "nvarchar(32)" + "\t" + "null," +               //名称
                        "constraint " + "PK_Brands" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Brands" + " on " + "Brands" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //供应商数据表
            if (!tableExists(db, "Vendors")) {
                Log.v("CreateTable", "Vendors");
                createTableSql = "create table " + "Vendors" + " (" +
                        "Id" + "\t\t" + "bigint" + "\t\t" + "not null," +                 //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "Code" + "\t\t" + "varchar(6)" + "\t\t" + "null," +               //供应商编号
                        "Name" + "\t\t" + "nvarchar(40)" + "\t" + "null," +               //名称
                        "Mnemonic" + "\t" + "varchar(10)" + "\t\t" + "null," +             //助记符
                        "Type" + "\t\t" + "varchar(1)" + "\t\t" + "null," +               //类别 1-供应商 2-客户
                        "Status" + "\t" + "varchar(1)" + "\t\t" + "null," +                //状态 1-可用 0-禁用
                        "Contacts" + "\t" + "nvarchar(24)" + "\t" + "null," +                 //联系人
                        "Phone" + "\t" + "varchar(32)" + "\t\t" + "null," +               //电话
                        "Address" + "\t" + "nvarchar(64)" + "\t" + "null," +               //地址
                        "Memo" + "\t\t" + "nvarchar(128)" + "\t" + "null," +               //备注
                        "constraint " + "PK_Vendors" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Vendors" + " on " + "Vendors" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //商品档案表
            if (!tableExists(db, "Items")) {
                Log.v("CreateTable", "Items");
                // Index_ItemCode makes Code unique per tenant; the other indexes cover the search
                // columns name, mnemonic, category and status.
                createTableSql = "create table " + "Items" + " (" +
                        "Id                   bigint         not null," +              //ID
                        "TenantId             bigint         not null," +              //租户ID
                        "Code                 varchar(24)     not null," +             //货号  就是商品的条码号
                        "BarcodeKey           varchar(10)     null," +                 //条码类型
                        "Name                 nvarchar(64)    not null," +             //商品名称
                        "ShortName            nvarchar(32)    not null," +             //简称
                        "Mnemonic             varchar(10)     not null," +             //助记码
                        "Specification        nvarchar(32)    null," +                 //包装规格
                        "UnitId" + "\t\t\t\t" + "bigint" + "\t\t\t" + "not null," +       //单位ID
                        "UnitName             nvarchar(12)    not null," +             //计量单位名称
                        "Url               varchar(32)    null," +              //图片路径
                        "CategoryId           bigint         not null," +              //商品种类ID
                        "BrandId              bigint         null," +                 //品牌资料ID
                        "VipPrice2             decimal(15,2)    null," +                //会员价2
                        "VipPrice3             decimal(15,2)    null," +                //会员价3
                        "VipPrice4             decimal(15,2)    null," +                //会员价4
                        "VipPrice5             decimal(15,2)    null," +                //会员价5
                        "PurcPrice            decimal(15,2)   not null," +              //进货价
                        "SalePrice            decimal(15,2)   not null," +              //销售价
                        "saleMoney            decimal(15,2)   not null," +              //交易价
                        "VipPrice             decimal(15,2)   not null," +              //批发价
                        "MinPrice             decimal(15,2)   not null," +              //最底折扣价
                        "IsDiscount           char(1)         not null," +         //状态 1 - 可折，0 - 不可折
                        "ItemType             char(1)" + "\t\t\t" + "not null," +     //货品类型
                        "PackFactor           decimal(8,2)" + "\t" + "not null," +     //箱规
                        "DeductType           char(1)" + "\t\t\t" + "not null," +     //扣率类型
                        "DeductValue          decimal(8,2)     not null," +            //扣率
                        "IsStock              char(1)          not null," +            //是否库存管理
                        "ValidityDays         smallint          not null," +           //有效期
                        "Status               char(1)           not null," +           //是否可卖
                        "MeasureFlag          char(1)           not null," +           //计量方式标志
                        "IsSerialNo           char(1)           not null," +           //是否串号（IMEI）管理
                        "ProductionDate       nvarchar(32)        null," +                //生产日期
                        "IsColorSize          char(1)            null," +               //是否有辅助属性
                        "Description          nvarchar(256)     null," +                //商品描述
                        "ScoreValue           decimal(15,2)    null," +               //商品积分值
                        "IsScore           " + "\t char(1)    null," +                 //商品是否积分
                        "constraint " + "PK_ITEMS" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_ItemCode" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Category" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "CategoryId ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Name" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Name ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Mnemonic" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Mnemonic ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Status" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Code ASC, " +
                        "Status ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_ItemType" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Code ASC," +
                        "Name ASC, " +
                        "Mnemonic ASC, " +
                        "Status ASC," +
                        "ItemType ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //商品多编码表
            if (!tableExists(db, "ItemMultcodes")) {
                Log.v("CreateTable", "ItemMultcodes");
                // Extra barcodes for an item, joined on ItemId by the item searches; the index is
                // not unique, so one code can be stored for several items.
                createTableSql = "create table " + "ItemMultcodes" + " (" +
                        "Id" + "           " + "bigint" + "      " + "not null," + //编号
                        "TenantId" + "     " + "bigint" + "      " + "not null," + //租户ID
                        "Code" + "         " + "varchar(24) " + " not null," + //代码
                        "ItemId" + "       " + "bigint" + "      " + "not null," + //商品编号
                        "constraint " + "PK_ITEMMULTCODES" + " primary key (" + "Id))";
                db.execSQL(createTableSql);
                String modIndex = "create index " + "Index_ItemMultcodes" + " on " + "ItemMultcodes" + " (" +
                        "TenantId ASC," +
                        "ItemId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //商品供应商
            if (!tableExists(db, "ItemVendors")) {
                Log.v("CreateTable", "ItemVendors");
                // Links items to vendors per branch; getMyData's vendor filter and
                // queryItemByVendorsId look rows up here by VendorId and ItemId.
                createTableSql = "create table " + "ItemVendors" + " ( " +
                        "Id bigint not null," +                                //ID
                        "TenantId" + "\t" + "bigint not null," +                //租户ID
                        "BranchId" + "\t" + "bigint not null," +                //代理商ID,0通用
                        "ItemId bigint not null," +                            //商品ID
                        "VendorId" + "\t" + "bigint not null," +                //供应商ID
                        "ContractPrice decimal(15,2) not null," +            //协议价
                        "constraint " + "PK_ItemVendors" + " primary key (" + "Id) )";
                db.execSQL(createTableSql);
                String modIndex = "create index " + "Index_ItemVendors" + " on " + "ItemVendors" + " (" +
                        "TenantId ASC," +
                        "BranchId ASC," +
                        "ItemId ASC," +
                        "VendorId ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //支付方式表
            if (!tableExists(db, "Payments")) {
                Log.v("CreateTable", "Payments");
                // Index_Payments on (TenantId, Code) is not unique, which is why
                // queryPaymentByCode can meet several rows.
                createTableSql = "create table " + "Payments" + " (" +
                        "Id         bigint" + "\t\t\t" + "not null," +            //ID
                        "TenantId   bigint" + "\t\t\t" + "not null," +            //租户ID
                        "Code       varchar(24)" + "\t\t" + "not null," +               //代码
                        "Name       nvarchar(20)" + "\t" + "not null," +                       //名称
                        "CurrencyId" + "\t" + "bigint" + "\t\t\t" + "not null," +            //币种编号
                        "CurrencyCode" + " varchar(3)" + "\t" + "not null," +                  //币种代码
                        "CurrencyName" + " nvarchar(15)" + "\t" + "not null," +                  //币种名称
                        "CurrencyRate" + " decimal(8,4)" + "\t" + "not null," +        //汇率
                        "SortNo       bigint" + "\t        " + "null," +                //排序号
                        "constraint " + "PK_Payments" + " primary key (" + "Id" + "))";
                db.execSQL(createTableSql);
                String modIndex = "create index " + "Index_Payments" + " on " + "Payments" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }
            //会员种类表
            if (!tableExists(db, "MemberCategories")) {
                Log.v("CreateTable", "MemberCategories");
                createTableSql = "create table " + "MemberCategories" + " (" +
                        "Id         bigint" + "\t\t\t" + "not null," +            //ID
                        "TenantId   bigint" + "\t\t\t" + "not null," +            //租户ID
                        "Code       varchar(24)" + "\t\t" + "not null," +              //代码
                        "Name       nvarchar(20)" + "\t" + "not null," +               //名称
                        "Scheme" + "\t\t" + "char(1)" + "\t\t\t" + "not null," +              //方案类型 1-折扣 2-积分
                        "DiscountRate" + "\t" + "smallint" + "\t" + "null," +               //折扣比
                        "IsCountScore" + "\t" + "char(1)" + "\t\t" + "null," +              //是否积分
                        "constraint " + "PK_MemberCategories" + " primary key (" + "Id" + "))";
                db.execSQL(createTableSql);
            }

            //收银主单表
            if (!tableExists(db, "BillInfo")) {
                Log.v("CreateTable", "BillInfo");
                // Bill headers; the methods here use DataFlag 0 for the bill in progress and 1 for
                // a suspended bill, named by BillNo.
                createTableSql = "create table " + "BillInfo" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +          //租户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +          //分店ID
                        "DataFlag" + "\t\t" + "integer " + "\tnot null," +          //流水标志 0-正常 100-挂单 200-日返流水 300-日结流水
                        "BillNo" + "\t\t" + "varchar(20)" + "\t\t" + "null," +            //单号
                        "SaleWay" + "\t\t" + "integer" + "\t\tnot null," +            //销售方式
                        "SaleMoney" + "\t" + "decimal(15,2)" + "\tnot null," +           //销售金额
                        "SourceBillId" + "\t" + "integer" + "\t\t\tnull," +          //源单ID
                        "SourceBillNo" + "\t" + "varchar(20)" + "\t\tnull," +            //源单号
                        "OperId" + "\t\t" + "bigint" + "\t\t\tnull," +           // 操作员ID
                        "MemberId" + "\t\t" + "bigint " + "\t\tnull," +          //会员ID
                        "MemberCode" + "\t" + "varchar(32)" + "\t\tnull," +            //会员编号
                        "MemberName" + "\t" + "nvarchar(20)" + "\tnull," +            //会员姓名
                        "Birthday" + "\t\t" + "varchar(12)" + "\t\tnull," +            //生日
                        "AccountScore" + "\t" + "integer" + "\t\t\tnull," +           //可用积分
                        "CategoryId" + "\t" + "bigint" + "\t\t\tnull," +           //种类ID
                        "CategoryCode" + "\t" + "varchar(2)" + "\t\tnull," +            //种类代码
                        "CategoryName" + "\t" + "nvarchar(20)" + "\tnull," +            //种类名称
                        "Scheme" + "\t\t" + "varchar(1)" + "\t\tnull," +            //方案类型 1-折扣 2-积分
                        "DiscountRate" + "\t" + "smallint" + "\t\tnull," +            //折扣比
                        "IsCountScore" + "\t" + "varchar(1)" + "\t\tnull," +
                        "cardNum" + "\t" + "varchar(10)" + "\t\tnull)";

                db.execSQL(createTableSql);
            }

            //销售流水表
            if (!tableExists(db, "SaleFlows")) {
                Log.v("CreateTable", "SaleFlows");
                // One row per cart line; DiscountType, BakDiscountType and BakDiscountType2 hold
                // enum ordinals, and DataFlag follows the same 0 and 1 use as BillInfo.
                createTableSql = "create table " + "SaleFlows" + " (" +
                        "Id" + "\t\t\t" + "integer" + "\tprimary key autoincrement," +            //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +            //商户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +            //机构ID
                        "DataFlag" + "\t\t" + "integer " + "\tnot null," +            //流水标志 0-正常 100-挂单 200-日返流水 300-日结流水
                        "IsScore        char(1)    null," +        //商品是否可积分（与档案中的商品是否可参与积分一致）
                        "ScoreValue     decimal(15,2)  null," +    //商品赠送的积分数量（与档案中的商品积分点数一致）
                        "BillNo" + "\t\t" + "varchar(20)" + "\tnot null," +            //单号
                        "RowNo" + "\t\t" + "integer " + "\tnot null," +            //单品行号
                        "ItemId" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品ID
                        "ItemCode" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品代码
                        "ColorSizeNo" + "\t" + "varcnar(24)" + "\tnull," +            //色码编号
                        "OriginalPrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //原售价
                        "SalePrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //售价
                        "SaleQty" + "\t\t" + "decimal(15,2)" + "\tnot null," +            //数量
                        "SaleMoney" + "\t" + "decimal(15,2)" + "\tnot null," +            //金额
                        "DiscountType" + "\t" + "integer" + "\t\t\tnot null," +            //单品折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "DeductType" + "\t" + "varchar(1) " + "    null," +            //扣点方式 R-比率 A-金额 P-零售价
                        "DeductValue" + "\t" + "decimal(15,2)" + "\tnull," +            //扣点值
                        "SalesmanId" + "\t\t" + "bigint" + "\t\tnull," +            //营业员ID
                        "SalesmanCode" + "\t" + "varchar(10)" + "\t\tnull," +            //营业员编号
                        "SalesmanAmt" + "\t" + "decimal(15,2)" + "\tnull," +            //营业员金额


                        //操作中使用的变量
                        "ItemName" + "\t\t" + "nvarchar(40)" + "\tnull," +            //商品名称
                        "ImgUrl" + "\t\t" + "varchar(40)" + "\tnull," +            //商品图片路径
                        "ColorSizeName" + "\t" + "nvarchar(40)" + "\tnull," +            //色码名称
                        "IsDiscount" + "\t\t" + "varchar(1)" + "\t\tnull," +            //是否可折
                        "IsPromotion" + "\t\t" + "varchar(2)" + "\t\tnull," +            //是否促销 0-不促销,1-商品促销,2-单品促销,3-组合促销,4-分项捆绑促销
                        "VipPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +            //批发价
                        "MinPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +           //最底价
                        "Specification" + "\t" + "nvarchar(30)" + "\tnull," +           //包装规格
                        "UnitName" + "\t\t" + "varchar(12)" + "\t\tnull," +           //计量单位名称
                        "CategoryId" + "\t" + "bigint" + "\t\t\tnot null," +           //种类ID
                        "BrandId" + "\t\t" + "bigint" + "\t\t\tnot null," +           //品牌ID
                        "BakDiscountType" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice" + "\t" + "decimal(15,2)" + "\tnull," +           //组合售价
                        "BakSaleMoney" + " " + "decimal(15,2)" + "\tnull," +          //组合净销售额
                        "BakDiscountType2" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice2" + "\t" + "decimal(15,2)" + "\tnull," +
                        "CardId" + "\t" + "varchar(24)" + "\t" + "null," +//卡券卡号
                        "BakSaleMoney2" + " " + "decimal(15,2)" + "\tnull" +
                        " )";

                db.execSQL(createTableSql);
            }
            // Tables made by an older layout lack the two BakSaleMoney columns; hasField checks
            // and an alter adds each one, and a freshly created table already has them, so the
            // check skips it.
            if (!hasField(db, "BakSaleMoney", "SaleFlows")) {
                String upfrom = "alter table SaleFlows add column BakSaleMoney decimal(15,2) null";
                db.execSQL(upfrom);
            }
            if (!hasField(db, "BakSaleMoney2", "SaleFlows")) {
                String upfrom = "alter table SaleFlows add column BakSaleMoney2 decimal(15,2) null";
                db.execSQL(upfrom);
            }
            //付款方式流水表
            if (!tableExists(db, "PayFlows")) {
                Log.v("CreateTable", "PayFlows");
                // No DataFlag or BillNo column: every row of a tenant and branch belongs to the
                // bill in progress.
                createTableSql = "create table " + "PayFlows" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +          //租户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +          //分店ID
                        "RowNo" + "\t\t" + "integer " + "\tnot null," +          //支付行号
                        "PayFlag" + "\t\t" + "int" + "\t\t\tnot null," +          //支付类型 1-全额支付 2-找零支付
                        "PaymentId" + "\t" + "bigint" + "\t\tnot null," +          //付款方式编号
                        "PaymentCode" + "\t" + "varchar(3)" + "\t\tnull," +          //付款方式代码
                        "PaymentName" + "\t" + "nvarchar(20)" + "\tnull," +          //付款方式名称
                        "CurrencyId" + "\t" + "bigint" + "\t\tnot null," +          //币种编号
                        "CurrencyCode" + "\t" + "varchar(3)" + "\t\tnull," +          //币种代码
                        "CurrencyName" + "\t" + "nvarchar(15)" + "\tnull," +          //币种名称
                        "CurrencyRate" + "\t" + "decimal(8,4)" + "\tnull," +          //汇率
                        "PayAmt" + "\t\t" + "decimal(15,2)" + "\tnull," +          //支付金额
                        "PayCardNo" + "\t" + "varchar(24)" + "\t\tnull," +          //卡券号
                        "ChgAmount" + "\t" + "decimal(15,2)" + "\tnull )";          //找零金额

                db.execSQL(createTableSql);
            }


            //非网络销售流水表
            if (!tableExists(db, "NotNetSaleFlows")) {
                Log.v("CreateTable", "NotNetSaleFlows");
                // Follows the SaleFlows layout with an added Num column.
                createTableSql = "create table " + "NotNetSaleFlows" + " (" +
                        "Id" + "\t\t\t" + "integer" + "\tprimary key autoincrement," +            //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +            //商户ID
                        "Num" + "\t" + "varchar(30)" + "\t\tnull," +        //编号
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +            //机构ID
                        "DataFlag" + "\t\t" + "integer " + "\tnot null," +            //流水标志 0-正常 100-挂单 200-日返流水 300-日结流水
                        "BillNo" + "\t\t" + "varchar(20)" + "\tnot null," +            //单号

                        "RowNo" + "\t\t" + "integer " + "\tnot null," +            //单品行号
                        "ItemId" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品ID
                        "ItemCode" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品代码
                        "ColorSizeNo" + "\t" + "varcnar(24)" + "\tnull," +            //色码编号
                        "OriginalPrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //原售价
                        "SalePrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //售价
                        "SaleQty" + "\t\t" + "decimal(15,2)" + "\tnot null," +            //数量
                        "SaleMoney" + "\t" + "decimal(15,2)" + "\tnot null," +            //金额
                        "DiscountType" + "\t" + "integer" + "\t\t\tnot null," +            //单品折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "DeductType" + "\t" + "varchar(1) " + "    null," +            //扣点方式 R-比率 A-金额 P-零售价
                        "DeductValue" + "\t" + "decimal(15,2)" + "\tnull," +            //扣点值
                        "SalesmanId" + "\t\t" + "bigint" + "\t\tnull," +            //营业员ID
                        "SalesmanCode" + "\t" + "varchar(10)" + "\t\tnull," +            //营业员编号
                        "SalesmanAmt" + "\t" + "decimal(15,2)" + "\tnull," +            //营业员金额


                        //操作中使用的变量
                        "ItemName" + "\t\t" + "nvarchar(40)" + "\tnull," +            //商品名称
                        "ImgUrl" + "\t\t" + "varchar(40)" + "\tnull," +            //商品图片路径
                        "ColorSizeName" + "\t" + "nvarchar(40)" + "\tnull," +            //色码名称
                        "IsDiscount" + "\t\t" + "varchar(1)" + "\t\tnull," +            //是否可折
                        "VipPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +            //批发价
                        "MinPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +           //最底价
                        "Specification" + "\t" + "nvarchar(30)" + "\tnull," +           //包装规格
                        "UnitName" + "\t\t" + "varchar(12)" + "\t\tnull," +           //计量单位名称
                        "CategoryId" + "\t" + "bigint" + "\t\t\tnot null," +           //种类ID
                        "BrandId" + "\t\t" + "bigint" + "\t\t\tnot null," +           //品牌ID
                        "BakDiscountType" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice" + "\t" + "decimal(15,2)" + "\tnull," +           //组合售价
                        "BakSaleMoney" + " " + "decimal(15,2)" + "\tnull," +          //组合净销售额
                        "BakDiscountType2" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice2" + "\t" + "decimal(15,2)" + "\tnull," +
                        "BakSaleMoney2" + " " + "decimal(15,2)" + "\tnull" +

                        " )";
                db.execSQL(createTableSql);
            }

            //非网络付款方式流水表
            if (!tableExists(db, "NotNetPayFlows")) {
                Log.v("CreateTable", "NotNetPayFlows");
                // Follows the PayFlows layout with Num, Done, Time and SaleWay added.
                createTableSql = "create table " + "NotNetPayFlows" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "Num" + "\t" + "varchar(30)" + "\t\tnull," +        //编号
                        "Done" + "\t" + "varchar(3)" + "\t\tnull," +          //状态 1 -已处理 0 -未成功处理
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +          //租户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +          //分店ID
                        "RowNo" + "\t\t" + "integer " + "\tnot null," +          //支付行号
                        "PayFlag" + "\t\t" + "int" + "\t\t\tnot null," +          //支付类型 1-全额支付 2-找零支付
                        "PaymentId" + "\t" + "bigint" + "\t\tnot null," +          //付款方式编号
                        "PaymentCode" + "\t" + "varchar(3)" + "\t\tnull," +          //付款方式代码
                        "PaymentName" + "\t" + "nvarchar(20)" + "\tnull," +          //付款方式名称
                        "CurrencyId" + "\t" + "bigint" + "\t\tnot null," +          //币种编号
                        "CurrencyCode" + "\t" + "varchar(3)" + "\t\tnull," +          //币种代码
                        "CurrencyName" + "\t" + "nvarchar(15)" + "\tnull," +          //币种名称
                        "CurrencyRate" + "\t" + "decimal(8,4)" + "\tnull," +          //汇率
                        "PayAmt" + "\t\t" + "decimal(15,2)" + "\tnull," +          //支付金额
                        "PayCardNo" + "\t" + "varchar(24)" + "\t\tnull," +          //卡券号
                        "Time" + "\t" + "varchar(24)" + "\t\tnull," +          //时间
                        "SaleWay" + "\t" + "integer" + "\t\tnot null," +          //销售方式
                        "ChgAmount" + "\t" + "decimal(15,2)" + "\tnull )";          //找零金额

                db.execSQL(createTableSql);
            }
            //非网络单据流水表
            if (!tableExists(db, "NotNetBill")) {
                Log.v("CreateTable", "NotNetBill");
                createTableSql = "create table " + "NotNetBill" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "BillNo" + "\t" + "varchar(30)" + "\t\tnull," +        //单号
                        "Done" + "\t     " + "varchar(1)" + "\t\tnull," +          //状态 1 -已处理 0 -未成功处理
                        "ClientCode" + "\t" + "varchar(30)" + "\t\t" + "null," +         //客户代码
                        "SaleWay" + "\t\t" + "tinyint " + "\t" + " null," +        //销售方式
                        "SaleMoney" + "\t\t" + "varchar(30) " + "\t" + " null," +          //销售金额
                        "HexMemberId" + "\t\t" + "varchar(30) " + "\t" + " null," +          //会员ID
                        "SourceHexId" + "\t\t" + "varchar(30)" + "\t\t" + " null," +         //源单ID
                        "SourceBillNo" + "\t     " + "varchar(30)" + "\t  " + "null," +         //源单编号
                        "Date" + "\t" + "varchar(30)" + "\t\tnull," +               //时间戳
                        "CardNo" + "\t" + "varchar(30)" + "\t\tnull," +               //卡券编号
                        "IsTakeAway" + "\t" + "tinyint " + "\t" + "null )";               //是否外带
                db.execSQL(createTableSql);
            }
            //客显配置表

            if (!tableExists(db, "PosDisplaies")) {
                Log.v("CreateTable", "PosDisplaies");
                // 34 columns, in the order updatePosDisplay binds them.
                createTableSql = "create table " + "PosDisplaies" + " (" +
                        "   Id                   bigint               not null," +              //编号
                        "   Factory              nvarchar(64)         not null," +                 //生产厂商
                        "   Name                 nvarchar(64)         not null," +                 //名称
                        "   Model                nvarchar(64)         not null," +                 //型号
                        "   Language             integer             " + "\t" + "not null," +             //语种
                        "   Lines                integer             " + "\t" + "not null," +             //显示行数
                        "   Length               integer             " + "\t" + "not null," +             //显示长度
                        "   Charset              varchar(12)          null," +              //字符集
                        "   Baudrate             integer              null," +             //波特率
                        "   Parity               char(1)              null," +                //校验参数
                        "   Databit              integer         " + "\t\t" + "null," +             //数据位
                        "   Stopbit              integer              null," +             //停止位
                        "   FlagDTR              integer             " + "\t" + "null," +             //DTR标志
                        "   FlagRTS              integer             " + "\t" + "null," +             //RTS标志
                        "   InitCmd              varchar(64)          null," +              //初始化命令
                        "   Line1Before          varchar(64)          null," +              //第１行前缀
                        "   Line1Display         varchar(64)          null," +              //第１行显示格式
                        "   Line1After           varchar(64)          null," +              //第１行后缀
                        "   Line2Before          varchar(64)          null," +              //第２行前缀
                        "   Line2Display         varchar(64)          null," +              //第２行显示格式
                        "   Line2After           varchar(64)          null," +              //第２行后缀
                        "   Line3Before          varchar(64)          null," +              //第３行前缀
                        "   Line3Display         varchar(64)          null," +              //第３行显示格式
                        "   Line3After           varchar(64)          null," +              //第３行后缀
                        "   LightDisplay         integer             " + "\t" + "null," +             //灯光显示
                        "   LightBlack           varchar(64)          null," +              //关闭灯光命令
                        "   LightPrice           varchar(64)          null," +              //商品单价显示命令
                        "   LightTotal           varchar(64)          null," +              //合计显示命令
                        "   LightPaid            varchar(64)          null," +              //已付显示命令
                        "   LightChange          varchar(64)          null," +              //找零显示命令
                        "   SoundFunc            integer             " + "\t" + "null," +             //发音功能
                        "   SoundCmd1            varchar(64)          null," +              //发音命令１
                        "   SoundCmd2            varchar(64)          null," +              //发音命令２
                        "   SoundCmd3            varchar(64)          null)";                 //发音命令３
                db.execSQL(createTableSql);
            }

            //促销表
            if (!tableExists(db, "Promotion")) {
                Log.v("CreateTable", "Promotion");
                // Dates, times and the weekday mask are numeric columns compared with values built
                // from getCurrentTime and getDay; TenantId and BranchId are text here, unlike
                // other tables, and are matched against bound strings.
                createTableSql = "create table " + "Promotion" + " (" +
                        "   Id             bigint               not null," +            //编号
                        "   TenantId       nvarchar(40)         not null," +            //租户编号
                        "   BranchId         nvarchar(40)         not null," +            //分店编号
                        "   ModeType       nvarchar(20)         not null," +            //方案类型
                        "   ItemId         nvarchar(20)         not null," +            //商品ID
                        "   ItemCode       nvarchar(40)         not null," +            //商品编号
                        "   ItemName       varchar(20)             " + "\t" + "not null," +            //商品名称
                        "   MemberCategoryId   varchar(20)            not null," +            //会员种类ID
                        "   OrignalPrice      varchar(20)            not null," +            //原价
                        "   SpecialPrice      varchar(20)         not null," +            //特价
                        "   Discount          integer             not null," +            //打折
                        "   BeginDate         bigint             not null," +            //开始日期
                        "   EndDate           bigint         " + "\t    " + "not null," +            //结束日期
                        "   BeginTime         bigint             not  null," +            //开始时间
                        "   EndTime           bigint             not" + "\t" + "null," +            //结束时间
                        "   Week              integer             not" + "\t" + "null)";               //星期

                db.execSQL(createTableSql);

            }

            SissLog.Log("表结构创建成功");
        }


        // 判断表是否存在
        private boolean tableExists(SQLiteDatabase db, String tableName) {
            // Finds the name in sqlite_master case-insensitively by lowering both sides; the
            // cursor is closed in finally whether or not a row is found.
            Cursor c = db.rawQuery("select [sql] from sqlite_master where [type] = 'table' and lower(name) = ? ",
                    new String[]{tableName.toLowerCase()});
            try {
                boolean exist = c.moveToNext();
                return exist;
            } finally {
                if (c != null)
                    c.close();
            }
        }

        //判断字段是否存在
        public boolean hasField(SQLiteDatabase db, String field, String tableName) {
            // Probes a column by selecting it with limit 1: SQLite rejects an unknown column, the
            // exception is caught and false returned; a query that succeeds returns true after its
            // cursor is closed.
            String[] column = new String[1];
            column[0] = field;
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, column, null, null, null, null,
                        null, "1");

            } catch (Exception e) {
                Log.d("异常", field + "字段不存在");
                return false;
            } finally {
                if (cursor == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return true;
        }
}
}
