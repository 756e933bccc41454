/*
 * Static helpers shared across the app. Rounding and arithmetic go through BigDecimal built from
 * Double.toString, so decimal inputs round as written. Parsers are lenient and answer 0 or false
 * instead of throwing. The rest covers a system-parameter rule for rounding off small change, a
 * truncated MD5 hex string, screen sizing, a date picker bound to a TextView, network and
 * permission-bit checks, and printf-style logging that tolerates bad format strings.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.DialogPosGrantCheck;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorGrant;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 公共函数：数值转换与舍入、日志、网络与权限检查
 */
public class ExtFunc {
    /**
     * Used by pickDate for both parsing and formatting; SimpleDateFormat is not thread-safe, so
     * this shared instance fits calls from the UI thread only.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /** 四舍五入到scale位小数 */
    public static double round(double value, int scale) {
        // NaN and infinities become 0 because BigDecimal cannot represent them.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return 0;
        // Double.toString keeps the short decimal form, so 2.675 rounds to 2.68 at scale 2, where
        // new BigDecimal(2.675) would give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double decimalRound(double value, int scale) {
        return round(value, scale);
    }

    public static double parseDouble(String value) {
        try {
            // Null, empty and non-numeric text all land in the catch and give 0.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int ParseInt(String value) {
        try {
            value = value.trim();
            // A 0x prefix parses the rest as hex, e.g. "0x1A" gives 26; text that cannot be parsed
            // or is out of int range gives 0.
            if (value.startsWith("0x") || value.startsWith("0X"))
                return Integer.parseInt(value.substring(2), 16);
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long ParseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static double mul(double v1, double v2) {
        // Example: mul(0.1, 3) gives 0.3, where plain double multiplication gives
        // 0.30000000000000004.
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mymul(String v1, String v2) {
        return mul(parseDouble(v1), parseDouble(v2));
    }

    public static double div(double v1, double v2, int scale) {
        // Division by zero gives 0 instead of throwing.
        if (v2 == 0)
            return 0;
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 抹零：系统参数SmallChangeType 0不抹零，1抹到角，2抹到元
     */
    public static double smallChangeRound(PosEnumSellWay sellWay, double amount) {
        // Unparsable parameter text gives 0, the no-rounding case; any value other than 1 or 2
        // only rounds to two decimals.
        int type = ParseInt(DbSQLite.GetSysParm("SmallChangeType", "0"));
        // The sign is removed before flooring so negative amounts are cut toward zero like
        // positive ones. Example, type 1: 12.37 → 123.7 → 123 → 12.3. Type 2: -12.37 → 12 → -12.
        double value = Math.abs(round(amount, 2));
        // value * 10 is rounded first so a product such as 122.99999999999999 does not floor one
        // tenth too low.
        if (type == 1)
            value = Math.floor(round(value * 10, 2)) / 10;
        else if (type == 2)
            value = Math.floor(value);
        return amount < 0 ? -value : value;
    }

    public static String[] RecvSplit(String source, String separator) {
        // Null or empty input gives an empty array. The separator is quoted so characters such as
        // | match literally instead of as regex, and String.split drops trailing empty fields.
        if (source == null || source.length() == 0)
            return new String[0];
        return source.split(Pattern.quote(separator));
    }

    /** 16位MD5 */
    public static String Semd5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            // Keeps hex characters 8 to 23 of the 32-character digest, 16 in all; any failure
            // returns an empty string.
            return sb.substring(8, 24);
        } catch (Exception e) {
            return "";
        }
    }

    public static String foramtSuspendedBillNo() {
        // Resolution is one second, so two calls in the same second give the same number.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 11 dp at density 1.5
        // gives 16.5 + 0.5, which is 17.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 按屏幕比例设置窗口大小，比例为0时不改变 */
    public static void resizeWindow(Activity activity, WindowManager.LayoutParams params, float widthRate, float heightRate) {
        // A rate of 0 or below leaves that dimension unchanged; only params is changed here, and
        // it is not applied to any window.
        if (widthRate > 0)
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthRate);
        if (heightRate > 0)
            params.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * heightRate);
    }

    /** 选择日期，结果(yyyy-MM-dd)写回文本框 */
    public static void pickDate(final View view) {
        final TextView textView = (TextView) view;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(DATE_FORMAT.parse(textView.getText().toString()));
        } catch (Exception e) {
            // 文本不是日期时从今天开始
        }
        new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                Calendar chosen = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it is passed on unchanged.
                chosen.set(year, month, day);
                textView.setText(DATE_FORMAT.format(chosen.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showToastMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 设备是否联网 */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkGrant(int grants, int grant) {
        // True when any bit of grant is set in grants, so a grant made of several bits passes when
        // only one of them is held.
        return (grants & grant) != 0;
    }

    /** 无权限时请主管授权，授权成功后执行listener */
    public static void grantOperation(Context context, int titleId, PosEnumOperatorGrant grant,
                                      DialogPosGrantCheck.OnSureListener listener) {
        DialogPosGrantCheck dialog = new DialogPosGrantCheck(context, R.style.DialogFloating, grant, 0,
                context.getString(titleId));
        dialog.mSureListener = listener;
        dialog.show();
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no args the format is logged as it is, so text holding % is not parsed; a null
        // format logs "null".
        if (format == null || args.length == 0)
            return String.valueOf(format);
        try {
            return String.format(format, args);
        } catch (Exception e) {
            // A format that does not match its args logs the raw format instead of throwing.
            return format;
        }
    }
}
