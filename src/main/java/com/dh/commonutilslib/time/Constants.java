/*
 * Lower and upper year limits used for a year list.
 */
package com.dh.commonutilslib.time;

public class Constants {


    /**
     * 列表中最小年份
     */
    public static final int MIN_YEAR = 1900;
    /**
     * 列表中最大年份
     */
    public static final int MAX_YEAR = 2099;
}
