/*
 * Every public call builds a fresh parameter map. The private get or post helper then adds app_id
 * and hands the map to the shared HttpUtil instance without extra headers. Results reach the
 * caller as raw response strings through IResponseCallback2, and parsing is left to callers such
 * as HomePresenter and YuChengFragment. Only createOrder and getCsRecord put
 * is_need_access_token=1 into the path.
 */
package com.tx.txczsy.net;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.net.HttpUtil;
import com.dh.commonlibrary.net.IResponseCallback2;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * Static wrappers for the app's own endpoints (app_id 22). Each returns the Subscription so callers
 * can unsubscribe.
 */
public class HttpManager {
    /**
     * Converted once; every request sends it as the app_id parameter.
     */
    private static final String APP_ID = String.valueOf(Cons.APP_ID_CZSY);

    /***
     * 数据块列表 (文章 / 支付方式)
     * @param bid 数据块id
     * @param limit 条数
     */
    public static Subscription getCsData2(String bid, String limit, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // limit is passed through as the caller's string, unlike getCsRecord, which converts its
        // ints.
        params.put("limit", limit);
        return get("v1/app.datablock/getdata.html", params, callback);
    }

    /***
     * 创建订单
     * @param birthday yyyy-MM-dd
     * @param hour 出生时辰(0-23)
     */
    public static Subscription createOrder(String username, String gender, String birthday, String hour, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("gender", gender);
        params.put("birthday", birthday);
        params.put("hour", hour);
        // The flag travels in the path's query part, not in the parameter map.
        return post("v1/czsy.order/create.html?is_need_access_token=1", params, callback);
    }

    /***
     * 订单的测算数据
     */
    public static Subscription getCzsyData(String order_sn, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        return get("v1/czsy.order/reading.html", params, callback);
    }

    /***
     * 订单信息 (价格, 支付状态)
     */
    public static Subscription getOrderInfo(String order_sn, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        return get("v1/czsy.order/info.html", params, callback);
    }

    /***
     * 订单的支付信息
     */
    public static Subscription getPayInfo(String order_sn, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        return get("v1/czsy.order/payinfo.html", params, callback);
    }

    /***
     * 发起支付
     * @param paytype alipay / wxpay
     * @param url 订单页地址
     */
    public static Subscription launchPay(String order_title, String paytype, String business_types, String relation, double money, String url, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_title", order_title);
        params.put("paytype", paytype);
        params.put("business_types", business_types);
        params.put("relation", relation);
        // money is sent in Java's decimal form, e.g. 9.9 becomes "9.9" and 10 becomes "10.0".
        params.put("money", String.valueOf(money));
        params.put("url", url);
        return post("v1/czsy.pay/launch.html", params, callback);
    }

    /***
     * 当前帐号的测算记录
     */
    public static Subscription getCsRecord(int page, int limit, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        // Both numbers are sent as strings, e.g. page 1 and limit 20 become "1" and "20".
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        return get("v1/czsy.order/records.html?is_need_access_token=1", params, callback);
    }

    /***
     * 测算服务信息
     * @param serverIds 逗号分隔的服务id
     */
    public static Subscription getServersInfo(String serverIds, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", serverIds);
        return get("v1/czsy.servers/info.html", params, callback);
    }

    private static Subscription get(String url, Map<String, Object> params, IResponseCallback2<String> callback) {
        // Writes into the caller's map, which every public method creates fresh, so no app_id or
        // other parameter carries over between calls.
        params.put("app_id", APP_ID);
        // The Subscription is returned as is, so presenters can register it with addSubscrebe.
        return HttpUtil.getInstance().getWithoutHeader(url, params, callback);
    }

    private static Subscription post(String url, Map<String, Object> params, IResponseCallback2<String> callback) {
        // Same as get, sent through postWithoutHeader.
        params.put("app_id", APP_ID);
        return HttpUtil.getInstance().postWithoutHeader(url, params, callback);
    }
}
