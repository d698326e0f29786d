/*
 * Sends a link or an image to a WeChat chat or to Moments through the WeChat open SDK, reading
 * every value from one WxShareConfig. The IWXAPI handle is created and registered lazily on first
 * use by either isWxInstalled or share, then kept. share checks that WeChat is installed and, for
 * Moments, the supported API level. It then takes the link or the image path according to the
 * share type. Link shares need a 100x100 thumbnail, which is loaded from the image URL through
 * Glide when no bitmap is set, so the send may finish asynchronously.
 */
package com.dh.mysharelib.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.BitmapUtils;
import com.dh.commonutilslib.ImageUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.config.BaseShareConfig;
import com.dh.mysharelib.config.WxShareConfig;
import com.dh.mysharelib.interfaces.BaseShare;
import com.dh.mysharelib.share.SHARE_MEDIA;
import com.dh.mysharelib.share.SHARE_TYPE;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */

public class WXShare implements BaseShare {

    /**
     * Also read by the async image callbacks, which write the scaled thumbnail back into it.
     */
    private WxShareConfig wxShareConfig;
    /**
     * Null until isWxInstalled or share first runs.
     */
    private IWXAPI wxApi;
    private Context mContext;

    public WXShare(Context context, WxShareConfig wxShareConfig) {
        this.wxShareConfig = wxShareConfig;
        this.mContext = context;
    }

    //判断微信是否安装
    public boolean isWxInstalled() {
        // Same lazy setup as in share, so whichever runs first creates and registers the API once.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mContext, wxShareConfig.getAppId(), true);
            wxApi.registerApp(wxShareConfig.getAppId());
        }
        return wxApi == null ? false : wxApi.isWXAppInstalled();
    }

    @Override
    public void share() {
        // A missing config throws instead of showing a message to the user.
        if (wxShareConfig == null) {
            throw new RuntimeException("缺少微信配置信息");
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mContext, wxShareConfig.getAppId(), true);
            wxApi.registerApp(wxShareConfig.getAppId());
        }
        if (wxApi != null) {
            // When WeChat is not installed, only a toast is shown and nothing is sent.
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showToast(mContext, com.dh.mysharelib.R.string.s_un_isWXAppInstalled);
            } else {
                SHARE_MEDIA share_media = wxShareConfig.getShare_media();
                SHARE_TYPE share_type = wxShareConfig.getShare_type();
                // Media other than WEIXIN and WEIXIN_CIRCLE, or types other than LINK and IMAGE,
                // send nothing.
                if (SHARE_MEDIA.WEIXIN == share_media) {
                    if (SHARE_TYPE.LINK == share_type) {
                        // With no bitmap, the thumbnail is loaded from the image URL
                        // asynchronously. The share is sent from the callback, and the progress
                        // bar stays up until then or until the load fails.
                        if (wxShareConfig.getBitmap() == null) {
                            LoadingUtil.showProgressBar(mContext, "分享操作中，请稍候", true);
                            ImageUtil.loadImage(mContext, wxShareConfig.getShareImageUrl(),
                                    new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // The scaled copy replaces the config bitmap before
                                            // sending, because setShareContent reads the thumbnail
                                            // from the config.
                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 100, 100, true);
                                            wxShareConfig.setBitmap(thumbBmp);
                                            shareToWX(wxShareConfig);
                                            LoadingUtil.closeProgressBar();
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            // On a failed load the progress bar closes and nothing
                                            // is sent, with no message.
                                            LoadingUtil.closeProgressBar();
                                        }
                                    });
                        } else {
                            // The config bitmap is replaced by its scaled copy, so a second share
                            // on the same instance rescales the 100x100 thumbnail.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(wxShareConfig.getBitmap(), 100, 100, true);
                            wxShareConfig.setBitmap(thumbBmp);
                            shareToWX(wxShareConfig);
                            LoadingUtil.closeProgressBar();
                        }
                    } else if (SHARE_TYPE.IMAGE == share_type) {
                        if (wxShareConfig.getBitmap() == null) {
                            // Image shares have no URL fallback, so a missing bitmap throws.
                            throw new RuntimeException("分享的图片不存在");
                        } else {
                            shareImageToWX(wxShareConfig.getBitmap(), false);
                        }
                    }
                } else if (SHARE_MEDIA.WEIXIN_CIRCLE == share_media) {
                    // Moments needs the installed app's supported API level to be at least the
                    // SDK's timeline constant; below that, a toast is shown instead.
                    if (wxApi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
                        ToastUtils.showToast(mContext, com.dh.mysharelib.R.string.s_un_support_friends);
                    } else {
                        if (SHARE_TYPE.LINK == share_type) {
                            if (wxShareConfig.getBitmap() == null) {
                                LoadingUtil.showProgressBar(mContext, "分享操作中，请稍候", true);
                                ImageUtil.loadImage(mContext, wxShareConfig.getShareImageUrl(),
                                        new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 100, 100, true);
                                                wxShareConfig.setBitmap(thumbBmp);
                                                shareToWXS(wxShareConfig);
                                                LoadingUtil.closeProgressBar();
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                LoadingUtil.closeProgressBar();
                                            }
                                        });
                            } else {
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(wxShareConfig.getBitmap(), 100, 100, true);
                                wxShareConfig.setBitmap(thumbBmp);
                                shareToWXS(wxShareConfig);
                                LoadingUtil.closeProgressBar();
                            }

                        } else if (SHARE_TYPE.IMAGE == share_type) {
                            if (wxShareConfig.getBitmap() == null) {
                                throw new RuntimeException("分享的图片不存在");
                            } else {
                                // true selects the Moments scene.
                                shareImageToWX(wxShareConfig.getBitmap(), true);
                            }
                        }
                    }
                }
            }
        }
    }

    // 分享到朋友
    private void shareToWX(WxShareConfig wxShareConfig) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the prefix plus the current milliseconds.
        req.transaction = buildTransaction("webpage_wx");
        req.message = setShareContent(wxShareConfig, 1);
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 设置微信分享的内容
     *
     * @param wxShareConfig
     * @param type          wx 1, wxs 2
     * @return
     */
    @SuppressLint("NewApi")
    private WXMediaMessage setShareContent(WxShareConfig wxShareConfig, int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Link shares send the share URL as a webpage object.
        webpage.webpageUrl = wxShareConfig.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // For example, with title "A" and subtitle "B", a chat message shows title "A" and
        // description "B", while Moments shows title "B".
        if (type == 2) {
            msg.title = wxShareConfig.getShareSubtitle();
        } else {
            msg.title = wxShareConfig.getShareTitle();
        }
        msg.description = wxShareConfig.getShareSubtitle();
        // Reads the config bitmap, which share has already replaced with the 100x100 copy.
        msg.thumbData = BitmapUtils.bmpToByteArray(wxShareConfig.getBitmap(), true);
        return msg;
    }

    // 分享到朋友圈
    private void shareToWXS(WxShareConfig wxShareConfig) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage_wxs");
        req.message = setShareContent(wxShareConfig, 2);
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private String buildTransaction(String type) {
        // For example, prefix "img" at 12345 ms gives "img12345"; a null prefix gives only the
        // milliseconds.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 分享图片到微信
    private void shareImageToWX(Bitmap bitmap, boolean isCycle) {
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        // The thumbnail must be made before the source is recycled, because a recycled bitmap can
        // no longer be read. The source is the config's bitmap, so it stays set in the config in
        // its recycled state.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        wxMediaMessage.thumbData = BitmapUtils.bmpToByteArray(thumbBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        // true sends to Moments, false to a chat.
        req.scene = isCycle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    @Override
    public void recycleBitmap() {
        // The isRecycled check skips bitmaps that shareImageToWX has already recycled, and those
        // stay set in the config.
        if (wxShareConfig != null && wxShareConfig.getBitmap() != null) {
            if (!wxShareConfig.getBitmap().isRecycled()) {
                wxShareConfig.getBitmap().recycle();
                wxShareConfig.setBitmap(null);
            }
        }
    }

    @Override
    public BaseShareConfig getShareConfig() {
        return wxShareConfig;
    }

    /**
     * 销毁持有的对象
     */
    @Override
    public void release() {
        // Drops the context and detaches the API, but the wxApi field stays set.
        mContext = null;
        if (wxApi != null) {
            wxApi.detach();
        }
    }
}
