package com.igexin.b.a.c;

import android.util.Log;

/**
 * Plain stand-in for the Getui push SDK's log.
 */
public class b {

    public static void a(String message) {
        Log.d("GetuiPush", message);
    }
}
