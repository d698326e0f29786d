/*
 * Drives a phone-plus-SMS-code login screen that can also authenticate through WeChat, QQ or
 * Weibo, with every network step delegated to a LoginPresenter. Each presenter call answers
 * through one of the show* callbacks, and those callbacks start the next presenter call, so a
 * login is a chain: check mobile, then either log in or verify the code and register a random
 * username, then fetch user info. Every chain ends in showUserInfoResult or a failure callback
 * that closes the progress bar. The chain shares mPhone and mVerifyCode, captured when the login
 * button is pressed. A finished login posts a LoginEvent and closes the screen.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.commonutilslib.SoftKeyBoardUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.interfaces.WeiXinCallback;
import com.dh.mysharelib.utils.QQLoginUtil;
import com.dh.mysharelib.utils.SinaLoginUtil;
import com.dh.mysharelib.utils.WXLoginUtil;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.loginmodule.utils.Const;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.LoginEvent;
import com.tx.txczsy.presenter.LoginContract;
import com.tx.txczsy.presenter.LoginPresenter;
import com.tx.txczsy.utils.StringUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;

public class LoginWithCodeActivity extends BaseActivity implements LoginContract.LoginView {
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.tv_get_verify_code)
    TextView mTvGetCode;
    @BindView(R.id.et_verify_code)
    EditText mEtCode;
    private LoginPresenter mPresenter;
    /**
     * Captured on the login button press and read later by the asynchronous callbacks, so they
     * hold the values as they were when the chain started.
     */
    private String mPhone;
    private String mVerifyCode;
    private WXLoginUtil mWxLoginUtil;
    private QQLoginUtil mQqLoginUtil;
    private SinaLoginUtil mSinaLoginUtil;
    /**
     * Runs a 60-second resend cooldown that ticks once per second. The start time is also kept in
     * preferences under "startGetCodeTime", so the send-code button still refuses a resend within
     * that window even if this activity is recreated.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isFinishing()) {
                // Integer division shows whole seconds, so 59400 ms left displays as 59.
                mTvGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        @Override
        public void onFinish() {
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
            // Clearing the stored start time makes the preference check in the send-code branch
            // pass right away once the countdown ends.
            SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_with_code;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The presenter must be attached here, before any click can reach it; onDestroy detaches
        // it.
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String code = charSequence.toString();
                // Hide the keyboard once a full 6-digit code has been entered
                if (!TextUtils.isEmpty(code) && code.length() == 6) {
                    SoftKeyBoardUtil.hideSoftKeyBroad(LoginWithCodeActivity.this, mEtCode);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * All six clickable views share one handler, and the view id picks the branch.
     */
    @OnClick({R.id.tv_login, R.id.tv_get_verify_code, R.id.tv_user_privacy, R.id.iv_weixin_auth, R.id.iv_qq_auth, R.id.iv_weibo_auth})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                mPhone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请输入手机号");
                } else if (mPhone.length() != 11) {
                    ToastUtils.showToast(this, "手机格式有误");
                } else {
                    mVerifyCode = mEtCode.getText().toString().trim();
                    if (TextUtils.isEmpty(mVerifyCode)) {
                        ToastUtils.showToast(this, "请输入手机验证码");
                    } else {
                        // The progress bar opened here stays up across the whole callback chain,
                        // until user info arrives or a failure callback closes it.
                        LoadingUtil.showDefaultProgressBar(this);
                        mPresenter.checkMobile(mPhone);
                    }
                }
                break;
            case R.id.tv_get_verify_code:
                mPhone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请输入手机号");
                } else if (mPhone.length() != 11) {
                    ToastUtils.showToast(this, "手机格式有误");
                } else {
                    // Focus moves to the code field even when the cooldown then blocks sending.
                    SoftKeyBoardUtil.requestEditTextFocus(mEtCode);
                    long startGetCodeTime = SharedPreferencesUtil.getInstance().getLong("startGetCodeTime", 0);
                    // With no stored time the default of 0 makes the difference huge, so sending
                    // is allowed. Pressed 25 s after a send, 25000 < 60000 and a toast blocks it.
                    if (System.currentTimeMillis() - startGetCodeTime < 60 * 1000) {
                        ToastUtils.showToast(this, "一分钟内不能频繁获取短信");
                    } else {
                        // The button is disabled, the countdown is started and the timestamp is
                        // stored before the request goes out. The cooldown therefore applies even
                        // if sending fails.
                        mTvGetCode.setEnabled(false);
                        countDownTimer.start();
                        SharedPreferencesUtil.getInstance().putLong("startGetCodeTime", System.currentTimeMillis());
                        mPresenter.getVerifyCode(mPhone);
                    }
                }
                break;
            case R.id.tv_user_privacy:
                startActivity(new Intent(this, UserPrivacyActivity.class));
                break;
            case R.id.iv_weixin_auth:
                mWxLoginUtil = new WXLoginUtil(this, "YOUR_WEIXIN_APP_ID");
                // Clears any stale code so that onResume only reacts to the code produced by this
                // authorization request.
                SharedPreferencesUtil.getInstance().remove("wxcode");
                mWxLoginUtil.sendAuthRequest();
                break;
            case R.id.iv_qq_auth:
                mQqLoginUtil = new QQLoginUtil(this, "YOUR_QQ_APP_ID");
                // QQ and Weibo report results through onActivityResult, which forwards to these
                // utility instances. The fields must therefore stay set until the result comes
                // back.
                mQqLoginUtil.qqLogin(new WeiXinCallback() {
                    @Override
                    public void onTokenGetSuccess(String access_token, String openId) {
                        thirdLogin(Const.THIRD_TYPE_QQ, "YOUR_QQ_APP_ID", openId);
                    }
                });
                break;
            case R.id.iv_weibo_auth:
                mSinaLoginUtil = new SinaLoginUtil(this);
                mSinaLoginUtil.login(new WeiXinCallback() {
                    @Override
                    public void onTokenGetSuccess(String access_token, String openId) {
                        thirdLogin(Const.THIRD_TYPE_WEIBO, "YOUR_WEIBO_APP_KEY", openId);
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat auth callback stores the code in preferences; pick it up here
        String wxCode = SharedPreferencesUtil.getInstance().getString("wxcode", null);
        // The code is removed before it is exchanged, so a later onResume cannot submit the same
        // code a second time.
        if (!TextUtils.isEmpty(wxCode)) {
            SharedPreferencesUtil.getInstance().remove("wxcode");
            // The field may be null after the activity was recreated while the WeChat app was in
            // front, so a fresh utility is built to exchange the code.
            if (mWxLoginUtil == null) {
                mWxLoginUtil = new WXLoginUtil(this, "YOUR_WEIXIN_APP_ID");
            }
            mWxLoginUtil.getAccessToken2Login("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", wxCode, new WeiXinCallback() {
                @Override
                public void onTokenGetSuccess(String access_token, String openId) {
                    thirdLogin(Const.THIRD_TYPE_WEIXIN, "YOUR_WEIXIN_APP_ID", openId);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each SDK gets a look at every result, and only the utility that was created is called.
        if (mQqLoginUtil != null) {
            mQqLoginUtil.onActivityResult(requestCode, resultCode, data);
        }
        if (mSinaLoginUtil != null) {
            mSinaLoginUtil.ssoCallBack(requestCode, resultCode, data);
        }
        // Request code 36 is the one used when starting BindActivity, so a successful bind goes
        // straight on to fetching user info.
        if ((requestCode == 36 && resultCode == RESULT_OK)
                || (requestCode == 38 && resultCode == RESULT_OK)) {
            LoadingUtil.showDefaultProgressBar(this);
            mPresenter.getUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWxLoginUtil != null) {
            mWxLoginUtil.clear();
        }
        // Stops pending ticks from updating the view of a destroyed activity.
        countDownTimer.cancel();
        mPresenter.detachView();
    }

    /**
     * Shared by all three third-party flows. Note that the presenter takes the open id before the
     * app id.
     */
    private void thirdLogin(String thirdType, String appId, String openId) {
        LoadingUtil.showDefaultProgressBar(this);
        mPresenter.thirdAuth(thirdType, openId, appId);
    }


    @Override
    public void showVerifyCodeResult() {
        ToastUtils.showToast(this, "验证码发送成功");
    }

    @Override
    public void showVerifyCodeFailed(int code, String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showLoginResult() {
        // A successful mobile login does not finish the screen by itself. User info must load
        // first, and the progress bar stays open.
        mPresenter.getUserInfo();
    }

    @Override
    public void showLoginFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showThirdAuthResult(boolean isNeedToBindPhone, String thirdType, String openId) {
        // If the third-party account has no phone bound yet, the user is sent to bind one. The
        // result returns through onActivityResult with request code 36.
        if (isNeedToBindPhone) {
            LoadingUtil.closeProgressBar();
            Intent intent = new Intent(this, BindActivity.class);
            intent.putExtra("thirdType", thirdType);
            intent.putExtra("openId", openId);
            startActivityForResult(intent, 36);
        } else {
            // The open id is saved before user info is requested, so it is stored even if that
            // request then fails.
            LoginManager.getInstance().saveThirdOpenId(thirdType, openId);
            mPresenter.getUserInfo();
        }
    }

    @Override
    public void showThirdAuthFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "登录失败");
    }


    @Override
    public void showUserInfoResult(UserData userData) {
        LoadingUtil.closeProgressBar();
        LoginManager.getInstance().saveUserData(userData);
        // Registers the user id as the push alias so that pushes can target this account.
        MiPushClient.setAlias(this, String.valueOf(userData.getUid()), null);
        returnData(true);
    }

    @Override
    public void showUserInfoFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
        returnData(false);
    }

    @Override
    public void showCheckMobileResult(boolean isExist) {
        // A known number logs in directly. An unknown number must first pass the code check and
        // then get a new account with a generated username.
        if (isExist) {
            mPresenter.loginWithMobile(mPhone, mVerifyCode);
        } else {
            mPresenter.verificationCheck(mPhone, mVerifyCode);
        }
    }

    @Override
    public void showCheckMobileFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showCheckUsernameResult(boolean isExist, String username) {
        // A taken username makes the code try a new random one of 6 to 12 characters, and this
        // repeats until checkUsername reports a free name.
        if (isExist) {
            int length = StringUtils.getRandomNumFrom6To12();
            String randomCharAndNumr = StringUtils.getRandomCharAndNumr(length);
            mPresenter.checkUsername(randomCharAndNumr);
        } else {
            // The same generated 6-character password is passed as both password and confirmation.
            // It is not stored anywhere here.
            String pwd = StringUtils.getRandomCharAndNumr(6);
            // The constant 1 and mPhone are passed through to the presenter's register call
            // unchanged.
            mPresenter.register(username, pwd, pwd, 1, mPhone);
        }
    }

    @Override
    public void showCheckUsernameFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showRegisterResult(String username) {
        LoginManager.getInstance().saveUsername(username);
        mPresenter.getUserInfo();
    }

    @Override
    public void showRegisterFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "登录失败");
    }

    /**
     * This is the only way the screen closes on its own. Listeners learn through the posted event
     * whether user info was loaded, and that happens on success and on user-info failure alike.
     */
    private void returnData(boolean isGetUserInfoSuccess) {
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setGetUserInfoSuccess(isGetUserInfoSuccess);
        EventBus.getDefault().post(loginEvent);
        finish();
    }

    @Override
    public void showVerificationCheckResult(boolean isVerified, String phone, String code) {
        // Passing the code check only leads to username generation. The account is created later,
        // in showCheckUsernameResult, once a free name is found.
        if (isVerified) {
            int length = StringUtils.getRandomNumFrom6To12();
            String username = StringUtils.getRandomCharAndNumr(length);
            mPresenter.checkUsername(username);
        } else {
            LoadingUtil.closeProgressBar();
            // Closing the progress bar here ends the chain, and the user can correct the code and
            // press login again.
            ToastUtils.showToast(this, "验证码错误");
        }
    }

    @Override
    public void showVerificationCheckFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }
}
