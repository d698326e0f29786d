package com.sina.weibo.sdk.auth;

/**
 * Plain stand-in for the Weibo SDK's sign-in failure.
 */
public class WbConnectErrorMessage {
    private final String mErrorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
