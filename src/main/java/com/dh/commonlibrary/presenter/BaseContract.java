/*
 * Minimal contract: a presenter attaches and detaches a view of type T, and the view receives
 * errors and completion.
 */
package com.dh.commonlibrary.presenter;

/**
 * MVP 基础契约：presenter 绑定/解绑 view，view 接收错误与完成回调
 */
public interface BaseContract {
    interface BasePresenter<T> {
        void attachView(T view);

        void detachView();
    }

    interface BaseView {
        void showError(String resultCode, String errorMsg);

        void complete();
    }
}
