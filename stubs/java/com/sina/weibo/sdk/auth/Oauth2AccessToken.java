package com.sina.weibo.sdk.auth;

/**
 * Plain stand-in for the Weibo SDK's sign-in token.
 */
public class Oauth2AccessToken {
    private final String mToken;
    private final String mUid;

    public Oauth2AccessToken(String token, String uid) {
        mToken = token;
        mUid = uid;
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }
}
