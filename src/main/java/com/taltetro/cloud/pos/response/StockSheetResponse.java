/*
 * Parses a purchase sheet response through StockBaseResponse, which receives the header model, the
 * detail list and the master-only flag. optArray is the step that turns the Items array into
 * StockSheetDetailModel rows appended to the caller's list, stamping each row's item code backup
 * at load time.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.stock.model.StockSheetDetailModel;
import com.taltetro.cloud.pos.stock.model.StockSheetPrimaryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购入库/采购退货单据详情(SheetGet)返回: Master + ItemCount + Items
 */
public class StockSheetResponse extends StockBaseResponse<StockSheetDetailModel> {

	/**
	 * @param json              服务器返回
	 * @param head              单据主表,Master不为空时写入
	 * @param list              单据明细,Items逐行加入
	 * @param isOnlySheetMaster 为true时只取主表,不解析明细
	 */
	public StockSheetResponse(JSONObject json, StockSheetPrimaryModel head,
			ArrayList<StockSheetDetailModel> list, boolean isOnlySheetMaster) {
		super(json, head, list, isOnlySheetMaster);
	}

	@Override
	protected void optArray(JSONArray array, ArrayList<StockSheetDetailModel> list) {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject row = array.optJSONObject(i);
			// Array elements that are not JSON objects are skipped rather than added as empty
			// rows.
			if (row == null)
				continue;
			StockSheetDetailModel detail = new StockSheetDetailModel(row);
			// 已保存行的商品编号备份,编辑失败时恢复
			detail.BakItemCode = detail.ItemCode;
			list.add(detail);
		}
	}
}
