/*
 * Drives a digital LED display and its indicator lights by sending numbered requests through
 * MasterController, with one shared Digled per package name. Each public method obtains two pooled
 * Parcels and writes its arguments in a fixed order. It sends them under the instance's package
 * name, reads an int status from the reply (0 means success) and recycles both parcels in finally.
 * The config queries (getLineNumber, getLightNumber, getLineMax, getLightType) share one request
 * that takes an item, a line and a count, and that replies with a status, a count, then that many
 * values. A RequestException is printed and turned into false, -1 or null.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class Digled {
	public static final int EM_DEVICE_DISABLE = 141;
	public static final int EM_ERROR = 1;
	public static final int EM_SUCCESS = 0;
	public static final int EM_ERRPARAM = 139;

	public static final int EM_digled_NO_DEVICE = 16;
	public static final int EM_digled_OVERFLOW = 17;
	public static final int EM_digled_ERRDATA = 18;

	public static final int LIGHT_OFF = 0;
	public static final int LIGHT_ON = 1;

	public static final int LIGHT_AMOUT = 1;
	public static final int LIGHT_BALANCE = 2;
	/* 支持2种灯显示类型 */

	public static final int ALIGN_LEFT = 49;
	public static final int ALIGN_RIGHT = 50;

	/**
	 * Evaluates to 177 and 178: 0x16 is 22, times 8 is 176, plus 1 or 2.
	 */
	public static final int ALIGN_LEFT_POSITIVE = 0x16 * 8 + 1;
	public static final int ALIGN_RIGHT_POSITIVE = 0x16 * 8 + 2;

	public static final int OPEN_MODE_DEFAULT = 0;

	static final String TAG = Digled.class.getSimpleName();
	/**
	 * Set once by getInstance and sent with every request, so each instance acts for the package
	 * it was created for.
	 */
	private String packageName;

	/**
	 * Cache of one Digled per package name, guarded by synchronizing on the map itself, so
	 * concurrent getInstance calls with the same name get the same object.
	 */
	private static Map<String, Digled> sInstances = new HashMap<String, Digled>();

	/* 配置查询项 */
	final int ITEM_LINE_NUMBER = 1;
	private final int ITEM_LIGHT_NUMBER = 2;
	private final int ITEM_LINE_MAX = 3;
	private final int ITEM_LIGHT_TYPE = 4;

	/**
	 * Private so instances come only from getInstance, which fills packageName right after
	 * construction.
	 */
	private Digled() {
	}

	public static Digled getInstance() {
		// Delegates to the per-package lookup using MasterController's default app name.
		return getInstance(MasterController.getInstance().getDefaultAppName());
	}

	public static Digled getInstance(String packageName) {
		synchronized (sInstances) {
			// A repeat call with the same name returns the cached object; HashMap also accepts
			// null as a key, so a null name gets one instance of its own.
			if (sInstances.containsKey(packageName))
				return sInstances.get(packageName);
			Digled dev = new Digled();
			dev.packageName = packageName;
			sInstances.put(packageName, dev);
			return dev;
		}
	}

	/**
	 * 清除一行
	 * 
	 * @param line
	 *            从1开始
	 */
	public boolean clearLine(int line) {
		if (line < 1) {
			Logger.info(TAG, "line number must >= 1");
			return false;
		}
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			data.writeInt(line);

			// clear line
			masterCtrl.request(packageName, 3589, data, reply);
			boolean success = true;

			// Any nonzero status counts as failure; the status value itself is not passed back to
			// the caller.
			if (reply.readInt() != 0) {
				success = false;

			}
			return success;

		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			// Runs after the return inside try as well, so both pooled parcels go back on success,
			// failure and exception alike.
			data.recycle();
			reply.recycle();
		}
		// Reached only after a RequestException.
		return false;
	}

	/**
	 * dispaly data
	 * 
	 * @param line
	 *            从1开始
	 */
	public boolean dispaly(int line, int type, String dispdata, float amount) {
		if (line < 1) {
			Logger.info(TAG, "line number must >= 1");
			return false;
		}

		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			data.writeInt(line);
			data.writeInt(type);
			// Text goes as a byte array from StringUtil.getGBK, between type and amount; the
			// receiver reads fields in write order, so reordering these writes changes what it
			// gets.
			data.writeByteArray(StringUtil.getGBK(dispdata));
			data.writeFloat(amount);

			// display
			masterCtrl.request(packageName, 3587, data, reply);
			boolean success = true;

			if (reply.readInt() != 0) {
				success = false;

			}
			return success;

		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return false;
	}

	/**
	 * dispaly data
	 * 
	 * @param line
	 *            从1开始
	 * @param seg
	 *            每个灯的段数据, 不能为空
	 */
	public boolean displaySeg(int line, int position, int[] seg) {
		if (line < 1) {
			Logger.info(TAG, "line number must >= 1");
			return false;
		}
		// An empty seg would send a count of 0, so it is refused before any request.
		if (seg == null || seg.length == 0) {
			Logger.info(TAG, "seg is empty");
			return false;
		}

		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			data.writeInt(line);
			data.writeInt(position);
			int segCount = seg.length;
			data.writeInt(segCount);
			for (int i = 0; i < segCount; i++) {
				data.writeInt(seg[i]);
			}
			// display segments
			masterCtrl.request(packageName, 3588, data, reply);
			boolean success = true;

			if (reply.readInt() != 0) {
				success = false;

			}
			return success;

		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return false;
	}

	/**
	 * 获取设备支持的灯行数,从1开始
	 * 
	 * @return 行数
	 */
	public int getLineNumber() {
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		// Stays -1 if the status is nonzero or the request throws.
		int lineNum = -1;
		try {
			// item, line, count
			data.writeInt(1);
			data.writeInt(0);
			data.writeInt(1);

			int ret;

			// get config
			masterCtrl.request(packageName, 3592, data, reply);

			ret = reply.readInt();
			if (ret == 0) {
				// Skips the value count in the reply; only the first value is used.
				reply.readInt();
				lineNum = reply.readInt();
			} else {
				Logger.info(TAG, "fail to get line number, ret:" + ret);
			}
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return lineNum;
	}

	/**
	 * 获取设备可设置灯的个数
	 * 
	 * @return 灯号个数
	 */
	public int getLightNumber() {
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			// item, line, count
			data.writeInt(2);
			data.writeInt(0);
			data.writeInt(1);

			int ret;

			// get config
			masterCtrl.request(packageName, 3592, data, reply);

			ret = reply.readInt();
			if (ret == 0) {
				reply.readInt();
				return reply.readInt();
			} else {
				Logger.info(TAG, "fail to get light number, ret:" + ret);
			}
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return -1;
	}

	/**
	 * 获取指定行可显示的灯个数
	 * 
	 * @param line
	 *            从1开始
	 * @return 该行可显示的灯个数
	 */
	public int getLineMax(int line) {
		if (line < 1) {
			Logger.info(TAG, "line number must >= 1");
			return -1;
		}
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			// item, line, count
			data.writeInt(3);
			// Unlike the other config queries, this one sends the caller's line number instead of
			// 0.
			data.writeInt(line);
			data.writeInt(1);

			int ret;

			// get config
			masterCtrl.request(packageName, 3592, data, reply);

			ret = reply.readInt();
			if (ret == 0) {
				reply.readInt();
				return reply.readInt();
			} else {
				Logger.info(TAG, "fail to get line max light number, ret:"
						+ ret);
			}
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return -1;
	}

	/**
	 * 获取灯的类型
	 * 
	 * @return 灯的类型{@link #LIGHT_AMOUT}, {@link #LIGHT_BALANCE}
	 */
	public int[] getLightType() {
		// Costs two requests: the light count is fetched first and used as the count for the type
		// query, so a failure there returns null without a second request.
		int lightNum = getLightNumber();
		if (lightNum <= 0) {
			Logger.info(TAG, "light number must > 0");
			return null;
		}
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			// item, line, count
			data.writeInt(4);
			data.writeInt(0);
			data.writeInt(lightNum);

			int ret;

			// get config
			masterCtrl.request(packageName, 3592, data, reply);

			ret = reply.readInt();
			if (ret == 0) {
				int dataNum = reply.readInt();
				// The array length comes from the count in the reply rather than lightNum, so the
				// result holds as many values as the service returned.
				int[] rdata = new int[dataNum];
				for (int i = 0; i < dataNum; i++)
					rdata[i] = reply.readInt();
				return rdata;
			} else {
				Logger.info(TAG, "fail to get light type, ret:" + ret);
			}
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return null;
	}

	/**
	 * 获取指定灯的状态
	 * 
	 * @param lightNo
	 *            灯号
	 * @return 灯状态{@link #LIGHT_ON}, {@link #LIGHT_OFF}
	 */
	public int getLightStatus(int lightNo) {
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			data.writeInt(lightNo);

			int ret;

			// get light status
			masterCtrl.request(packageName, 3591, data, reply);

			ret = reply.readInt();
			if (ret == 0) {
				// Returns the value the service reports for that light; -1 from this method means
				// the query failed, not a light state.
				return reply.readInt();
			} else {
				Logger.info(TAG, "fail to get light status, ret:" + ret);
			}
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return -1;
	}

	/**
	 * 设置灯的状态
	 * 
	 * @param lightNo
	 *            灯号
	 * @param status
	 *            灯状态{@link #LIGHT_ON}, {@link #LIGHT_OFF}
	 * @return true成功false失败
	 */
	public boolean setLightStatus(int lightNo, int status) {
		MasterController masterCtrl = MasterController.getInstance();
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			// Status is sent as given; nothing here checks it against LIGHT_ON or LIGHT_OFF.
			data.writeInt(lightNo);
			data.writeInt(status);

			int ret;

			// set light status
			masterCtrl.request(packageName, 3590, data, reply);

			ret = reply.readInt();
			// Any nonzero status falls through to return false, the same as an exception.
			if (ret == 0)
				return true;
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		return false;
	}

}
