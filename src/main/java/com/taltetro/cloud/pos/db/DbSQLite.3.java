package com.taltetro.cloud.pos.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.stock.ItemClassDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ExtFunc;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbSQLite {

	private static SQLiteDatabase mDb;
	private static ApplicationExt mAppcts;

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

                String str = sql + " and a.Code != '99999999' ";
                sql = str;

                str = sql + " order by Code asc limit " + mAppcts.LIMITS + " offset 0";
                sql = str;

                cs = mDb.rawQuery(sql, selectArgs);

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
        queryFastItems(str, array, sheetType, null);

    }

    public synchronized static void queryItems(String str, ArrayList<ItemDisplay> array,
           EnumSheetType sheetType, ItemClassDisplay itemClassDisplay) throws Exception {

        String sql = "select  a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName," +
                "a.VipPrice2,a.VipPrice3,a.VipPrice4,a.VipPrice5,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,ifnull(b.Code,'') as ItemBarcode " +
                "from Items a " +
                "left join ItemMultcodes b on b.ItemId = a.Id " +
                "where a.TenantId = ?  " +
                "and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)";

        str = "%" + str + "%";

        String selectArgs[] = {String.valueOf(mAppcts.TenantId), str, str, str,str};
        List<String> selectArgsList = new ArrayList<String>(Arrays.asList(selectArgs));

        array.clear();

        Cursor cs = null;
        try {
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
                switch (itemClassDisplay.which) {
                    case 0:
                        String str2 = sql + "and exists(select 1 from Categories c where c.TenantId = a.TenantId and c.Id = a.CategoryId and c.Code like ?)";
                        selectArgsList.add("%" + itemClassDisplay.Code);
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

                if (itemClassDisplay.which != 0) {
                    selectArgsList.add(String.valueOf(itemClassDisplay.Id));
                }
            }

            String str3 = sql + " and a.Code != '99999999' ";
            sql = str3;

            str3 = sql + " order by a.Code asc limit " + mAppcts.LIMITS + " offset 0";
            sql = str3;


            open();
            cs = mDb.rawQuery(sql, (String[])selectArgsList.toArray(new String[selectArgsList.size()]));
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
	
}
