/*
 * Implements SMS-code login with the same third-party options as the password screen, as a
 * LoginContract view driven by LoginPresenter callbacks. Requesting a code validates the phone and
 * enforces a 60-second gap stored in shared preferences, while a CountDownTimer updates the
 * button. Logging in first checks whether the phone exists. Known numbers log in with the code;
 * for unknown ones the code is verified and an account is then registered under a random free
 * username. Each successful path ends in getUserInfo and showUserInfoResult, after which
 * returnData posts a LoginEvent and finishes.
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

public class LoginActivity extends BaseActivity implements LoginContract.LoginView {
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_verify_code)
    EditText mEtCode;
    @BindView(R.id.tv_get_verify_code)
    TextView mTvGetCode;
    private LoginPresenter mPresenter;
    private WXLoginUtil mWxLoginUtil;
    private SinaLoginUtil mSinaLoginUtil;
    private QQLoginUtil mQqLoginUtil;
    /**
     * Phone and code are read at click time and reused by later presenter callbacks, such as the
     * checkMobile result and registration.
     */
    private String mPhone;
    private String mVerifyCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        // Hides the keyboard as soon as the field holds exactly 6 characters.
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputsString = s.toString();
                if (!TextUtils.isEmpty(inputsString)) {
                    if (inputsString.length() == 6) {
                        SoftKeyBoardUtil.hideSoftKeyBroad(LoginActivity.this, mEtCode);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.iv_weixin_auth, R.id.iv_weibo_auth, R.id.iv_qq_auth, R.id.tv_user_privacy, R.id.tv_register, R.id.tv_login, R.id.tv_get_verify_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weixin_auth:
                mWxLoginUtil = new WXLoginUtil(this, "YOUR_WECHAT_APP_ID");
                SharedPreferencesUtil.getInstance().remove("wxcode");
                mWxLoginUtil.sendAuthRequest();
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
            case R.id.iv_qq_auth:
                mQqLoginUtil = new QQLoginUtil(this, "YOUR_QQ_APP_ID");
                mQqLoginUtil.qqLogin(new WeiXinCallback() {
                    @Override
                    public void onTokenGetSuccess(String access_token, String openId) {
                        thirdLogin(Const.THIRD_TYPE_QQ, "YOUR_QQ_APP_ID",openId);
                    }
                });
                break;
            case R.id.tv_user_privacy:
                startActivity(new Intent(this, UserPrivacyActivity.class));
                break;
            case R.id.tv_register:
                // Request code 38: a RESULT_OK return from registration goes straight to
                // getUserInfo in onActivityResult.
                startActivityForResult(new Intent(this, RegisterActivity.class), 38);
                break;
            case R.id.tv_login:
                // The code is the only field required here; an empty code toasts and returns
                // before the progress bar appears.
                mVerifyCode = mEtCode.getText().toString().trim();
                if (TextUtils.isEmpty(mVerifyCode)) {
                    ToastUtils.showToast(this, "请输入手机验证码");
                    return;
                }
                LoadingUtil.showDefaultProgressBar(this);
                // Uses the current text in the phone field.
                mPhone = mEtPhone.getText().toString().trim();
                mPresenter.checkMobile(mPhone);
                break;
            case R.id.tv_get_verify_code:
                mPhone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请输入手机号");
                    return;
                }
                if (mPhone.length() != 11) {
                    ToastUtils.showToast(this, "手机格式有误");
                    return;
                }
                // Focus moves to the code field even when the throttle below then rejects the
                // request.
                SoftKeyBoardUtil.requestEditTextFocus(mEtCode);
                // The last request time is kept in shared preferences, so the 60-second gap holds
                // across screen restarts. Example: a request 30 s after the stored time gives
                // 30000 < 60000 and is refused. With no stored time, the default of 0 always
                // passes.
                long startGetCodeTime = SharedPreferencesUtil.getInstance().getLong("startGetCodeTime", 0);
                if (System.currentTimeMillis() - startGetCodeTime < 60 * 1000) {
                    ToastUtils.showToast(this, "一分钟内不能频繁获取短信");
                    return;
                }
                // The button is disabled and the timer started before the network call. The
                // timestamp is saved before getVerifyCode, so a failed send still blocks retries
                // until the timer's onFinish clears it.
                mTvGetCode.setEnabled(false);
                countDownTimer.start();
                SharedPreferencesUtil.getInstance().putLong("startGetCodeTime",System.currentTimeMillis());
                mPresenter.getVerifyCode(mPhone);
                break;
        }
    }

    /**
     * Counts 60 seconds in 1-second ticks. It is created with the activity, so it exists before
     * any click, and it is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isFinishing()) {
                // Integer division shows whole seconds; for example, 45300 ms remaining displays
                // 45.
                mTvGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        @Override
        public void onFinish() {
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
            // Removing the key lets the next request through at once instead of waiting for the
            // stored time to age past 60 s.
            SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes a WeChat authorization code left in "wxcode", removing it first so it is
        // exchanged only once. The util is rebuilt when this instance has none.
        String wxCode = SharedPreferencesUtil.getInstance().getString("wxcode", null);
        if (!TextUtils.isEmpty(wxCode)) {
            SharedPreferencesUtil.getInstance().remove("wxcode");
            if (mWxLoginUtil == null) {
                mWxLoginUtil = new WXLoginUtil(this, "YOUR_WECHAT_APP_ID");
            }
            mWxLoginUtil.getAccessToken2Login("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", wxCode, new WeiXinCallback() {
                @Override
                public void onTokenGetSuccess(String access_token, String openId) {
                    thirdLogin(Const.THIRD_TYPE_WEIXIN, "YOUR_WECHAT_APP_ID", openId);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to whichever QQ and Weibo utils exist, so their login callbacks can complete.
        if (mQqLoginUtil != null) {
            mQqLoginUtil.onActivityResult(requestCode, resultCode, data);
        }
        if (mSinaLoginUtil != null) {
            mSinaLoginUtil.ssoCallBack(requestCode, resultCode, data);
        }
        // Request code 36 is the phone-binding screen and 38 is registration; on RESULT_OK either
        // one continues at getUserInfo.
        if ((requestCode == 36 || requestCode == 38) && resultCode == RESULT_OK) {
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
        // Cancelling stops further timer callbacks from updating the views after destruction.
        countDownTimer.cancel();
        mPresenter.detachView();
    }

    /**
     * Shared by the three providers; the presenter takes openId before appId.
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
        mPresenter.getUserInfo();
    }

    @Override
    public void showLoginFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showThirdAuthResult(boolean isNeedToBindPhone, String thirdType, String openId) {
        // If a phone must be bound, the progress bar closes and BindActivity opens with the type
        // and openId under request code 36. Otherwise the openId is saved and user info is
        // fetched.
        if (isNeedToBindPhone) {
            LoadingUtil.closeProgressBar();
            Intent intent = new Intent(this, BindActivity.class);
            intent.putExtra("thirdType", thirdType);
            intent.putExtra("openId", openId);
            startActivityForResult(intent, 36);
        } else {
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
        // The uid, converted to a string, becomes the MiPush alias.
        MiPushClient.setAlias(this, String.valueOf(userData.getUid()), null);
        returnData(true);
    }

    @Override
    public void showUserInfoFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
        // Failure also goes through returnData, so the screen finishes either way and the event
        // carries the outcome.
        returnData(false);
    }

    @Override
    public void showCheckMobileResult(boolean isExist) {
        // Existing numbers log in with the code; for unknown numbers the code is verified so that
        // an account can be created.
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
        // Calls checkUsername again with new random names while they are taken. A free name
        // registers with a random 6-character password used for both password arguments, the value
        // 1 and the phone from the login click.
        if (isExist) {
            int length = StringUtils.getRandomNumFrom6To12();
            String newUsername = StringUtils.getRandomCharAndNumr(length);
            mPresenter.checkUsername(newUsername);
        } else {
            String pwd = StringUtils.getRandomCharAndNumr(6);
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
        // Stores the generated username in LoginManager, then fetches user info to finish the
        // login.
        LoginManager.getInstance().saveUsername(username);
        mPresenter.getUserInfo();
    }

    @Override
    public void showRegisterFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "登录失败");
    }

    @Override
    public void showVerificationCheckResult(boolean isCodeCorrect, String phone, String code) {
        // A correct code starts the registration chain with a random username whose length comes
        // from getRandomNumFrom6To12.
        if (isCodeCorrect) {
            int length = StringUtils.getRandomNumFrom6To12();
            String username = StringUtils.getRandomCharAndNumr(length);
            mPresenter.checkUsername(username);
        } else {
            LoadingUtil.closeProgressBar();
            ToastUtils.showToast(this, "验证码错误");
        }
    }

    @Override
    public void showVerificationCheckFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    /**
     * Unlike the password screen, this event leaves fromSelf unset and this method never opens
     * MyInfoActivity.
     */
    private void returnData(boolean isGetUserInfoSuccess) {
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setGetUserInfoSuccess(isGetUserInfoSuccess);
        EventBus.getDefault().post(loginEvent);
        finish();
    }
}
