/*
 * Keeps one process-wide manager that reads and writes a MidEntity and a MidRecord across three
 * stores keyed 1, 2 and 4 (preference, file and server stores). Reads try stores in a fixed order
 * and return the first usable value, while writes go to every store. The MidEntity found by getMid
 * is cached in the instance and reused while it stays valid.
 */
package com.tencent.mid.cache;

import android.content.Context;

import com.tencent.mid.api.MidEntity;
import com.tencent.mid.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MidCacheManager {
	private static MidCacheManager instance = null;
	private Map<Integer, MidStore> stores = null;
	private MidEntity midEntity = null;

	private MidCacheManager(Context context) {
		stores = new HashMap<Integer, MidStore>(3);
		stores.put(Integer.valueOf(1), new PrefMidStore(context));
		stores.put(Integer.valueOf(2), new FileMidStore(context));
		stores.put(Integer.valueOf(4), new ServerMidStore(context));
	}

	/**
	 * The context of the first call builds the stores; contexts passed on later calls are ignored.
	 */
	public static synchronized MidCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new MidCacheManager(context);
		}
		return instance;
	}

	public MidEntity getMid() {
		if ((midEntity == null) || (!midEntity.isMidValid())) {
			// If no store has a valid mid the field becomes null, so the next call searches again.
			// For example, with an invalid mid in store 1 and a valid one in store 2, store 2's
			// entity is returned and store 4 is not asked.
			midEntity = getMidFrom(new ArrayList(Arrays.asList(new Integer[] {
					Integer.valueOf(1), Integer.valueOf(2),
					Integer.valueOf(4) })));
		}
		return midEntity;
	}

	public MidEntity getMidFrom(List<Integer> storeTypes) {
		if ((storeTypes == null) || (storeTypes.size() == 0)) {
			return null;
		}
		Iterator<Integer> iterator = storeTypes.iterator();
		while (iterator.hasNext()) {
			Integer storeType = iterator.next();
			MidStore store = stores.get(storeType);
			if (null != store) {
				MidEntity entity = store.getMid();
				if ((entity != null) && (entity.isMidValid())) {
					return entity;
				}
			}
		}
		return null;
	}

	public void updateRecord(int days, int errorCount) {
		MidRecord record = getRecord();
		// Only positive counts overwrite the stored ones; the timestamp is always reset to now and
		// the state to 0.
		if (days > 0) {
			record.setRequestCount(days);
		}

		if (errorCount > 0) {
			record.setErrorCount(errorCount);
		}

		record.setTimestamp(System.currentTimeMillis());
		record.setState(0);
		saveRecord(record);
	}

	public void saveMid(MidEntity entity) {
		// Unless the entity forces a write, nothing is saved while the cached mid is valid; the
		// cached field itself is not replaced here.
		if (!entity.isForceWrite()) {
			if ((midEntity != null) && (Util.isMidValid(midEntity.getMid()))) {
				return;
			}
		}
		// HashMap iteration means the stores are written in no fixed order.
		for (Map.Entry<Integer, MidStore> entry : stores.entrySet())
			entry.getValue().saveMid(entity);
	}

	public void saveRecord(MidRecord record) {
		for (Map.Entry<Integer, MidStore> entry : stores.entrySet())
			entry.getValue().saveRecord(record);
	}

	public MidRecord getRecord() {
		// Records are read from stores 1 then 4; the file store is written by saveRecord but not
		// read here.
		return getRecordFrom(new ArrayList(Arrays.asList(new Integer[] {
				Integer.valueOf(1), Integer.valueOf(4) })));
	}

	public MidRecord getRecordFrom(List<Integer> storeTypes) {
		if ((storeTypes == null) || (storeTypes.size() == 0)) {
			return null;
		}
		Iterator<Integer> iterator = storeTypes.iterator();
		while (iterator.hasNext()) {
			Integer storeType = iterator.next();
			MidStore store = stores.get(storeType);
			if (null != store) {
				MidRecord record = store.getRecord();
				if (record != null) {
					return record;
				}
			}
		}
		return null;
	}

	public void clear() {
		Util.logInfo("clear mid cache");
		for (Map.Entry<Integer, MidStore> entry : stores.entrySet())
			entry.getValue().clear();
	}
}
