/*
 * Declares callbacks that mirror android.webkit.WebViewClient's page, error and loading hooks, so
 * one implementer can observe a WebView's navigation.
 */
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IWebViewClientCallback {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * The two onReceivedError overloads follow WebViewClient's older error-code form and its newer
     * request-based form.
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    /**
     * Unlike WebViewClient.shouldInterceptRequest, both overloads return void, so an implementer
     * can observe requests but cannot supply a response through this interface.
     */
    void shouldInterceptRequest(WebView view, String url);

    void shouldInterceptRequest(WebView view, WebResourceRequest request);

    boolean onShouldOverrideUrlLoading(WebView view, String url);

    boolean onShouldOverrideUrlLoading(WebView view, WebResourceRequest request);
}
