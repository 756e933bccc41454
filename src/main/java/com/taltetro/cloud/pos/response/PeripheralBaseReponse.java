/*
 * Base for responses that carry a peripheral list: the constructor reads the shared fields and
 * Count, then hands the named array to the subclass's optArray to fill the caller's list.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.ModelPeripheralBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PeripheralBaseReponse<E extends ModelPeripheralBase> extends ApiResponse {

	public int Count;
	
	public ArrayList<? super ModelPeripheralBase> Peripherals;
	
	protected PeripheralBaseReponse(JSONObject json, ArrayList<? super ModelPeripheralBase> list, String arrayName) {
		super(json);
		Count = json.optInt("Count");
		Peripherals = list;
		JSONArray array = json.optJSONArray(arrayName);
		// A missing array or a length that differs from Count, such as Count 3 with 2 entries,
		// stops construction with an error.
		if (array != null && Count == array.length()) {
			optArray(array,Peripherals);
		} else {	
			throw new ExceptionInInitializerError("init error with json! json is not invalidaty!");
		}
		
	}	
	
	protected  abstract void optArray(JSONArray array, ArrayList<? super ModelPeripheralBase> list);
	
}
