package com.github.lzyzsd.jsbridge;

/**
 * Replacement of JsBridge's handler: answers a page's call made under the name it is registered
 * with.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
