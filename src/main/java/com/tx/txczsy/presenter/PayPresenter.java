/*
 * Each method starts one HttpManager request, parses its JSON body with Gson or org.json, and
 * calls one view method, passing back values the caller gave it (isLaunchPay, requestTimes, the
 * pay type). getOrderInfoPre and getOrderStatusAfterPay both call HttpManager.getOrderInfo and
 * differ only in which view method they feed. Every Subscription goes to addSubscrebe.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonutilslib.Utils;
import com.google.gson.Gson;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.OrderInfoPre;
import com.tx.txczsy.bean.WxPayBean;
import com.tx.txczsy.net.HttpManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscription;

/**
 * Presenter for the pay screen: the order's price and status, the pay types, and the launch of a
 * payment, whose answer is a WeChat Pay request for "wxpay" and an Alipay order string otherwise.
 */
public class PayPresenter extends BPresenter<PayContract.IPayView>
        implements PayContract.IPayPresenter<PayContract.IPayView> {

    @Override
    public void getOrderInfoPre(String order_sn, final boolean isLaunchPay) {
        Subscription subscription = HttpManager.getOrderInfo(order_sn, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showOrderInfoPreFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // isLaunchPay is final so the callback can hand it back, unchanged, next to the
                // parsed order.
                mView.showOrderInfoPre(new Gson().fromJson(s, OrderInfoPre.class), isLaunchPay);
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getPayType(String bid, String limit) {
        Subscription subscription = HttpManager.getCsData2(bid, limit, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showPayTypeFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    // new JSONArray throws JSONException when the body is not a JSON array; for
                    // example, "{}" ends in showPayTypeFailed with code -1 instead of a result.
                    ArrayList<BaseCSItem> baseCSItems = Utils.parseJsonArr(new JSONArray(s), BaseCSItem.class);
                    mView.showPayTypeResult(baseCSItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The fixed code -1 and its message mark a body that did not parse, as opposed
                    // to a failed request.
                    mView.showPayTypeFailed(-1, "数据有误");
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void launchPay(String order_title, final String paytype, String business_types, String relation, double money, String return_url) {
        Subscription subscription = HttpManager.launchPay(order_title, paytype, business_types, relation, money, return_url, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showLaunchPayFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                // Comparing from the literal side means a null paytype takes the Alipay branch
                // instead of throwing; any value other than exactly "wxpay", such as "alipay" or
                // "WXPAY", does the same.
                if ("wxpay".equals(paytype)) {
                    // Only the WeChat answer is parsed, into a WxPayBean.
                    mView.showLaunchWxPayResult(new Gson().fromJson(s, WxPayBean.class));
                } else {
                    // The Alipay answer reaches the view as the raw body string.
                    mView.showLaunchAlipayPayResult(s);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getOrderStatusAfterPay(String order_sn, final int requestTimes) {
        Subscription subscription = HttpManager.getOrderInfo(order_sn, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                // A failed poll is reported through the same showOrderInfoPreFailed that
                // getOrderInfoPre uses, and requestTimes is not passed along on this path.
                mView.showOrderInfoPreFailed(resultCode, errorMsg);
            }

            @Override
            public void onNext(String s) {
                mView.showOrderInfoAfterPay(new Gson().fromJson(s, OrderInfoPre.class), requestTimes);
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }
}
