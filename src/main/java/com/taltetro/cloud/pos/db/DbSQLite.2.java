package com.taltetro.cloud.pos.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.util.SissLog;
import java.util.ArrayList;
import java.util.List;

public class DbSQLite {
    private static ApplicationExt mAppcts;
    private static SQLiteDatabase mDb;

    /** 获取当前账单支付行 */
    public synchronized static void queryPayFlows(ArrayList<PayFlow> arrays) throws Exception {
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
            if (cur != null) {
                cur.close();
                cur = null;
            }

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
        String sql;
        List<Payment> payments = new ArrayList<Payment>();
        Cursor cur = null;
        Payment payment;
        String[] selectionArgs;

        try {
            open();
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
}
