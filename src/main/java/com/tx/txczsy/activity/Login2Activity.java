/*
 * Implements phone-and-password login plus third-party login as the view side of LoginPresenter:
 * click handlers start a request, and the presenter answers through the show*Result and
 * show*Failed callbacks, which chain the next request. A password login goes checkMobile, then
 * loginWithMobilePassword, then getUserInfo. A third-party login goes thirdAuth, then either a
 * phone-binding screen or getUserInfo. Each successful chain ends in showUserInfoResult, which
 * stores the user, sets the push alias and calls returnData to post a LoginEvent and finish. The
 * presenter is attached and EventBus registered in initData, and both are released in onDestroy.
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
import com.dh.commonutilslib.SharedPreferencesUtil;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 密码登录
 */

public class Login2Activity extends BaseActivity implements LoginContract.LoginView {
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    private LoginPresenter mPresenter;
    private WXLoginUtil mWxLoginUtil;
    private SinaLoginUtil mSinaLoginUtil;
    private QQLoginUtil mQqLoginUtil;
    /**
     * Phone and password are captured at the login click and kept here because
     * showCheckMobileResult runs later and needs them for loginWithMobilePassword.
     */
    private String mPhone;
    private String mPassword;
    /**
     * Value of the "from" extra, 0 when absent; a value of 2 makes both returnData and
     * loginSuccess open MyInfoActivity before finishing.
     */
    private int mFrom;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login2;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);
        // Registered here so loginSuccess receives LoginEvents; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mFrom = getIntent().getIntExtra("from", 0);
    }

    @Override
    public void initView() {
        mTvRightTitle.setText("注册");
        mTvRightTitle.setTextColor(getResources().getColor(R.color.c_a3d4ed));
        mTvRightTitle.setTextSize(14);
    }

    @OnClick({R.id.iv_weixin_auth, R.id.iv_weibo_auth, R.id.iv_qq_auth, R.id.tv_user_privacy, R.id.tv_forget_password, R.id.tv_verify_code_login, R.id.tv_login, R.id.layout_header_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weixin_auth:
                mWxLoginUtil = new WXLoginUtil(this, "YOUR_WECHAT_APP_ID");
                // Clears any stale "wxcode" before a new auth request, so onResume only consumes
                // the code from this attempt.
                SharedPreferencesUtil.getInstance().remove("wxcode");
                mWxLoginUtil.sendAuthRequest();
                break;
            case R.id.iv_weibo_auth:
                mSinaLoginUtil = new SinaLoginUtil(this);
                // The util is kept in a field so onActivityResult can forward the SDK result to
                // it; the callback then starts thirdAuth with the returned openId.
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
            case R.id.tv_forget_password:
                // Password reset reuses BindActivity with from=1. Request code 44 is handled in
                // onActivityResult, which fetches user info when the screen returns RESULT_OK with
                // data.
                Intent intent = new Intent(this, BindActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 44);
                break;
            case R.id.tv_verify_code_login:
                startActivity(new Intent(this, LoginWithCodeActivity.class));
                break;
            case R.id.tv_login:
                // Checks run in order: empty phone, then a length other than 11 (for example a
                // 10-digit entry), then empty password. Each failure toasts and returns before any
                // request is made. The password is not trimmed, so surrounding spaces count.
                mPhone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请输入手机号");
                    return;
                }
                if (mPhone.length() != 11) {
                    ToastUtils.showToast(this, "手机格式有误");
                    return;
                }
                mPassword = mEtPassword.getText().toString();
                if (TextUtils.isEmpty(mPassword)) {
                    ToastUtils.showToast(this, "请输入密码");
                    return;
                }
                // The progress bar stays up through the whole request chain and is closed by
                // whichever failure callback or final user-info callback ends it.
                LoadingUtil.showDefaultProgressBar(this);
                mPresenter.checkMobile(mPhone);
                break;
            case R.id.layout_header_right:
                // Request code 38 marks registration; a RESULT_OK return fetches user info and
                // completes login here.
                startActivityForResult(new Intent(this, RegisterActivity.class), 38);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "wxcode" means a WeChat authorization finished while this screen was paused.
        // It is removed before use so a later resume cannot exchange the same code twice. The util
        // is rebuilt if this instance never created one.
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
        // Results go first to whichever QQ and Weibo utils were created, so their SDK callbacks
        // can fire before the request codes below are checked.
        if (mQqLoginUtil != null) {
            mQqLoginUtil.onActivityResult(requestCode, resultCode, data);
        }
        if (mSinaLoginUtil != null) {
            mSinaLoginUtil.ssoCallBack(requestCode, resultCode, data);
        }
        // Request code 36 comes from the phone-binding screen opened in showThirdAuthResult, and
        // 38 from registration; on RESULT_OK from either, the flow continues at getUserInfo.
        if ((requestCode == 36 || requestCode == 38) && resultCode == RESULT_OK) {
            LoadingUtil.showDefaultProgressBar(this);
            mPresenter.getUserInfo();
        } else if (requestCode == 44 && resultCode == RESULT_OK) {
            if (data != null) {
                LoadingUtil.showProgressBar(this, "登录中，请稍候...", true);
                mPresenter.getUserInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWxLoginUtil != null) {
            mWxLoginUtil.clear();
        }
        EventBus.getDefault().unregister(this);
        mPresenter.detachView();
    }

    /**
     * Shared entry for all three providers; note that the presenter takes the arguments in the
     * order thirdType, openId, appId.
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
        // Password login succeeded; the progress bar stays open because the chain continues with
        // getUserInfo.
        mPresenter.getUserInfo();
    }

    @Override
    public void showLoginFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showThirdAuthResult(boolean isNeedToBindPhone, String thirdType, String openId) {
        // Accounts that still need a phone go to BindActivity with the provider type and openId
        // under request code 36. Other accounts store the openId in LoginManager and fetch user
        // info directly.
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
        // returnData runs on failure too, so the screen closes either way and the LoginEvent
        // carries the outcome.
        returnData(false);
    }

    @Override
    public void showCheckMobileResult(boolean isExist) {
        if (isExist) {
            mPresenter.loginWithMobilePassword(mPhone, mPassword, "mobile");
        } else {
            LoadingUtil.closeProgressBar();
            ToastUtils.showToast(this,"该帐号不存在");
        }
    }

    @Override
    public void showCheckMobileFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showCheckUsernameResult(boolean isExist, String username) {
        // If the generated username is taken, a fresh random one, with its length from
        // getRandomNumFrom6To12, is checked again until one is free. A free name registers with a
        // random 6-character password passed as both password arguments, the value 1 and the
        // stored phone.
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

    }

    @Override
    public void showVerificationCheckFailed(int code, String msg) {

    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    /**
     * Ends every user-info attempt: it opens MyInfoActivity when from is 2, posts a LoginEvent
     * with fromSelf true so this activity's own loginSuccess ignores it, and then finishes.
     */
    private void returnData(boolean isGetUserInfoSuccess) {

        if (mFrom == 2) {
            Intent intent = new Intent(this, MyInfoActivity.class);
            startActivity(intent);
        }
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setFromSelf(true);
        loginEvent.setGetUserInfoSuccess(isGetUserInfoSuccess);
        EventBus.getDefault().post(loginEvent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(LoginEvent loginEvent) {
        // Only events posted elsewhere, with fromSelf false, close this screen; its own event is
        // skipped because returnData already finishes.
        if (!loginEvent.isFromSelf()) {
            if (mFrom == 2) {
                Intent intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }
}
