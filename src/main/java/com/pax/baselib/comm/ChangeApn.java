/*
 * Switches the device's preferred mobile APN through the telephony carriers content provider.
 * changeApn reads the current APN from the mobile network info and returns early when it already
 * matches. Otherwise it inserts a carrier row if no row's apn matches, then points the
 * preferred-APN entry at a matching row's id. The MCC, MNC and numeric fields of an added row come
 * from the SIM operator string.
 */
package com.pax.baselib.comm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pax.commonlib.log.AppDebug;

public class ChangeApn {
	private static final String TAG = "ChangeApn";

	public static final int Change_FAIL = -1;
	public static final int Change_OK = 1;

	public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");

	private ContentResolver resolver;
	private Context context;

	ConnectivityManager conManager;

	public ChangeApn(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * @param apn
	 *            target apn
	 * @return int <li>-1:change failed <br>
	 *         <li>-2:no expected apn ,add new apn failed <br>
	 *         <li>-3:get current apn failed <br>
	 *         <li>0:success without change apn <br>
	 *         <li>1:success with changing apn <br>
	 */
	public int changeApn(String apn) {
		// A null NetworkInfo means the mobile network type is unavailable, and this is reported as
		// Change_FAIL (-1).
		NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null == mobileInfo) {
			AppDebug.w(TAG, "can not get Mobile Info");
			return Change_FAIL;
		}

		// For a mobile network, getExtraInfo carries the APN name. A null value leads to the -3
		// result below.
		String currentAPN = mobileInfo.getExtraInfo();
		if (null != currentAPN) {
			AppDebug.d(TAG, "currentAPN = " + currentAPN);
			AppDebug.d(TAG, "new APN = " + apn);
			// This is an exact, case-sensitive comparison; a match returns 0 without touching the
			// provider.
			if (apn.equals(currentAPN))
				return 0;

			if (isAPNExist(apn) < 0) {
				AppDebug.d(TAG, apn + "不存在.添加" + apn);
				if (addNewAPN("USERAPN", apn) < 0) {
					AppDebug.d(TAG, "添加" + apn + "失败");
					return -2;
				}
			}
			AppDebug.d(TAG, "change to " + apn);
			// Runs whether the row already existed or was just added. It finds the row again with
			// a fresh query by APN value.
			updateCurrentAPN(resolver, apn);
			return Change_OK;
		} else {
			AppDebug.d(TAG, "can not get current APN");
			return -3;
		}

	}

	// 设置当前使用APN
	private static int updateCurrentAPN(ContentResolver ctx, String apnName) {
		// The argument has no wildcards, so 'like' matches the whole apn value. A '%' or '_'
		// inside apnName would still act as a wildcard.
		String selection = "apn like ?";
		String[] selectionArgs = new String[] { apnName };
		String apnID = null;
		Cursor cur = null;
		try {
			cur = ctx.query(APN_LIST_URI, new String[] { "_id", "name", "apn", "current" }, selection, selectionArgs, null);
			// Keeps the id of the last row read, unless a row with current equal to "1" is reached
			// first. For rows A (current 0), B (current 1) and C, B's id is used.
			while (cur != null && cur.moveToNext()) {
				apnID = cur.getString(cur.getColumnIndex("_id"));
				String current = cur.getString(cur.getColumnIndex("current"));
				if (null != current && current.equals("1")) {
					AppDebug.d(TAG, "found current apn");
					break;
				}
			}
			if (apnID != null) {
				ContentValues values = new ContentValues();
				AppDebug.d(TAG, "update apn id to: " + apnID);
				values.put("apn_id", apnID);
				// Selects the preferred entry by writing apn_id to the preferapn URI, with no
				// selection.
				ctx.update(CURRENT_APN_URI, values, null, null);
				return 1;
			} else {
				return 0;
			}
		} catch (SQLException e) {
			AppDebug.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (null != cur)
				cur.close();
		}
		return 1;
	}

	/**
	 * Returns the first matching row's _id, or -1 when the query gives no cursor or no rows. The
	 * caller only checks whether the result is negative.
	 */
	private int isAPNExist(String apn) {
		short id = -1;
		ContentResolver resolver = context.getContentResolver();
		String selection = "apn like ?";
		String[] selectionArgs = new String[] { apn };
		Cursor c = resolver.query(APN_LIST_URI, new String[] { "_id", "name", "apn" }, selection, selectionArgs, null);
		if (null == c || !c.moveToNext()) {
			AppDebug.d(TAG, apn + " 不存在");
			id = -1;
		} else {
			id = c.getShort(c.getColumnIndex("_id"));
			AppDebug.d(TAG, ">>>>id = " + id);
			AppDebug.d(TAG, apn + "已经存在");
		}
		if (null != c)
			c.close();
		return id;
	}

	/**
	 * Inserts a row using the given name and returns its _id, read back through the URI that
	 * insert returns. Returns -1 when insert returns null or throws SQLException.
	 */
	private int addNewAPN(String name, String apn) {
		short id = -1;
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("apn", apn);
		cv.put("mcc", getMCC());
		cv.put("mnc", getMNC());
		cv.put("numeric", getSIMInfo());

		Cursor c = null;
		try {
			Uri newRow = resolver.insert(APN_LIST_URI, cv);
			if (null != newRow) {
				c = resolver.query(newRow, null, null, null, null);
				int idIndex = c.getColumnIndex("_id");
				c.moveToFirst();
				id = c.getShort(idIndex);
				AppDebug.d(TAG, "添加 " + apn + "成功! new apn id = " + id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != c)
				c.close();
		}
		return id;
	}

	private String getSIMInfo() {
		TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simInfo = iPhoneManager.getSimOperator();
		AppDebug.i(TAG, "simInfo is" + simInfo);
		return simInfo;
	}

	/**
	 * Takes the first three characters of the operator string as the MCC, and getMNC takes the
	 * rest. For example, "12345" gives MCC "123" and MNC "45".
	 */
	private String getMCC() {
		String mcc = getSIMInfo().substring(0, 3);
		AppDebug.i(TAG, "MCC is" + mcc);
		return mcc;
	}

	private String getMNC() {
		String simInfo = getSIMInfo();
		String mnc = simInfo.substring(3, simInfo.length());
		AppDebug.i(TAG, "MNC is" + mnc);
		return mnc;
	}
}
