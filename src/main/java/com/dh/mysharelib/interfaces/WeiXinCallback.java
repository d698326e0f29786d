/*
 * The QQ, Weibo and WeChat sign-in utilities call this only on success.
 */
package com.dh.mysharelib.interfaces;

/**
 * Receives the token and open id of a finished third-party sign-in.
 */
public interface WeiXinCallback {
    void onTokenGetSuccess(String access_token, String openId);
}
