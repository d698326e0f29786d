/*
 * Converts a Gregorian date to a lunar year, month, day and leap flag, using a per-year table of
 * month lengths. init turns the table into the day number of every lunar new year and keeps it in
 * static state; solarToLunar reads that array, so init must run first. solarToLunar finds the last
 * new year not after the date, then walks that year's months, placing the leap month right after
 * the regular month of the same number.
 */
package com.dh.commonutilslib.time;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历（Constants.MIN_YEAR ~ Constants.MAX_YEAR），按农历年数据表计算
 */
public class LunarCalendar {
    /**
     * 每个农历年一项：第 4~15 位为 1~12 月大小（1 为 30 天），低 4 位为闰月月份，第 16 位为闰月大小
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252
    };
    /**
     * 各农历年正月初一距 1970-01-01 的天数
     */
    private static long[] sNewYearDays;

    /**
     * 建立各农历年正月初一的索引（农历 1900 年正月初一为公历 1900-01-31）
     */
    public static void init(Context context) {
        long[] days = new long[LUNAR_INFO.length];
        days[0] = epochDay(1900, 1, 31);
        for (int i = 1; i < days.length; i++) {
            // Each new year falls one full lunar year after the one before, leap month included,
            // so each entry adds that year's length to the previous one.
            days[i] = days[i - 1] + yearDays(LUNAR_INFO[i - 1]);
        }
        sNewYearDays = days;
    }

    /**
     * @param month 公历月 1~12
     * @return {农历年, 农历月, 农历日, 是否闰月(1/0)}
     */
    public static int[] solarToLunar(int year, int month, int day) {
        long offset = epochDay(year, month, day);
        int i = sNewYearDays.length - 1;
        // Scans back from the last table year to the latest new year on or before the date; i is
        // then that lunar year's index in both arrays.
        while (sNewYearDays[i] > offset) {
            i--;
        }
        // offset now counts days from the lunar new year starting at 0, hence the +1 when it
        // becomes the day of the month.
        offset -= sNewYearDays[i];
        int info = LUNAR_INFO[i];
        int leapMonth = info & 0xf;
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(info, m);
            // Example: offset 40 with a 30-day first month that is not the leap month leaves 10
            // after month 1; if month 2 has more than 10 days, the result is month 2, day 11.
            if (offset < days) {
                return new int[]{Constants.MIN_YEAR + i, m, (int) offset + 1, 0};
            }
            offset -= days;
            if (m == leapMonth) {
                days = leapDays(info);
                if (offset < days) {
                    return new int[]{Constants.MIN_YEAR + i, m, (int) offset + 1, 1};
                }
                offset -= days;
            }
        }
        // Reached only when the date lies past the end of the last lunar year in the table.
        throw new IllegalArgumentException("超出农历范围: " + year + "-" + month + "-" + day);
    }

    private static int monthDays(int info, int month) {
        // 0x10000 >> month selects bit 16 - month: month 1 tests bit 15 (0x8000) and month 12
        // tests bit 4 (0x10).
        return (info & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int info) {
        // Zero when the low nibble names no leap month; otherwise bit 16 picks 30 or 29 days.
        return (info & 0xf) == 0 ? 0 : (info & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int info) {
        // For example, 7 long and 5 short months give 355 days, and a 29-day leap month raises
        // that to 384.
        int sum = leapDays(info);
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(info, m);
        }
        return sum;
    }

    private static long epochDay(int year, int month, int day) {
        // UTC with clear() removes the time of day and any zone offset, so the millis are an exact
        // multiple of a day and the quotient is a whole day number; Calendar months start at 0,
        // hence month - 1.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / 86400000L;
    }
}
