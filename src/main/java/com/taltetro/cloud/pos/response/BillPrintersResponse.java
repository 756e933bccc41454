/*
 * Parses the bill-printer list response: the base class is given the key BillPrinters, and
 * optArray turns array elements into ModelPrinterInfo entries appended to the caller's list.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.ModelPeripheralBase;
import com.taltetro.cloud.pos.ModelPrinterInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小票打印机列表(client/clientsystem/billprinters)返回: Count + BillPrinters
 */
public class BillPrintersResponse extends PeripheralBaseReponse<ModelPrinterInfo> {

	public BillPrintersResponse(JSONObject json, ArrayList<? super ModelPeripheralBase> list) {
		super(json, list, "BillPrinters");
	}

	@Override
	protected void optArray(JSONArray array, ArrayList<? super ModelPeripheralBase> list) {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject row = array.optJSONObject(i);
			// Elements that are not JSON objects are skipped, so the list may gain fewer entries
			// than the array holds.
			if (row != null) {
				list.add(new ModelPrinterInfo(row));
			}
		}
	}
}
