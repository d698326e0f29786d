package com.sina.weibo.sdk.api;

/**
 * Plain stand-in for the Weibo SDK's share message.
 */
public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
