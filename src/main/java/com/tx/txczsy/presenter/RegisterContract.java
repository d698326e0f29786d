/*
 * Splits phone registration into separate requests, each with its own result and failure callback
 * on the view. Two checks report whether a mobile or a username already exists, and registering
 * reports the username it used.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;

/**
 * Registration by phone: mobile check, SMS code, code check, free username, register.
 */
public interface RegisterContract {
    interface IRegisterPresenter<T> extends BaseContract.BasePresenter<T> {
        void checkMobile(String mobile);

        void getVerifyCode(String phone);

        void checkVerifyCode(String phone, String code);

        void checkUsername(String username);

        /**
         * RegisterPresenter sends every argument to the login module as given, including notsms
         * and both passwords.
         */
        void register(String username, String password, String repassword, int notsms, String mobile);
    }

    interface RegisterView extends BaseContract.BaseView {
        void showCheckMobileFailed(int resultCode, String errorMsg);

        void showCheckMobileResult(boolean isExist);

        void showVerifyCodeFailed(int resultCode, String errorMsg);

        void showVerifyCodeResult();

        void showCheckVerifyCodeFailed(int resultCode, String errorMsg);

        void showCheckVerifyCodeResult();

        void showCheckUsernameFailed(int resultCode, String errorMsg);

        /**
         * username is the name that was checked, handed back so the view can match the answer to
         * its input.
         */
        void showCheckUsernameResult(boolean isExist, String username);

        void showRegisterFailed(int resultCode, String errorMsg);

        void showRegisterResult(String username);
    }
}
