/*
 * Declares the contract between the presenter and the view for the "my" screen, covering user
 * info, paged records, logout and server info lookups. Each request is answered by a success
 * callback and a failure callback carrying a result code and a message.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.loginmodule.bean.UserData;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.CsRecordServerInfo;

import java.util.List;
import java.util.Map;

public interface MyContract {
    interface IMyPresenter<T> extends BaseContract.BasePresenter<T>{
        void getUserInfo();
        /**
         * page and limit select which page of records to request and how many records it holds.
         */
        void getCsRecord(int page,int limit);
        void logout();

        void getServersInfo(List<CsRecordBean.ListBean> listBeans, String serverId);

    }

    interface IMyView extends BaseContract.BaseView{
        void showUserInfoResult(UserData userData);
        void showUserInfoFailed(int resultCode, String errorMsg);

        void showCsRecordResult(CsRecordBean csRecordBean);
        void showCsResultFailed(int resultCode, String errorMsg);

        void showLogout();
        void showLogoutFailed(int resultCode, String errorMsg);


        /**
         * The server info arrives as a map from String keys to CsRecordServerInfo, together with a
         * record list.
         */
        void showServersInfoResult(Map<String, CsRecordServerInfo> serversInfo, List<CsRecordBean.ListBean> currentList);
        void showServersInfoFailed(int resultCode, String errorMsg);
    }
}
