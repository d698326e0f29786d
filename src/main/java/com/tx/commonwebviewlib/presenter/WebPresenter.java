/*
 * Presenter that loads user info and the webview white list for its view. User info comes from
 * HttpManager.getUserInfo: a reply with status 1 is mapped to UserData with Gson, and anything
 * else goes to the failure method. The white list is read from the local LitePal table first. An
 * empty table, or a record older than an hour, leads to a network request, whose reply is parsed,
 * shown and then stored as the cached record. Every request's Subscription is passed to
 * addSubscrebe.
 */
package com.tx.commonwebviewlib.presenter;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.net.HttpUtil;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.tx.commonwebviewlib.bean.WebWhiteListData;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import rx.Subscription;

public class WebPresenter extends BPresenter<WebContract.IWebView> implements WebContract.IWebPresenter<WebContract.IWebView> {
    @Override
    public void getUserInfo(int app_id, final CallBackFunction function, final String jsCommand) {
        // function and jsCommand are captured by the callback, so each result is tied to the JS
        // call that asked for it.
        Subscription subscription = HttpManager.getUserInfo(app_id, new IResponseCallback2<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                // Transport errors pass the library's own result code through, unlike the parse
                // failures below.
                mView.showUserInfoFailed(resultCode, errorMsg, function, jsCommand);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws JSONException when status is missing or not numeric, and that
                    // case ends in the catch below.
                    int status = jsonObject.getInt("status");
                    // Only status 1 counts as success. Any other status, or an answer that does not
                    // parse, is reported with the fixed code ERROR_CODE_EXCEPTION.
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Serialising data back to a string lets Gson map its fields onto
                        // UserData.
                        UserData userData = new Gson().fromJson(data.toString(), UserData.class);
                        mView.showUserInfoResult(userData, function, jsCommand);
                    } else {
                        String msg = jsonObject.getString("msg");
                        mView.showUserInfoFailed(Cons.ERROR_CODE_EXCEPTION, msg, function, jsCommand);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure takes the same failure path and error code as a status other
                    // than 1, with the exception message as its text.
                    mView.showUserInfoFailed(Cons.ERROR_CODE_EXCEPTION, e.getMessage(), function, jsCommand);
                }


            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getWhiteList() {
        Subscription subscription = RxUtil.execute(new RxCallback<List<WebWhiteListData>, Integer>() {

            @Override
            public List<WebWhiteListData> onSubThreadExecute(Integer justParam) {
                // The database read runs in onSubThreadExecute, and its result, which may be an
                // empty list, goes to onMainThreadExecute.
                return DataSupport.findAll(WebWhiteListData.class);
            }

            @Override
            public void onMainThreadExecute(List<WebWhiteListData> webWhiteListData) {
                if (webWhiteListData.size() == 0) {
                    getWhiteListFromWeb();
                } else {

                    // Only the first stored record is read, because parseWhiteList updates that
                    // row in place rather than adding new ones.
                    WebWhiteListData whiteListData = webWhiteListData.get(0);

                    // the cached white list is valid for one hour
                    if (System.currentTimeMillis() - whiteListData.getTime() < 1000 * 60 * 60) {
                        // Example: a record saved 30 minutes ago gives 1,800,000 ms, which is
                        // below 3,600,000, so it is shown without saving. At 61 minutes the
                        // network is asked instead.
                        parseWhiteList(webWhiteListData.get(0).getWhiteListJson(), false);
                    } else {
                        getWhiteListFromWeb();
                    }

                }
            }
        });
        addSubscrebe(subscription);
    }

    /**
     * Turns JSON shaped like {"list": [...]} into a list of strings and shows it. With needSave
     * true, it also stores the raw JSON with the current time.
     */
    private void parseWhiteList(String whiteListJson, boolean needSave) {
        try {
            JSONObject jsonObject = new JSONObject(whiteListJson);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String string = (String) jsonArray.get(i);
                list.add(string);
            }
            // The view gets the list before the cache is written.
            mView.showWhiteListResult(list);

            if (needSave) {
                WebWhiteListData webWhiteListData = new WebWhiteListData();
                webWhiteListData.setTime(System.currentTimeMillis());
                webWhiteListData.setWhiteListJson(whiteListJson);
                // The table is read again so that a new row is saved only when it is empty.
                // Otherwise the first row's id is reused and that row is overwritten, which keeps
                // a single cached entry.
                List<WebWhiteListData> arrayList = DataSupport.findAll(WebWhiteListData.class);
                if (arrayList.size() == 0) {
                    webWhiteListData.save();
                } else {
                    WebWhiteListData storedData = arrayList.get(0);
                    webWhiteListData.setId(storedData.getId());
                    webWhiteListData.update(storedData.getId());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // -1 is the error code for white-list JSON that will not parse, whether it was cached
            // or downloaded.
            mView.showWhiteListFailed(-1, e.getMessage());
        }
    }

    private void getWhiteListFromWeb() {
        // This calls the class's static get, so the request carries app_id APP_ID_TXHL as its only
        // parameter.
        Subscription subscription = get("v1/app.whitelist/atdomain.html", new HashMap<String, Object>(), new IResponseCallback2<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showWhiteListFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                // true: a downloaded list is cached with the current time, which restarts the
                // one-hour window.
                parseWhiteList(s,true);

            }
        });

        // Like the other requests, this one is registered with addSubscrebe. Its callbacks report
        // to mView once the reply arrives.
        addSubscrebe(subscription);
    }

    /**
     * app_id is always APP_ID_TXHL (32) here, whatever the map held, because put replaces an existing entry.
     * Unlike HttpManager.get, this takes no app_id argument.
     */
    public static Subscription get(String url, Map<String, Object> params, IResponseCallback2 responseCallback2) {
        params.put("app_id", String.valueOf(Cons.APP_ID_TXHL));
        return HttpUtil.getInstance().getWithoutHeader(url, params, responseCallback2);
    }
}
