/*
 * Holds only the list request of JieYiContract: the presenter asks for BaseCSItem entries by bid
 * and limit, and the view gets the list or a code and message.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.txczsy.bean.BaseCSItem;

import java.util.ArrayList;

public interface JieYiSubContract {
    interface IJieYiSubPresenter<T> extends BaseContract.BasePresenter<T> {
        void getCsData(String bid, String limit);
    }

    interface IJieYiSubView extends BaseContract.BaseView {
        void showCsDataResult(ArrayList<BaseCSItem> list);

        void showCsDataFailed(int resultCode, String errorMsg);
    }
}
