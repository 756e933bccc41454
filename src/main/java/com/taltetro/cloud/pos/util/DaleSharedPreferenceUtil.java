/*
 * Wraps the private preference file "dale" with one Editor made in the constructor. putString only
 * stages values, which reach the file and readers of getShare once commit is called.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DaleSharedPreferenceUtil {
    public SharedPreferences daleshare;
    SharedPreferences.Editor edit;
    public Context mContext;
    public static String ifOpendualScreen;

    public DaleSharedPreferenceUtil(Context mContext) {
        this.mContext = mContext;
        this.daleshare = mContext.getSharedPreferences("dale", mContext.MODE_PRIVATE);
        this.edit = daleshare.edit();
    }

    public SharedPreferences getShare(){
        return this.daleshare;
    }

    public void commit(){
        // Writes synchronously and drops the returned success flag.
        this.edit.commit();
    }
    public void putString(String key, String value){
        edit.putString(key,value);
    }

}
