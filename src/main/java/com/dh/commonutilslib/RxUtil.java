/*
 * Runs one callback's background step and then its main-thread step, through RxJava schedulers.
 */
package com.dh.commonutilslib;

import com.dh.commonutilslib.interfaces.RxCallback;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 在 io 线程执行 onSubThreadExecute，结果在主线程交给 onMainThreadExecute
 */
public class RxUtil {

    /**
     * Returns the subscription so that callers can cancel it, for example through
     * BPresenter.addSubscrebe.
     */
    public static <T> Subscription execute(final RxCallback<T, Integer> callback) {
        return Observable.just(1)
                .map(new Func1<Integer, T>() {
                    @Override
                    public T call(Integer justParam) {
                        // justParam is always 1, the value from Observable.just.
                        return callback.onSubThreadExecute(justParam);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown by onSubThreadExecute ends here: it is printed, and
                        // onMainThreadExecute is never called.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onMainThreadExecute(t);
                    }
                });
    }
}
