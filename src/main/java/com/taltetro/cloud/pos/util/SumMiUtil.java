/*
 * Reads the isPosin string from private preferences, defaulting to "0".
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;

public class SumMiUtil {
    public static String fitSunMi(Context context){
      return   context.getSharedPreferences("isPosin",0).getString("isPosin","0");

    }

}
