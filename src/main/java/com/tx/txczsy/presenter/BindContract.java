/*
 * The presenter's three calls map one to one onto view results: getVerifyCode to
 * showVerifyCodeResult, checkCode to showCheckCodeResult, bind to showBindResult. Failures of the
 * last two go to showFailed.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;

/**
 * Phone + SMS code proven on the server (the SMS login answers a token), then either a third-party
 * bind with that token or a password reset.
 */
public interface BindContract {
    interface IBindPresenter<T> extends BaseContract.BasePresenter<T> {
        void getVerifyCode(String phone);

        void checkCode(String phone, String code);

        void bind(String access_token, String openId, String appid);
    }

    interface IBindView extends BaseContract.BaseView {
        void showVerifyCodeResult(boolean isSent, String msg);

        void showCheckCodeResult(String access_token, long expires_in);

        void showBindResult();

        void showFailed(String errorMsg);
    }
}
