/*
 * Wraps five login-module calls, each returning a Subscription that goes to addSubscrebe, and
 * turns their string bodies into view calls. A "true" or "false" body becomes a boolean, and the
 * register body is read as JSON for its token. Callback supplies the empty onCompleted that all of
 * them share.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.presenter.BPresenter;
import com.tx.loginmodule.http.HttpManager;
import com.tx.loginmodule.manager.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration calls over the login module's HttpManager. Registering logs in: the token is saved
 * before showRegisterResult.
 */
public class RegisterPresenter extends BPresenter<RegisterContract.RegisterView>
        implements RegisterContract.IRegisterPresenter<RegisterContract.RegisterView> {

    @Override
    public void checkMobile(String mobile) {
        addSubscrebe(HttpManager.checkMobile(Cons.APP_ID_CZSY, mobile, new Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCheckMobileFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // Boolean.valueOf is true only for "true" in any letter case; "1", an empty body
                // or null all become false, and the mobile is then reported as not existing.
                mView.showCheckMobileResult(Boolean.valueOf(s));
            }
        }));
    }

    @Override
    public void getVerifyCode(String phone) {
        addSubscrebe(HttpManager.sendVerifyCode(Cons.APP_ID_CZSY, phone, new Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showVerifyCodeFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                mView.showVerifyCodeResult();
            }
        }));
    }

    @Override
    public void checkVerifyCode(String phone, String code) {
        addSubscrebe(HttpManager.checkVerifyCode(Cons.APP_ID_CZSY, phone, code, new Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCheckVerifyCodeFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // Any body other than "true" means the code was wrong, so it goes to the failure
                // callback with -1 rather than to the result.
                if (Boolean.valueOf(s)) {
                    mView.showCheckVerifyCodeResult();
                } else {
                    mView.showCheckVerifyCodeFailed(-1, "验证码错误");
                }
            }
        }));
    }

    @Override
    public void checkUsername(String username) {
        addSubscrebe(HttpManager.checkUsername(Cons.APP_ID_CZSY, username, new Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCheckUsernameFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // username is read inside the callback without being declared final, which Java 8
                // allows because the parameter is effectively final.
                mView.showCheckUsernameResult(Boolean.valueOf(s), username);
            }
        }));
    }

    @Override
    public void register(String username, String password, String repassword, int notsms, String mobile) {
        addSubscrebe(HttpManager.register(Cons.APP_ID_CZSY, username, password, repassword, notsms, mobile, new Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showRegisterFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both arguments are read before the save, so a body like {"token":"abc"}
                    // throws at getLong, saves nothing and fails with -2.
                    LoginManager.getInstance().saveAccessTokenAndExpireIn(jsonObject.getString("token"), jsonObject.getLong("expires_in"));
                    mView.showRegisterResult(username);
                } catch (JSONException e) {
                    // -2 marks a register body that did not parse, separate from the -1 used for a
                    // wrong verify code.
                    mView.showRegisterFailed(-2, "数据出错了");
                }
            }
        }));
    }

    /**
     * This class is package-private and static so PasswordResetPresenter can use it too;
     * subclasses still have to supply onNext and onError.
     */
    abstract static class Callback implements IResponseCallback2<String> {
        @Override
        public void onCompleted() {

        }
    }
}
