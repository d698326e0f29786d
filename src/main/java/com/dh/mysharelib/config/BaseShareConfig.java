/*
 * A mutable holder of everything one share needs: the app identity, the text, the link, the image
 * source, the target and the callback. Setters only store the value and getters return it, with no
 * checks or copies, so every field stays null until it is set.
 */
package com.dh.mysharelib.config;

import android.graphics.Bitmap;

import com.dh.mysharelib.interfaces.IQQShareCallback;
import com.dh.mysharelib.share.SHARE_MEDIA;
import com.dh.mysharelib.share.SHARE_TYPE;

/**
 * What to share and where: the handler keeps one and copies it into each target's own config.
 */
public class BaseShareConfig {
    private String appId;
    private String appName;
    private String shareTitle;
    private String shareSubtitle;
    private String shareUrl;
    private String shareImageUrl;
    /**
     * Per SHARE_TYPE, an IMAGE share sends a bitmap alone, while a LINK share sends a link with
     * title and thumbnail; which of bitmap and shareImageUrl a target reads is up to that target.
     */
    private Bitmap bitmap;
    /**
     * Picks the target platform, while share_type below picks what is sent.
     */
    private SHARE_MEDIA share_media;
    private SHARE_TYPE share_type;
    /**
     * The callback is stored as given and stays referenced for as long as this config lives.
     */
    private IQQShareCallback callback;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSubtitle() {
        return shareSubtitle;
    }

    public void setShareSubtitle(String shareSubtitle) {
        this.shareSubtitle = shareSubtitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public void setShare_media(SHARE_MEDIA share_media) {
        this.share_media = share_media;
    }

    public SHARE_TYPE getShare_type() {
        return share_type;
    }

    public void setShare_type(SHARE_TYPE share_type) {
        this.share_type = share_type;
    }

    public IQQShareCallback getCallback() {
        return callback;
    }

    public void setCallback(IQQShareCallback callback) {
        this.callback = callback;
    }
}
