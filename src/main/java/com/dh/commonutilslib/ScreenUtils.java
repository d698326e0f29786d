/*
 * Converts dp to pixels and reads the screen width and status bar height from resources.
 */
package com.dh.commonutilslib;

import android.content.Context;

public class ScreenUtils {

    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource gives an identifier of 0, so the method returns 0 instead of
        // throwing.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
