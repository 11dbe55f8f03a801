/*
 * Decides whether a chat message should carry a time label and, if so, formats it in a relative
 * Chinese style. rule() takes the current and previous message timestamps in seconds. The
 * constructor sets show and, only when show is true, formats the label through the nested
 * CalendarUtils; otherwise it stores an empty string. The setters let callers override both
 * results afterwards.
 */
package com.star.taxbaby.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeShowRule {

    /**
     * Five minutes in seconds; the gap must exceed it, so messages exactly 300 seconds apart get
     * no label.
     */
    private static final int GAP = 60 * 5;
    private static final int DAY = 60 * 60 * 24;
    private static final int WEEK = 60 * 60 * 24 * 7;
    private boolean show;
    private long time;

    private String timeString;

    private TimeShowRule(long currentMessageTimeStamp, long preMessageTimeStamp) {
        // A previous timestamp of 0 stands for no earlier message, so the label is always shown.
        // Example: previous 1000 and current 1301 give 301 > 300, shown; current 1300 is not
        // shown.
        this.show = preMessageTimeStamp == 0 || (currentMessageTimeStamp - preMessageTimeStamp) > GAP;
        // Seconds to milliseconds, as Calendar and Date expect.
        time = currentMessageTimeStamp * 1000;
        timeString = show ? parse() : "";
    }

    public static TimeShowRule rule(long currentMessageTimeStamp, long preMessageTimeStamp) {
        return new TimeShowRule(currentMessageTimeStamp, preMessageTimeStamp);
    }

    private String parse() {
        return CalendarUtils.getNewChatTime(time);
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    private static class CalendarUtils {

        static String[] dayNames = new String[]{"周日", "周一", "周二", "周三", "周四",
                "周五", "周六"};

        /**
         * 获得新的时间
         *
         * @param time 需要转换为时间的时间戳
         */
        public static String getNewChatTime(long time) {
            Calendar todayCalendar = Calendar.getInstance();
            Calendar otherCalendar = Calendar.getInstance();
            otherCalendar.setTimeInMillis(time);

            String timeFormat = "M月d日 HH:mm:ss";
            String yearTimeFormat = "yyyy年M月d日 HH:mm:ss";
            String am_pm = "";
            // Picks a period-of-day word from the 24-hour hour and inserts it before the clock
            // part of both long formats; for example 14:05 gets the afternoon word. The short
            // forms from getHourAndMin carry no such word.
            int hour = otherCalendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour < 6) {
                am_pm = "凌晨";
            } else if (hour >= 6 && hour < 12) {
                am_pm = "早上";
            } else if (hour == 12) {
                am_pm = "中午";
            } else if (hour > 12 && hour < 18) {
                am_pm = "下午";
            } else if (hour >= 18) {
                am_pm = "晚上";
            }
            timeFormat = timeFormat.replace("HH:mm:ss", am_pm + "HH:mm:ss");
            yearTimeFormat = yearTimeFormat.replace("HH:mm:ss", am_pm + "HH:mm:ss");

            boolean sameYear = todayCalendar.get(Calendar.YEAR) == otherCalendar
                    .get(Calendar.YEAR);
            // Compares calendar fields, not elapsed time: if today is the 1st and the message is
            // from the last day of the previous month, the months differ, so it gets the
            // month-and-day format rather than yesterday.
            if (sameYear) {
                if (todayCalendar.get(Calendar.MONTH) == otherCalendar
                        .get(Calendar.MONTH)) {
                    // A negative difference, as for a future timestamp, or one of 7 or more days
                    // goes to default.
                    switch (todayCalendar.get(Calendar.DATE)
                            - otherCalendar.get(Calendar.DATE)) {
                        case 0:
                            return getHourAndMin(time);
                        case 1:
                            return "昨天 " + getHourAndMin(time);
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // For 2 to 6 days back within the same week-of-year the weekday name
                            // is used; DAY_OF_WEEK counts from SUNDAY=1, so subtracting 1 indexes
                            // dayNames, e.g. Tuesday (3) gives index 2. Sundays and earlier weeks
                            // get the month-and-day format.
                            int dayOfWeek = otherCalendar.get(Calendar.DAY_OF_WEEK);

                            // 处理上周周日情况
                            if (otherCalendar.get(Calendar.WEEK_OF_YEAR) == todayCalendar.get(Calendar.WEEK_OF_YEAR)) {
                                if (dayOfWeek == Calendar.SUNDAY) {
                                    return getTime(time,
                                                   timeFormat);
                                } else {
                                    return dayNames[otherCalendar
                                            .get(Calendar.DAY_OF_WEEK) - 1]
                                            + getHourAndMin(time);
                                }
                            } else {
                                return getTime(time, timeFormat);
                            }
                        default:
                            return getTime(time, timeFormat);

                    }
                } else {
                    return getTime(time, timeFormat);
                }
            } else {
                return getYearTime(time, yearTimeFormat);
            }
        }

        /**
         * Like the other formatters, this uses the default locale and time zone and builds a new
         * SimpleDateFormat on each call.
         */
        public static String getHourAndMin(long time) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            return format.format(new Date(time));
        }

        public static String getTime(long time, String format) {
            SimpleDateFormat format2 = new SimpleDateFormat(format);
            return format2.format(new Date(time));
        }

        public static String getYearTime(long time, String format) {
            SimpleDateFormat format2 = new SimpleDateFormat(format);
            return format2.format(new Date(time));
        }

    }

}
