/*
 * Shares links or local images to QQ friends or Qzone through the Tencent SDK, driven by a
 * QQShareConfig. share picks one of four private senders from the config's media and type. Each
 * sender fills a Bundle and passes the one shared listener. That listener moves to the UI thread,
 * shows a toast, deletes the temporary image through recycleBitmap and, on success, reports to the
 * config's callback. The Tencent instance is created lazily on first use and kept until release.
 */
package com.dh.mysharelib.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.R;
import com.dh.mysharelib.config.BaseShareConfig;
import com.dh.mysharelib.config.QQShareConfig;
import com.dh.mysharelib.interfaces.BaseShare;
import com.dh.mysharelib.share.SHARE_MEDIA;
import com.dh.mysharelib.share.SHARE_TYPE;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class QQShare implements BaseShare {
    private Activity mContext;
    /**
     * Created on first use by isQQInstalled or share with the config's app id, then reused, so a
     * later setQqConfig does not change that id.
     */
    private Tencent mTencent;
    private QQShareConfig qqConfig;//配置
    /**
     * Media reported to the success callback; it defaults to QQ and every share call overwrites
     * it.
     */
    private SHARE_MEDIA mShareMedia = SHARE_MEDIA.QQ;

    /**
     * @param context    上下文
     * @param qqConfig 分享配置
     */
    public QQShare(Activity context, QQShareConfig qqConfig) {
        this.mContext = context;
        this.qqConfig = qqConfig;
    }

    /**
     * 查询qq的安装状态
     *
     * @return
     */
    public boolean isQQInstalled() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(qqConfig.getAppId(), mContext.getApplicationContext());
        }
        return mTencent.isQQInstalled(mContext);
    }

    public void setQqConfig(QQShareConfig qqConfig) {
        this.qqConfig = qqConfig;
    }

    @Override
    public void share() {
        // A missing config, media or type counts as a programming error, so share throws here
        // rather than reporting through the listener.
        if (qqConfig == null) {
            throw new RuntimeException("缺少QQ配置信息");
        }
        if (mTencent == null) {
            mTencent = Tencent.createInstance(qqConfig.getAppId(), mContext.getApplicationContext());
        }

        SHARE_MEDIA share_media = qqConfig.getShare_media();
        SHARE_TYPE share_type = qqConfig.getShare_type();
        if (share_media == null || share_type == null) {
            throw new RuntimeException("没有配置SHARE_MEDIA或者SHARE_TYPE");
        }
        this.mShareMedia = share_media;
        // Any pair other than QQ or QZONE with LINK or IMAGE falls through and sends nothing, so
        // no listener callback fires.
        if (share_media == SHARE_MEDIA.QQ) {
            //分享给QQ
            if (share_type == SHARE_TYPE.LINK) {
                shareToQQ(qqConfig);
            } else if (share_type == SHARE_TYPE.IMAGE) {
                shareImageToQQ(qqConfig);
            }
        } else if (share_media == SHARE_MEDIA.QZONE) {
            if (share_type == SHARE_TYPE.LINK) {
                shareToQzone(qqConfig);
            } else if (share_type == SHARE_TYPE.IMAGE) {
                shareImageToQZone(qqConfig);
            }
        }
    }

    /**
     * 分享图文给qq
     *
     * @param qqConfig
     */
    private void shareToQQ(QQShareConfig qqConfig) {
        //分享图文给qq好友
        final Bundle params = new Bundle();
        params.putString("title", qqConfig.getShareTitle());
        params.putString("targetUrl", qqConfig.getShareUrl());
        params.putString("summary", qqConfig.getShareSubtitle());
        // A null, blank or whitespace-only image URL is left out rather than sent empty.
        if (qqConfig.getShareImageUrl() != null && !TextUtils.isEmpty(qqConfig.getShareImageUrl().trim())) {
            params.putString("imageUrl", qqConfig.getShareImageUrl());
        }
        params.putString("appName", qqConfig.getAppName());
        params.putInt("req_type", 1);

        mTencent.shareToQQ(mContext, params, listener);
    }

    /**
     * 分享到qq空间
     *
     * @param qqConfig
     */
    private void shareToQzone(QQShareConfig qqConfig) {
        Bundle bundle = new Bundle();
        ArrayList<String> imageUrls = new ArrayList<>();
        // req_type is chosen by whether an image URL is present, and that URL is sent as a
        // one-element list under imageUrl only when the list is non-empty.
        if (!TextUtils.isEmpty(qqConfig.getShareImageUrl())) {
            imageUrls.add(qqConfig.getShareImageUrl());
            //发说说时,分享图片的类型
            bundle.putInt("req_type", 1);
        } else {
            bundle.putInt("req_type", 0);
        }
        bundle.putString("title", qqConfig.getShareTitle());//分享的标题
        bundle.putString("summary", qqConfig.getShareSubtitle());//分享的评论
        bundle.putString("targetUrl", qqConfig.getShareUrl());//跳转连接
        if (imageUrls.size() > 0) {
            bundle.putStringArrayList("imageUrl", imageUrls);
        }
        bundle.putString("appName", qqConfig.getAppName());//应用的名称
        bundle.putInt("cflag", 1);
        // When QQ is installed the SDK call runs on a new background thread; otherwise it runs on
        // the caller's thread. Either way the listener posts its results through runOnUiThread.
        if (mTencent.isQQInstalled(mContext)) {//如果存在qq
            new Thread() {
                @Override
                public void run() {
                    mTencent.shareToQzone(mContext, bundle, listener);
                }
            }.start();
        } else {
            mTencent.shareToQzone(mContext, bundle, listener);
        }
    }

    /**
     * 分享本地的图片给qq
     */
    private void shareImageToQQ(QQShareConfig qqConfig) {
        Bundle params = new Bundle();
        // For image shares the config's image URL is a local file path, and recycleBitmap deletes
        // that file afterwards.
        params.putString("imageLocalUrl", qqConfig.getShareImageUrl());
        params.putInt("req_type", 5);
        mTencent.shareToQQ(mContext, params, listener);
    }

    /**
     * 分享到qq空间--图片
     */
    private void shareImageToQZone(QQShareConfig qqConfig) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", qqConfig.getShareImageUrl());
        bundle.putInt("cflag", 1);
        mTencent.shareToQQ(mContext, bundle, listener);
    }

    /**
     * 分享接口方法回调
     */
    private IUiListener listener = new IUiListener() {
        // Like the other two callbacks, cancel posts its work to the UI thread and ends in
        // recycleBitmap; this one does nothing else.
        @Override
        public void onCancel() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recycleBitmap();
                }
            });
        }

        @Override
        public void onComplete(Object response) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, R.string.s_share_success);
                    recycleBitmap();
                    // Only completion reaches the config's callback; cancel and error only show
                    // feedback and clean up.
                    if (qqConfig != null && qqConfig.getCallback() != null)
                        qqConfig.getCallback().onSuccess(mShareMedia);
                }
            });
        }

        @Override
        public void onError(final UiError error) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.s_share_failed) + ":" + error.errorMessage);
                    recycleBitmap();
                }
            });
        }
    };

    /**
     * Hands out the listener instance that every SDK call in this class uses.
     */
    public IUiListener getListener() {
        return listener;
    }

    @Override
    public void release() {
        // After release mContext is null, so this object must not be used to share again; the
        // Tencent instance stays referenced, but its resources are freed.
        mContext = null;
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    @Override
    public void recycleBitmap() {
        // Deletes the file only for IMAGE shares, where the image URL is a temporary local file;
        // for LINK shares the URL may be remote and is left alone.
        if (qqConfig != null) {
            SHARE_TYPE share_type = qqConfig.getShare_type();
            if (share_type == SHARE_TYPE.IMAGE) {
                //分享类型只有图片时才删除临时图片文件
                File file = new File(qqConfig.getShareImageUrl());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public BaseShareConfig getShareConfig() {
        return qqConfig;
    }
}
