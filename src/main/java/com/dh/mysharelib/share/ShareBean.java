/*
 * Holder for one share dialog item: an icon resource id, a display name and the SHARE_MEDIA value
 * that ShareDialog hands to its click listener.
 */
package com.dh.mysharelib.share;

public class ShareBean {

    /**
     * Drawable id bound to the item icon; it stays 0 until set.
     */
    private int resId;

    private String shareName;
    private SHARE_MEDIA share_media;

    public ShareBean() {
    }

    public void setShare_media(SHARE_MEDIA share_media) {
        this.share_media = share_media;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }


    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getShareName() {
        return shareName;
    }

    public int getResId() {
        return resId;
    }

}
