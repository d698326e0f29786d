/*
 * init computes the day of month of all 24 terms from the last two digits of the current year and
 * stores them in static state.
 */
package com.dh.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * 二十四节气（小寒起，每月两个）的公历日期，按 21 世纪通用公式 [Y*D+C]-L 计算
 */
public class SolarTermUtil {
    private static final double D = 0.2422;
    private static final double[] C = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
            7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};
    /**
     * 当年 24 个节气所在的日（第 i 个在 i / 2 + 1 月）
     */
    private static int[] sTermDays;

    public static void init(Context context) {
        int y = Calendar.getInstance().get(Calendar.YEAR) % 100;
        int[] days = new int[24];
        for (int i = 0; i < 24; i++) {
            // 小寒、大寒、立春、雨水按上一年计闰
            int l = i < 4 ? (y - 1) / 4 : y / 4;
            // E.g. y = 10, i = 0: 10 * 0.2422 + 5.4055 = 7.83, truncated to 7, minus (9) / 4 = 2,
            // gives day 5.
            days[i] = (int) (y * D + C[i]) - l;
        }
        sTermDays = days;
    }
}
