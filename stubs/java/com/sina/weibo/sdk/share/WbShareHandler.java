package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Plain stand-in for the Weibo SDK's share (share service): the Weibo client is not installed
 * here, so a client-only share opens nothing; a result intent (the SDK's
 * "_weibo_resp_errcode": 0 done, 1 cancelled, else failed) is read as the SDK reads it.
 */
public class WbShareHandler {
    private static final String KEY_ERRCODE = "_weibo_resp_errcode";

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    /**
     * Does nothing even with clientOnly false, where the SDK would share through a web page.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(KEY_ERRCODE)) {
            return;
        }
        int code = intent.getIntExtra(KEY_ERRCODE, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
