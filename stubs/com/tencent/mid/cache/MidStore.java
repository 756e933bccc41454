/*
 * Stand-in for the Tencent MID SDK's MidStore: one place where the mid and
 * its request record are kept (preferences, a file, the MID server).
 */
package com.tencent.mid.cache;

import com.tencent.mid.api.MidEntity;

public abstract class MidStore {

    public abstract MidEntity getMid();

    public abstract void saveMid(MidEntity entity);

    public abstract MidRecord getRecord();

    public abstract void saveRecord(MidRecord record);

    public abstract void clear();
}
