/*
 * Presenter base that holds the view and collects request subscriptions, so that one detachView
 * call cancels every pending request.
 */
package com.dh.commonlibrary.presenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * presenter 基类：持有 view，解绑时取消全部请求
 */
public class BPresenter<T> implements BaseContract.BasePresenter<T> {
    protected T mView;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void attachView(T view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // clear() unsubscribes everything but keeps the composite usable, so the presenter can be
        // attached and used again.
        mCompositeSubscription.clear();
        // Code that reads mView after this point sees null.
        mView = null;
    }

    protected void addSubscrebe(Subscription subscription) {
        // Null subscriptions are ignored instead of being added.
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }
}
