/*
 * Sets or tests the visibility of views.
 */
package com.dh.commonutilslib;

import android.view.View;

public class UIViewUtil {

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static boolean isVisible(View view) {
        // Returns false for both INVISIBLE and GONE.
        return view.getVisibility() == View.VISIBLE;
    }

    public static boolean isGone(View view) {
        return view.getVisibility() == View.GONE;
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            // Null entries are skipped, and an empty argument list does nothing.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
