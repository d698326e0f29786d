/*
 * Turns numbers into Chinese calendar text. An hour becomes its earthly-branch 时辰 and a year
 * becomes its stem-branch name. A solar date becomes lunar month and day words through
 * LunarCalendar.solarToLunar. The methods keep no state.
 */
package com.tx.txczsy.utils;

import com.dh.commonutilslib.time.LunarCalendar;

/**
 * 时辰、干支纪年与农历月日的文字
 */
public class DateUtil {
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] TENS = {"初", "十", "廿"};

    /**
     * 24 小时制的小时所在时辰，如 23、0 → "子"，13 → "未"
     */
    public static String getHour(int hour) {
        // Each branch covers two hours starting at an odd hour, so hours 0..23 map to 0..11. For
        // example, 23 → 24 / 2 = 12, and 12 % 12 = 0.
        return BRANCHES[(hour + 1) / 2 % 12];
    }

    /**
     * 年份的干支，如 2019 → "己亥"
     */
    public static String getLunarYearString(int year) {
        // Only valid for year ≥ 4, because smaller years give a negative index.
        return STEMS[(year - 4) % 10] + BRANCHES[(year - 4) % 12];
    }

    /**
     * 公历日期（月 1~12）对应的农历月、日，如 2020-05-23 → {"闰四月", "初一"}
     */
    public static String[] getLunarMonthDayString(int year, int month, int day) {
        int[] lunar = LunarCalendar.solarToLunar(year, month, day);
        // The code reads index 1 as the lunar month (1..12), index 2 as the day and index 3 as the
        // leap flag.
        String monthString = (lunar[3] == 1 ? "闰" : "") + MONTHS[lunar[1] - 1] + "月";
        int d = lunar[2];
        String dayString;
        // Round days need their own case, because d % 10 == 0 would index DIGITS at -1. So 20 →
        // "二十" and 30 → "三十".
        if (d == 10 || d == 20 || d == 30) {
            dayString = (d == 10 ? "初" : DIGITS[d / 10 - 1]) + "十";
        } else {
            // For example, 1 → "初一", 15 → "十五" and 21 → "廿一".
            dayString = TENS[d / 10] + DIGITS[d % 10 - 1];
        }
        return new String[]{monthString, dayString};
    }
}
