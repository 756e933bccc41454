/*
 * Wraps an Android Cursor so callers can read columns by name with a fallback. Each opt method
 * looks up the column index and returns the given default when that column is absent from the
 * result set. The one-argument overloads delegate to these with a default of zero, or an empty
 * string for text.
 */
package com.taltetro.cloud.pos.db;

import android.database.Cursor;
import android.database.CursorWrapper;

public class MyCursor extends CursorWrapper {
	private final Cursor mCursor;

	public MyCursor(Cursor cursor) {
		super(cursor);
		mCursor = cursor;
	}

	public double optDouble(String columnName, double defaultValue) {
		// Reads from the row the cursor is positioned on, so callers move the cursor first. If
		// getColumnIndex returns -1 the column is absent: optDouble("Price", 1.5) on a query
		// without Price returns 1.5.
		int columnIndex = mCursor.getColumnIndex(columnName);
		return columnIndex != -1 ? mCursor.getDouble(columnIndex) : defaultValue;
	}

	public float optFloat(String columnName, float defaultValue) {
		int columnIndex = mCursor.getColumnIndex(columnName);
		return columnIndex != -1 ? mCursor.getFloat(columnIndex) : defaultValue;
	}

	public int optInt(String columnName, int defaultValue) {
		int columnIndex = mCursor.getColumnIndex(columnName);
		return columnIndex != -1 ? mCursor.getInt(columnIndex) : defaultValue;
	}

	public long optLong(String columnName, long defaultValue) {
		int columnIndex = mCursor.getColumnIndex(columnName);
		return columnIndex != -1 ? mCursor.getLong(columnIndex) : defaultValue;
	}

	public short optShort(String columnName, short defaultValue) {
		int columnIndex = mCursor.getColumnIndex(columnName);
		return columnIndex != -1 ? mCursor.getShort(columnIndex) : defaultValue;
	}

	public String optString(String columnName, String defaultValue) {
		int columnIndex = mCursor.getColumnIndex(columnName);
		return columnIndex != -1 ? mCursor.getString(columnIndex) : defaultValue;
	}

	public double optDouble(String columnName) {
		return optDouble(columnName, 0.0);
	}

	public float optFloat(String columnName) {
		return optFloat(columnName, 0);
	}

	public int optInt(String columnName) {
		return optInt(columnName, 0);
	}

	public long optLong(String columnName) {
		return optLong(columnName, 0l);
	}

	public short optShort(String columnName) {
		return optShort(columnName, (short) 0);
	}

	/**
	 * With the empty-string default, a missing text column reads as "" and not as null.
	 */
	public String optString(String columnName) {
		return optString(columnName, "");
	}
}
