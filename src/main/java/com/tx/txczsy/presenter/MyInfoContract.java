/*
 * Declares the contract for the personal information screen. The presenter loads and edits the
 * user profile, uploads an avatar, logs out, and reads or saves extended info items. The view has
 * one success callback and one failure callback for each of these requests.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.loginmodule.bean.UserData;
import com.tx.txczsy.bean.ExtendItem;
import com.tx.txczsy.bean.ExtendUserInfo;

import java.util.List;
import java.util.Map;

public interface MyInfoContract {
    interface IMyInfoPresenter<T> extends BaseContract.BasePresenter<T>{
        void getUserInfo();
        void uploadAvatar(String data);
        /**
         * MyInfoPresenter sends this map of field names to values as given and hands the same map
         * back through showEditUserResult.
         */
        void editUser(Map<String,Object> paramJson);
        void logout();
        void getExtendInfo();
        void saveExtendInfo(List<ExtendItem> extendItems);
    }

    interface IMyInfoView extends BaseContract.BaseView{

        void showUserInfoResult(UserData userData);

        void showUserInfoFailed(int resultCode, String errorMsg);

        /**
         * url is the address read from the upload reply's url field.
         */
        void showUploadSuccess(String url);

        void showUploadFailed(int resultCode, String errorMsg);


        void showEditUserResult(Map<String, Object> paramJson);

        void showEditUserFailed(int resultCode, String errorMsg);

        void showLogout();

        void showLogoutFailed(int resultCode, String errorMsg);

        /**
         * ExtendUserInfo is filled from the server reply; it can be empty when that reply is not a
         * JSON object.
         */
        void showExtendInfo(ExtendUserInfo extendUserInfo);

        void showExtendInfoFailed(int resultCode, String errorMsg);

        void showSaveExtendInfoResult();

        void showSaveExtendInfoFailed(int resultCode, String errorMsg);
    }
}
