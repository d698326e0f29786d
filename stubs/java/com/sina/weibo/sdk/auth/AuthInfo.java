package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Plain stand-in for the Weibo SDK's app key, redirect URL and scope (sign-in service).
 */
public class AuthInfo {

    /**
     * Drops every argument the SDK keeps.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
