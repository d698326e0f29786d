package com.baidu.mobstat;

import android.content.Context;

/**
 * Plain stand-in for Baidu Mobile Statistics (statistics service): no statistics server here, so
 * nothing is recorded.
 */
public class StatService {

    /**
     * Empty bodies record nothing; Baidu's SDK records usage statistics.
     */
    public static void start(Context context) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
