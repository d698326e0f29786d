/*
 * Shares either a link card or a bare image to Weibo through the SDK's WbShareHandler, choosing by
 * the media and type in a WeiboShareConfig, and reports the outcome with toasts. share() creates
 * and registers the handler on first use. For links it makes sure a 100x100 thumbnail exists,
 * loading one from the image URL if needed, before building a WebpageObject; images go straight
 * into an ImageObject. doResultIntent forwards a result only once share() has created the handler,
 * and the SDK then calls onWbShareSuccess, onWbShareCancel or onWbShareFail on this object.
 */
package com.dh.mysharelib.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.ImageUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.R;
import com.dh.mysharelib.config.BaseShareConfig;
import com.dh.mysharelib.config.WeiboShareConfig;
import com.dh.mysharelib.interfaces.BaseShare;
import com.dh.mysharelib.share.SHARE_MEDIA;
import com.dh.mysharelib.share.SHARE_TYPE;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare implements BaseShare, WbShareCallback{

    /**
     * Null until the first share() and reused after that; while it is null, doResultIntent drops
     * results.
     */
    private WbShareHandler shareHandler;

    /**
     * Activity used for the handler, image loading, the progress bar and toasts; release() sets it
     * to null.
     */
    private Activity mContext;

    /**
     * share() writes the scaled thumbnail back into this config, so sharing changes the bitmap the
     * config holds.
     */
    private WeiboShareConfig weiboShareConfig;

    public WeiboShare(Activity context, WeiboShareConfig weiboShareConfig){
        this.mContext = context;
        this.weiboShareConfig = weiboShareConfig;
    }

    @Override
    public void share() {
        // A null config is rejected before any handler is created.
        if(weiboShareConfig == null){
            throw new RuntimeException("缺少微博配置信息");
        }
        // registerApp runs once per instance, when the handler is first created.
        if(shareHandler == null){
            shareHandler = new WbShareHandler(mContext);
            shareHandler.registerApp();
        }
        SHARE_MEDIA share_media = weiboShareConfig.getShare_media();
        SHARE_TYPE share_type = weiboShareConfig.getShare_type();
        // Only SINA media is acted on; any other media, or a type other than LINK or IMAGE,
        // returns without sharing and without an error.
        if(SHARE_MEDIA.SINA == share_media){
            if(SHARE_TYPE.LINK == share_type){
                // With no bitmap in the config, the thumbnail is loaded from the share image URL.
                // The progress bar stays up until the load callback sends the share or the load
                // fails.
                if(weiboShareConfig.getBitmap() == null){
                    LoadingUtil.showProgressBar(mContext, "分享操作中，请稍候", true);
                    // The load is asynchronous, so share() returns before the message is sent.
                    ImageUtil.loadImage(mContext, weiboShareConfig.getShareImageUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Example: a 1080x720 resource becomes 100x100, ignoring aspect ratio;
                            // storing it in the config is how getWebpageObj picks it up as the
                            // thumbnail.
                            final Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 100, 100, true);
                            weiboShareConfig.setBitmap(thumbBmp);
                            shareToWeibo(weiboShareConfig);
                            // The progress bar closes only after shareToWeibo has handed the
                            // message to the handler.
                            LoadingUtil.closeProgressBar();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On a failed load the progress bar closes and nothing is shared.
                            LoadingUtil.closeProgressBar();
                        }
                    });
                }else {
                    // A caller-supplied bitmap is scaled to the same 100x100 size and replaces the
                    // original reference in the config.
                    final Bitmap thumbBmp = Bitmap.createScaledBitmap(weiboShareConfig.getBitmap(), 100, 100, true);
                    weiboShareConfig.setBitmap(thumbBmp);
                    shareToWeibo(weiboShareConfig);
                }

            }else if(SHARE_TYPE.IMAGE == share_type){

                // Image shares have no URL fallback, so the bitmap must already be set.
                if(weiboShareConfig.getBitmap() == null){
                    throw new RuntimeException("分享的图片为空");
                }else {
                    // The image is sent at its own size, without scaling.
                    shareImageToWeibo(weiboShareConfig);
                }
            }
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void shareToWeibo(WeiboShareConfig weiboShareConfig) {
        //1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Only the media object slot is filled. This relies on shareHandler, which is created in
        // share().
        weiboMessage.mediaObject = getWebpageObj(weiboShareConfig);

        //2. 发送分享消息
        shareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * Sends the config bitmap as the message's image object only, with no text or webpage, through
     * the handler that share() created.
     */
    public void shareImageToWeibo(WeiboShareConfig weiboShareConfig) {
        //1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = getImageObj(weiboShareConfig);

        //2. 发送分享消息
        shareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(WeiboShareConfig weiboShareConfig) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a fresh GUID as the identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = weiboShareConfig.getShareTitle();
        mediaObject.description = weiboShareConfig.getShareSubtitle();

        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = weiboShareConfig.getBitmap();
        // By this point share() has already scaled this bitmap to 100x100.
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = weiboShareConfig.getShareUrl();
        // The title doubles as the default text.
        mediaObject.defaultText = weiboShareConfig.getShareTitle();
        return mediaObject;
    }

    private ImageObject getImageObj(WeiboShareConfig weiboShareConfig){
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(weiboShareConfig.getBitmap());
        return imageObject;
    }

    @Override
    public void onWbShareSuccess() {
        // Each of the three result callbacks shows a toast with a string from the application
        // resources, using mContext.
        ToastUtils.showToast(mContext, BaseApplication.getInstance().getString(R.string.s_share_success));
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.showToast(mContext, BaseApplication.getInstance().getString(R.string.s_share_cancel));
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showToast(mContext, BaseApplication.getInstance().getString(R.string.s_share_failed));
    }

    /**
     * 接收微博客户端返回的分享结果数据。
     *
     * @param intent 用于接收消息的intent。
     */
    public void doResultIntent(Intent intent){
        if(null != shareHandler){

            // Passing this routes the parsed result to the three onWbShare callbacks.
            shareHandler.doResultIntent(intent, this);
        }
    }

    @Override
    public void recycleBitmap() {
        if(weiboShareConfig != null){
            // Skips a null or already recycled bitmap. Clearing the reference makes a repeat call
            // a no-op and sends the next link share back to loading from the URL.
            if(weiboShareConfig.getBitmap() != null && !weiboShareConfig.getBitmap().isRecycled()){
                weiboShareConfig.getBitmap().recycle();
                weiboShareConfig.setBitmap(null);
            }
        }
    }

    @Override
    public BaseShareConfig getShareConfig() {
        return weiboShareConfig;
    }

    @Override
    public void release() {
        // Only the Activity is dropped; the handler and config are kept.
        mContext = null;
    }
}
