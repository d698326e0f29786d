/*
 * Runs the contract's three steps through the login module's HttpManager, each with the app's id.
 * Every call is registered with addSubscrebe so it is tracked with the presenter. The callbacks
 * are RegisterPresenter.Callback, so only onError and onNext are handled here. checkCode is a
 * mobile login whose answer yields the token and lifetime that the view later passes to bind.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.presenter.BPresenter;
import com.tx.loginmodule.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPresenter extends BPresenter<BindContract.IBindView>
        implements BindContract.IBindPresenter<BindContract.IBindView> {

    @Override
    public void getVerifyCode(String phone) {
        addSubscrebe(HttpManager.sendVerifyCode(Cons.APP_ID_CZSY, phone, new RegisterPresenter.Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                // A failed send reports through showVerifyCodeResult with false, not through
                // showFailed.
                mView.showVerifyCodeResult(false, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // The success text is fixed; the server's body is not read.
                mView.showVerifyCodeResult(true, "验证码发送成功");
            }
        }));
    }

    @Override
    public void checkCode(String phone, String code) {
        addSubscrebe(HttpManager.mobileLogin(Cons.APP_ID_CZSY, code, phone, new RegisterPresenter.Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showFailed(errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both token and expires_in must be present; a missing one or an unparsable
                    // body becomes the generic failure below.
                    mView.showCheckCodeResult(jsonObject.getString("token"), jsonObject.getLong("expires_in"));
                } catch (JSONException e) {
                    mView.showFailed("数据出错了");
                }
            }
        }));
    }

    @Override
    public void bind(String access_token, String openId, String appid) {
        addSubscrebe(HttpManager.bind(Cons.APP_ID_CZSY, access_token, openId, appid, new RegisterPresenter.Callback() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showFailed(errorMsg);
            }

            @Override
            public void onNext(String s) {
                // The body of a successful bind is not read.
                mView.showBindResult();
            }
        }));
    }
}
