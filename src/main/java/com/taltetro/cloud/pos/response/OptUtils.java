/*
 * Gives subclasses lenient readers for Android Cursor columns and JSON fields. Each Cursor reader
 * looks up the column by name and returns a default when the column is absent (index -1) instead
 * of failing. Each two-argument form calls the matching three-argument form with a zero or
 * empty-string default.
 */
package com.taltetro.cloud.pos.response;

import android.database.Cursor;

import org.json.JSONObject;

public abstract class OptUtils {
	
	/**
	 * Only a missing column leads to the default; for a column that exists, the value comes
	 * straight from the cursor.
	 */
	protected double optDouble(Cursor c, String columnName, double defaultValue) {
		int columnIndex = c.getColumnIndex(columnName);
		return columnIndex != -1 ? c.getDouble(columnIndex) : defaultValue;
	}
	
	protected float optFloat(Cursor c, String columnName, float defaultValue) {
		int columnIndex = c.getColumnIndex(columnName);
		return columnIndex != -1 ? c.getFloat(columnIndex) : defaultValue;
	}
	
	protected int optInt(Cursor c, String columnName, int defaultValue) {
		int columnIndex = c.getColumnIndex(columnName);
		return columnIndex != -1 ? c.getInt(columnIndex) : defaultValue;
	}
	
	protected long optLong(Cursor c, String columnName, long defaultValue) {
		int columnIndex = c.getColumnIndex(columnName);
		return columnIndex != -1 ? c.getLong(columnIndex) : defaultValue;
	}
	
	protected short optShort(Cursor c, String columnName, short defaultValue) {
		int columnIndex = c.getColumnIndex(columnName);
		return columnIndex != -1 ? c.getShort(columnIndex) : defaultValue;
	}
	
	protected String optString(Cursor c, String columnName, String defaultValue) {
		int columnIndex = c.getColumnIndex(columnName);
		return columnIndex != -1 ? c.getString(columnIndex) : defaultValue;
	}
	
	protected double optDouble(Cursor c, String columnName) {
		return optDouble(c, columnName, 0d);
	}

	protected float optFloat(Cursor c, String columnName) {
		return optFloat(c, columnName, 0f);
	}

	protected int optInt(Cursor c, String columnName) {
		return optInt(c, columnName, 0);
	}
	
	protected long optLong(Cursor c, String columnName) {
		return optLong(c, columnName, 0l);
	}

	protected short optShort(Cursor c, String columnName) {
		return optShort(c, columnName, (short) 0);
	}

	/**
	 * Missing columns read as an empty string, never as null, so callers can use the result
	 * without a null check.
	 */
	protected String optString(Cursor c, String columnName) {
		return optString(c, columnName, "");
	}
	
	/**
	 * json.isNull is true both for a missing key and for an explicit JSON null, so either case
	 * gives an empty string.
	 */
	protected String optString(JSONObject json, String name) {
		return json.isNull(name) ? "" : json.optString(name);
	}
}
