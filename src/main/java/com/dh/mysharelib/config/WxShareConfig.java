package com.dh.mysharelib.config;

/**
 * 微信分享的配置
 */
public class WxShareConfig extends BaseShareConfig {
}
