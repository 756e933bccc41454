/*
 * Stand-in for the Tencent MID SDK's ServerMidStore: the mid as the Tencent
 * MID server knows it. That server cannot be reached here: it has no mid and
 * no record for this device, and saves are not sent.
 */
package com.tencent.mid.cache;

import android.content.Context;

import com.tencent.mid.api.MidEntity;
import com.tencent.mid.util.Util;

public class ServerMidStore extends MidStore {

    public ServerMidStore(Context context) {
    }

    @Override
    public MidEntity getMid() {
        return null;
    }

    @Override
    public void saveMid(MidEntity entity) {
        Util.logInfo("MID server not reachable, mid not sent");
    }

    @Override
    public MidRecord getRecord() {
        return null;
    }

    @Override
    public void saveRecord(MidRecord record) {
    }

    @Override
    public void clear() {
    }
}
