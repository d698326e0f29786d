package com.github.lzyzsd.jsbridge;

/**
 * Replacement of JsBridge's answer channel: hands a handler's answer to the page's callback.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
