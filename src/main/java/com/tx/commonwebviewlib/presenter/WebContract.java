/*
 * Contract pairing a web presenter with its view. The presenter starts the user-info and
 * white-list requests, and the view receives each outcome through a success or a failure method.
 * The CallBackFunction and jsCommand given to getUserInfo come back with either result, so the
 * view can answer the JS call that started the request.
 */
package com.tx.commonwebviewlib.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tx.loginmodule.bean.UserData;

import java.util.List;

public interface WebContract {
    /**
     * T is the view type the presenter is bound to.
     */
    interface IWebPresenter<T> extends BaseContract.BasePresenter<T> {
        /*获取用户信息*/
        void getUserInfo(int app_id, CallBackFunction function, String jsCommand);
        /*获取网页白名单*/
        void getWhiteList();
    }

    interface IWebView extends BaseContract.BaseView {
        /*展示获取用户信息的网络请求结果*/
        void showUserInfoResult(UserData userData, CallBackFunction function, String jsCommand);
        /*展示获取用户信息的网络请求失败*/
        void showUserInfoFailed(int errorCode, String msg, CallBackFunction function, String jsCommand);
        /*展示从网络获取的有效的webview白名单*/
        void showWhiteListResult(List<String> whiteList);
        /*展示获取白名单失败*/
        void showWhiteListFailed(int errorCode,String msg);
    }
}
