package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Plain stand-in for the Weibo SDK's sign-in (sign-in service): the Weibo client is not
 * installed here, so sign-in fails at once.
 */
public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        // Fails at once, whereas the SDK falls back to web sign-in.
        listener.onFailure(new WbConnectErrorMessage("微博未安装"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
