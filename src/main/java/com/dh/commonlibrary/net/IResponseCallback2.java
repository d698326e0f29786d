/*
 * Callback contract fed by CommonSubscriber. HttpUtil passes it around as a raw type, so T is not
 * checked.
 */
package com.dh.commonlibrary.net;

/**
 * Result of a request as CommonSubscriber reports it: the data text, or an error code and message,
 * then completion.
 */
public interface IResponseCallback2<T> {
    void onNext(T t);

    void onError(int resultCode, String errorMsg);

    void onCompleted();
}
