/*
 * Same two-step shape as RxCallback, plus an error hook that takes a code and a message.
 */
package com.dh.commonutilslib.interfaces;

public interface RxCallback2<T,E>{
    public abstract T onSubThreadExecute(E e);

    public abstract void onMainThreadExecute(T t);

    public void onMainThreadExecuteError(int error_code, String msg);
}
