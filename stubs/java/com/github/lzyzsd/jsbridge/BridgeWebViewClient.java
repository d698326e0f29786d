package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Replacement of JsBridge's WebViewClient: hands each event to the {@link IWebViewClientCallback}
 * and, when a page has finished loading, gives it {@code window.WebViewJavascriptBridge}
 * (callHandler, and the ready event pages wait for).
 */
public class BridgeWebViewClient extends WebViewClient {
    /**
     * Only callHandler works in this script; registerHandler and init do nothing, unlike
     * JsBridge's script, whose page-side handlers Java can call.
     */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},n=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + BridgeWebView.JS_OBJECT + ".send(name,data==null?null:(typeof data=='string'?data:JSON.stringify(data)),id);},"
            + "registerHandler:function(){},init:function(){},"
            + "_handleResponse:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";
    private final BridgeWebView mWebView;
    private final IWebViewClientCallback mCallback;

    public BridgeWebViewClient(BridgeWebView webView, IWebViewClientCallback callback) {
        mWebView = webView;
        mCallback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mCallback.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.evaluateJavascript(BRIDGE_JS, null);
        mCallback.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mCallback.onReceivedSslError(view, handler, error);
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        mCallback.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        mCallback.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mCallback.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        mCallback.onReceivedError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        mCallback.shouldInterceptRequest(view, url);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        mCallback.shouldInterceptRequest(view, request);
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return mCallback.onShouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mCallback.onShouldOverrideUrlLoading(view, request);
    }
}
