/*
 * The screen's logic is a chain of asynchronous callbacks over two presenters: BindPresenter sends
 * and checks the SMS code and binds the open id, while LoginPresenter checks whether the phone has
 * an account and, if not, verifies the code, finds a free random username and registers. The
 * progress bar opened on submit is closed by whichever callback ends the chain, success or
 * failure. mPhone, mCode, mAccessToken and mExpiresIn carry values between these callbacks; a
 * second submit mid-chain overwrites them.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.ToastUtils;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.loginmodule.utils.Const;
import com.tx.txczsy.R;
import com.tx.txczsy.presenter.BindContract;
import com.tx.txczsy.presenter.BindPresenter;
import com.tx.txczsy.presenter.LoginContract;
import com.tx.txczsy.presenter.LoginPresenter;
import com.tx.txczsy.utils.StringUtils;

/**
 * Proves a phone with an SMS code on the server. Started with thirdType/openId it binds that
 * third-party account to the phone's account, first creating the account (as the SMS-code login
 * does) when the phone has none; with from=1 (forgot password) it opens PasswordResetActivity with
 * the token. Either way RESULT_OK means the token is saved.
 */
public class BindActivity extends BaseActivity implements BindContract.IBindView, LoginContract.LoginView {
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_verify_code)
    EditText mEtCode;
    private BindPresenter mPresenter;
    private LoginPresenter mLoginPresenter;
    /**
     * Saved on submit in bind mode because the phone and code are needed again after the mobile
     * check returns.
     */
    private String mPhone;
    private String mCode;
    private int mFrom;
    private String mThirdType;
    private String mOpenId;
    /**
     * Held from the code check until the bind succeeds; only then are they saved to LoginManager.
     */
    private String mAccessToken;
    private long mExpiresIn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new BindPresenter();
        mPresenter.attachView(this);
        mLoginPresenter = new LoginPresenter();
        mLoginPresenter.attachView(this);
        // Any value other than 1, including a missing extra (0), means bind mode.
        mFrom = getIntent().getIntExtra("from", 0);
        mThirdType = getIntent().getStringExtra("thirdType");
        mOpenId = getIntent().getStringExtra("openId");
    }

    @Override
    public void initView() {
        mTvTitle.setText(mFrom == 1 ? "找回密码" : "绑定手机号");
    }

    @OnClick({R.id.tv_get_verify_code, R.id.tv_submit})
    public void onClick(View view) {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtils.showToast(this, "手机格式有误");
        } else if (view.getId() == R.id.tv_get_verify_code) {
            // Sending the code shows no progress bar; showVerifyCodeResult only toasts the
            // message.
            mPresenter.getVerifyCode(phone);
        } else {
            String code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(this, "请输入手机验证码");
            } else {
                LoadingUtil.showDefaultProgressBar(this);
                // Reset mode checks the code directly; bind mode first asks whether the phone
                // already has an account.
                if (mFrom == 1) {
                    mPresenter.checkCode(phone, code);
                } else {
                    mPhone = phone;
                    mCode = code;
                    mLoginPresenter.checkMobile(phone);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 45 is the request code used to open PasswordResetActivity below; a cancelled reset
        // leaves this screen open for another try.
        if (requestCode == 45 && resultCode == RESULT_OK) {
            // Saves the token returned by the reset screen, not the one from the code check, and
            // passes the same data back to the caller.
            LoginManager.getInstance().saveAccessTokenAndExpireIn(data.getStringExtra("access_token"), data.getLongExtra("expires_in", 0));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        mLoginPresenter.detachView();
    }

    @Override
    public void showVerifyCodeResult(boolean isSent, String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * Reached from the code check and, after a registration, from showRegisterResult; in bind mode
     * the token is used right away to bind the open id.
     */
    @Override
    public void showCheckCodeResult(String access_token, long expires_in) {
        // In reset mode the progress bar closes here because the flow continues in another screen.
        if (mFrom == 1) {
            LoadingUtil.closeProgressBar();
            Intent intent = new Intent(this, PasswordResetActivity.class);
            intent.putExtra("access_token", access_token);
            intent.putExtra("expires_in", expires_in);
            startActivityForResult(intent, 45);
        } else {
            mAccessToken = access_token;
            mExpiresIn = expires_in;
            // Picks the platform app id by third type: QQ and Weibo match their constants, and
            // anything else, null included, falls to WeChat.
            String appId = Const.THIRD_TYPE_QQ.equals(mThirdType) ? "YOUR_QQ_APP_ID"
                    : Const.THIRD_TYPE_WEIBO.equals(mThirdType) ? "YOUR_WEIBO_APP_KEY" : "YOUR_WECHAT_APP_ID";
            mPresenter.bind(access_token, mOpenId, appId);
        }
    }

    @Override
    public void showBindResult() {
        LoadingUtil.closeProgressBar();
        // The token and open id are saved only once the bind has succeeded.
        LoginManager.getInstance().saveAccessTokenAndExpireIn(mAccessToken, mExpiresIn);
        LoginManager.getInstance().saveThirdOpenId(mThirdType, mOpenId);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showFailed(String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void showCheckMobileResult(boolean isExist) {
        // An existing account gets its token from the code check; a new phone is verified, given a
        // free random username and registered first.
        if (isExist) {
            mPresenter.checkCode(mPhone, mCode);
        } else {
            mLoginPresenter.verificationCheck(mPhone, mCode);
        }
    }

    @Override
    public void showVerificationCheckResult(boolean isVerified, String phone, String code) {
        if (isVerified) {
            // The username is random; showCheckUsernameResult checks whether it is taken.
            mLoginPresenter.checkUsername(StringUtils.getRandomCharAndNumr(StringUtils.getRandomNumFrom6To12()));
        } else {
            showFailed("验证码错误");
        }
    }

    @Override
    public void showCheckUsernameResult(boolean isExist, String username) {
        // A taken name is replaced by a new random one and checked again, with no limit on
        // retries.
        if (isExist) {
            mLoginPresenter.checkUsername(StringUtils.getRandomCharAndNumr(StringUtils.getRandomNumFrom6To12()));
        } else {
            // One random six-character password serves as both password and confirmation, so the
            // user gets an account without choosing one.
            String pwd = StringUtils.getRandomCharAndNumr(6);
            mLoginPresenter.register(username, pwd, pwd, 1, mPhone);
        }
    }

    @Override
    public void showRegisterResult(String username) {
        // Continues as if the code check had returned LoginManager's current token and expiry,
        // which leads to the bind.
        showCheckCodeResult(LoginManager.getInstance().getAccessToken(), LoginManager.getInstance().getExpiresIn());
    }

    @Override
    public void showCheckMobileFailed(int resultCode, String errorMsg) {
        // Each failure of the login chain ends the same way: progress bar closed and the message
        // toasted.
        showFailed(errorMsg);
    }

    @Override
    public void showVerificationCheckFailed(int resultCode, String errorMsg) {
        showFailed(errorMsg);
    }

    @Override
    public void showCheckUsernameFailed(int resultCode, String errorMsg) {
        showFailed(errorMsg);
    }

    @Override
    public void showRegisterFailed(int resultCode, String errorMsg) {
        showFailed(errorMsg);
    }

    /**
     * The callbacks below do nothing; of the login presenter this screen calls only checkMobile,
     * verificationCheck, checkUsername and register.
     */
    @Override
    public void showVerifyCodeFailed(int resultCode, String errorMsg) {
    }

    @Override
    public void showVerifyCodeResult() {
    }

    @Override
    public void showLoginFailed(int resultCode, String errorMsg) {
    }

    @Override
    public void showLoginResult() {
    }

    @Override
    public void showThirdAuthFailed(int resultCode, String errorMsg) {
    }

    @Override
    public void showThirdAuthResult(boolean isNeedBind, String thirdType, String openId) {
    }

    @Override
    public void showUserInfoFailed(int resultCode, String errorMsg) {
    }

    @Override
    public void showUserInfoResult(UserData userData) {
    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }
}
