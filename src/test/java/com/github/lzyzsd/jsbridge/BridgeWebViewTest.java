package com.github.lzyzsd.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge inside the app's web page: the page gets the bridge script when it has loaded, and a
 * page's call reaches the handler the page registered and its answer reaches the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    @Test
    public void pageCallIsAnsweredThroughItsCallback() {
        String url = "http://127.0.0.1/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("jumpUrl", url);
        Activity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        final BridgeWebView webView = activity.findViewById(R.id.webView);
        final ShadowWebView shadow = shadowOf(webView);

        shadow.getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge={"));

        webView.send("isLogin", "{}", "cb_1");
        TestUtil.waitFor(() -> shadow.getLastEvaluatedJavascript().startsWith("WebViewJavascriptBridge._handleResponse"));
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_1\",\"0\")", shadow.getLastEvaluatedJavascript());
    }
}
