/*
 * Sends real requests through HttpUtil.getWithoutHeader to StandInServer and records what reaches
 * an IResponseCallback2. get builds the params and waits until the call ends. login registers a
 * user and stores its token where the token interceptor reads it. The server starts once per class
 * and is reset before each test.
 */
package com.dh.commonlibrary.net;

import android.content.Intent;

import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.tx.loginmodule.http.HttpManager;
import com.tx.standin.StandInServer;
import com.tx.txczsy.TestUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpUtil against the stand-in server: CommonSubscriber's branches and the token interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Before
    public void setUp() {
        // Clears server state, such as users and token expiry, between tests.
        StandInServer.reset();
    }

    @Test
    public void successGivesDataAndStatusZeroGivesServerMessage() {
        // A success passes the data field to onNext as text, here "false", and then calls
        // onCompleted.
        Result r = get("v1/pass.verification/mobile.html", "mobile", "13800000001");
        assertEquals("false", r.next);
        assertTrue(r.completed);

        // When the server returns status 0, onNext is skipped and the server's own message is
        // reported.
        r = get("v1/pass.login/account.html", "username", "nobody", "password", "x");
        assertNull(r.next);
        assertEquals(Cons.ERROR_CODE_RETURN_STATUS_ZERO, r.code);
        assertEquals("用户名或密码错误", r.msg);
    }

    @Test
    public void storedTokenGoesOnlyWithFlaggedUrls() throws Exception {
        login("netuser1", "13800000002");

        // The flag in the URL is what makes the interceptor add the stored token.
        Result r = get("v1/pass.user/info.html?is_need_access_token=1");
        assertEquals("netuser1", new JSONObject(r.next).getString("username"));

        // Without the flag, the same request goes out with no token and is refused as not logged
        // in.
        r = get("v1/pass.user/info.html");
        assertEquals(Cons.UN_LOGIN, r.code);
        assertEquals("您还未登录", r.msg);
    }

    @Test
    public void expiredTokenBroadcastsSessionExpire() throws Exception {
        login("netuser2", "13800000003");
        StandInServer.expireTokens();

        Result r = get("v1/pass.user/info.html?is_need_access_token=1");
        assertEquals(Cons.TOKEN_EXPIRED, r.code);
        assertEquals("该帐号已在其他设备登录，请重新登录", r.msg);
        // The broadcast carries the same message in its "msg" extra; only the last one sent is
        // checked.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Cons.ACTION_SESSION_EXPIRE_CZSY, last.getAction());
        assertEquals(r.msg, last.getStringExtra("msg"));
    }

    @Test
    public void networkFailureGivesNormalCallbackError() {
        // An absolute URL bypasses the base URL, and port 1 on loopback refuses the connection.
        Result r = get("http://127.0.0.1:1/v1/app.whitelist/atdomain.html");
        assertNull(r.next);
        assertEquals(Cons.ERROR_CODE_NORMAL_CALLBACK, r.code);
        assertEquals("数据获取失败，请检查网络设置", r.msg);
    }

    private void login(String username, String mobile) throws Exception {
        Result r = new Result();
        HttpManager.register(22, username, "abc123", "abc123", 1, mobile, r);
        TestUtil.waitFor(r::done);
        // The token comes from the data of the register answer.
        SharedPreferencesUtil.getInstance().putString(Cons.KEY_ACCESS_TOKEN, new JSONObject(r.next).getString("token"));
    }

    /**
     * keyValues are name-value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
     * app_id 22 is always added.
     */
    private static Result get(String url, String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", "22");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Result r = new Result();
        HttpUtil.getInstance().getWithoutHeader(url, params, r);
        TestUtil.waitFor(r::done);
        return r;
    }

    private static class Result implements IResponseCallback2<String> {
        String next;
        int code;
        boolean failed;
        String msg;
        boolean completed;

        @Override
        public void onNext(String s) {
            next = s;
        }

        @Override
        public void onError(int resultCode, String errorMsg) {
            failed = true;
            code = resultCode;
            msg = errorMsg;
        }

        @Override
        public void onCompleted() {
            completed = true;
        }

        /**
         * A call ends with either onCompleted or onError, so waiting on either covers both
         * outcomes.
         */
        boolean done() {
            return completed || failed;
        }
    }
}
