/*
 * Parses a stock-check sheet response through StockBaseResponse, which receives the header model,
 * the detail list and the master-only flag. optArray is the step that turns the Items array into
 * StockCheckDetailModel rows appended to the caller's list, stamping each row's item code backup
 * at load time.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.stock.model.CheckSheetPrimaryModel;
import com.taltetro.cloud.pos.stock.model.StockCheckDetailModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盘点单详情(SheetGet)返回: Master + ItemCount + Items
 */
public class StockCheckResponse extends StockBaseResponse<StockCheckDetailModel> {

	/**
	 * @param json              服务器返回
	 * @param head              盘点单主表,Master不为空时写入
	 * @param list              盘点明细,Items逐行加入
	 * @param isOnlySheetMaster 为true时只取主表,不解析明细
	 */
	public StockCheckResponse(JSONObject json, CheckSheetPrimaryModel head,
			ArrayList<StockCheckDetailModel> list, boolean isOnlySheetMaster) {
		super(json, head, list, isOnlySheetMaster);
	}

	@Override
	protected void optArray(JSONArray array, ArrayList<StockCheckDetailModel> list) {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject row = array.optJSONObject(i);
			// Array elements that are not JSON objects are skipped rather than added as empty
			// rows.
			if (row == null)
				continue;
			StockCheckDetailModel detail = new StockCheckDetailModel(row);
			// 已保存行的商品编号备份,编辑失败时恢复
			detail.BakItemCode = detail.ItemCode;
			list.add(detail);
		}
	}
}
