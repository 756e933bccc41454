/*
 * Stand-in for the Tencent MID SDK's PrefMidStore: keeps the mid and its
 * record in the app's SharedPreferences.
 */
package com.tencent.mid.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mid.api.MidEntity;

public class PrefMidStore extends MidStore {

    private static final String PREF_NAME = "tencent_mid";
    private static final String KEY_MID = "mid";
    private static final String KEY_RECORD = "record";

    private final SharedPreferences prefs;

    public PrefMidStore(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public MidEntity getMid() {
        return MidEntity.fromJson(prefs.getString(KEY_MID, null));
    }

    @Override
    public void saveMid(MidEntity entity) {
        prefs.edit().putString(KEY_MID, entity.toJson()).commit();
    }

    @Override
    public MidRecord getRecord() {
        MidRecord record = MidRecord.fromJson(prefs.getString(KEY_RECORD, null));
        // no record kept yet: start an empty one
        return record != null ? record : new MidRecord();
    }

    @Override
    public void saveRecord(MidRecord record) {
        prefs.edit().putString(KEY_RECORD, record.toJson()).commit();
    }

    @Override
    public void clear() {
        prefs.edit().remove(KEY_MID).remove(KEY_RECORD).commit();
    }
}
