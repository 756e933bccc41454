/*
 * Stand-in for the Tencent MID SDK's MidEntity: a device id ("mid") as the MID
 * stores keep it, with the flag that lets a save overwrite a valid cached id.
 * Stored as JSON by the stores.
 */
package com.tencent.mid.api;

import com.tencent.mid.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MidEntity {
    private String mid;
    private boolean forceWrite;

    public MidEntity(String mid, boolean forceWrite) {
        this.mid = mid;
        this.forceWrite = forceWrite;
    }

    public String getMid() {
        return mid;
    }

    public boolean isForceWrite() {
        return forceWrite;
    }

    public boolean isMidValid() {
        return Util.isMidValid(mid);
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("mid", mid);
        } catch (JSONException e) {
            return null;
        }
        return o.toString();
    }

    public static MidEntity fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new MidEntity(new JSONObject(json).optString("mid", null), false);
        } catch (JSONException e) {
            return null;
        }
    }
}
