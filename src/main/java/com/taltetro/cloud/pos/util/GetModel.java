/*
 * Parses sync messages whose JSON holds an "Operator" value and an "EntityList" array, and applies
 * each entity to the local SQLite store through DbSQLite. Each public entry point builds one
 * record per array element. When the operator is "update" or "add" (ignoring case), it checks
 * hasExisted with a per-type selector and then updates or inserts the record. Any other operator,
 * including an empty one, deletes the record instead. The operator is kept in one static field
 * that every call overwrites before its loop. Exceptions are printed, and they end the rest of
 * that batch.
 */
package com.taltetro.cloud.pos.util;

import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.ItemMultcode;
import com.taltetro.cloud.pos.db.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetModel {
	/**
	 * Operator of the most recent message, shared by all four methods and read on every loop pass
	 * to choose between upsert and delete; it is empty when the key is absent.
	 */
	private static String status;

	// 更新商品
	public static void getItem(String received) {
		try {

			JSONObject jso = new JSONObject(received);
			status = jso.optString("Operator", "");

			// EntityList is read as text and parsed again. When the key is missing, the empty text
			// fails to parse, the catch below takes it, and nothing is written.
			JSONArray object = new JSONArray(jso.optString("EntityList"));
			for (int i = 0; i < object.length(); i++) {
				Item item = new Item();
				// A non-object element comes back as null, and the first field read on it then
				// throws, which ends the whole batch in the outer catch.
				JSONObject jsonObject = object.optJSONObject(i);

				// Numbers default to 0 when missing or unparsable. Text fields go through the
				// helper below, so a JSON null becomes "" rather than text.
				item.Id = jsonObject.optLong("Id", 0);
				item.ItemCode = optString(jsonObject, "ItemCode");
				item.ItemName = optString(jsonObject, "ItemName");
				item.ShortName = optString(jsonObject, "ShortName");
				item.UnitName = optString(jsonObject, "UnitName");
				item.Specification = optString(jsonObject, "Specification");
				item.CategoryId = jsonObject.optLong("CategoryId", 0);
				item.BrandId = jsonObject.optLong("BrandId", 0);
				item.Mnemonic = optString(jsonObject, "Mnemonic");
				item.SalePrice = jsonObject.optDouble("SalePrice", 0);
				item.VipPrice = jsonObject.optDouble("VipPrice", 0);
				item.MinPrice = jsonObject.optDouble("MinPrice", 0);
				item.PurcPrice = jsonObject.optDouble("PurcPrice", 0);
				item.IsDiscount = optString(jsonObject, "IsDiscount");
				item.ItemType = optString(jsonObject, "ItemType");
				item.ValidityDays = jsonObject.optInt("ValidityDays", 0);
				item.PackFactor = jsonObject.optInt("PackFactor", 0);
				item.IsStock = optString(jsonObject, "IsStock");
				item.Status = optString(jsonObject, "Status");
				item.imgUrl = optString(jsonObject, "ImagePath");
				item.ScoreValue = jsonObject.optDouble("ScoreValue", 0);
				item.saleMoney = 0;
				// These two skip the helper. A missing key gives "", and the check below turns the
				// literal text "null" into the default "P".
				item.MeasureFlag = jsonObject.optString("MeasureFlag");
				item.IsScore = jsonObject.optString("IsScore");
				
				if (jsonObject.optString("MeasureFlag").equals("null")) {
					// 值为null时默认为"P"
					item.MeasureFlag = "P";
				}
				item.Description = optString(jsonObject, "Description");
				
				if (status.equalsIgnoreCase("update") || status.equalsIgnoreCase("add")) {
					// The id is turned into a string key. The second argument differs per entity
					// type: 1 for items, 2 for promotions, 3 for multcodes and 4 for categories.
					if (DbSQLite.hasExisted("" + item.Id, 1))
						DbSQLite.UpdateItems(item);
					else
						DbSQLite.addItems(item);
				} else {
					// Deletion needs only the id. The other parsed fields are unused on this path.
					DbSQLite.deleteItem("" + item.Id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// json中为null的返回，空字符串替代
	public static String optString(JSONObject jsonObject, String mapKey) {
		if (jsonObject.isNull(mapKey))
			return "";
		else
			return jsonObject.optString(mapKey);
	}

	// 更新促销
	public static void getPromotion(String received) {
		try {

			JSONObject jso = new JSONObject(received);
			status = jso.optString("Operator", "");

			JSONArray jsonArray = new JSONArray(jso.optString("EntityList"));
			for (int j = 0; j < jsonArray.length(); j++) {
				Promotion promotion = new Promotion();
				// Unlike the other methods, this uses getJSONObject, so a non-object element
				// throws at once and the batch stops.
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				// Promotion fields are stored as text straight from optString, without the
				// null-to-empty helper.
				promotion.Id = jsonObject.optString("Id");
				promotion.TenantId = jsonObject.optString("TenantId");
				promotion.BranchId = jsonObject.optString("BranchId");
				promotion.ModeType = jsonObject.optString("ModeType");
				promotion.ItemId = jsonObject.optString("ItemId");
				promotion.ItemCode = jsonObject.optString("ItemCode");
				promotion.ItemName = jsonObject.optString("ItemName");
				promotion.MemberCategoryId = jsonObject.optString("MemberCategoryId");

				// Only the part before "T" is kept, and hyphens are removed, so
				// "YYYY-MM-DDThh:mm:ss" becomes "YYYYMMDD" and then a long. A missing date splits
				// into one empty element, which the parse below rejects.
				String[] endiItem = jsonObject.optString("EndDate").split("T");
				String[] begiItem = jsonObject.optString("BeginDate").split("T");

				String end_date = endiItem[0].replaceAll("-", "").trim();
				String begin_date = begiItem[0].replaceAll("-", "").trim();

				promotion.OrignalPrice = jsonObject.optString("OrignalPrice");
				promotion.SpecialPrice = jsonObject.optString("SpecialPrice");

				promotion.Discount = jsonObject.optString("Discount");

				// Dates and times must be plain digit strings. A parse failure skips only this
				// promotion via continue, while JSON errors end the whole batch.
				try {
					promotion.BeginDate = Long.parseLong(begin_date);
					promotion.EndDate = Long.parseLong(end_date);

					String beginTime = jsonObject.optString("BeginTime");
					String endTime = jsonObject.optString("EndTime");
					promotion.BeginTime = Long.parseLong(beginTime);
					promotion.EndTime = Long.parseLong(endTime);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					continue;
				}

				promotion.Week = jsonObject.optString("Week");

				if (status.equalsIgnoreCase("update") || status.equalsIgnoreCase("add")) {
					if (DbSQLite.hasExisted("" + promotion.Id, 2))
						DbSQLite.updatePromotion(promotion);
					else
						DbSQLite.addPromotion(promotion);

				} else {
					// Deletion passes the whole promotion object, not just its id as the other
					// types do.
					DbSQLite.deletePromotion(promotion);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新分类
	public static void getCategory(String received) {
		try {

			JSONObject jso = new JSONObject(received);
			status = jso.optString("Operator", "");
			JSONArray object = new JSONArray(jso.optString("EntityList"));
			for (int i = 0; i < object.length(); i++) {
				Category category = new Category();
				JSONObject jsonObject = object.optJSONObject(i);

				// Same upsert and delete flow as items, with selector 4 and ids defaulting to 0.
				category.Id = jsonObject.optLong("Id", 0);
				category.Code = optString(jsonObject, "Code");
				category.Name = optString(jsonObject, "Name");
				category.ParentId = jsonObject.optLong("ParentId", 0);

				if (status.equalsIgnoreCase("update") || status.equalsIgnoreCase("add")) {
					if (DbSQLite.hasExisted("" + category.Id, 4))
						DbSQLite.updateItemCategory(category);
					else
						DbSQLite.addItemCategory(category);
				} else {
					DbSQLite.deleteItemCategorie("" + category.Id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新品编码
	public static void getItemMultcode(String received) {
		try {
			JSONObject jso = new JSONObject(received);
			status = jso.optString("Operator", "");
			JSONArray object = new JSONArray(jso.optString("EntityList"));
			for (int i = 0; i < object.length(); i++) {
				ItemMultcode itemMultcode = new ItemMultcode();
				JSONObject jsonObject = object.optJSONObject(i);

				// Multcode rows link a Code to an ItemId and use selector 3 for the existence
				// check.
				itemMultcode.Id = jsonObject.optLong("Id", 0);
				itemMultcode.Code = optString(jsonObject, "Code");
				itemMultcode.ItemId = jsonObject.optLong("ItemId", 0);

				if (status.equalsIgnoreCase("update") || status.equalsIgnoreCase("add")) {
					if (DbSQLite.hasExisted("" + itemMultcode.Id, 3))
						DbSQLite.updateItemMultcode(itemMultcode);
					else
						DbSQLite.addItemMultcode(itemMultcode);
				} else {
					DbSQLite.deleteItemMultcode("" + itemMultcode.Id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
