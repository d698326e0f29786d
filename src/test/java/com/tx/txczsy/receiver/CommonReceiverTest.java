/*
 * Tests two kinds of notices: a session the server rejects and a Mi Push notification click. A
 * shared callback records each HttpManager answer into mAnswer, and answer() waits for it and
 * clears it. This lets the first test register an account, log in with the returned token, expire
 * tokens on the server and see the next call fail. The account is then logged out, the toast shows
 * the server's message and the personal tab updates at once. clickPush broadcasts a push message
 * to the app and returns the first activity start it caused. A click with a url starts home and
 * then WebActivity, and one without a url starts only the launcher intent of MainActivity.
 */
package com.tx.txczsy.receiver;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.tx.loginmodule.http.HttpManager;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.standin.StandInServer;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.MainActivity;
import com.tx.txczsy.activity.WebActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notices: a session the server expired logs the account out with the server's message;
 * a push notification click opens the web page over home, or the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonReceiverTest {
    /**
     * Holds the latest answer written by mCallback; null means no answer has arrived since
     * answer() last cleared it.
     */
    private final String[] mAnswer = new String[1];
    /**
     * onNext stores the body as returned; onError stores the result code and the message joined by
     * one space; onCompleted does nothing.
     */
    private final IResponseCallback2<String> mCallback = new IResponseCallback2<String>() {
        @Override
        public void onNext(String s) {
            mAnswer[0] = s;
        }

        @Override
        public void onError(int resultCode, String errorMsg) {
            mAnswer[0] = resultCode + " " + errorMsg;
        }

        @Override
        public void onCompleted() {
        }
    };

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Before
    public void loggedOut() {
        // Resets the server first, so tokens expired by a previous test don't affect this one.
        StandInServer.reset();
        LoginManager.getInstance().logout();
    }

    /**
     * Waits for an answer, then clears mAnswer so the next call waits for a fresh answer rather
     * than reading this one.
     */
    private String answer() {
        TestUtil.waitFor(() -> mAnswer[0] != null);
        String answer = mAnswer[0];
        mAnswer[0] = null;
        return answer;
    }

    @Test
    public void expiredSessionLogsOutWithTheServersMessage() throws Exception {
        HttpManager.register(22, "expiry", "abc123", "abc123", 1, "13900000002", mCallback);
        // The register answer is JSON with "token" and "expires_in", which are saved to log in.
        JSONObject token = new JSONObject(answer());
        LoginManager.getInstance().saveAccessTokenAndExpireIn(token.getString("token"), token.getLong("expires_in"));
        assertTrue(LoginManager.getInstance().isLogin());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.guide_my).performClick();
        // The logout button is visible only while the personal tab shows a logged-in account, so
        // this confirms the login reached the UI.
        TestUtil.waitFor(() -> main.findViewById(R.id.tv_logout) != null
                && main.findViewById(R.id.tv_logout).getVisibility() == View.VISIBLE);

        StandInServer.expireTokens();
        HttpManager.getUserInfo(22, mCallback);
        // The error arrives as code 20002 and the message, joined as onError builds it.
        assertEquals("20002 该帐号已在其他设备登录，请重新登录", answer());
        TestUtil.waitFor(() -> !LoginManager.getInstance().isLogin());
        assertEquals("该帐号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getUserData());
        // The personal tab, still shown, hears of it at once.
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout).getVisibility());
        assertEquals("立即登录", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    }

    /**
     * Wraps the extras in a MiPushMessage and broadcasts ACTION_RECEIVE_MESSAGE to this app's
     * package only. It waits, without consuming, until an activity start is recorded, then takes
     * the first one.
     */
    private static Intent clickPush(Map<String, String> extra) {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setExtra(extra);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        TestUtil.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushClickOpensThePageOverHomeOrTheLauncher() {
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "1");
        // Type "1" with a url: the click should open that url in WebActivity.
        extra.put("url", StandInServer.BASE + "notice.html");
        // Started together, home first: the page is on top (the last started).
        Intent page = clickPush(extra);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StandInServer.BASE + "notice.html", page.getStringExtra("jumpUrl"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // The same type without a url falls back to MainActivity as a launcher intent.
        extra.remove("url");
        Intent launcher = clickPush(extra);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(launcher.hasExtra("jumpUrl"));
        // The launcher intent is the only start, unlike the two starts a url produces.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
