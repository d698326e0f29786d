package com.dh.mysharelib.config;

/**
 * QQ分享的配置
 */
public class QQShareConfig extends BaseShareConfig {
}
