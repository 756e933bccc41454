package com.taltetro.cloud.pos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.stock.ItemClassDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class DbSQLite {

    private static ApplicationExt mAppcts;
    private static SQLiteDatabase mDb;

    //根据code查询所有可用次数不为0的卡项
    public static ArrayList<CardItem> queryCardItemByCode(String code) throws Exception {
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
                for (int i = 0; i < 4; i++) {
                    sql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice," +
                            "a.ShortName,a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic," +
                            "a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode " +
                            "from Items a left join ItemMultcodes b on b.ItemId = a.Id " +
                            "where a.TenantId = ?  and MeasureFlag=? and " + searchNametypes[i] + " = ?";
                    sql = getMyData(sheetType, curClass, newList, sql);
                    if (c != null) {
                        c.close();
                    }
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

    public static synchronized void deleteKeys() throws Exception {
        try {
            open();
            mDb.delete("HotKey", null, null);
        } finally {
            close();
        }
    }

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


    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "cloudpos.db", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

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

    }

}
