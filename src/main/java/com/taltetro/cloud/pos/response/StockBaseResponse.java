/*
 * Base for stock-sheet responses: it reads the shared fields and fills the given header from an
 * optional Master object. Unless arrLen0 is set, it also checks Items against ItemCount before the
 * subclass's optArray fills the given list.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.stock.model.SheetPrimaryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StockBaseResponse<E> extends ApiResponse {

	public int ItemCount;
	
	public ArrayList<E> Items;
	
	public boolean noMaster;

	protected StockBaseResponse(JSONObject json, SheetPrimaryModel head, ArrayList<E> list, boolean arrLen0) {
		super(json);
		Items = list;
		JSONObject master = json.optJSONObject("Master");
		noMaster = master==null;
		if (!noMaster && head != null) {
			head.opt(master);
		}
		// When arrLen0 is true, ItemCount stays 0, no check is made, and Items stays as it was
		// passed in.
		if (!arrLen0) {
			ItemCount = json.optInt("ItemCount");
			JSONArray array = json.optJSONArray("Items");
			if (array != null && ItemCount == array.length()) {
				optArray(array, Items);
			} else {
				throw new ExceptionInInitializerError("init error with json! json is not invalidaty!");
			}
			
		}
	}

	protected abstract void optArray(JSONArray array, ArrayList<E> list);
}
