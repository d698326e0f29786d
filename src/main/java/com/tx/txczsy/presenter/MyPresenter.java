/*
 * Runs the personal tab's four requests: account info and logout go through the login module's
 * HttpManager, while order records and service info go through the app's own. Each callback either
 * turns the body into a bean with Gson or ignores it, then calls the matching view method. Each
 * Subscription goes to addSubscrebe.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.presenter.BPresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tx.loginmodule.bean.UserData;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.CsRecordServerInfo;
import com.tx.txczsy.net.HttpManager;

import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Presenter for the personal tab: the account (login module), its order records with their
 * services' names (the app's HttpManager) and logout.
 */
public class MyPresenter extends BPresenter<MyContract.IMyView>
        implements MyContract.IMyPresenter<MyContract.IMyView> {

    @Override
    public void getUserInfo() {
        // The name is fully qualified because the app's own HttpManager is imported under the
        // short name; Cons.APP_ID_CZSY is passed as the app id.
        Subscription subscription = com.tx.loginmodule.http.HttpManager.getUserInfo(Cons.APP_ID_CZSY, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showUserInfoFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // UserData is the login module's bean, not one from the app's bean package.
                mView.showUserInfoResult(new Gson().fromJson(s, UserData.class));
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getCsRecord(int page, int limit) {
        Subscription subscription = HttpManager.getCsRecord(page, limit, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCsResultFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                mView.showCsRecordResult(new Gson().fromJson(s, CsRecordBean.class));
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void logout() {
        Subscription subscription = com.tx.loginmodule.http.HttpManager.logout(Cons.APP_ID_CZSY, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showLogoutFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // The body of a successful logout is not read; reaching onNext is the only success
                // signal.
                mView.showLogout();
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getServersInfo(final List<CsRecordBean.ListBean> listBeans, String serverId) {
        Subscription subscription = HttpManager.getServersInfo(serverId, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showServersInfoFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // A plain Map.class would leave Gson building generic maps for the values; the
                // TypeToken makes them CsRecordServerInfo objects.
                Map<String, CsRecordServerInfo> map = new Gson().fromJson(s, new TypeToken<Map<String, CsRecordServerInfo>>() {
                }.getType());
                mView.showServersInfoResult(map, listBeans);
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }
}
