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

/**
 * SQLite access layer for the POS app.
 */
public class DbSQLite {
    private static final String TAG = "DbSQLite";
    private static final int DATABASE_VERSION = 18;
    public static final String DATABASE_NAME = "cloudpos.db";

    private static ApplicationExt mAppcts;

    private static boolean isBeginTransaction = false;

    public static void setContext(ApplicationExt cts) {
        mAppcts = cts;
    }

    private static DatabaseHelper mDbHelper;
    private static SQLiteDatabase  mDb;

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


    public static void execSql(String sql) {
        mDb.execSQL(sql);
    }

    public static synchronized void open() throws Exception {
        try {
            if (isBeginTransaction) {
                return;
            }
            if (mAppcts==null) {
                return;
            }
            mDbHelper = getInstance(mAppcts);
            openDb();

        } catch (Exception ex) {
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

    public static synchronized SQLiteDatabase openDb() {
        return mDb =  mDbHelper.getWritableDatabase();
    }

    public static void createTable() {
        mDbHelper.createTable(mDb);
    }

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

    public static synchronized void myBeginTransaction() throws Exception{
        open();
        mDb.beginTransaction();
        isBeginTransaction = true;
    }

    public static synchronized void myCommitTransaction() {
        isBeginTransaction = false;
        if (mDb!=null && mDb.isOpen()) {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }

        close();
    }

    public static synchronized void  myRollbackTransaction() {
        isBeginTransaction = false;
        if (mDb!=null && mDb.isOpen()) {
            mDb.endTransaction();
        }

        close();
    }

    public static synchronized String GetSysParm(String keyid, String def) {
        String Value = def;
        Cursor cur = null;
        try {
            open();

            cur = mDb.rawQuery("select KeyValue from SysParms where TenantId = ? and KeyId = ? ",
                    new String[]{String.valueOf(mAppcts.TenantId),keyid});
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

            close();
        }

        Log.d("GetSysParms", keyid +"/"+Value);
        return Value;
    }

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
            cur = mDb.rawQuery("select max(Id) from SaleFlows",null);
            if (cur.moveToNext()) {
                item.Id = cur.getLong(0);
            }
        } finally {
            if (cur!=null)cur.close();
            close();
        }
    }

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
            String[] values = new String[]{ String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId), String.valueOf(item.RowNo) };

            open();
            myBeginTransaction();
            mDb.execSQL("delete from SaleFlows where Id = ?", new String[]{String.valueOf(item.Id)});
            mDb.execSQL("update SaleFlows set RowNo = RowNo - 1 where TenantId = ? and BranchId = ? and DataFlag = 0 and RowNo > ?", values);
            myCommitTransaction();
        } catch (Exception e) {
            myRollbackTransaction();
            throw e;
        } finally {
            close();
        }
    }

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

    public static synchronized void cancelPayFlow() throws Exception{
        try {
            open();

            Object[] values = new Object[] { mAppcts.TenantId, mAppcts.BranchId};
            myBeginTransaction();
            mDb.execSQL("delete from PayFlows where TenantId = ? and BranchId = ?", values);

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
}
