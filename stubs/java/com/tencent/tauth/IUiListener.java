package com.tencent.tauth;

/**
 * Plain stand-in for the QQ SDK's result listener (QQ sign-in/share service).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
