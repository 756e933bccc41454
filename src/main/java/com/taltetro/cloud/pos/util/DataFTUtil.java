/*
 * Converts data between Android Bundles, JSON objects and string lists. JSON-to-Bundle conversion
 * stores every value as a string. Bundle-to-JSON conversion keeps the original value objects. The
 * list helpers pair up when given the same prefix: one writes items under prefix+index keys, and
 * the other reads them back.
 */
package com.taltetro.cloud.pos.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFTUtil {
    public static Bundle jso2Bundle(JSONObject jsonObject) {
        String key;
        Iterator<String> it = jsonObject.keys();
        Bundle bundle = new Bundle();
        while (it != null && it.hasNext()) {
            key = it.next();
            try {
                // getString turns non-string values into their string form. A key that throws is
                // logged and skipped, so the bundle may hold fewer entries than the JSON.
                bundle.putString(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    public static Bundle list2bundle(List<String> liststr, String keyhead) {
        // 键名为 keyhead + 序号
        Bundle bundle = new Bundle();
        for (int i = 0; i < liststr.size(); i++) {
            bundle.putString(keyhead + i, liststr.get(i));
        }
        return bundle;
    }

    public static List<String> bundle2list(Bundle bundle,String Methodkey) {
        List<String> list = new ArrayList<String>();
        // Reading stops at the first missing index. For example, keys k0, k1 and k3 give a
        // two-item list.
        for (int i = 0; bundle.containsKey(Methodkey + i); i++) {
            list.add(bundle.getString(Methodkey + i));
        }
        return list;
    }

    // bundle 转jsonobject
    public static JSONObject Bundle2jso(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // Values that put rejects, such as non-finite numbers, are logged and left out.
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
