/*
 * Constants for third-party login types, a success status, default driver and template values, and
 * preference keys.
 */
package com.tx.loginmodule.utils;

public class Const {

    /**
     * LoginManager compares these with equals, so callers must pass exactly this case.
     */
    public static final String THIRD_TYPE_QQ = "QQ"; //qq
    public static final String THIRD_TYPE_WEIBO = "weibo"; //新浪微博
    public static final String THIRD_TYPE_WEIXIN = "weixin"; //微信

    public static final int STATUS_SUCCESS = 1;

    public static final String VALUE_DEFAULT_DRIVER = "Sendcloud";
    public static final String VALUE_DEFAULT_TEMPLATE = "16098";

    public static final String KEY_GET_USERINFO = "isGetUserInfoSuccess";
    public static final String KEY_DRIVER = "m_driver";
    public static final String KEY_TEMPLATE = "m_template";
}
