/*
 * Stand-in for the Tencent MID SDK's MidRecord: the bookkeeping of mid
 * requests (request and error counts, last update time, state). Stored as
 * JSON by the stores.
 */
package com.tencent.mid.cache;

import org.json.JSONException;
import org.json.JSONObject;

public class MidRecord {
    private int requestCount;
    private int errorCount;
    private long timestamp;
    private int state;

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setState(int state) {
        this.state = state;
    }

    String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("requestCount", requestCount);
            o.put("errorCount", errorCount);
            o.put("timestamp", timestamp);
            o.put("state", state);
        } catch (JSONException e) {
            return null;
        }
        return o.toString();
    }

    static MidRecord fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            MidRecord r = new MidRecord();
            r.requestCount = o.optInt("requestCount");
            r.errorCount = o.optInt("errorCount");
            r.timestamp = o.optLong("timestamp");
            r.state = o.optInt("state");
            return r;
        } catch (JSONException e) {
            return null;
        }
    }
}
