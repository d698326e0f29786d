/*
 * Lets a presenter send a token and a password typed twice, and tells the view only whether the
 * reset succeeded or failed with a code and message.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;

public interface PasswordResetContract {
    interface IPasswordResetPresenter<T> extends BaseContract.BasePresenter<T> {
        void resetPassword(String access_token, String password, String pwdconfirm);
    }

    interface IPasswordResetView extends BaseContract.BaseView {
        void showResetPasswordFailed(int resultCode, String errorMsg);

        void showResetPasswordResult();
    }
}
