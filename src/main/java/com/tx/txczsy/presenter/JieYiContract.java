/*
 * Pairs a presenter that asks for a BaseCSItem list by bid and limit, the selected User and a
 * default CZSYData with a view that receives each answer. Only the list request has a failure
 * callback with a code and message, so the other two answers can only signal that nothing was
 * found through their argument.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.User;

import java.util.ArrayList;

public interface JieYiContract {
    interface IJieYiPresenter<T> extends BaseContract.BasePresenter<T> {
        void getCsData(String bid, String limit);

        void getSelectedUser();

        void getDefaultData(boolean isDefault);
    }

    interface IJieYiView extends BaseContract.BaseView {
        void showCsDataResult(ArrayList<BaseCSItem> list);

        void showCsDataFailed(int resultCode, String errorMsg);

        /**
         * user is null when nobody is selected.
         */
        void showNewestUserResult(User user);

        /**
         * czsyData is null when the sample does not parse.
         */
        void showDefaultResult(CZSYData czsyData);
    }
}
