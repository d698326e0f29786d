package com.dh.mysharelib.config;

/**
 * 微博分享的配置
 */
public class WeiboShareConfig extends BaseShareConfig {
}
