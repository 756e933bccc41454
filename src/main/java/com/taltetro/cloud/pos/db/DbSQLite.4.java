package com.taltetro.cloud.pos.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.stock.ItemClassDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ExtFunc;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class DbSQLite {

    private static ApplicationExt mAppcts;
    private static SQLiteDatabase mDb;

    public synchronized static void queryItems(String conditions, ArrayList<ItemDisplay> returnArray, EnumSheetType SheetType, ItemClassDisplay itemClassDisplay, int mOption) throws Exception {
        Cursor cur = null;
        try {
            ArrayList<String> params = null;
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
            switch (mOption) {
                default:
                    // exact match, trying each column in turn until one of them returns rows
                    open();
                    String tempArray[] = {"a.Code", "a.Name", "a.Mnemonic", "b.Code"};

                    for (int i = 0; i < tempArray.length; i++) {
                        String tempSql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode,a.IsScore,a.ScoreValue"
                                + " from Items a left join ItemMultcodes b on b.ItemId = a.Id where a.TenantId = ? "
                                + " and " + tempArray[i] + " = ?";
                        sql = getMyData(SheetType, itemClassDisplay, params, tempSql);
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
                        if (returnArray.size() != 0) {
                            break;
                        }
                    }
                    break;
                case 0:
                    String tempSql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode,a.IsScore,a.ScoreValue"
                            + " from Items a left join ItemMultcodes b on b.ItemId = a.Id where a.TenantId = ? "
                            + " and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)";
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
                    sql += "and exists(select 1 from Categories c where c.TenantId = a.TenantId and c.Id = a.CategoryId and c.Code like ?)";
                    params.add("%" + curCategories.Code);
                    break;
                case 1:
                    sql += " and a.BrandId = ? ";
                    break;
                case 2:
                    sql += "and exists(select 1 from ItemVendors c where c.TenantId = a.TenantId and c.ItemId = a.Id and c.VendorId = ?)";
                    break;
            }
            if (curCategories.which != 0) {
                params.add(String.valueOf(curCategories.Id));
            }
        }

        sql += " and a.Code != '99999999' ";
        sql += " order by a.Code asc limit " + mAppcts.LIMITS + " offset 0";

        return sql;
    }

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
            cur.close();

            Log.v("商品类别Code", tempCode);
            if (tempCode.length() == 0) {
                return;
            }
            tempCode = tempCode.trim() + "%";

            String[] params = {String.valueOf(mAppcts.TenantId), conditions, tempCode};
            String sql = "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5 from Items a "
                    + "where a.TenantId = ? and upper(a.Mnemonic) like ? "
                    + "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?)";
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
        try {
            open();
            Object[] params = {id};
            mDb.execSQL("delete from ItemMultcodes where  Id = ?", params);
        } finally {
            close();
        }
    }

    public synchronized static void addItemMultcode(ItemMultcode model) throws Exception {
        try {
            open();
            Object[] params = {model.Id, mAppcts.TenantId, model.Code, model.ItemId};
            mDb.execSQL("insert into ItemMultcodes(Id,TenantId,Code,ItemId) values (?,?,?,?)", params);
        } finally {
            close();
        }
    }

    public synchronized static void updateItemMultcode(ItemMultcode model) throws Exception {
        try {
            open();
            Object[] params = {mAppcts.TenantId, model.Code, model.ItemId, model.Id};
            mDb.execSQL("update ItemMultcodes set TenantId=?,Code=?,ItemId=? where Id = ?", params);
        } finally {
            close();
        }
    }

    public synchronized static void deleteMemberCategories() throws Exception {
        try {
            open();
            Object[] params = {mAppcts.TenantId};
            mDb.execSQL("delete from MemberCategories where TenantId = ?", params);
        } finally {
            close();
        }
    }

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
        boolean retValue = false;

        ContentValues values = new ContentValues();
        values.put("BillNo", billNo);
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
        boolean returnValue = false;
        String[] params = new String[]{String.valueOf(mAppcts.TenantId), String.valueOf(mAppcts.BranchId), billTitle};
        ContentValues values = new ContentValues();
        values.put("BillNo", "");
        values.put("DataFlag", "0");
        try {
            open();
            String s = String.valueOf(mAppcts.TenantId);
            String a = String.valueOf(mAppcts.BranchId);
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
    //endregion

}
