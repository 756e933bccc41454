/*
 * Builds date strings and reporting-period ranges, plus calendars and timestamps for the device
 * zone or the zone stored as system parameter TimeZone. Range methods read the end date from the
 * caller's Calendar first, then move that same Calendar back with add or set to find the start.
 * The passed instance is left changed, so it should be a fresh copy. Dates from dateOfToday are
 * unpadded year-month-day.
 */
package com.taltetro.cloud.pos.util;

import com.taltetro.cloud.pos.db.DbSQLite;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    private static final String TAG = "DateUtil";

    public static String DEFAULT_TIMEZONE = "GMT+08:00";

    /**
     * 获取今天的日期 格式 yyyy-M-d
     */
    public static String dateOfToday(Calendar calendar) {
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // There is no zero padding: month 3, day 5 gives year-3-5, while getCurrentDay gives
        // year-03-05.
        String date = year + "-" + month + "-" + day;
        return date;
    }

    /**
     * 获取今天的日期 格式yyyy-MM-dd
     *
     * @return 2003-01-05
     */
    public static String getCurrentDay(Calendar calendar) {
        String dayS;
        String monthS;
        int day = calendar.get(Calendar.DATE);
        dayS = String.valueOf(day);
        if (day < 10 && dayS.length() == 1) {
            dayS = "0" + day;
        }
        //获取对应的月份，Calendar的月份是从0开始计算
        int month = calendar.get(Calendar.MONTH) + 1;
        monthS = String.valueOf(month);
        if (month < 10 && monthS.length() == 1) {
            monthS = "0" + month;
        }
        int year = calendar.get(Calendar.YEAR);
        String date = year + "-" + monthS + "-" + dayS;
        return date;
    }

    /**
     * 获取昨天的日期
     */
    public static String dateOfYesterday(Calendar calendar) {
        //减一天 就是昨天的日志
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dateOfToday(calendar);
    }

    /**
     * 获取本周的起止日期
     *
     * @return 日期数组 [开始,结束]
     */
    public static String[] dateOfCurrentWeek(Calendar calendar) {
        String end = dateOfToday(calendar);
        // 获取当前是一周的哪天。周日是1，周一就是2
        int curr = calendar.get(Calendar.DAY_OF_WEEK);
        // 将calendar的日子设置为本周周日
        calendar.add(Calendar.DAY_OF_MONTH, -(curr - 1));
        // On a Wednesday DAY_OF_WEEK is 4, so the calendar moved back 3 days to Sunday; on a
        // Sunday it does not move, and start equals end.
        String start = dateOfToday(calendar);
        return new String[] { start, end };
    }

    /**
     * 获取上周的起止日期
     *
     * @return 日期数组 [开始,结束]
     */
    public static String[] dateOfLastWeek(Calendar calendar) {
        // 退回到上周周六
        calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK));
        // On Wednesday (4), stepping back 4 days lands on Saturday (7). On Sunday (1), stepping
        // back 1 also lands on Saturday, and the next step goes back 6 days to that week's Sunday.
        String end = dateOfToday(calendar);
        // 再退回到上周周日
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        String start = dateOfToday(calendar);
        return new String[] { start, end };
    }

    /**
     * 获取本月的起止日期
     *
     * @return 日期数组 [开始,结束]
     */
    public static String[] dateOfCurrentMonth(Calendar calendar) {
        String end = dateOfToday(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String start = dateOfToday(calendar);
        return new String[] { start, end };
    }

    /**
     * 获取上月的起止日期
     *
     * @return 日期数组 [开始,结束]
     */
    public static String[] dateOfLastMonth(Calendar calendar) {
        // Stepping back by the day of month lands on the last day of the previous month, for
        // example the 15th minus 15 days. The next step then goes back that month's length minus
        // one, such as 29 days for a 30-day month, to reach its first day.
        calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH));
        String end = dateOfToday(calendar);
        //回到上个月第一天
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_MONTH) - 1));
        String start = dateOfToday(calendar);
        return new String[] { start, end };
    }

    public static String[] dateOfCurrentSeason(Calendar calendar) {
        // 结束时间永远是今天
        String enddate = dateOfToday(calendar);
        // Calendar.MONTH is zero-based, so comparing with the APRIL, JULY and OCTOBER constants
        // splits the year into quarters; set keeps the time of day.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // 根据季度计算开始日期
        if(month < Calendar.APRIL) {
            // 当前是第一季度
            calendar.set(year, Calendar.JANUARY, 1);
        } else if(month < Calendar.JULY) {
            // 当前是第二季度
            calendar.set(year, Calendar.APRIL, 1);
        } else if(month < Calendar.OCTOBER) {
            // 当前是第三季度
            calendar.set(year, Calendar.JULY, 1);
        } else {
            // 当前是第四季度
            calendar.set(year, Calendar.OCTOBER, 1);
        }
        String startdate = dateOfToday(calendar);
        return new String[]{startdate, enddate};
    }

    public static String[] dateOfLastSeason(Calendar calendar) {
        String startdate = "";
        String enddate = "";
        // End days per quarter are fixed numbers, and the first quarter reaches back into the
        // previous year's fourth quarter.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // 根据季度计算开始日期
        if(month < Calendar.APRIL) {
            // 当前是第一季度
            calendar.set(year - 1, Calendar.OCTOBER, 1);
            startdate = dateOfToday(calendar);
            calendar.set(year - 1, Calendar.DECEMBER, 31);
            enddate = dateOfToday(calendar);
        } else if(month < Calendar.JULY) {
            // 当前是第二季度
            calendar.set(year, Calendar.JANUARY, 1);
            startdate = dateOfToday(calendar);
            calendar.set(year, Calendar.MARCH, 31);
            enddate = dateOfToday(calendar);
        } else if(month < Calendar.OCTOBER) {
            // 当前是第三季度
            calendar.set(year, Calendar.APRIL, 1);
            startdate = dateOfToday(calendar);
            calendar.set(year, Calendar.JUNE, 30);
            enddate = dateOfToday(calendar);
        } else {
            // 当前是第四季度
            calendar.set(year, Calendar.JULY, 1);
            startdate = dateOfToday(calendar);
            calendar.set(year, Calendar.SEPTEMBER, 30);
            enddate = dateOfToday(calendar);
        }
        return new String[]{startdate, enddate};
    }

    /**
     * 获取本年的起止日期
     *
     * @return 日期数组 [开始,结束]
     */
    public static String[] dateOfCurrentYear(Calendar calendar) {
        String end = dateOfToday(calendar);
        // Month 0 is January, so start is the first day of the calendar's year.
        calendar.set(calendar.get(Calendar.YEAR), 0, 1);
        String start = dateOfToday(calendar);
        return new String[] { start, end };
    }

    private static Calendar getCalendarByTimeZone(String strTimeZone) {
        if (strTimeZone == null) {
            // A null zone gives the device's default zone; TimeZone.getTimeZone falls back to GMT
            // for an unrecognized ID.
            return Calendar.getInstance();
        } else {
            return Calendar.getInstance(TimeZone.getTimeZone(strTimeZone));
        }
    }

    /**
     * 获取服务器中的时区时间，如果没有设置则按默认时区设置
     */
    public static Calendar getServiceCalendar() {
        // The stored parameter is read on each call, with DEFAULT_TIMEZONE passed as the second
        // argument. DEFAULT_TIMEZONE is a public non-final field, so other code can change it.
        String strTimeZone = DbSQLite.GetSysParm("TimeZone", DEFAULT_TIMEZONE);

        return getCalendarByTimeZone(strTimeZone);
    }

    /**
     * 获取当前终端时区时间
     */
    public static Calendar getClientCalendar() {
        return getCalendarByTimeZone(null);
    }

    /**
     * 获取系统时区时间
     * @return 根据系统时区将终端时区时间转换
     *
     */
    public static String getDateTimebyTimeZone(SimpleDateFormat simpleDateFormat) {
        TimeZone myDeviceTimeZone = TimeZone.getDefault();
        String strTimeZone = DbSQLite.GetSysParm("TimeZone", DEFAULT_TIMEZONE);
        TimeZone CurTimeZone = TimeZone.getTimeZone(strTimeZone);
        // Shifts the current instant by the difference of raw offsets. For example, a device at
        // GMT+00:00 and target GMT+08:00 adds eight hours, so a formatter in the device zone
        // prints the target zone's wall clock. Raw offsets leave out daylight saving.
        Long myDateTime = getCalendarByTimeZone(null).getTimeInMillis() - myDeviceTimeZone.getRawOffset() + CurTimeZone.getRawOffset();
        SimpleDateFormat format = simpleDateFormat;
        String strResult = format.format(new Date(myDateTime));
        return strResult;
    }

    /**
     * 当前终端时区时间字符串
     */
    public static String getLocalDateTime(SimpleDateFormat simpleDateFormat) {
        // Prints in the formatter's own zone, which is the device default unless it was set
        // otherwise.
        return simpleDateFormat.format(getCalendarByTimeZone(null).getTime());
    }

    /**
     * 获指定时区的时间的时间
     *
     * @return 指定时区的时间
     */
    public static String[] nowOfCalendarTimeZone(String strTimeZone) {
        Calendar calendar = getCalendarByTimeZone(strTimeZone);

        // Returns date and time as two unpadded strings; for example, five minutes and three
        // seconds past nine gives 9:5:3. A null zone uses the device zone.
        return new String[] { calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY) + ":"
                        + calendar.get(Calendar.MINUTE) + ":"
                        + calendar.get(Calendar.SECOND) };
    }
}
