/*
 * Records an uncaught exception as a crash report and then ends the process. The stack trace is
 * captured as text and hashed with MD5 into VALUE. It is also packed with package, version, device
 * and build fields into a JSON message. insert adds type, key and timestamp columns and writes the
 * row to a content provider, and killCurrentProcess then stops the process. If the package lookup
 * or the JSON building throws, the error is only printed and the process is not killed here.
 */
package com.newland.pospp.openapi.manager;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    private Application application;

    UncaughtHandler(Application application) {
        this.application = application;
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        try {
            JSONObject jsonObject = new JSONObject();
            ContentValues contentValues = new ContentValues();
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            String errorType = throwable.getClass().getName();
            contentValues.put("VALUE", string2MD5(writer.toString()));
            contentValues.put("PKG_NAME", packageInfo.packageName);
            // The device ID is read in its own try block, so a missing telephony service or
            // permission leaves it out instead of dropping the whole report.
            try {
                TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                jsonObject.put("deviceId", tm.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("type", errorType);
            jsonObject.put("versionName", packageInfo.versionName);
            jsonObject.put("stack_trace", writer.toString());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("sdk_version", Build.VERSION.SDK_INT);
            jsonObject.put("android_version", Build.VERSION.RELEASE);
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("sn", Build.SERIAL);
            jsonObject.put("cpu", Build.CPU_ABI);
            contentValues.put("message", jsonObject.toString());
            // A failing insert is printed and ignored, so the process is still killed.
            try {
                insert(application, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            throwable.printStackTrace();
            killCurrentProcess();

        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * System.exit with status 10 runs only if killProcess returns.
     */
    private static void killCurrentProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private void insert(Context context, ContentValues contentValues) {
        ContentResolver cr = context.getContentResolver();
        contentValues.put("DATA_TYPE", "org.app");
        contentValues.put("KEY", "APP_CRASH");
        contentValues.put("TIMESTAMP", dateFormat.format(new Date()));
        Uri uri = Uri.parse("content://com.newland.mtms.provider/newland/mtms/apps/appid/app-crash");
        cr.insert(uri, contentValues);
    }

    /**
     * Produces 14 zero-padded digits: four for the year, then two each for month, day, hour,
     * minute and second.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

    /**
     * Returns the MD5 of the string as 32 lowercase hex characters, or an empty string if MD5 is
     * unavailable.
     */
    public static String string2MD5(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        char[] value = str.toCharArray();

        byte[] valueByte = new byte[value.length];

        // Each char is narrowed to its low eight bits, so only characters up to 255 keep their
        // full value in the hash input.
        for (int i = 0; i < value.length; i++) {
            valueByte[i] = (byte) value[i];
        }
        byte[] md5Byte = md5.digest(valueByte);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Byte.length; i++) {
            // Masking turns a signed byte into 0 to 255, so -1 becomes 255 and prints ff; values
            // below 16 get a leading zero, so 10 prints 0a.
            int val = ((int) md5Byte[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
