package com.taltetro.cloud.pos.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.OperatorLogModel;
import com.taltetro.cloud.pos.stock.ItemClassDisplay;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.CommonFieldModel;
import com.taltetro.cloud.pos.util.ExtFunc;
import java.util.ArrayList;

/**
 * @description pos终端SQLite数据库操作类
 *
 */
public class DbSQLite {
	private static SQLiteDatabase mDb;
	private static ApplicationExt mAppcts;
	/**
	 * 检索子类集合
	 * @param parent
	 * @param array
	 * @throws Exception 
	 */
	public static void queryChildCategories(long parent,ArrayList<ItemClassDisplay> array) throws Exception{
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
		StringBuilder sql = new StringBuilder();
        Object[] ary = new Object[10];		
		
		sql.append("INSERT INTO OperatorLog");
		sql.append(" (BillNo,ItemCode,CashierNo,PosID,OperType,Money,MemberCode,Price,Memo,AwardGranter,OperDate)");
		sql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,datetime('now','localtime'))");

        posLog.CashierNo = mAppcts.OperatorCode;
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
}
