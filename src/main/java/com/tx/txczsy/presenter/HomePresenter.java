/*
 * Every call is registered with addSubscrebe and reports to mView on the main thread. Table and
 * asset work runs through RxUtil on a worker thread, and network work through HttpManager
 * callbacks. The sample reading is parsed from the bundled asset and a real one from the server
 * body, both by CzsyUtil.formatCzsyData, which also receives the person's name, time, status and
 * gender. Order, order info and pay info bodies go straight into their beans through Gson, and
 * their failures reach the view with the server's code.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonutilslib.AssetsUtil;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.google.gson.Gson;
import com.tx.txczsy.MyApplication;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.OrderInfoPre;
import com.tx.txczsy.bean.PayInfo;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.net.HttpManager;
import com.tx.txczsy.utils.CzsyUtil;
import com.tx.txczsy.utils.SqlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Presenter for the home screen: people in the local table, the bundled sample reading, and the
 * order, reading and pay calls of the app's server.
 */
public class HomePresenter extends BPresenter<HomeContract.IHomeView>
        implements HomeContract.IHomePresenter<HomeContract.IHomeView> {

    @Override
    public void getSelectedUser() {
        addSubscrebe(RxUtil.execute(new RxCallback<User, Integer>() {
            @Override
            public User onSubThreadExecute(Integer integer) {
                // The first selected person in the table's order wins; with none selected, null
                // goes to showUserResult.
                for (User user : SqlUtil.queryUser()) {
                    if (user.isSelected()) {
                        return user;
                    }
                }
                return null;
            }

            @Override
            public void onMainThreadExecute(User user) {
                mView.showUserResult(user);
            }
        }));
    }

    @Override
    public void getDefaultData(final boolean isDefault) {
        addSubscrebe(RxUtil.execute(new RxCallback<String, Integer>() {
            @Override
            public String onSubThreadExecute(Integer integer) {
                try {
                    // Only an unsupported charset is caught here; the bytes are decoded as UTF-8.
                    return new String(AssetsUtil.readAssets(MyApplication.getContext(), "czsy_default_info.json"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

            @Override
            public void onMainThreadExecute(String result) {
                try {
                    // Only the asset's data object is used, as with YuChengFragment's sample.
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    // The sample keeps its birth time in seconds, as it is stored.
                    CZSYData czsyData = CzsyUtil.formatCzsyData(data, data.getString("username"), data.getLong("dateTime"), 1, data.getInt("sex"));
                    czsyData.setDefault(isDefault);
                    mView.showDefaultResult(czsyData);
                } catch (JSONException e) {
                    // A missing field in the asset is only logged, and the view gets no callback.
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void createOrder(String username, String gender, String birthday, String hour, long time) {
        addSubscrebe(HttpManager.createOrder(username, gender, birthday, hour, new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                // The full body is passed along with its parsed bean.
                mView.showCreateOrderResult(new Gson().fromJson(s, OrderInfo.class), s);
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
        addSubscrebe(RxUtil.execute(new RxCallback<User, Integer>() {
            @Override
            public User onSubThreadExecute(Integer integer) {
                // Runs on the worker thread because it writes the table.
                SqlUtil.saveUser(user);
                return user;
            }

            @Override
            public void onMainThreadExecute(User user) {
                mView.showSaveUserResult(user);
            }
        }));
    }

    /**
     * The sample's reading comes from the assets, anyone else's from the server by order number.
     */
    @Override
    public void getBZZSYData(final User user) {
        // The sample never reaches the network; its result then arrives through showDefaultResult
        // with isDefault true, not through showBZZSYResult.
        if (user.isDefault()) {
            getDefaultData(true);
            return;
        }
        addSubscrebe(HttpManager.getCzsyData(user.getOrder_sn(), new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                try {
                    // The CZSYData is built from the body plus this person's name, time, status
                    // and gender.
                    CZSYData czsyData = CzsyUtil.formatCzsyData(new JSONObject(s), user.getUsername(), user.getTime(), user.getStatus(), user.getGender());
                    // Set only after parsing succeeded, so a broken body leaves user's csData
                    // unchanged.
                    user.setCsData(s);
                    mView.showBZZSYResult(user, czsyData, s);
                } catch (JSONException e) {
                    // -1 marks a local parse failure rather than a server code.
                    mView.showBZZSYFailed(-1, "数据有误");
                }
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showBZZSYFailed(resultCode, errorMsg);
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    @Override
    public void updateUserWithCsData(final int id, final String csData) {
        addSubscrebe(RxUtil.execute(new RxCallback<Integer, Integer>() {
            @Override
            public Integer onSubThreadExecute(Integer integer) {
                // The main-thread step does nothing, so the view is never told the reading was
                // stored.
                SqlUtil.updateUserWithCsData(id, csData);
                return id;
            }

            @Override
            public void onMainThreadExecute(Integer integer) {
            }
        }));
    }

    /**
     * Stores the pay status (1 paid) and hands the stored person back.
     */
    @Override
    public void updateUser(final int id, final boolean isPaid) {
        addSubscrebe(RxUtil.execute(new RxCallback<User, Integer>() {
            @Override
            public User onSubThreadExecute(Integer integer) {
                // true stores 1 and false 0; the person is then read back so the view gets the
                // table's copy.
                SqlUtil.updateUser(id, isPaid ? 1 : 0);
                return SqlUtil.queryUser(id);
            }

            @Override
            public void onMainThreadExecute(User user) {
                // If the id has no row, the view is not called.
                if (user != null) {
                    mView.showUpdateUserResult(user);
                }
            }
        }));
    }

    @Override
    public void getOrderInfo(String order_sn, final User user) {
        addSubscrebe(HttpManager.getOrderInfo(order_sn, new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                // The person is passed back unchanged so the view can match the answer to it.
                mView.showGetOrderInfoPreResult(new Gson().fromJson(s, OrderInfoPre.class), user);
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showGetOrderInfoPreResultFailed(resultCode, errorMsg);
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    @Override
    public void getPayInfo(String order_sn, final User user) {
        addSubscrebe(HttpManager.getPayInfo(order_sn, new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                // As with getOrderInfo, the person comes back unchanged beside the parsed PayInfo.
                mView.showPayInfoResult(new Gson().fromJson(s, PayInfo.class), user);
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showPayInfoFailed(resultCode, errorMsg);
            }

            @Override
            public void onCompleted() {
            }
        }));
    }
}
