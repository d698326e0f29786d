/*
 * Declares the contract between the presenter and the view for login and registration. The
 * presenter interface lists the requests, covering codes, logins, third-party auth, user info,
 * availability checks and registration. The view interface gives each request a failure callback
 * that takes a result code and a message, plus a success callback that carries the outcome.
 * LoginPresenter binds the type parameter T to LoginView.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.loginmodule.bean.UserData;

public interface LoginContract {
    interface ILoginPresenter<T> extends BaseContract.BasePresenter<T>{
        void getVerifyCode(String phone);

        void loginWithMobile(String phone, String code);

        void loginWithMobilePassword(String username, String password, String keyStr);

        void thirdAuth(String thirdType, String openId, String unionid);

        void getUserInfo();

        void checkMobile(String mobile);

        void checkUsername(String username);

        void register(String username, String password, String repassword, int notsms, String mobile);

        void verificationCheck(String mobile, String code);
    }

    interface LoginView extends BaseContract.BaseView{
        //获取验证码接口错误数据处理
        void showVerifyCodeFailed(int resultCode, String errorMsg);
        //获取验证码接口正确数据处理
        void showVerifyCodeResult();

        void showLoginFailed(int resultCode, String errorMsg);

        void showLoginResult();

        void showThirdAuthFailed(int resultCode, String errorMsg);
        /**
         * isNeedBind is true when the third-party account still has to be bound and false after a
         * successful login. thirdType and openId are passed back from the original call.
         */
        void showThirdAuthResult(boolean isNeedBind, String thirdType, String openId);

        void showUserInfoFailed(int resultCode, String errorMsg);
        void showUserInfoResult(UserData userData);

        void showCheckMobileFailed(int resultCode, String errorMsg);
        void showCheckMobileResult(boolean checkResult);
        /**
         * The checked username is passed back with the boolean, so the answer can be matched to
         * the name that was asked about.
         */
        void showCheckUsernameResult(boolean checkResult, String username);

        void showCheckUsernameFailed(int resultCode, String errorMsg);

        void showRegisterFailed(int resultCode, String errorMsg);
        void showRegisterResult(String username);

        void showVerificationCheckFailed(int resultCode, String errorMsg);
        /**
         * mobile and code are passed back unchanged together with the outcome of the check.
         */
        void showVerificationCheckResult(boolean isSucc, String mobile, String code);
    }
}
