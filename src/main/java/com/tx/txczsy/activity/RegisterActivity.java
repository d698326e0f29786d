/*
 * Registers a new account from a phone number and an SMS code, and generates both the account name
 * and the password at random. Tapping get-code checks that the phone field holds 11 characters and
 * asks the presenter whether the number is already registered. If it is not, and no code was
 * requested in the last 60 seconds, the screen starts a countdown and requests the code. Tapping
 * register sends the phone number and code for checking. On success it tries random usernames
 * until the server reports one as free, then registers with a random password and finishes with
 * RESULT_OK.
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
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.R;
import com.tx.txczsy.presenter.RegisterContract;
import com.tx.txczsy.presenter.RegisterPresenter;
import com.tx.txczsy.utils.StringUtils;

public class RegisterActivity extends BaseActivity implements RegisterContract.RegisterView {
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_verify_code)
    EditText mEtCode;
    @BindView(R.id.tv_get_verify_code)
    TextView mTvGetCode;

    /**
     * Created and attached in initData and detached in onDestroy; every server result comes back
     * through the show* callbacks below.
     */
    private RegisterPresenter mPresenter;
    /**
     * Filled when get-code is tapped and read again on register; both getVerifyCode and register
     * take it from here.
     */
    private String mPhone;
    private String mVerifyCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new RegisterPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Hides the keyboard when the field holds exactly six characters. A seventh typed
                // character gives length 7 and does not trigger it again.
                if (!TextUtils.isEmpty(text) && text.length() == 6) {
                    SoftKeyBoardUtil.hideSoftKeyBroad(RegisterActivity.this, mEtCode);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.tv_get_verify_code, R.id.tv_user_privacy, R.id.tv_register})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                mPhone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请输入手机号");
                } else {
                    // Only the length is checked, not the characters; for example "1380013800" (10
                    // characters) gets the format toast.
                    if (mPhone.length() == 11) {
                        SoftKeyBoardUtil.requestEditTextFocus(mEtCode);
                        LoadingUtil.showDefaultProgressBar(this);
                        // The answer arrives in showCheckMobileResult, and the SMS code is only
                        // requested from there.
                        mPresenter.checkMobile(mPhone);
                    } else {
                        ToastUtils.showToast(this, "手机格式有误");
                    }
                }
                break;
            case R.id.tv_user_privacy:
                startActivity(new Intent(this, UserPrivacyActivity.class));
                break;
            case R.id.tv_register:
                mVerifyCode = mEtCode.getText().toString().trim();
                if (TextUtils.isEmpty(mVerifyCode)) {
                    ToastUtils.showToast(this, "请输入手机验证码");
                } else {
                    // The progress bar stays up through verify, username check and register; only
                    // the failure callbacks close it.
                    LoadingUtil.showDefaultProgressBar(this);
                    // The number in the phone field now.
                    mPhone = mEtPhone.getText().toString().trim();
                    mPresenter.checkVerifyCode(mPhone, mVerifyCode);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to the button once the screen is gone. The timer object
        // exists from construction, so this call runs even if start was never called.
        countDownTimer.cancel();
        mPresenter.detachView();
    }

    @Override
    public void showVerifyCodeResult() {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "验证码发送成功");
    }

    @Override
    public void showVerifyCodeFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showCheckVerifyCodeResult() {
        // The name is not used directly; checkUsername first asks whether it is taken and answers
        // in showCheckUsernameResult.
        int randomLength = StringUtils.getRandomNumFrom6To12();
        String username = StringUtils.getRandomCharAndNumr(randomLength);
        mPresenter.checkUsername(username);
    }

    @Override
    public void showCheckVerifyCodeFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showCheckMobileResult(boolean isExist) {
        LoadingUtil.closeProgressBar();
        if (isExist) {
            ToastUtils.showToast(this, "该手机号已注册，请直接登录");
        } else {
            // The cooldown start is kept in SharedPreferences so it outlives this screen; the
            // default 0 means no earlier request. Example: stored 10:00:00, now 10:00:45,
            // difference 45000 < 60000, so a toast is shown and nothing is sent.
            long startGetCodeTime = SharedPreferencesUtil.getInstance().getLong("startGetCodeTime", 0L);
            long curTime = System.currentTimeMillis();
            if ((curTime - startGetCodeTime) < 60 * 1000) {
                ToastUtils.showToast(this, "一分钟内不能频繁获取短信");
                return;
            }
            // The button is disabled, the countdown started and the timestamp stored before the
            // request, so the cooldown applies even if sending then fails.
            mTvGetCode.setEnabled(false);
            countDownTimer.start();
            SharedPreferencesUtil.getInstance().putLong("startGetCodeTime", System.currentTimeMillis());
            mPresenter.getVerifyCode(mPhone);
        }
    }

    @Override
    public void showCheckMobileFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showCheckUsernameResult(boolean isExist, String username) {
        // A taken name leads to another random name and another round trip; this repeats until the
        // server reports a free name.
        if (isExist) {
            int randomLength = StringUtils.getRandomNumFrom6To12();
            String usernameNew = StringUtils.getRandomCharAndNumr(randomLength);
            mPresenter.checkUsername(usernameNew);
        } else {
            // The same six-character random password goes into both password arguments; it is not
            // stored anywhere in this screen.
            String pwd = StringUtils.getRandomCharAndNumr(6);
            mPresenter.register(username, pwd, pwd, 1, mPhone);
        }
    }

    @Override
    public void showCheckUsernameFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "注册失败");
    }

    @Override
    public void showRegisterResult(String username) {
        // Only the username is kept for later login; the generated password is not saved here.
        LoginManager.getInstance().saveUsername(username);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showRegisterFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "注册失败");
    }

    /**
     * Runs for 60 seconds with 1-second ticks. At 59500 ms left, integer division gives 59, and
     * the button shows "59秒后可重发".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Skips text updates while the activity is finishing.
            if (!isFinishing()) {
                mTvGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        @Override
        public void onFinish() {
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
            // Clearing the stored time lets a new request through right after the countdown ends,
            // without waiting on the timestamp check.
            SharedPreferencesUtil.getInstance().remove("startGetCodeTime");
        }
    };

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }
}
