/*
 * Parses the customer-display list response: the base class is given the key PosDisplaies, and
 * optArray turns array elements into ModelPosDisplay entries appended to the caller's list.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.ModelPeripheralBase;
import com.taltetro.cloud.pos.ModelPosDisplay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客显列表(client/clientsystem/posdisplaies)返回: Count + PosDisplaies
 */
public class PosDisplaiesResponse extends PeripheralBaseReponse<ModelPosDisplay> {

	public PosDisplaiesResponse(JSONObject json, ArrayList<? super ModelPeripheralBase> list) {
		super(json, list, "PosDisplaies");
	}

	@Override
	protected void optArray(JSONArray array, ArrayList<? super ModelPeripheralBase> list) {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject row = array.optJSONObject(i);
			// Elements that are not JSON objects are skipped, so the list may gain fewer entries
			// than the array holds.
			if (row != null) {
				list.add(new ModelPosDisplay(row));
			}
		}
	}
}
