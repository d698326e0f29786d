/*
 * Share targets and extra actions that a share item can carry.
 */
package com.dh.mysharelib.share;

public enum SHARE_MEDIA {
    SINA,
    QZONE,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_IMG,
    OPEN_IN_BROWSER, //用浏览器打开
    COPY_LINK, //复制链接
    REFRESH, //刷新
}
