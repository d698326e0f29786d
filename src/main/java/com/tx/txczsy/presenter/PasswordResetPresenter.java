/*
 * Sends the token and both password fields to the login module and maps the answer to success or
 * failure on the view.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.presenter.BPresenter;
import com.tx.loginmodule.http.HttpManager;

/**
 * Sets a new password with the token the screen was given (the account need not be logged in).
 */
public class PasswordResetPresenter extends BPresenter<PasswordResetContract.IPasswordResetView>
        implements PasswordResetContract.IPasswordResetPresenter<PasswordResetContract.IPasswordResetView> {

    @Override
    public void resetPassword(String access_token, String password, String pwdconfirm) {
        // This reuses RegisterPresenter.Callback, which is reachable because both classes share a
        // package, to get its empty onCompleted.
        addSubscrebe(HttpManager.resetPassword(Cons.APP_ID_CZSY, access_token, password, pwdconfirm, new RegisterPresenter.Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showResetPasswordFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // The response body is not read; any onNext counts as success.
                mView.showResetPasswordResult();
            }
        }));
    }
}
