/*
 * Fetches a list through HttpManager.getCsData2 and passes it to the JieYiSub view, with the same
 * steps as JieYiPresenter.getCsData. The JSON array body is parsed into BaseCSItem objects and
 * handed to showCsDataResult. Network errors and unparseable bodies both end in showCsDataFailed.
 * The Subscription is registered with addSubscrebe.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonutilslib.Utils;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.net.HttpManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscription;

public class JieYiSubPresenter extends BPresenter<JieYiSubContract.IJieYiSubView>
        implements JieYiSubContract.IJieYiSubPresenter<JieYiSubContract.IJieYiSubView> {

    @Override
    public void getCsData(String bid, String limit) {
        Subscription subscription = HttpManager.getCsData2(bid, limit, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCsDataFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONArray arr = new JSONArray(s);
                    ArrayList<BaseCSItem> baseCSItems = Utils.parseJsonArr(arr, BaseCSItem.class);
                    mView.showCsDataResult(baseCSItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are reported with code -1 and a fixed message rather than a
                    // code supplied by the server.
                    mView.showCsDataFailed(-1,"数据有误");
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

}
