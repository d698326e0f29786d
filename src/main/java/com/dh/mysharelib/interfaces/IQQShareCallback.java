/*
 * Callback that reports a successful share together with its QQ or QZONE media.
 */
package com.dh.mysharelib.interfaces;

import com.dh.mysharelib.share.SHARE_MEDIA;

public interface IQQShareCallback {

    /**
     * 分享成功的回调
     * @param share_media QQ分享还是QQ空间的分享
     */
    void onSuccess(SHARE_MEDIA share_media);
}
