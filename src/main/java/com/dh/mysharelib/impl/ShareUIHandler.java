/*
 * Builds a share picker dialog, shows it, and turns a picked item into a share through WeChat,
 * Weibo or QQ, each driven by its own config copied from one base config. Callers set the config,
 * layout and listener fields first, then call showShareDialog. The dialog listener sees each item
 * click first, and onItemClick runs only when that listener returns false. Each click releases the
 * previous sharer for that platform and builds a fresh one, so the share uses the base config's
 * current values. The host activity forwards its result callbacks through doResultIntent and
 * onActivityResultData, and calls recycleBitmap and release when done.
 */
package com.dh.mysharelib.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dh.commonlibrary.utils.ManifestUtil;
import com.dh.commonutilslib.BeanUtils;
import com.dh.mysharelib.config.BaseShareConfig;
import com.dh.mysharelib.config.QQShareConfig;
import com.dh.mysharelib.config.WeiboShareConfig;
import com.dh.mysharelib.config.WxShareConfig;
import com.dh.mysharelib.interfaces.BaseShare;
import com.dh.mysharelib.interfaces.IOnItemClickListener;
import com.dh.mysharelib.interfaces.IShareDialogListener;
import com.dh.mysharelib.share.SHARE_MEDIA;
import com.dh.mysharelib.share.SHARE_TYPE;
import com.dh.mysharelib.share.ShareBean;
import com.dh.mysharelib.share.ShareDialog;
import com.tencent.tauth.Tencent;

import java.util.List;

/**
 * 分享UI处理类
 */
public class ShareUIHandler {

    /**
     * Context used for the dialog, every sharer and the channel lookup.
     */
    private Activity mActivity;
    /**
     * Template copied into each per-platform config at click time; while null, onItemClick only
     * dismisses the dialog and shares nothing.
     */
    private BaseShareConfig baseShareConfig;
    /**
     * Set into each new QQ or WeChat config; the Weibo config gets no app id from this class.
     */
    private String mAppId_QQ, mAppId_WX;
    /**
     * Latest sharer per platform, kept so result callbacks, recycleBitmap and release can reach
     * it; the sharer for a platform is replaced on every click for that platform.
     */
    private WeiboShare weiboShare;
    private QQShare qqShare;
    private WXShare wxShare;
    /**
     * Built lazily by initShareDialog unless set through setCustomDialog; once non-null it is
     * never rebuilt, so layout settings made after the first show have no effect.
     */
    private Dialog mShareDialog;//要显示的对话框
    private IShareDialogListener mShareDialogListener;
    /**
     * Receives clicks on items whose media is not one of the five built-in platforms, and only
     * while baseShareConfig is set.
     */
    private IOnItemClickListener<ShareBean> mItemClickListener;

    private List<ShareBean> mShareBeanList;//自定义分享列表
    /**
     * Zero, the default, selects the plain ShareDialog constructor, which ignores the item layout,
     * spacing and list fields.
     */
    private int mLayoutId;//要显示列表布局的id
    private int mItemLayoutId;//要显示部分的布局
    private int mHorizontalSpace, mVerticalSpace;//水平和竖直的Item间隔

    public ShareUIHandler(Activity activity, String appId_QQ, String appId_WX) {
        this.mActivity = activity;
        this.mAppId_QQ = appId_QQ;
        this.mAppId_WX = appId_WX;
    }

    public void setBaseShareConfig(BaseShareConfig baseShareConfig) {
        this.baseShareConfig = baseShareConfig;
    }

    public void setOnItemClickListener(IOnItemClickListener<ShareBean> listener) {
        mItemClickListener = listener;
    }

    /**
     * Like the other update methods, ignored until setBaseShareConfig has been called; only
     * sharers built after the change see it, since each click builds its config from the base.
     */
    public void updateBaseShareConfig(SHARE_TYPE share_type) {
        if (baseShareConfig != null) {
            baseShareConfig.setShare_type(share_type);
        }
    }

    /**
     * 更新 要分享的图片链接
     *
     * @param shareImageUrl
     */
    public void updateShareImageUrl(String shareImageUrl) {
        if (baseShareConfig != null) {
            baseShareConfig.setShareImageUrl(shareImageUrl);
        }
    }

    /**
     * 更新 要显示的标题
     *
     * @param shareTitle
     */
    public void updateShareTitle(String shareTitle) {
        if (baseShareConfig != null) {
            baseShareConfig.setShareTitle(shareTitle);
        }
    }

    /**
     * 更新 要显示的副标题
     *
     * @param shareSubtitle
     */
    public void updateShareSubtitle(String shareSubtitle) {
        if (baseShareConfig != null) {
            baseShareConfig.setShareSubtitle(shareSubtitle);
        }
    }

    public IShareDialogListener getShareDialogListener() {
        return mShareDialogListener;
    }

    public void setOnShareDialogListener(IShareDialogListener shareDialogListener) {
        this.mShareDialogListener = shareDialogListener;
    }

    /**
     * 开放式的接口，用来替换掉要显示的Dialog
     * 如果你不希望显示默认的{@link ShareDialog}，而是想自定义显示一个其他的Dialog
     * 则可以通过setCustomDialog()来替换掉内部的Dialog
     *
     * @param customDialog
     */
    public void setCustomDialog(Dialog customDialog) {
        // A dialog set here makes initShareDialog skip all setup, so it gets no show or dismiss
        // forwarding and no item click routing.
        this.mShareDialog = customDialog;
    }

    /**
     * 用户自定义显示的layout布局
     */
    public void setLayoutId(int layoutId) {
        this.mLayoutId = layoutId;
    }

    /**
     * 用户自定义显示的item布局
     */
    public void setItemLayoutId(int itemLayoutId) {
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * 用户自定义要显示的分享列表
     *
     * @param list
     */
    public void setShareBeanList(List<ShareBean> list) {
        this.mShareBeanList = list;
    }

    /**
     * 设置水平方向上的Item的间隔
     *
     * @param mHorizontalSpace
     */
    public void setHorizontalSpace(int mHorizontalSpace) {
        this.mHorizontalSpace = mHorizontalSpace;
    }

    /**
     * 设置竖直方向上Item的间隔
     *
     * @param mVerticalSpace
     */
    public void setVerticalSpace(int mVerticalSpace) {
        this.mVerticalSpace = mVerticalSpace;
    }

    // 初始化分享对话框
    private void initShareDialog() {
        if (mShareDialog == null) {
            if (mLayoutId == 0) {
                mShareDialog = new ShareDialog(mActivity);
            } else {
                mShareDialog = new ShareDialog(mActivity, mLayoutId, mItemLayoutId, mHorizontalSpace, mVerticalSpace, mShareBeanList);
            }
            // The listener field is read when the event fires, not when the dialog is built, so
            // setOnShareDialogListener may be called after the first show.
            mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mShareDialogListener != null) {
                        mShareDialogListener.onDismiss(dialog);
                    }
                }
            });
            mShareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (mShareDialogListener != null) {
                        mShareDialogListener.onShow(dialog);
                    }
                }
            });
            // 条目点击监听
            if (mShareDialog instanceof ShareDialog) {
                ((ShareDialog) mShareDialog).setOnItemClickListener(new IOnItemClickListener<ShareBean>() {
                    @Override
                    public void onItemClick(ShareBean shareBean) {
                        // The dialog listener claims a click by returning true. For example, if it
                        // returns false for a WEIXIN item, onItemClick shares to WeChat.
                        boolean isHandled = false;
                        if (mShareDialogListener != null) {
                            isHandled = mShareDialogListener.onItemClick(shareBean);
                        }
                        if (!isHandled) {
                            ShareUIHandler.this.onItemClick(shareBean);
                        }
                    }
                });
            }
        }

    }

    /**
     * 处理条目的点击
     *
     * @param shareBean
     */
    public void onItemClick(ShareBean shareBean) {
        mShareDialog.dismiss();//对话框消失掉
        if (baseShareConfig != null) {
            // WEIXIN and WEIXIN_CIRCLE use the same wxShare slot, and QQ and QZONE the same
            // qqShare slot, so switching between them also releases the other target's sharer.
            if (shareBean.getShare_media() == SHARE_MEDIA.WEIXIN) {
                clear(wxShare);
                wxShare = null;
                createWxShare(SHARE_MEDIA.WEIXIN);
                wxShare.share();
            } else if (shareBean.getShare_media() == SHARE_MEDIA.WEIXIN_CIRCLE) {
                clear(wxShare);
                wxShare = null;
                createWxShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                wxShare.share();
            } else if (shareBean.getShare_media() == SHARE_MEDIA.SINA) {
                clear(weiboShare);
                weiboShare = null;
                WeiboShareConfig weiboShareConfig = new WeiboShareConfig();
                // The callback is not set explicitly here, unlike in createQQShare; the Weibo
                // config carries only what copyProperties transfers, plus the media.
                BeanUtils.copyProperties(baseShareConfig, weiboShareConfig);
                weiboShareConfig.setShare_media(SHARE_MEDIA.SINA);
                weiboShare = new WeiboShare(mActivity, weiboShareConfig);
                weiboShare.share();
            } else if (shareBean.getShare_media() == SHARE_MEDIA.QQ) {
                clear(qqShare);
                qqShare = null;
                createQQShare(SHARE_MEDIA.QQ);
                qqShare.share();
            } else if (shareBean.getShare_media() == SHARE_MEDIA.QZONE) {
                clear(qqShare);
                qqShare = null;
                createQQShare(SHARE_MEDIA.QZONE);
                qqShare.share();
            } else {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(shareBean);
                }
            }
        }
    }

    /**
     * The base config, when set, is copied first with its callback; then the media and QQ app id
     * are set on the copy.
     */
    private void createQQShare(SHARE_MEDIA share_media) {
        // Stores the result in qqShare without releasing the old one, so callers clear it first
        // where needed.
        QQShareConfig qqShareConfig = new QQShareConfig();
        if (baseShareConfig != null) {
            BeanUtils.copyProperties(baseShareConfig, qqShareConfig);
            qqShareConfig.setCallback(baseShareConfig.getCallback());
        }
        // Media and app id are set after the copy, so they take precedence over any values copied
        // from the base config.
        qqShareConfig.setShare_media(share_media);
        qqShareConfig.setAppId(mAppId_QQ);
        qqShare = new QQShare(mActivity, qqShareConfig);
    }

    /**
     * 清理对象
     *
     * @param baseShare
     */
    private void clear(BaseShare baseShare) {
        // Recycles bitmaps before release; a null sharer is ignored.
        if (baseShare != null) {
            baseShare.recycleBitmap();
            baseShare.release();
        }
    }

    /**
     * 微博分享回调处理
     *
     * @param intent
     */
    public void doResultIntent(Intent intent) {
        // Only the most recently built Weibo sharer receives the intent.
        if (weiboShare != null) {
            weiboShare.doResultIntent(intent);
        }
    }

    /**
     * 回收Bitmap
     */
    public void recycleBitmap() {
        // Does not null the sharers, so call this before release; after release the fields are
        // null and this does nothing.
        if (weiboShare != null) {
            weiboShare.recycleBitmap();
        }
        if (qqShare != null) {
            qqShare.recycleBitmap();
        }
        if (wxShare != null) {
            wxShare.recycleBitmap();
        }
    }

    /**
     * 立即销毁
     */
    public void release() {
        if (weiboShare != null) {
            weiboShare.release();
            weiboShare = null;
        }
        if (qqShare != null) {
            qqShare.release();
            qqShare = null;
        }
        if (wxShare != null) {
            wxShare.release();
            wxShare = null;
        }
    }

    /**
     * 分享回调处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        if (qqShare != null) {
            // Hands the result to the Tencent SDK with the current QQ sharer's listener; qqShare
            // may also exist only from the install check in showShareDialog.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShare.getListener());
        }
    }

    /**
     * 显示分享对话框
     */
    public void showShareDialog() {
        if (mShareDialog == null) {
            initShareDialog();
        }
        // Only the "googleplay" channel triggers filtering by installed apps.
        String channel = ManifestUtil.getChannel(mActivity, "");
        // 过滤渠道
        if ("googleplay".equals(channel)) {
            // 需要根据Dialog进行进一步的过滤
            if (mShareDialog instanceof ShareDialog) {
                // 用来过滤显示的条目
                if (wxShare == null) {
                    // Sharers built here serve only the install checks; they stay in the fields
                    // until the next click replaces them.
                    createWxShare(SHARE_MEDIA.WEIXIN);
                }
                if (qqShare == null) {
                    createQQShare(SHARE_MEDIA.QQ);
                }
                // updateShareItem receives both install flags and reports whether anything is left
                // to show; on false the dialog is not shown at all.
                boolean isShowDialog = ((ShareDialog) mShareDialog).updateShareItem(wxShare.isWxInstalled(), qqShare.isQQInstalled());
                if (isShowDialog) {//显示分享弹窗
                    mShareDialog.show();
                }
            } else {
                mShareDialog.show();
            }
        } else {
            mShareDialog.show();
        }
    }

    /**
     * Copies the current base config, when set, so this instance only sees values set before this
     * call.
     */
    private void createWxShare(SHARE_MEDIA share_media) {
        WxShareConfig wxShareConfig = new WxShareConfig();
        if (baseShareConfig != null) {
            BeanUtils.copyProperties(baseShareConfig, wxShareConfig);
        }
        wxShareConfig.setShare_media(share_media);
        // Media and app id are set after the copy, so they take precedence over any values copied
        // from the base config.
        wxShareConfig.setAppId(mAppId_WX);
        wxShare = new WXShare(mActivity, wxShareConfig);
    }
}
