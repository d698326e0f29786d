package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of JsBridge's WebView. The page calls
 * {@code WebViewJavascriptBridge.callHandler(name, data, callback)} (defined by the script that
 * {@link BridgeWebViewClient} injects), which reaches {@link #send} through the JavaScript
 * object {@value #JS_OBJECT}; the handler registered under that name runs on the main thread and
 * its answer goes back to the page's callback through {@link #respond}.
 */
public class BridgeWebView extends WebView {
    public static final String JS_OBJECT = "WebViewJavascriptBridgeNative";
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_OBJECT);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    /**
     * A page's call: handlerName's handler gets data; its answer goes to callbackId (none when
     * empty).
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = mHandlers.get(handlerName);
                // A name with no handler is dropped and its callback never answered, whereas
                // JsBridge hands it to its default handler, which does answer.
                if (handler != null) {
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            respond(callbackId, answer);
                        }
                    });
                }
            }
        });
    }

    /**
     * Calls the page's callback callbackId with data.
     */
    void respond(String callbackId, String data) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String script = "WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + ","
                + (data == null ? "null" : JSONObject.quote(data)) + ")";
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }
}
