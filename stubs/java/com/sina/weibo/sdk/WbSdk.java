package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Plain stand-in for the Weibo SDK's set-up (sign-in/share service): the Weibo client is not
 * installed here, so there is nothing to set up.
 */
public class WbSdk {

    /**
     * Does nothing, where the SDK keeps the app's AuthInfo.
     */
    public static void install(Context context, AuthInfo authInfo) {
    }
}
