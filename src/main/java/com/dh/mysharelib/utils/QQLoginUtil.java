/*
 * Starts a QQ sign-in and turns its JSON reply into a token and open id for the caller. qqLogin
 * stores the SDK listener in a field, and the screen must pass its results to onActivityResult so
 * the SDK can deliver them to that listener.
 */
package com.dh.mysharelib.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.interfaces.WeiXinCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the Tencent SDK; the screen hands it every activity result.
 */
public class QQLoginUtil {
    private Activity mActivity;
    private Tencent mTencent;
    private IUiListener mListener;

    public QQLoginUtil(Activity activity, String appId) {
        mActivity = activity;
        mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
    }

    public void qqLogin(final WeiXinCallback callback) {
        // Each call replaces the stored listener, so only the most recent login's result reaches a
        // callback.
        mListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                String openId = json.optString("openid");
                // A reply without openid counts as a failure: a toast is shown and the callback is
                // not called.
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.showToast(mActivity, "QQ登录失败");
                } else {
                    callback.onTokenGetSuccess(json.optString("access_token"), openId);
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showToast(mActivity, "QQ登录失败");
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(mActivity, "已取消登录");
            }
        };
        mTencent.login(mActivity, "all", mListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any qqLogin call are ignored.
        if (mListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        }
    }
}
