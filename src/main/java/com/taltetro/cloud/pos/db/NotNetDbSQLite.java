/*
 * Stores point-of-sale sale lines, payments, charge payments and bill headers in a local SQLite
 * database and reads them back, through static methods that share one helper and one open handle
 * in mDb. Most public methods build their bound arguments, call open() to fetch the writable
 * handle and raise an open counter, run one SQL statement, and call close() in a finally block. A
 * transaction flag set by myBeginTransaction makes open() and close() return early, so calls in
 * between reuse the same handle until a commit or rollback clears the flag and closes. setContext
 * must be called first, since open() does nothing while mAppcts is null and most methods read
 * tenant and branch ids from it. The nested helper creates the tables and a unique index on bill
 * numbers.
 */
package com.taltetro.cloud.pos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.PosEnumDiscountType;
import com.taltetro.cloud.pos.util.SissLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotNetDbSQLite {
    private static final String TAG="NDbSQLite";

    public static final String DATABASE_NAME = "ncloudpos.db";

    /**
     * Lazily created by getInstance and kept for the life of the process; openDb asks it for the
     * writable database.
     */
    private static DatabaseHelper mDbHelper;
    /**
     * The handle shared by every method; set by openDb and read directly by the query, insert,
     * update and transaction methods, so they depend on open() having run first.
     */
    private static SQLiteDatabase mDb;
    /**
     * Application object supplied by setContext; it provides the Context used to build the helper
     * and locate the database file, plus the TenantId and BranchId that inserts store and queries
     * filter on.
     */
    private static ApplicationExt mAppcts;

    /**
     * Starts at -2; each openDb adds one and each close() with a non-null mDb subtracts one, and
     * the handle is only closed when the count lands on exactly 0.
     */
    private static int mCount = -2;  //当前打开数据库连接数,当数据库打开，此值加1，关闭，此值减1


    public static void setContext(ApplicationExt cts) {
        mAppcts = cts;
    }

    /**
     * Passed to SQLiteOpenHelper; when the stored version differs, onUpgrade runs, which only
     * creates tables that are missing.
     */
    private static final int DATABASE_VERSION = 4;

    //是否在事务中
    public static boolean myTransactionStatus(){
        // True from myBeginTransaction until commit, rollback or closeTran; while it is set,
        // open() and close() return at once.
        return isBeginTransaction;
    }

    /**
     * Matches the table name case-insensitively by lowering both the stored name and the argument,
     * so "notnetbill" finds NotNetBill; returns true when at least one sqlite_master row matches.
     */
    private static boolean tableExists(SQLiteDatabase db, String tablename)
    {
        String sql = "select [sql] from sqlite_master where [type] = 'table' and lower(name) = ? ";
        Cursor cur = db.rawQuery(sql, new String[] { tablename.toLowerCase() });
        try
        {
            return (cur.moveToNext());
        }
        finally
        {
            // The cursor is closed on both the true and false paths, and when moveToNext throws.
            if (cur != null) cur.close();
        }
    }


    /**
     * Double-checked locking on DatabaseHelper.class, so concurrent first calls build at most one
     * helper under the lock; later calls return the existing helper without locking, even if a
     * different Context is passed.
     */
    public static DatabaseHelper getInstance(Context ctx) {
        if (mDbHelper == null) {
            synchronized(DatabaseHelper.class) {
                if(mDbHelper == null) {
                    mDbHelper = new DatabaseHelper(ctx);
                }
            }
        }

        return mDbHelper;
    }

    /**
     * Runs the SQL on mDb without open() or close(), so the caller must already have an open
     * handle, for example inside a transaction.
     */
    public static void execSql(String sql) {
        mDb.execSQL(sql);
    }

    private static boolean isBeginTransaction=false;

    /**
     * open() runs before the flag is set, so it really opens the handle and raises the counter;
     * after that, nested open() and close() calls in the wrapped methods return early and the
     * transaction stays on one connection.
     */
    public static void myBeginTransaction() throws Exception{
        open();
        mDb.beginTransaction();
         isBeginTransaction=true;
    }

    /**
     * Clears the flag without ending the SQLite transaction or closing, so later open()/close()
     * calls count again.
     */
    public static void closeTran(){
        isBeginTransaction=false;
    }


    /**
     * The flag is cleared first so that the trailing close() is not skipped and can decrement the
     * counter that myBeginTransaction raised.
     */
    public static void myCommitTransaction() {
        isBeginTransaction=false;
        // The transaction is marked successful before endTransaction, which commits it; if the
        // handle is already closed, only the flag reset and close() happen.
        if ((mDb != null) && mDb.isOpen()) {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
        close();
    }

    /**
     * Ends the transaction without setTransactionSuccessful, so SQLite rolls back every change
     * made since myBeginTransaction.
     */
    public static void myRollbackTransaction() {
        isBeginTransaction=false;
        if ((mDb != null) && mDb.isOpen()) {
            mDb.endTransaction();
        }
        close();
    }
    public static void myRelase() {
    }

    /**
     * Returns silently inside a transaction (the handle is already open) or when no context is
     * set; otherwise ensures the helper exists and opens the handle through openDb.
     */
    public static void open() throws Exception
    {
        try
        {
            if (isBeginTransaction) return;

            if (mAppcts == null)
                return;

            mDbHelper = getInstance(mAppcts);
            openDb();
        }
        catch (Exception ex)
        {
            // On failure, close() undoes any counter change, the database and journal file paths
            // are logged, and the exception is rethrown to the caller.
            close();
            File f = mAppcts.getDatabasePath(DATABASE_NAME);
            final String fname = f.getAbsolutePath();
            final String fname2 = f.getAbsolutePath() + "-journal";

            Log.d("LOG", fname);
            Log.d("LOG", fname2);
            Log.e("LOG", "打开数据库失败:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * getWritableDatabase may trigger onCreate or onUpgrade on first use; every call raises
     * mCount, so each call should be paired with a close().
     */
    public static SQLiteDatabase openDb()
    {
        mDb = mDbHelper.getWritableDatabase();
        mCount++;
        return mDb;
    }
    /**
     * Runs the helper's table creation against mDb, so open() must have been called before.
     */
    public static void createTable()
    {
        mDbHelper.createTable(mDb);
    }
    public static void close()
    {
        try
        {
            // Inside a transaction nothing is decremented or closed, keeping the shared handle
            // alive for the commit or rollback.
            if (isBeginTransaction) return;

            // mDb.close() only runs when the decremented count is exactly 0; exceptions from
            // closing are printed and not passed on.
            if (mDb != null)
            {
                mCount--;
                if (mCount == 0)
                    mDb.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    // add payment flow
    public synchronized static void addNotNetPayFlow(PayFlow model) throws Exception
    {
        // The argument order must match the column list of the insert below position by position;
        // tenant and branch come from mAppcts rather than the model.
        Object[] args = new Object[]
                {
                        model.num,  mAppcts.TenantId, mAppcts.BranchId, model.RowNo,
                        model.PayFlag, model.PaymentId, model.PaymentCode, model.PaymentName,
                        model.CurrencyId,model.CurrencyCode,model.CurrencyName,model.CurrencyRate,
                        model.PayAmt,model.PayCardNo,model.ChgAmount,
                        model.time,model.saleWay
                };

        try
        {
            open();
            // Appends one payment row; execSQL throws SQLException on failure (for example a null
            // in a not-null column such as PaymentId), and close() still runs in finally.
            mDb.execSQL("insert into NotNetPayFlows(Num,TenantId,BranchId,RowNo,PayFlag,PaymentId,"
                    + "PaymentCode,PaymentName,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,"
                    + "PayAmt,PayCardNo,ChgAmount,Time,SaleWay) "
                    + "values (?,?,?,?,?, ?,?,?,  ?,?,?,?,  ?,?,?,?,?)", args);
        }
        finally
        {
            close();
        }
    }

    /**
     * Same columns and argument order as addNotNetPayFlow, but writes to t_rm_charge_flow, whose
     * rows queryNotNetTimePayFlows merges with the payment rows.
     */
    public synchronized static void addChargeFlow(PayFlow model) throws Exception
    {
        Object[] args = new Object[]
                {
                        model.num,  mAppcts.TenantId, mAppcts.BranchId, model.RowNo,
                        model.PayFlag, model.PaymentId, model.PaymentCode, model.PaymentName,
                        model.CurrencyId,model.CurrencyCode,model.CurrencyName,model.CurrencyRate,
                        model.PayAmt,model.PayCardNo,model.ChgAmount,
                        model.time,model.saleWay
                };

        try
        {
            open();
            mDb.execSQL("insert into t_rm_charge_flow(Num,TenantId,BranchId,RowNo,PayFlag,PaymentId,"
                    + "PaymentCode,PaymentName,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,"
                    + "PayAmt,PayCardNo,ChgAmount,Time,SaleWay) "
                    + "values (?,?,?,?,?, ?,?,?,  ?,?,?,?,  ?,?,?,?,?)", args);
        }
        finally
        {
            close();
        }
    }

    /**
     * Empties the caller's list first, then adds one PayFlow per payment row whose Num equals num;
     * with no match the list stays empty.
     */
    public synchronized static void queryNotNetPayFlows(ArrayList<PayFlow> flows,String num) throws Exception
    {
        String[] args = new String[]{ num};
        flows.clear();

        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetPayFlows where Num = ?",args);

            while(cur.moveToNext())
            {
                PayFlow row = new PayFlow();

                // Time and SaleWay are not read here, so those fields of each row keep the PayFlow
                // defaults.
                row.Id = cur.getLong(cur.getColumnIndex("Id"));
                row.RowNo=cur.getInt(cur.getColumnIndex("RowNo"));

                row.PaymentId=cur.getLong(cur.getColumnIndex("PaymentId"));
                row.PaymentCode=cur.getString(cur.getColumnIndex("PaymentCode"));
                row.PaymentName=cur.getString(cur.getColumnIndex("PaymentName"));
                row.CurrencyId=cur.getLong(cur.getColumnIndex("CurrencyId"));
                row.CurrencyCode=cur.getString(cur.getColumnIndex("CurrencyCode"));
                row.CurrencyName=cur.getString(cur.getColumnIndex("CurrencyName"));
                row.CurrencyRate=cur.getDouble(cur.getColumnIndex("CurrencyRate"));
                row.PayAmt=cur.getDouble(cur.getColumnIndex("PayAmt"));
                row.PayCardNo=cur.getString(cur.getColumnIndex("PayCardNo"));
                row.ChgAmount=cur.getDouble(cur.getColumnIndex("ChgAmount"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));
                row.PayFlag=cur.getInt(cur.getColumnIndex("PayFlag"));

                flows.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Thirteen values for thirteen placeholders; the trailing comma after BranchId is allowed in a
     * Java array initializer and adds no element.
     */
    public synchronized static void addNotNetBill(NotNetBill bill) throws Exception
    {
        Object[] args = new Object[]{
                bill.billNo,    bill.Done,          bill.ClientCode,    bill.SaleWay,
                bill.SaleMoney, bill.HexMemberId,   bill.SourceHexId,   bill.SourceBillNo,
                bill.CardNo,    bill.IsTakeAway,    bill.Date,          bill.Status,
                mAppcts.BranchId,
        };

        try
        {
            open();
            // The unique index uixBillNo makes a second insert with an existing BillNo throw
            // SQLException, so a bill number can be stored only once.
            mDb.execSQL("insert into NotNetBill(BillNo,Done,ClientCode,SaleWay,SaleMoney,HexMemberId,SourceHexId,SourceBillNo,"
                    + "CardNo,IsTakeAway,Date,Status,BranchId) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?, ?,?)", args);
        }
        finally
        {
            close();
        }
    }

    /**
     * The three enum fields are stored by ordinal(), and calling ordinal() on a null enum throws
     * NullPointerException while the array is built, before open(), so the counter is untouched.
     */
    public synchronized static void addNotNetSaleFlow(SaleFlow row) throws Exception
    {
        Object[] args = new Object[]{
                row.num,            mAppcts.TenantId,           mAppcts.BranchId,
                row.DataFlag,       row.BillNo,                 row.RowNo,
                row.ItemId,         row.ItemCode,               row.ColorSizeNo,
                row.OriginalPrice,  row.SalePrice,              row.SaleQty,
                row.SaleMoney,      row.DiscountType.ordinal(), row.DeductType,
                row.DeductValue,    row.SalesmanId,             row.SalesmanCode,
                row.SalesmanAmt,    row.ItemName,               row.imgUrl,
                row.ColorSizeName,  row.IsDiscount,             row.VipPrice,
                row.MinPrice,       row.Specification,          row.UnitName,
                row.CategoryId,     row.BrandId,                row.BakDiscountType.ordinal(),
                row.BakSalePrice,   row.BakDiscountType2.ordinal(),  row.BakSalePrice2,
                row.BakSaleMoney,   row.BakSaleMoney2,          row.SaleMoney,
        };

        try
        {
            open();
            mDb.execSQL("insert into NotNetSaleFlows(Num,TenantId,BranchId,DataFlag,BillNo,RowNo,ItemId,ItemCode,"
                    +"ColorSizeNo,OriginalPrice,SalePrice,SaleQty,SaleMoney,DiscountType,DeductType,"
                    + "DeductValue,SalesmanId,SalesmanCode,SalesmanAmt,ItemName,ImgUrl,ColorSizeName,"
                    + "IsDiscount,VipPrice, MinPrice,Specification,UnitName,CategoryId,BrandId,"
                    + "BakDiscountType,BakSalePrice,BakDiscountType2,BakSalePrice2,BakSaleMoney,BakSaleMoney2,saleMoney) "
                    + "values (?,?,?,?,?,?,  ?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,?,?,?,?,?,  ?,?,?,?,  ?,?, ?,?,?,?,?,? )", args);
        }
        finally
        {
            close();
        }
    }


    /**
     * Clears the list, then reads every sale line with the given Num through readSaleFlowCursor.
     */
    public synchronized static void queryNotNetSaleFlows(ArrayList<SaleFlow> flows,String num) throws Exception
    {
        String[] args = new String[]{ num};
        flows.clear();

        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetSaleFlows where Num = ?  ",args);

            while(cur.moveToNext())
            {
                SaleFlow row = new SaleFlow();
                readSaleFlowCursor(cur, row);

                flows.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Sets Done and Status on the bill with this BillNo without a branch filter; the unique index
     * means at most one row matches, and an unknown number updates nothing without an error.
     */
    public synchronized static void updataNotNetBill(String done, int status,String billNo) throws Exception
    {
        Object[] args = new Object[]{done, status, billNo };
        try
        {
            open();
            mDb.execSQL("update NotNetBill set Done = ?, Status = ? where BillNo = ?", args);
        }
        finally
        {
            close();
        }
    }


    /**
     * Finds a pending bill for this branch: Done is 'N', or Done is 'W' with Status from 0 to 9
     * inclusive; returns only the first row and null when none match.
     */
    public synchronized static NotNetBill queryNotNetBillNo() throws Exception
    {
        String[] args = new String[]{ String.valueOf(mAppcts.BranchId)};
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select  * from NotNetBill where (Done= 'N' or (Done = 'W' and (Status between 0 and 9))) and BranchId = ?",args );
            // getCount forces the query to run; an empty result returns null before any column is
            // read, and finally still closes the cursor and the handle.
            if (cur.getCount() <= 0)
                return null;

            // No order by is given, so when several bills are pending, which one comes first is
            // left to SQLite.
            if (cur.moveToFirst())
            {
                NotNetBill row = new NotNetBill();
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                row.Date=cur.getString(cur.getColumnIndex("Date"));
                row.Status=cur.getInt(cur.getColumnIndex("Status"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));
                return row;
            }
            else {
                return null;
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Looks up one bill by number within the current branch, with BranchId passed as text via
     * String.valueOf; returns null when there is no match.
     */
    public synchronized static NotNetBill queryNotNetBill(String billNo) throws Exception
    {
        String[] args = new String[]{billNo, String.valueOf(mAppcts.BranchId)};
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetBill where BillNo= ? and BranchId= ? ",args );
            if (cur.getCount() <= 0)
                return null;

            if (cur.moveToFirst())
            {
                NotNetBill row = new NotNetBill();
                // Status is not read in this method, so the returned bill keeps the NotNetBill
                // default for it.
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.Date=cur.getString(cur.getColumnIndex("Date"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));

                return row;
            }
            else {
                return null;
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Uses the same pending condition as queryNotNetBillNo but only checks for a row; any
     * exception, including a failed open, is printed and the method returns false.
     */
    public synchronized static Boolean hasBotNetData()
    {
        String[] args = new String[]{String.valueOf( mAppcts.BranchId)};
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select BillNo from NotNetBill where (Done= 'N' or (Done = 'W' and (Status between 0 and 9)) ) and BranchId = ?",args);
            // moveToNext is true when at least one matching bill exists; the return value is still
            // produced after finally closes the cursor and handle.
            if(cur.moveToNext())
                return true;
            else
                return false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
        return false;
    }

    /**
     * Reads the same rows the same way as queryNotNetSaleFlows: every sale line whose Num equals
     * num.
     */
    public synchronized static void queryNotNetWrongSaleFlows(ArrayList<SaleFlow> flows,String num) throws Exception
    {
        String[] args = new String[]{ num };
        flows.clear();

        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetSaleFlows where  Num = ?   ",args);

            while(cur.moveToNext())
            {
                SaleFlow row = new SaleFlow();
                readSaleFlowCursor(cur, row);

                flows.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Fills the cleared list with up to 100 bills of this branch whose Done is not 'Y'; rows with
     * a NULL Done are not included, because NULL <> 'Y' is not true in SQL.
     */
    public synchronized static void queryNotNetWrongVBillNo(ArrayList<NotNetBill> obj) throws Exception
    {
        String[] args = new String[]{ String.valueOf(mAppcts.BranchId)};
        obj.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetBill where Done <> 'Y' and BranchId=? limit 100",args);

            while(cur.moveToNext())
            {
                NotNetBill row = new NotNetBill();
                // Date and Status are not read here, so they keep the NotNetBill defaults in each
                // listed bill.
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));

                obj.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Lists bills of this branch with Done = 'Y' and Status from 1 to 9 inclusive, so a Status of
     * 0 or NULL is left out even when Done is 'Y'.
     */
    public synchronized static void queryNotNetSuccessBillNo(ArrayList<NotNetBill> obj) throws Exception
    {
        String[] args = new String[]{"Y", String.valueOf(mAppcts.BranchId)};
        obj.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetBill where Done = ? and (Status between 1 and 9) and BranchId = ?",args);

            while(cur.moveToNext())
            {
                NotNetBill row = new NotNetBill();
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                row.Date=cur.getString(cur.getColumnIndex("Date"));
                row.Status=cur.getInt(cur.getColumnIndex("Status"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));

                obj.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Searches by substring: a billno of "0012" becomes the pattern "%0012%", so every bill number
     * containing it matches; % or _ inside billno act as wildcards. Results are newest inserted
     * first by Id, and the filled list is returned.
     */
    public synchronized static List<NotNetBill> queryAllNotNetWrongVBillNo(String billno,List<NotNetBill> ob) throws Exception
    {
        String[] args = new String[]{ ("%"+billno+"%"), String.valueOf( mAppcts.BranchId)};
        ob.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetBill where billNo  like ? and BranchId = ? order by Id desc",args);

            while(cur.moveToNext())
            {
                NotNetBill row = new NotNetBill();
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                row.Date=cur.getString(cur.getColumnIndex("Date"));
                row.Status=cur.getInt(cur.getColumnIndex("Status"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));

                ob.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
        return ob;
    }

    /**
     * Returns the first bill with this exact number in the current branch, or null; the loop
     * returns on its first pass, so at most one row is read.
     */
    public synchronized static NotNetBill queryNotNetWrongBillNo(String billno) throws Exception
    {
        String[] args = new String[]{ billno, String.valueOf(mAppcts.BranchId)};
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetBill where billNo = ? and BranchId = ? ",args);

            while(cur.moveToNext())
            {
                NotNetBill row = new NotNetBill();
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                row.Date=cur.getString(cur.getColumnIndex("Date"));
                row.Status=cur.getInt(cur.getColumnIndex("Status"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));

                return row;
            }
            return null;
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }




    /**
     * Appends up to 50 bills of this branch to ob without clearing it first, so earlier contents
     * are kept; the limit value 50 is bound as the second argument.
     */
    public synchronized static List<NotNetBill> queryAllNotNetWrongVBillNo(List<NotNetBill> ob) throws Exception
    {
        String[] args = new String[]{ String.valueOf(mAppcts.BranchId), "50"};
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from NotNetBill where BranchId= ? limit ?",args);

            while(cur.moveToNext())
            {
                NotNetBill row = new NotNetBill();
                row.billNo=cur.getString(cur.getColumnIndex("BillNo"));
                row.Done=cur.getString(cur.getColumnIndex("Done"));
                row.ClientCode=cur.getString(cur.getColumnIndex("ClientCode"));
                row.SaleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.SaleMoney=cur.getString(cur.getColumnIndex("SaleMoney"));
                row.HexMemberId=cur.getString(cur.getColumnIndex("HexMemberId"));
                row.SourceHexId=cur.getString(cur.getColumnIndex("SourceHexId"));
                row.SourceBillNo=cur.getString(cur.getColumnIndex("SourceBillNo"));
                row.CardNo=cur.getString(cur.getColumnIndex("CardNo"));
                row.IsTakeAway=cur.getInt(cur.getColumnIndex("IsTakeAway"));
                // Date is not read in this overload, unlike the substring search overload above.
                row.Status=cur.getInt(cur.getColumnIndex("Status"));
                row.BranchId=cur.getString(cur.getColumnIndex("BranchId"));
                ob.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
        return ob;
    }

    /**
     * Appends to ss the BillNo, among those containing dd, whose last four characters sort highest
     * as text; for "XX0007" and "XX0012" the keys "0007" and "0012" make "XX0012" the answer.
     * Nothing is appended when no bill matches.
     */
    public synchronized static void queryNotNetWrongMostNo(String dd,StringBuffer ss) throws Exception
    {
        ArrayList<NotNetBill> obj=new ArrayList<NotNetBill>();
        String[] args = new String[]{("%"+dd+"%")};
        Cursor cur = null;
        try
        {
            open();
            // substr(BillNo,-4,4) takes the last four characters; text ordering only matches
            // numeric ordering while those characters are digits of equal width.
            cur = mDb.rawQuery("select BillNo from NotNetBill a  where  a.BillNo like ? order by substr(BillNo,-4,4) desc",args);

            if(cur.moveToNext())
            {
                ss.append(cur.getString(0));
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
        System.out.println("dd");
    }

    /**
     * Merges payment and charge rows whose Time text lies between StartDate and EndDate, both
     * inclusive, and whose PayAmt is not zero; rows with a NULL PayAmt are also left out, as NULL
     * != 0 is not true.
     */
    public synchronized static void queryNotNetTimePayFlows(ArrayList<PayFlow> flows,String StartDate, String EndDate) throws Exception
    {
        // The two date bounds appear twice because each half of the union has its own
        // placeholders, bound left to right.
        String[] args = new String[]{ StartDate, EndDate ,StartDate, EndDate};
        flows.clear();
        Cursor cur = null;
        try
        {
            open();
            // union all keeps duplicates and needs both tables to have the same column count; both
            // are created with the same columns in the same order, so select * lines up and column
            // names come from NotNetPayFlows. The final order by sorts the whole union by Time,
            // newest text first.
            cur = mDb.rawQuery("select * from NotNetPayFlows where Time between ? and ? and PayAmt != 0 "
                    + "union all "
                    + "select * from t_rm_charge_flow where Time between ? and ?  and PayAmt != 0  order by Time desc ",args);

            while(cur.moveToNext())
            {
                PayFlow row = new PayFlow();
                row.Id = cur.getLong(cur.getColumnIndex("Id"));
                row.RowNo=cur.getInt(cur.getColumnIndex("RowNo"));

                row.PaymentId=cur.getLong(cur.getColumnIndex("PaymentId"));
                row.PaymentCode=cur.getString(cur.getColumnIndex("PaymentCode"));
                row.PaymentName=cur.getString(cur.getColumnIndex("PaymentName"));
                row.CurrencyId=cur.getLong(cur.getColumnIndex("CurrencyId"));
                row.CurrencyCode=cur.getString(cur.getColumnIndex("CurrencyCode"));
                row.CurrencyName=cur.getString(cur.getColumnIndex("CurrencyName"));
                row.CurrencyRate=cur.getDouble(cur.getColumnIndex("CurrencyRate"));
                row.PayAmt=cur.getDouble(cur.getColumnIndex("PayAmt"));
                row.PayCardNo=cur.getString(cur.getColumnIndex("PayCardNo"));
                row.ChgAmount=cur.getDouble(cur.getColumnIndex("ChgAmount"));
                row.time=cur.getString(cur.getColumnIndex("Time"));
                row.saleWay=cur.getInt(cur.getColumnIndex("SaleWay"));
                row.PayFlag=cur.getInt(cur.getColumnIndex("PayFlag"));

                flows.add(row);
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }
    }

    /**
     * Despite the parameter names, the range applies to BillNo as text, inclusive at both ends;
     * matching numbers are appended to ls, which is not cleared first.
     */
    public synchronized static void queryTimeBillNo(List<String> ls, String Time,String endTime) throws Exception
    {
        String[] args = new String[]{ Time, endTime };
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select BillNo from NotNetBill where BillNo >=? and BillNo <=?",args);
            while(cur.moveToNext()) {
                ls.add(cur.getString(0));
            }
        }
        finally
        {
            if (cur != null) cur.close();
            close();
        }

    }

    /**
     * Copies one sale-line row into row; the cursor must already point at a row. Discount types
     * are stored as ordinals and mapped back with values()[i], so reordering PosEnumDiscountType
     * changes what stored rows mean, and an ordinal outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void readSaleFlowCursor(Cursor cur, SaleFlow row)
    {
        row.Id = cur.getLong(cur.getColumnIndex("Id"));
        row.DataFlag = cur.getInt(cur.getColumnIndex("DataFlag"));
        row.BillNo = cur.getString(cur.getColumnIndex("BillNo"));
        row.RowNo = cur.getInt(cur.getColumnIndex("RowNo"));
        row.ItemId = cur.getInt(cur.getColumnIndex("ItemId"));
        row.ItemCode = cur.getString(cur.getColumnIndex("ItemCode"));
        row.ColorSizeNo = cur.getString(cur.getColumnIndex("ColorSizeNo"));
        row.OriginalPrice= cur.getDouble(cur.getColumnIndex("OriginalPrice"));
        row.SalePrice = cur.getDouble(cur.getColumnIndex("SalePrice"));
        row.SaleQty = cur.getDouble(cur.getColumnIndex("SaleQty"));
        row.SaleMoney= cur.getDouble(cur.getColumnIndex("SaleMoney"));
        int iType=cur.getInt(cur.getColumnIndex("DiscountType"));
        row.DiscountType= PosEnumDiscountType.values()[iType];
        row.DeductType = cur.getString(cur.getColumnIndex("DeductType"));
        row.DeductValue = cur.getDouble(cur.getColumnIndex("DeductValue"));
        row.SalesmanId = cur.getInt(cur.getColumnIndex("SalesmanId"));
        row.SalesmanCode = cur.getString(cur.getColumnIndex("SalesmanCode"));
        row.SalesmanAmt = cur.getDouble(cur.getColumnIndex("SalesmanAmt"));

        row.ItemName = cur.getString(cur.getColumnIndex("ItemName"));
        row.imgUrl = cur.getString(cur.getColumnIndex("ImgUrl"));
        row.ColorSizeName = cur.getString(cur.getColumnIndex("ColorSizeName"));
        row.IsDiscount = cur.getString(cur.getColumnIndex("IsDiscount"));
        row.VipPrice = cur.getDouble(cur.getColumnIndex("VipPrice"));
        row.MinPrice=cur.getDouble(cur.getColumnIndex("MinPrice"));
        row.Specification=cur.getString(cur.getColumnIndex("Specification"));
        row.UnitName=cur.getString(cur.getColumnIndex("UnitName"));
        row.CategoryId=cur.getInt(cur.getColumnIndex("CategoryId"));
        row.BrandId=cur.getInt(cur.getColumnIndex("BrandId"));
        int iBakDiscountType = cur.getInt(cur.getColumnIndex("BakDiscountType"));
        row.BakDiscountType= PosEnumDiscountType.values()[iBakDiscountType];
        row.BakSalePrice = cur.getDouble(cur.getColumnIndex("BakSalePrice"));
        int iBakDiscountType2 = cur.getInt(cur.getColumnIndex("BakDiscountType2"));
        row.BakDiscountType2= PosEnumDiscountType.values()[iBakDiscountType2];
        // BakSaleMoney and BakSaleMoney2 are written by addNotNetSaleFlow but not read back here.
        row.BakSalePrice2 = cur.getDouble(cur.getColumnIndex("BakSalePrice2"));
    }


    /**
     * Opens the database file named DATABASE_NAME at DATABASE_VERSION and routes both first
     * creation and version changes to createTable.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Re-running creation only adds missing tables and the index; tables that already
            // exist keep their old columns and data.
            onCreate(db);
        }

        /**
         * Creates each of the four tables only if it does not exist yet, then the unique index, so
         * it can run repeatedly on the same database.
         */
        public void createTable(SQLiteDatabase db)
        {
            Log.v("TAG", "SQLiteDatabase onCreate");

            if (!tableExists(db, "NotNetSaleFlows"))
            {
                Log.v("CreateTable", "NotNetSaleFlows");

                // The \t characters inside the DDL are whitespace to SQLite and do not change the
                // column definitions.
                db.execSQL("create table NotNetSaleFlows ("
                        + "Id\t\t\tinteger\tprimary key autoincrement,"
                        + "TenantId\t\tbigint \tnot null,"
                        + "Num\tvarchar(30)\t\tnull,"
                        + "BranchId\t\tbigint \tnot null,"
                        + "DataFlag\t\tinteger \tnot null,"
                        + "BillNo\t\tvarchar(20)\tnot null,"
                        + "RowNo\t\tinteger \tnot null,"

                        + "ItemId\t\tvarchar(24)\tnot null,"
                        + "ItemCode\t\tvarchar(24)\tnot null,"
                        + "ColorSizeNo\tvarchar(24)\tnull,"
                        + "OriginalPrice\tdecimal(15,2)\tnot null,"
                        + "SalePrice\tdecimal(15,2)\tnot null,"
                        + "SaleQty\t\tdecimal(15,2)\tnot null,"
                        + "SaleMoney\tdecimal(15,2)\tnot null,"
                        + "DiscountType\tinteger\t\t\tnot null,"
                        + "DeductType\tvarchar(1)     null,"
                        + "DeductValue\tdecimal(15,2)\tnull,"
                        + "SalesmanId\t\tbigint\t\tnull,"
                        + "SalesmanCode\tvarchar(10)\t\tnull,"

                        + "SalesmanAmt\tdecimal(15,2)\tnull,"
                        + "ItemName\t\tnvarchar(40)\tnull,"
                        + "ImgUrl\t\tvarchar(40)\tnull,"
                        + "ColorSizeName\tnvarchar(40)\tnull,"
                        + "IsDiscount\t\tvarchar(1)\t\tnull,"
                        + "VipPrice\t\tdecimal(15, 2)\tnull,"

                        + "MinPrice\t\tdecimal(15, 2)\tnull,"
                        + "Specification\tnvarchar(30)\tnull,"
                        + "UnitName\t\tvarchar(12)\t\tnull,"
                        + "CategoryId\tbigint\t\t\tnot null,"
                        + "BrandId\t\tbigint\t\t\tnot null,"

                        + "BakDiscountType\tinteger\t\tnull,"
                        + "BakSalePrice\tdecimal(15,2)\tnull,"
                        + "BakSaleMoney decimal(15,2)\tnull,"
                        + "BakDiscountType2\tinteger\t\tnull,"
                        + "BakSalePrice2\tdecimal(15,2)\tnull,"
                        + "BakSaleMoney2 decimal(15,2)\tnull )"
                );
            }
            if (!tableExists(db, "NotNetPayFlows"))
            {
                Log.v("CreateTable", "NotNetPayFlows");

                db.execSQL("create table NotNetPayFlows ("
                        + "Id\t\t\tinteger \tprimary key autoincrement,"
                        + "Num\tvarchar(30)\t\tnull,"
                        + "Done\tvarchar(3)\t\tnull,"
                        + "TenantId\t\tbigint \tnot null,"
                        + "BranchId\t\tbigint \tnot null,"
                        + "RowNo\t\tinteger \tnot null,"
                        + "PayFlag\t\tint\t\t\tnot null,"

                        + "PaymentId\tbigint\t\tnot null,"
                        + "PaymentCode\tvarchar(3)\t\tnull,"
                        + "PaymentName\tnvarchar(20)\tnull,"
                        + "CurrencyId\tbigint\t\tnot null,"
                        + "CurrencyCode\tvarchar(3)\t\tnull,"
                        + "CurrencyName\tnvarchar(15)\tnull,"
                        + "CurrencyRate\tdecimal(8,4)\tnull,"
                        + "PayAmt\t\tdecimal(15,2)\tnull,"
                        + "PayCardNo\tvarchar(24)\t\tnull,"
                        + "Time\tvarchar(24)\t\tnull,"
                        + "SaleWay\tinteger\t\tnot null,"
                        + "ChgAmount\tdecimal(15,2)\tnull )"
                );
            }
            // BranchId here is declared varchar, unlike the bigint column in the flow tables; the
            // bill queries bind it as text through String.valueOf.
            if (!tableExists(db, "NotNetBill"))
            {
                Log.v("CreateTable", "NotNetBill");

                db.execSQL("create table NotNetBill ("
                        + "Id\t\t\tinteger \tprimary key autoincrement,"
                        + "BranchId\tvarchar(30)\t\tnull,"
                        + "BillNo\tvarchar(30)\t\tnull,"
                        + "Done\t     varchar(1)\t\tnull,"
                        + "ClientCode\tvarchar(30)\t\tnull,"

                        + "SaleWay\t\ttinyint \t null,"
                        + "SaleMoney\t\tvarchar(30) \t null,"
                        + "HexMemberId\t\tvarchar(30) \t null,"
                        + "SourceHexId\t\tvarchar(30)\t\t null,"
                        + "SourceBillNo\t     varchar(30)\t  null,"
                        + "Date\tvarchar(30)\t\tnull,"
                        + "Status\tinteger\t\tnull,"
                        + "CardNo\tvarchar(30)\t\tnull,"
                        + "IsTakeAway\ttinyint \tnull )"
                );
            }
            // Same columns and order as NotNetPayFlows but without not-null constraints, and it
            // relies on "if not exists" instead of tableExists.
            db.execSQL("create table if not exists t_rm_charge_flow ("
                    + "Id\t        integer primary key autoincrement,"
                    + "Num\t        varchar(30)\t,"
                    + "Done\t        varchar(3),"

                    + "TenantId\t\tbigint,"
                    + "BranchId\t\tbigint,"
                    + "RowNo\t\tinteger,"
                    + "PayFlag\t\tint,"

                    + "PaymentId\tbigint,"
                    + "PaymentCode\tvarchar(3),"
                    + "PaymentName\tnvarchar(20),"
                    + "CurrencyId\tbigint,"
                    + "CurrencyCode\tvarchar(3),"
                    + "CurrencyName\tnvarchar(15),"
                    + "CurrencyRate\tdecimal(8,4),"
                    + "PayAmt\t\tdecimal(15,2),"
                    + "PayCardNo\tvarchar(24)\t,"
                    + "Time\t        varchar(24),"
                    + "SaleWay\t    integer,"
                    + "ChgAmount\tdecimal(15,2))"
            );
            // Makes BillNo unique across all branches; addNotNetBill fails for a duplicate, and
            // updataNotNetBill and the exact-number lookups can match at most one row.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS uixBillNo ON NotNetBill(BillNo)");

            SissLog.Log("表结构创建成功");

        }

    };
}
