/*
 * Lets the orders screen ask for one page of records and then for the services behind them. The
 * view gets the page, then a map of service info keyed by string, and each request has its own
 * failure callback.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.CsRecordServerInfo;

import java.util.List;
import java.util.Map;

public interface MyOrderContract {
    interface IMyOrderPresenter<T> extends BaseContract.BasePresenter<T> {
        void getCsRecord(int limit, int page);

        void getServersInfo(List<CsRecordBean.ListBean> listBeans, String serverId);
    }

    interface IMyOrderView extends BaseContract.BaseView {
        void showCsRecordResult(CsRecordBean csRecordBean);

        void showCsResultFailed(int resultCode, String errorMsg);

        void showServersInfoResult(Map<String, CsRecordServerInfo> serversInfo, List<CsRecordBean.ListBean> currentList);

        void showServersInfoFailed(int resultCode, String errorMsg);
    }
}
