/*
 * Each share target exposes sending, bitmap and resource cleanup, and its own config.
 */
package com.dh.mysharelib.interfaces;

import com.dh.mysharelib.config.BaseShareConfig;

/**
 * One share target (WeChat, QQ, Weibo) built from its own copy of the share config.
 */
public interface BaseShare {

    void share();

    void recycleBitmap();

    void release();

    BaseShareConfig getShareConfig();
}
