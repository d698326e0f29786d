/*
 * Checks DateUtil's Gregorian-to-lunar conversion and its hour-to-period names. assertLunar joins
 * the lunar year name with the month and day strings, so each case reads as one lunar date.
 */
package com.tx.txczsy.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Lunar dates as PayActivity shows them (the table is loaded by the application's onCreate),
 * checked by hand against a printed lunar calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    /**
     * Expects getLunarMonthDayString to return the month name at index 0 and the day name at index
     * 1.
     */
    private static void assertLunar(String yearMonthDay, int year, int month, int day) {
        String[] md = DateUtil.getLunarMonthDayString(year, month, day);
        assertEquals(yearMonthDay, DateUtil.getLunarYearString(year) + "年" + md[0] + md[1]);
    }

    @Test
    public void lunarDates() {
        assertLunar("己亥年正月初一", 2019, 2, 5);
        // 2020 has a leap fourth month: it starts on 5-23, its 29th day is 6-20, so 6-21 opens the
        // ordinary fifth month.
        assertLunar("庚子年闰四月初一", 2020, 5, 23);
        assertLunar("庚子年闰四月廿九", 2020, 6, 20);
        assertLunar("庚子年五月初一", 2020, 6, 21);
        assertLunar("庚子年正月初一", 1900, 1, 31);
        // A 30-day ninth month: 11-7 is day thirty and 11-8 starts the tenth month.
        assertLunar("戊戌年九月三十", 2018, 11, 7);
        assertLunar("戊戌年十月初一", 2018, 11, 8);
        assertLunar("甲子年十月初十", 1984, 11, 2);
    }

    @Test
    public void lunarYearEndBelongsToPreviousLunarYear() {
        // Days before the lunar new year are in the last months of the previous lunar year.
        assertArrayEquals(new String[]{"腊月", "三十"}, DateUtil.getLunarMonthDayString(2019, 2, 4));
        // 2000-01-01 falls before that year's lunar new year, so it gets the eleventh month's name
        // within the previous lunar year.
        assertArrayEquals(new String[]{"冬月", "廿五"}, DateUtil.getLunarMonthDayString(2000, 1, 1));
        assertArrayEquals(new String[]{"腊月", "二十"}, DateUtil.getLunarMonthDayString(2020, 1, 14));
    }

    @Test
    public void hourToTwoHourPeriod() {
        // Two-hour periods begin at odd hours: 23 and 0 are both 子, 1 and 2 are 丑, and so on up to
        // 21 and 22, which are 亥.
        String[] expected = {"子", "丑", "丑", "寅", "寅", "卯", "卯", "辰", "辰", "巳", "巳", "午",
                "午", "未", "未", "申", "申", "酉", "酉", "戌", "戌", "亥", "亥", "子"};
        for (int hour = 0; hour < 24; hour++) {
            assertEquals("hour " + hour, expected[hour], DateUtil.getHour(hour));
        }
    }
}
