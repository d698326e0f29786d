/*
 * Each presenter request has a matching view callback. The User passed to getBZZSYData,
 * getOrderInfo and getPayInfo comes back unchanged beside the result, so the view knows which
 * person the result belongs to. The Failed callbacks carry the server's result code and message,
 * or -1 for a reading that does not parse.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.OrderInfoPre;
import com.tx.txczsy.bean.PayInfo;
import com.tx.txczsy.bean.User;

/**
 * Contract for the home screen: the selected person or the sample, a new order, the reading and
 * the order's pay state.
 */
public interface HomeContract {
    interface IHomePresenter<T> extends BaseContract.BasePresenter<T> {
        void getSelectedUser();

        /**
         * isDefault is only copied onto the resulting CZSYData.
         */
        void getDefaultData(boolean isDefault);

        void createOrder(String username, String gender, String birthday, String hour, long time);

        void saveUser(User user);

        void getBZZSYData(User user);

        void updateUserWithCsData(int id, String csData);

        /**
         * isPaid is stored as status 1 or 0.
         */
        void updateUser(int id, boolean isPaid);

        void getOrderInfo(String order_sn, User user);

        void getPayInfo(String order_sn, User user);
    }

    interface IHomeView extends BaseContract.BaseView {
        /**
         * user is null when nobody is selected.
         */
        void showUserResult(User user);

        void showDefaultResult(CZSYData czsyData);

        void showCreateOrderResult(OrderInfo orderInfo, String result);

        void showCreateOrderFailed(int errorCode, String errorMsg);

        void showSaveUserResult(User user);

        /**
         * csDataJson is the raw body the CZSYData was parsed from; the same string is also set as
         * user's csData.
         */
        void showBZZSYResult(User user, CZSYData czsyData, String csDataJson);

        void showBZZSYFailed(int errorCode, String errorMsg);

        void showUpdateUserResult(User user);

        void showGetOrderInfoPreResult(OrderInfoPre orderInfoPre, User user);

        void showGetOrderInfoPreResultFailed(int errorCode, String errorMsg);

        void showPayInfoResult(PayInfo payInfo, User user);

        void showPayInfoFailed(int errorCode, String errorMsg);

        void updateUserInfo(User user);
    }
}
