/*
 * Lets the users screen list the saved people, save or delete one, and create an order from a
 * name, gender, birthday and hour; each action has its own result and failure callbacks.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BaseContract;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.User;

import java.util.List;

/**
 * Contract for the users screen: the saved people, a new order and person, and deleting one.
 */
public interface UserCreateContract {
    interface IUserCreatePresenter<T> extends BaseContract.BasePresenter<T> {
        void getAllUser();

        void createOrder(String username, String gender, String birthday, String hour, long time);

        void saveUser(User user);

        void deleteUser(User user);
    }

    interface IUserCreateView extends BaseContract.BaseView {
        void showUserResult(List<User> list);

        void showUserFailed(int code, String msg);

        /**
         * UserCreatePresenter passes back the same User object it was given, not one read from
         * storage, and does the same for delete.
         */
        void showSaveUserResult(User user);

        void showSaveUserFailed(int code, String msg);

        void showCreateOrderResult(OrderInfo orderInfo);

        void showCreateOrderFailed(int code, String msg);

        void showDeleteUserResult(User user);

        void showDeleteUserFailed(int code, String msg);
    }
}
