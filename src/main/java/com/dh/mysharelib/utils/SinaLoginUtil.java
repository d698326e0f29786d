/*
 * Runs Weibo sign-in with an SsoHandler bound to the given activity and passes on the token and
 * uid when it succeeds; failures and cancels end in a toast only. The screen must pass its
 * activity results to ssoCallBack so the handler can finish the authorization.
 */
package com.dh.mysharelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.interfaces.WeiXinCallback;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Weibo sign-in through the Weibo SDK (installed once by initWbSdk); the screen hands it every
 * activity result.
 */
public class SinaLoginUtil {
    private Activity mActivity;
    private SsoHandler mSsoHandler;

    public SinaLoginUtil(Activity activity) {
        mActivity = activity;
        mSsoHandler = new SsoHandler(activity);
    }

    public static void initWbSdk(Context context, String appKey) {
        // Registers the app key with the Weibo SDK; call it once, before any login.
        WbSdk.install(context, new AuthInfo(context, appKey, "https://api.weibo.com/oauth2/default.html", "all"));
    }

    public void login(final WeiXinCallback callback) {
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // The uid fills the open id slot of the callback.
                callback.onTokenGetSuccess(token.getToken(), token.getUid());
            }

            @Override
            public void cancel() {
                ToastUtils.showToast(mActivity, "已取消登录");
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                ToastUtils.showToast(mActivity, "微博登录失败");
            }
        });
    }

    public void ssoCallBack(int requestCode, int resultCode, Intent data) {
        // Without this forward, the listener given to authorize is never called.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
