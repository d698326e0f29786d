/*
 * Handles the personal information screen's requests through the login module's HttpManager, all
 * sent with APP_ID_CZSY. Each method sends one request, registers the Subscription with
 * addSubscrebe, and reports through the matching pair of callbacks on mView. Replies are read in
 * different ways. Extended info and user info are mapped with Gson, and the avatar upload reads a
 * url field. Logout, edit and save treat any successful reply as done without reading the body.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.google.gson.Gson;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.http.HttpManager;
import com.tx.txczsy.bean.ExtendItem;
import com.tx.txczsy.bean.ExtendUserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class MyInfoPresenter extends BPresenter<MyInfoContract.IMyInfoView>
        implements MyInfoContract.IMyInfoPresenter<MyInfoContract.IMyInfoView> {

    @Override
    public void getExtendInfo() {
        Subscription subscription = HttpManager.getExtendInfo(Cons.APP_ID_CZSY, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showExtendInfoFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    ExtendUserInfo extendUserInfo = new Gson().fromJson(jsonObject.toString(), ExtendUserInfo.class);
                    mView.showExtendInfo(extendUserInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object still counts as a success: the view
                    // receives an empty ExtendUserInfo rather than a failure callback.
                    mView.showExtendInfo(new ExtendUserInfo());
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void saveExtendInfo(List<ExtendItem> extendItems) {
        // Items are flattened into indexed form keys, so list order decides the indices. For
        // example, two items give title[0][title], title[0][key], title[0][value], then
        // title[1][title], title[1][key] and title[1][value]. An empty list sends an empty map.
        Map<String,Object> map = new HashMap<>();
        for (int i = 0; i < extendItems.size(); i++) {
            ExtendItem extendItem = extendItems.get(i);
            map.put("title["+i+"][title]",extendItem.getTitle());
            map.put("title["+i+"][key]",extendItem.getKey());
            map.put("title["+i+"][value]",extendItem.getValue());
        }
        Subscription subscription = HttpManager.saveExtendInfo(Cons.APP_ID_CZSY, map, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showSaveExtendInfoFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                mView.showSaveExtendInfoResult();
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void logout() {
        Subscription subscription = HttpManager.logout(Cons.APP_ID_CZSY, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showLogoutFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                // The reply body is not read; any successful response counts as logged out.
                mView.showLogout();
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
                // Gson maps the body onto UserData directly, without first building a JSONObject.
                UserData userData = new Gson().fromJson(s, UserData.class);
                mView.showUserInfoResult(userData);
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void uploadAvatar(String data) {
        Subscription subscription = HttpManager.uploadAvatar(Cons.APP_ID_CZSY, data, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showUploadFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String url = jsonObject.getString("url");
                    mView.showUploadSuccess(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures, including a missing url field, are reported with code -1 and
                    // the JSON exception's message.
                    mView.showUploadFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void editUser(Map<String, Object> map) {
        Subscription subscription = HttpManager.editUser(Cons.APP_ID_CZSY, map, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showEditUserFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                // The map that was sent is handed back to the view, so the view updates from the
                // values it requested rather than from the server's reply.
                mView.showEditUserResult(map);
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }
}
