/*
 * Lays out the pay flow between presenter and view: read an order's price, list the pay types,
 * launch a payment, then poll the order's status. A launch ends in one of two result callbacks,
 * chosen by the pay type, or in one failure callback.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.OrderInfoPre;
import com.tx.txczsy.bean.WxPayBean;

import java.util.ArrayList;

public interface PayContract {
    interface IPayPresenter<T> extends BaseContract.BasePresenter<T> {
        /**
         * isLaunchPay is handed back to the view with the order's current price.
         */
        void getOrderInfoPre(String order_sn, boolean isLaunchPay);

        void getPayType(String bid, String limit);

        /**
         * money is sent as a double, and the outcome reaches the view through
         * showLaunchWxPayResult, showLaunchAlipayPayResult or showLaunchPayFailed.
         */
        void launchPay(String order_title, String paytype, String business_types, String relation, double money, String return_url);

        /**
         * requestTimes counts the polls, starting at 1.
         */
        void getOrderStatusAfterPay(String order_sn, int requestTimes);
    }

    interface IPayView extends BaseContract.BaseView {
        void showOrderInfoPre(OrderInfoPre orderInfoPre, boolean isLaunchPay);

        void showOrderInfoPreFailed(int code, String msg);

        void showPayTypeResult(ArrayList<BaseCSItem> list);

        void showPayTypeFailed(int code, String msg);

        void showLaunchAlipayPayResult(String data);

        void showLaunchWxPayResult(WxPayBean bean);

        void showLaunchPayFailed(int code, String msg);

        /**
         * requestTimes comes back exactly as it was given to getOrderStatusAfterPay.
         */
        void showOrderInfoAfterPay(OrderInfoPre orderInfoPre, int requestTimes);
    }
}
