/*
 * Formats and parses dates with SimpleDateFormat in the China locale, and converts seconds to an
 * hour:minute:second string.
 */
package com.dh.commonutilslib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatTime2String(Date date, String pattern) {
        // A new formatter is created on every call, so concurrent callers share no formatter
        // state.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatTime2String(long millis, String pattern) {
        return formatTime2String(new Date(millis), pattern);
    }

    public static String formatCurrentTime2String(String pattern) {
        return formatTime2String(new Date(), pattern);
    }

    /**
     * 解析失败返回 null
     */
    public static Date formatTimeToDate(String time, String pattern) {
        try {
            // parse(String) reads from the start and may stop before the end, so trailing text
            // after a match is ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 秒数转为 时:分:秒，如 3725 → "01:02:05"
     */
    public static String convertSecondsToTime(long seconds) {
        // Hours are not wrapped at 24: 90000 gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
