/*
 * Handles WeChat sign-in in two steps: sendAuthRequest asks the WeChat app for an authorization
 * code, and getAccessToken2Login exchanges that code with the WeChat server for a token and open
 * id. The constructor registers the app id so that requests can be sent, and clear detaches the
 * API once the screen is done.
 */
package com.dh.mysharelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.dh.mysharelib.R;
import com.dh.mysharelib.interfaces.WeiXinCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * WeChat sign-in: sends the auth request to WeChat, then trades the code it returns for the
 * access token and open id.
 */
public class WXLoginUtil {
    private Context mContext;
    private IWXAPI mWxApi;

    public WXLoginUtil(Context context, String appId) {
        mContext = context;
        mWxApi = WXAPIFactory.createWXAPI(context, appId, true);
        mWxApi.registerApp(appId);
    }

    public void sendAuthRequest() {
        // If the WeChat app is not installed, nothing is sent and only a toast appears.
        if (!mWxApi.isWXAppInstalled()) {
            ToastUtils.showToast(mContext, R.string.s_un_install_wx);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        mWxApi.sendReq(req);
    }

    public void getAccessToken2Login(final String appId, final String secret, String code, final WeiXinCallback callback) {
        RxUtil.execute(new RxCallback<JSONObject, Integer>() {
            @Override
            public JSONObject onSubThreadExecute(Integer justParam) {
                // The HTTP call blocks, which is why it sits in onSubThreadExecute.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret
                        + "&code=" + code + "&grant_type=authorization_code";
                try {
                    return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string());
                } catch (Exception e) {
                    // Any failure becomes an empty object, whether it is a network error, a
                    // missing body or a reply that is not JSON; the handler below then reports a
                    // failed login.
                    return new JSONObject();
                }
            }

            @Override
            public void onMainThreadExecute(JSONObject json) {
                String openId = json.optString("openid");
                // An error reply from WeChat also has no openid, so it ends in the same toast and
                // the callback is skipped.
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.showToast(mContext, "微信登录失败");
                } else {
                    callback.onTokenGetSuccess(json.optString("access_token"), openId);
                }
            }
        });
    }

    public void clear() {
        mWxApi.detach();
    }
}
