/*
 * Exercises WebActivity's page loading, JavaScript bridge, white-list cache and share dialog
 * against the local StandInServer, with the user logged out before each test. Pages are opened the
 * way an article tap does: through UILauncher from a host activity, then built from the captured
 * intent and waited on until the web view has loaded a URL. Bridge calls are simulated by sending
 * a handler name and a callback id into the BridgeWebView and reading the JavaScript the activity
 * evaluates in reply. login registers a fresh account over HTTP and stores its token, after which
 * the same bridge commands answer differently.
 */
package com.tx.txczsy.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.mysharelib.impl.ShareUIHandler;
import com.dh.mysharelib.R;
import com.dh.mysharelib.share.ShareDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tx.commonwebviewlib.bean.WebWhiteListData;
import com.tx.loginmodule.http.HttpManager;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.standin.StandInServer;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.utils.UILauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page and share: the page as an article opens it, each bridge command
 * group answering the page, the white list's one-hour cache, and the share dialog's targets.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = StandInServer.BASE + "ysmyxp/index.html";
    /**
     * Callback id counter; JUnit builds a new test instance per test, so ids restart at cb_1 in
     * each test and stay unique within it.
     */
    private int mCallbackId;

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Before
    public void loggedOut() {
        // Both resets run before every test so earlier logins, forced failures or paid orders
        // never leak into the next test.
        StandInServer.reset();
        LoginManager.getInstance().logout();
    }

    /** Opens the page as an article tap does and waits until the white list has let it load. */
    private static WebActivity open() {
        return openController().get();
    }

    private static ActivityController<WebActivity> openController() {
        // VersionExplainActivity serves only as a context to launch from; its next started intent
        // carries the URL, titles and flags that WebActivity reads.
        VersionExplainActivity host = Robolectric.buildActivity(VersionExplainActivity.class).setup().get();
        UILauncher.startWebActivity(host, PAGE, "", "文章", true, "解忆");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        // A loaded URL only appears once the white-list check lets the page through, so returning
        // earlier would race that check.
        TestUtil.waitFor(() -> shadowOf(web(controller.get())).getLastLoadedUrl() != null);
        return controller;
    }

    private static long timerThreads() {
        // java.util.Timer threads are named Timer-N by default, so this counts every live Timer
        // thread in the JVM, not just the page's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static BridgeWebView web(WebActivity activity) {
        return activity.findViewById(com.tx.txczsy.R.id.webView);
    }

    /** The page calls handler name with data; returns what reached its callback. */
    private Object call(WebActivity activity, String name, String data, Runnable answer) throws Exception {
        // Example: the first call in a test uses cb_1 and waits for JavaScript starting with
        // WebViewJavascriptBridge._handleResponse("cb_1",.
        String id = "cb_" + (++mCallbackId);
        BridgeWebView web = web(activity);
        web.send(name, data, id);
        // Runs pending main-looper work once so a dialog the handler opens exists before answer
        // clicks it.
        TestUtil.waitFor(() -> true);
        if (answer != null) {
            answer.run();
        }
        String head = "WebViewJavascriptBridge._handleResponse(\"" + id + "\",";
        TestUtil.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(head));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Wraps the call's arguments in brackets and parses them as a JSON array:
        // _handleResponse("cb_1","0") becomes ["cb_1","0"], and element 1, "0", is returned; JSON
        // null comes back as JSONObject.NULL.
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "]").get(1);
    }

    private static void login() throws Exception {
        String[] data = new String[1];
        // onNext and onError both store into data[0], so an error message ends up parsed as JSON
        // below and fails the test there.
        HttpManager.register(22, "webuser", "abc123", "abc123", 1, "13900000001", new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                data[0] = s;
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                data[0] = errorMsg;
            }

            @Override
            public void onCompleted() {
            }
        });
        TestUtil.waitFor(() -> data[0] != null);
        JSONObject token = new JSONObject(data[0]);
        // Storing the token and expiry is what makes LoginManager treat the session as logged in
        // for later bridge calls.
        LoginManager.getInstance().saveAccessTokenAndExpireIn(token.getString("token"), token.getLong("expires_in"));
    }

    @Test
    public void articleOpensThePageWithUserAgentSpreadAndTitle() {
        WebActivity activity = open();
        BridgeWebView web = web(activity);
        // The spread query is appended to the URL, and logged out the access-token header is sent
        // empty rather than left out.
        assertEquals(PAGE + "?spread=czsyczsyapp", shadowOf(web).getLastLoadedUrl());
        assertEquals("", shadowOf(web).getLastAdditionalHttpHeaders().get("access-token"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" D1xzapp/1.0"));
        // The title shown comes from the last launch argument, 解忆, not from 文章.
        assertEquals("解忆", activity.mTvTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.mLayoutHeaderOuter.getVisibility());
    }

    @Test
    public void bridgeAnswersEachCommandGroup() throws Exception {
        WebActivity activity = open();
        // Logged out, isLogin answers the string 0 and getCurrentUserInfo answers JSON null.
        assertEquals("0", call(activity, "isLogin", null, null));
        assertEquals(JSONObject.NULL, call(activity, "getCurrentUserInfo", null, null));

        login();
        assertEquals("1", call(activity, "isLogin", null, null));
        assertEquals("webuser", new JSONObject((String) call(activity, "getCurrentUserInfo", null, null)).getString("username"));
        assertEquals(LoginManager.getInstance().getAccessToken(), call(activity, "getCurrentAccessToken", null, null));
        // a user-info answer that does not parse still answers the page
        StandInServer.failNext("pass.user/info", 0, 1, "");
        assertEquals("0", call(activity, "isLogin", null, null));

        String confirm = "{\"content\":\"确定吗\",\"showCancel\":true,\"cancelText\":\"不要\",\"confirmText\":\"好\"}";
        // The answer Runnable presses a button of the confirm dialog: cancel must answer 0 and
        // confirm 1.
        assertEquals("0", call(activity, "showConfirm", confirm,
                () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
        assertEquals("1", call(activity, "showConfirm", confirm,
                () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        String share = "{\"title\":\"分享标题\",\"desc\":\"分享描述\",\"link\":\"" + PAGE + "\",\"imgUrl\":\"\"}";
        assertEquals("1", call(activity, "setShare", share, null));
        // setShare opens the share dialog at once; it is dismissed so that invokeShare is seen to
        // show it again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("1", call(activity, "invokeShare", share, null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        String next = StandInServer.BASE + "next.html";
        assertEquals("1", call(activity, "navigateTo", "{\"page\":\"" + next + "\"}", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // navigateTo opens another WebActivity whose jumpUrl also carries the spread query.
        assertEquals(next + "?spread=czsyczsyapp", started.getStringExtra("jumpUrl"));
        assertEquals("1", call(activity, "navigateBack", null, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryReloadsOnceAndEndsItsSourceChecksWithThePage() {
        // Taken before opening, so the final wait checks that every Timer thread started with the
        // page is gone after destroy.
        long before = timerThreads();
        ActivityController<WebActivity> controller = openController();
        BridgeWebView web = web(controller.get());
        String loaded = shadowOf(web).getLastLoadedUrl();
        for (int i = 0; i < 2; i++) {
            controller.get().findViewById(com.tx.txczsy.R.id.tv_retry).performClick();
        }
        // Two retry taps must never call reload() and must leave the last loaded URL unchanged.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        // Running the full teardown order is what has to stop the page's Timer threads.
        controller.pause().stop().destroy();
        TestUtil.waitFor(() -> timerThreads() == before);
    }

    @Test
    public void googlePlayShareDialogWithoutConfigShowsNoMissingApps() {
        // The channel preference is removed at the end so later tests see the default channel
        // again.
        SharedPreferencesUtil.getInstance().putString("device_channel", "googleplay");
        new ShareUIHandler(open(), "YOUR_QQ_APP_ID", "YOUR_WECHAT_APP_ID").showShareDialog();
        // With the googleplay channel and placeholder app ids, no dialog may be showing after
        // showShareDialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SharedPreferencesUtil.getInstance().remove("device_channel");
    }

    @Test
    public void whiteListIsCachedForAnHour() {
        WebWhiteListData cached = new WebWhiteListData();
        // A row 50 minutes old lies inside the hour, so it must be used as it is.
        long fresh = System.currentTimeMillis() - 50 * 60 * 1000;
        cached.setTime(fresh);
        cached.setWhiteListJson("{\"list\":[\"cached.example\"]}");
        cached.save();
        // With the fresh cached row the load carries no additional headers and the row keeps its
        // time, so nothing new was stored.
        assertNull(shadowOf(web(open())).getLastAdditionalHttpHeaders());
        assertEquals(fresh, DataSupport.findAll(WebWhiteListData.class).get(0).getTime());

        // At 61 minutes the row is past the hour, so opening the page must fetch the list again.
        cached.setTime(System.currentTimeMillis() - 61 * 60 * 1000);
        cached.update(cached.getId());
        Map<String, String> headers = shadowOf(web(open())).getLastAdditionalHttpHeaders();
        assertTrue(headers.containsKey("access-token"));
        List<WebWhiteListData> rows = DataSupport.findAll(WebWhiteListData.class);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getWhiteListJson().contains("127.0.0.1"));
        assertTrue(System.currentTimeMillis() - rows.get(0).getTime() < 60 * 1000);
    }

    @Test
    public void shareButtonTargetsEndInTheirToasts() {
        WebActivity activity = open();
        // Position order in the dialog: the first two targets end in the WeChat-missing toast and
        // the last two in the QQ-missing toast.
        String[] toasts = {"您还未安装微信客户端", "您还未安装微信客户端", "分享失败:QQ未安装", "分享失败:QQ未安装"};
        for (int i = 0; i < toasts.length; i++) {
            activity.findViewById(com.tx.txczsy.R.id.iv_right).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            RecyclerView targets = dialog.findViewById(R.id.recyclerView_share);
            // RecyclerView creates its child views only during measure and layout, so without a
            // 1080-pixel-wide layout getChildCount would be zero.
            targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
            targets.layout(0, 0, 1080, targets.getMeasuredHeight());
            assertEquals(4, targets.getChildCount());
            targets.getChildAt(i).performClick();
            TestUtil.waitFor(() -> !dialog.isShowing());
            // One more looper pass lets the target post its toast after the dialog closes.
            TestUtil.waitFor(() -> true);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Clearing toasts keeps the next round from passing on the previous round's text.
            ShadowToast.reset();
        }
        assertFalse(activity.isFinishing());
    }
}
