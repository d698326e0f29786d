/*
 * Drives the login view's account flows through the login module's HttpManager. Each method sends
 * one request tagged with an app id constant, registers the Subscription with addSubscrebe, and
 * turns the reply into one success or failure callback on mView. The mobile, password, third-party
 * and register flows share one step: they read token and expires_in from the reply and store them
 * through LoginManager before notifying the view. A view reacting to one of those success
 * callbacks can therefore assume the token is already saved. The check methods turn a reply body
 * of the text true or false into a boolean.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.google.gson.Gson;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.http.HttpManager;
import com.tx.loginmodule.manager.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class LoginPresenter extends BPresenter<LoginContract.LoginView>
        implements LoginContract.ILoginPresenter<LoginContract.LoginView> {



    @Override
    public void getVerifyCode(String phone) {
        // The reply body is ignored; any successful response is reported as the code having been
        // sent.
        Subscription subscription = HttpManager.sendVerifyCode(Cons.APP_ID_CZSY,phone, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showVerifyCodeFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                mView.showVerifyCodeResult();
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void loginWithMobile(String phone, String code) {
        // In the mobileLogin call, the code argument comes before the phone number.
        Subscription subscription = HttpManager.mobileLogin(Cons.APP_ID_CZSY,code,phone, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showLoginFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    // A successful body must carry token and expires_in. The token is saved before
                    // showLoginResult is called.
                    JSONObject jsonObject = new JSONObject(s);
                    String token = jsonObject.getString("token");
                    long expires_in = jsonObject.getLong("expires_in");
                    LoginManager.getInstance().saveAccessTokenAndExpireIn(token,expires_in);
                    mView.showLoginResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void loginWithMobilePassword(String username, String password, String keyStr) {
        // keyStr is forwarded to accountLogin along with the credentials, and the reply is handled
        // the same way as in loginWithMobile.
        Subscription subscription = HttpManager.accountLogin(Cons.APP_ID_CZSY, username, password, keyStr, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showLoginFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String token = jsonObject.getString("token");
                    long expires_in = jsonObject.getLong("expires_in");
                    LoginManager.getInstance().saveAccessTokenAndExpireIn(token,expires_in);
                    mView.showLoginResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void thirdAuth(String thirdType, String openId, String unionid) {
        // thirdType is not sent to the server; it is only passed back to the view together with
        // openId.
        Subscription subscription = HttpManager.thirdAuthLogin(Cons.APP_ID_CZSY, openId, unionid, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                // A status other than 1: the third-party account still has to be bound
                if (resultCode == Cons.ERROR_CODE_RETURN_STATUS_ZERO){
                    mView.showThirdAuthResult(true,thirdType,openId);
                }else{
                    mView.showThirdAuthFailed(resultCode,errorMsg);
                }
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String token = jsonObject.getString("token");
                    long expires_in = jsonObject.getLong("expires_in");
                    LoginManager.getInstance().saveAccessTokenAndExpireIn(token,expires_in);
                    // A token in the reply means the account is already bound, so isNeedBind is
                    // false.
                    mView.showThirdAuthResult(false,thirdType,openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getUserInfo() {
        Subscription subscription = HttpManager.getUserInfo(Cons.APP_ID_CZSY, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showUserInfoFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Building the JSONObject first checks that the body is a JSON object before
                    // Gson maps it onto UserData.
                    UserData userData = new Gson().fromJson(jsonObject.toString(),UserData.class);
                    mView.showUserInfoResult(userData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void checkMobile(String mobile) {
        Subscription subscription = HttpManager.checkMobile(Cons.APP_ID_CZSY, mobile, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCheckMobileFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    // Boolean.valueOf returns true only for the text "true" in any letter case.
                    // Any other body, including null, gives false rather than throwing.
                    boolean b = Boolean.valueOf(s);
                    mView.showCheckMobileResult(b);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void checkUsername(String username) {
        Subscription subscription = HttpManager.checkUsername(Cons.APP_ID_CZSY, username, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCheckUsernameFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    boolean b = Boolean.valueOf(s);
                    // username is the argument of the enclosing call, passed back with the answer.
                    mView.showCheckUsernameResult(b,username);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void register(String username, String password, String repassword, int notsms, String mobile) {
        // notsms is forwarded as an int flag. On success the reply's token is saved just as after
        // a login, and the registered username is passed to the view.
        Subscription subscription = HttpManager.register(Cons.APP_ID_CZSY,username,password,repassword,notsms,mobile, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showRegisterFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String token = jsonObject.getString("token");
                    long expires_in = jsonObject.getLong("expires_in");
                    LoginManager.getInstance().saveAccessTokenAndExpireIn(token,expires_in);
                    mView.showRegisterResult(username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void verificationCheck(String mobile, String code) {
        // Unlike the other requests in this class, this one is sent with APP_ID_TXAPP instead of
        // APP_ID_CZSY.
        Subscription subscription = HttpManager.verificationCheck(Cons.APP_ID_TXAPP, mobile, code, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showVerificationCheckFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    boolean isCorrect = Boolean.valueOf(s);
                    mView.showVerificationCheckResult(isCorrect,mobile,code);
                } catch (Exception e) {
                    // Any exception here, including one thrown by the view callback, is reported
                    // as failure code ERROR_CODE_EXCEPTION.
                    mView.showVerificationCheckFailed(Cons.ERROR_CODE_EXCEPTION,"数据出错了");
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }
}
