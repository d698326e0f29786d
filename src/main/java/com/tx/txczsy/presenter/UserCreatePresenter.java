/*
 * Mixes two sources. Listing, saving and deleting run SqlUtil through RxUtil.execute, doing the
 * database work in onSubThreadExecute and answering the view in onMainThreadExecute. createOrder
 * goes to the server and parses the reply with Gson. Every Subscription goes to addSubscrebe.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.google.gson.Gson;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.net.HttpManager;
import com.tx.txczsy.utils.SqlUtil;

import java.util.List;

/**
 * Presenter for the users screen: the local User table and the server's create-order call.
 */
public class UserCreatePresenter extends BPresenter<UserCreateContract.IUserCreateView>
        implements UserCreateContract.IUserCreatePresenter<UserCreateContract.IUserCreateView> {

    @Override
    public void getAllUser() {
        addSubscrebe(RxUtil.execute(new RxCallback<List<User>, Integer>() {
            @Override
            public List<User> onSubThreadExecute(Integer integer) {
                return SqlUtil.queryUser();
            }

            @Override
            public void onMainThreadExecute(List<User> users) {
                // The list reaches the view as SqlUtil returned it; this class has no failure path
                // for the query and never calls showUserFailed.
                mView.showUserResult(users);
            }
        }));
    }

    @Override
    public void createOrder(String username, String gender, String birthday, String hour, long time) {
        addSubscrebe(HttpManager.createOrder(username, gender, birthday, hour, new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                // Gson maps the whole body onto OrderInfo.
                mView.showCreateOrderResult(new Gson().fromJson(s, OrderInfo.class));
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCreateOrderFailed(resultCode, errorMsg);
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    /**
     * Saves the person as the selected one.
     */
    @Override
    public void saveUser(final User user) {
        addSubscrebe(RxUtil.execute(new RxCallback<Boolean, Integer>() {
            @Override
            public Boolean onSubThreadExecute(Integer integer) {
                // SqlUtil.saveUser reports its outcome as a Boolean, and false leads to
                // showSaveUserFailed with -1.
                return SqlUtil.saveUser(user);
            }

            @Override
            public void onMainThreadExecute(Boolean saved) {
                if (saved) {
                    // The caller's own User object is handed back, not a reloaded one.
                    mView.showSaveUserResult(user);
                } else {
                    mView.showSaveUserFailed(-1, "用户保存失败");
                }
            }
        }));
    }

    @Override
    public void deleteUser(final User user) {
        addSubscrebe(RxUtil.execute(new RxCallback<Integer, Integer>() {
            @Override
            public Integer onSubThreadExecute(Integer integer) {
                return SqlUtil.deleteUser(user);
            }

            @Override
            public void onMainThreadExecute(Integer rows) {
                // rows is the count that SqlUtil.deleteUser returns: 0 fails with -1, while 1 or
                // more counts as deleted.
                if (rows > 0) {
                    mView.showDeleteUserResult(user);
                } else {
                    mView.showDeleteUserFailed(-1, "删除失败");
                }
            }
        }));
    }
}
