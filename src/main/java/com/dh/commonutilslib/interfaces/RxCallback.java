/*
 * Two-step callback whose first method turns an E into the T that the second method accepts.
 */
package com.dh.commonutilslib.interfaces;

public interface RxCallback<T,E>{
    public abstract T onSubThreadExecute(E e);
    public abstract void onMainThreadExecute(T t);
}
