/*
 * Drives the login, registration, code-login, password-reset and binding activities one at a time
 * under Robolectric against StandInServer, typing into their fields and pressing their buttons.
 * When a screen starts another for a result, the test checks the target class and request code,
 * then hands the child's result back to the parent by hand, because each activity here is built on
 * its own. Every test begins logged out with the server reset. The get-code throttle lives in
 * shared preferences under startGetCodeTime, so tests clear or backdate that key whenever they
 * need a fresh code.
 */
package com.tx.txczsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.commonutilslib.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.standin.StandInServer;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts against the stand-in: register, password login, SMS-code login with
 * auto-register, forgot password, third-party buttons and phone binding, and their input rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Eleven digits; the format test drops the last digit (1380013800) to get the malformed-phone
     * toast.
     */
    private static final String PHONE = "13800138000";

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Before
    public void loggedOut() {
        // Runs before every test, so server data and the saved login from one test do not carry
        // into the next; the code-login test relies on PHONE being unknown to the server.
        StandInServer.reset();
        LoginManager.getInstance().logout();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; a null intent serves screens
        // that read no extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Only the main looper is idled, and only once: handlers that go to the network finish
        // later, so callers wait for the outcome (a toast or isFinishing) themselves.
        a.findViewById(id).performClick();
        TestUtil.waitFor(() -> true);
    }

    private static String toast() {
        // Returns only the most recent toast after one idle, so it must follow right after the
        // action that shows it; a toast that comes after a network reply needs waitFor instead.
        TestUtil.waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses get-code and waits for the code the stand-in sends (a new one, not an earlier one). */
    private static String sentCode(Activity a, String phone) {
        // Reading the code before the press lets the wait end only once the server holds a code
        // for this press, not one left by an earlier request.
        String before = StandInServer.smsCode(phone);
        click(a, R.id.tv_get_verify_code);
        TestUtil.waitFor(() -> StandInServer.smsCode(phone) != null && StandInServer.smsCode(phone) != before);
        return StandInServer.smsCode(phone);
    }

    private static IntentForResult started(Activity a, Class<?> cls, int requestCode) {
        // Consumes the next intent started for a result, so each call matches one
        // startActivityForResult; here 38 is register, 44 is forgot password and 36 is binding a
        // third-party account.
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Fills phone and SMS code on a screen with the get-code button, then presses submit. */
    private static void phoneAndCode(Activity a, String phone, int submit) {
        // sentCode is evaluated before the outer type call, so the code is requested, received and
        // only then typed; a finishing screen is the sign that submit succeeded, and a refusal
        // leaves the wait to fail after ten seconds.
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_verify_code, sentCode(a, phone));
        click(a, submit);
        TestUtil.waitFor(a::isFinishing);
    }

    private static void registerAndLogOut(String phone) {
        // Clearing the throttle key beforehand lets this registration request a code even if an
        // earlier screen did; clearing it afterwards lets the test's next screen request one
        // straight away.
        SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
        phoneAndCode(start(RegisterActivity.class, null), phone, R.id.tv_register);
        LoginManager.getInstance().logout();
        SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so styled or spanned text matches as well; the search
        // is depth-first and stops at the first hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void assertLoggedIn(String phone) {
        assertTrue(LoginManager.getInstance().isLogin());
        assertEquals(phone, LoginManager.getInstance().getUserData().getMobile());
    }

    @Test
    public void registerFromPasswordScreenLogsIn() {
        Login2Activity login = start(Login2Activity.class, new Intent());
        click(login, R.id.layout_header_right);
        // The header's right button opens registration for a result with request code 38;
        // registering both logs in and sets RESULT_OK, and relaying that result makes the password
        // screen finish.
        IntentForResult register = started(login, RegisterActivity.class, 38);
        RegisterActivity activity = start(RegisterActivity.class, register.intent);
        phoneAndCode(activity, PHONE, R.id.tv_register);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
        TestUtil.waitFor(login::isFinishing);
        assertLoggedIn(PHONE);
        // A positive uid shows the session holds the account the server created, not just the
        // phone number.
        assertTrue(LoginManager.getInstance().getUserData().getUid() > 0);
    }

    @Test
    public void forgotPasswordResetsItAndTheNewPasswordLogsIn() {
        registerAndLogOut(PHONE);
        Login2Activity login = start(Login2Activity.class, new Intent());
        click(login, R.id.tv_forget_password);
        // Forgot password reuses BindActivity with request code 44; once the code is checked it
        // opens PasswordResetActivity, and the user stays logged out until the new password is
        // saved.
        IntentForResult forgot = started(login, BindActivity.class, 44);
        BindActivity bind = start(BindActivity.class, forgot.intent);
        type(bind, R.id.et_phone, PHONE);
        type(bind, R.id.et_verify_code, sentCode(bind, PHONE));
        click(bind, R.id.tv_submit);
        // peek leaves the intent in place, so getNext on the following line still receives it.
        TestUtil.waitFor(() -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        IntentForResult reset = shadowOf(bind).getNextStartedActivityForResult();
        PasswordResetActivity resetActivity = start(PasswordResetActivity.class, reset.intent);
        assertFalse(LoginManager.getInstance().isLogin());

        type(resetActivity, R.id.et_password, "abc123");
        type(resetActivity, R.id.et_confirm_password, "abc123");
        click(resetActivity, R.id.tv_reset_password);
        TestUtil.waitFor(resetActivity::isFinishing);
        assertEquals("密码重置成功", toast());
        // Results are relayed one level at a time: from reset to bind, which finishes at once,
        // then bind's own result to login, which ends logged in as PHONE.
        shadowOf(bind).receiveResult(reset.intent, shadowOf(resetActivity).getResultCode(), shadowOf(resetActivity).getResultIntent());
        assertTrue(bind.isFinishing());
        shadowOf(login).receiveResult(forgot.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        TestUtil.waitFor(login::isFinishing);
        assertLoggedIn(PHONE);

        LoginManager.getInstance().logout();
        Login2Activity again = start(Login2Activity.class, new Intent());
        type(again, R.id.et_phone, PHONE);
        // A password one character off the saved one must be refused with the wrong-credentials
        // toast before the right one logs in.
        type(again, R.id.et_password, "abc124");
        click(again, R.id.tv_login);
        TestUtil.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(again, R.id.et_password, "abc123");
        click(again, R.id.tv_login);
        TestUtil.waitFor(again::isFinishing);
        assertLoggedIn(PHONE);
    }

    @Test
    public void smsCodeLoginRegistersAnUnknownPhoneThenLogsItIn() {
        Login2Activity login = start(Login2Activity.class, new Intent());
        click(login, R.id.tv_verify_code_login);
        // Code login is opened with a plain start, so its intent is taken with
        // getNextStartedActivity rather than the for-result variant.
        LoginWithCodeActivity withCode = start(LoginWithCodeActivity.class, shadowOf(login).getNextStartedActivity());
        phoneAndCode(withCode, PHONE, R.id.tv_login);
        assertLoggedIn(PHONE);
        TestUtil.waitFor(login::isFinishing);
        // The uid is kept so the next code login, on LoginActivity, can be shown to find the same
        // account instead of registering a new one.
        int uid = LoginManager.getInstance().getUserData().getUid();

        LoginManager.getInstance().logout();
        // Backdating the last get-code time by 61 s puts it outside the one-minute throttle
        // without waiting: now minus 61000 ms is more than 60000 ms ago.
        SharedPreferencesUtil.getInstance().putLong("startGetCodeTime", System.currentTimeMillis() - 61 * 1000);
        phoneAndCode(start(LoginActivity.class, null), PHONE, R.id.tv_login);
        assertLoggedIn(PHONE);
        assertEquals(uid, LoginManager.getInstance().getUserData().getUid());

        // a code asked for on an earlier screen logs in the phone typed on this one
        LoginManager.getInstance().logout();
        SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
        LoginActivity asked = start(LoginActivity.class, null);
        type(asked, R.id.et_phone, PHONE);
        String code = sentCode(asked, PHONE);
        LoginActivity again = start(LoginActivity.class, null);
        type(again, R.id.et_phone, PHONE);
        type(again, R.id.et_verify_code, code);
        click(again, R.id.tv_login);
        TestUtil.waitFor(again::isFinishing);
        assertLoggedIn(PHONE);
    }

    @Test
    public void thirdPartyButtonsEndWithoutAppAndUnknownAccountBindsAPhone() throws Exception {
        Login2Activity login = start(Login2Activity.class, new Intent());
        // Each third-party button ends in its own toast, and the screen neither finishes nor logs
        // in.
        click(login, R.id.iv_weixin_auth);
        assertEquals(login.getString(R.string.s_un_install_wx), toast());
        click(login, R.id.iv_qq_auth);
        assertEquals("QQ登录失败", toast());
        click(login, R.id.iv_weibo_auth);
        assertEquals("微博登录失败", toast());
        assertFalse(login.isFinishing());
        assertFalse(LoginManager.getInstance().isLogin());

        // what the QQ callback does with an open id the server has not bound yet, for a new phone
        Method thirdLogin = Login2Activity.class.getDeclaredMethod("thirdLogin", String.class, String.class, String.class);
        // thirdLogin is private, so reflection calls it directly with a type, an app id string and
        // an open id; setAccessible is required before invoke.
        thirdLogin.setAccessible(true);
        thirdLogin.invoke(login, "QQ", "YOUR_QQ_APP_ID", "qq-open-1");
        TestUtil.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // An open id the server has not bound leads to BindActivity with request code 36, carrying
        // the open id as an extra.
        IntentForResult bindIntent = started(login, BindActivity.class, 36);
        assertEquals("qq-open-1", bindIntent.intent.getStringExtra("openId"));
        BindActivity bind = start(BindActivity.class, bindIntent.intent);
        phoneAndCode(bind, PHONE, R.id.tv_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(login).receiveResult(bindIntent.intent, Activity.RESULT_OK, null);
        TestUtil.waitFor(login::isFinishing);
        assertLoggedIn(PHONE);

        LoginManager.getInstance().logout();
        Login2Activity again = start(Login2Activity.class, new Intent());
        // Once bound, the same open id logs in without any bind screen: the login screen just
        // finishes.
        thirdLogin.invoke(again, "QQ", "YOUR_QQ_APP_ID", "qq-open-1");
        TestUtil.waitFor(again::isFinishing);
        assertLoggedIn(PHONE);
        int uid = LoginManager.getInstance().getUserData().getUid();

        // a second open id binds the phone's existing account
        LoginManager.getInstance().logout();
        SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
        // Started directly with thirdType and openId extras; PHONE already has an account, so
        // binding attaches wb-open-1 to it and the later login returns the same uid.
        BindActivity second = start(BindActivity.class, new Intent().putExtra("thirdType", "weibo").putExtra("openId", "wb-open-1"));
        phoneAndCode(second, PHONE, R.id.tv_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        Login2Activity third = start(Login2Activity.class, new Intent());
        thirdLogin.invoke(third, "weibo", "YOUR_WEIBO_APP_KEY", "wb-open-1");
        TestUtil.waitFor(third::isFinishing);
        assertEquals(uid, LoginManager.getInstance().getUserData().getUid());

        // WeChat's sign-in reply: its code is kept until a login screen resumes and takes it.
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "wx-code-1";
        TestUtil.wxReply(WXEntryActivity.class, granted);
        // The reply activity stores the code under wxcode; starting a login screen takes the code,
        // removes it and tries to sign in with it.
        assertEquals("wx-code-1", SharedPreferencesUtil.getInstance().getString("wxcode", null));
        start(LoginActivity.class, null);
        assertNull(SharedPreferencesUtil.getInstance().getString("wxcode", null));
        // this code is no real one, so WeChat's server refuses it
        TestUtil.waitFor(() -> ShadowToast.showedToast("微信登录失败"));
    }

    @Test
    public void loginInputRulesGiveTheirToasts() {
        // The checks run in order: empty phone, malformed phone, missing password, then an account
        // the server does not know; each toast appears only once the earlier checks pass.
        registerAndLogOut(PHONE);
        Login2Activity login = start(Login2Activity.class, new Intent());
        click(login, R.id.tv_user_privacy);
        UserPrivacyActivity privacy = start(UserPrivacyActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(shows(privacy.getWindow().getDecorView(), privacy.getString(R.string.s_user_privacy)));
        click(login, R.id.tv_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_phone, "1380013800");
        click(login, R.id.tv_login);
        assertEquals("手机格式有误", toast());
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.tv_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_phone, "13900139000");
        type(login, R.id.et_password, "abc123");
        click(login, R.id.tv_login);
        TestUtil.waitFor(() -> "该帐号不存在".equals(ShadowToast.getTextOfLatestToast()));

        StandInServer.failNext("pass.verification/mobile", 0, 0, "手机号检查失败");
        LoginWithCodeActivity withCode = start(LoginWithCodeActivity.class, null);
        type(withCode, R.id.et_phone, PHONE);
        type(withCode, R.id.et_verify_code, "123456");
        click(withCode, R.id.tv_login);
        TestUtil.waitFor(() -> "手机号检查失败".equals(ShadowToast.getTextOfLatestToast()));

        // The code read before asking is compared afterwards: a registered phone gets its toast
        // and no new code is sent.
        String code = StandInServer.smsCode(PHONE);
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.tv_get_verify_code);
        TestUtil.waitFor(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(code, StandInServer.smsCode(PHONE));
    }

    @Test
    public void smsCodeIsThrottledForAMinuteAndAWrongCodeIsRefused() {
        LoginWithCodeActivity a = start(LoginWithCodeActivity.class, null);
        type(a, R.id.et_phone, PHONE);
        String code = sentCode(a, PHONE);
        // The first get-code starts the one-minute throttle and disables the button on this
        // screen.
        assertFalse(a.findViewById(R.id.tv_get_verify_code).isEnabled());

        LoginActivity other = start(LoginActivity.class, null);
        type(other, R.id.et_phone, PHONE);
        click(other, R.id.tv_get_verify_code);
        // The throttle time is kept in shared preferences, so a second screen is refused as well
        // and the server still holds the first code.
        assertEquals("一分钟内不能频繁获取短信", toast());
        assertEquals(code, StandInServer.smsCode(PHONE));

        // Picks a six-digit code that is sure to differ from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(a, R.id.et_verify_code, wrong);
        click(a, R.id.tv_login);
        TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isLogin());

        // The same check for a phone that already has an account: the wrong code is refused and
        // the screen stays open.
        registerAndLogOut("13900139000");
        LoginActivity known = start(LoginActivity.class, null);
        type(known, R.id.et_phone, "13900139000");
        String right = sentCode(known, "13900139000");
        type(known, R.id.et_verify_code, right.equals("000000") ? "111111" : "000000");
        click(known, R.id.tv_login);
        TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) && !known.isFinishing());
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void passwordResetChecksFormatAndMatch() {
        // The screen opens with an access_token extra; each case below is refused with its toast
        // and the screen stays open.
        PasswordResetActivity a = start(PasswordResetActivity.class, new Intent().putExtra("access_token", "t"));
        click(a, R.id.tv_reset_password);
        assertEquals("请输入密码", toast());
        // Refused passwords: one of five characters, one with an underscore, and one of seventeen
        // characters; abc123 below passes the format check and fails only on the mismatch.
        for (String bad : new String[]{"abc12", "abc_123", "abcdefghij1234567"}) {
            type(a, R.id.et_password, bad);
            click(a, R.id.tv_reset_password);
            assertEquals(bad, "密码格式不正确", toast());
        }
        type(a, R.id.et_password, "abc123");
        type(a, R.id.et_confirm_password, "abc124");
        click(a, R.id.tv_reset_password);
        assertEquals("密码输入不一致", toast());
        assertFalse(a.isFinishing());
    }
}
