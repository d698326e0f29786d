/*
 * Lets the user set a new password by typing it twice, checking it on the device, and sending it
 * with the access token from the launching Intent to PasswordResetPresenter. The presenter reports
 * back through showResetPasswordResult or showResetPasswordFailed. On success the token and expiry
 * the caller passed in go back unchanged in a RESULT_OK Intent and the screen closes. The
 * presenter is attached in initData and detached in onDestroy.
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
import com.dh.commonutilslib.RegUtil;
import com.dh.commonutilslib.ToastUtils;
import com.tx.txczsy.R;
import com.tx.txczsy.presenter.PasswordResetContract;
import com.tx.txczsy.presenter.PasswordResetPresenter;

public class PasswordResetActivity extends BaseActivity implements PasswordResetContract.IPasswordResetView {
    private PasswordResetPresenter mPresenter;
    /**
     * Read from the launching Intent, sent with the reset request, and returned in the result
     * Intent on success.
     */
    private String access_token = "";
    private long expires_in = 0;

    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.et_confirm_password)
    EditText mEtConfirmPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_reset;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new PasswordResetPresenter();
        mPresenter.attachView(this);
        access_token = getIntent().getStringExtra("access_token");
        // Defaults to 0 when the caller passes no expires_in extra.
        expires_in = getIntent().getLongExtra("expires_in", 0);
    }

    @Override
    public void initView() {

    }

    @OnClick({R.id.tv_reset_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_password:
                // Checks run in order: empty, then format, then match. The first failure shows a
                // toast and returns before the presenter is called.
                String password = mEtPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(PasswordResetActivity.this, "请输入密码");
                    return;
                }
                boolean checkPassword = RegUtil.checkPassword(password);
                if (!checkPassword) {
                    ToastUtils.showToast(PasswordResetActivity.this, "密码格式不正确");
                    return;
                }

                String confirmPwd = mEtConfirmPassword.getText().toString();
                // The comparison is exact and case-sensitive. confirmPwd is only compared to
                // password, so it passes the format rule whenever password does.
                if (!password.equals(confirmPwd)) {
                    ToastUtils.showToast(PasswordResetActivity.this, "密码输入不一致");
                    return;
                }
                // Stays visible until showResetPasswordResult or showResetPasswordFailed closes
                // it.
                LoadingUtil.showDefaultProgressBar(PasswordResetActivity.this);
                mPresenter.resetPassword(access_token, password, confirmPwd);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in initData.
        mPresenter.detachView();
    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void showResetPasswordResult() {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(PasswordResetActivity.this, "密码重置成功");
        Intent intent = new Intent();
        intent.putExtra("access_token", access_token);
        intent.putExtra("expires_in", expires_in);
        // The caller gets RESULT_OK with the same token and expiry it supplied, then this screen
        // finishes.
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void showResetPasswordFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(PasswordResetActivity.this, msg);
    }
}
