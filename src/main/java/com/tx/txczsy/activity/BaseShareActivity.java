/*
 * Share support for web screens: initData builds one BaseShareConfig from the intent extras and
 * hands it to a ShareUIHandler, and the web fragment's callbacks then fill its gaps or, through
 * share(), overwrite it. Activity results and new intents are forwarded to the handler, and the
 * handler is released when the screen is destroyed. Subclasses still provide the layout and
 * initView.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.mysharelib.config.BaseShareConfig;
import com.dh.mysharelib.impl.ShareUIHandler;
import com.dh.mysharelib.share.SHARE_TYPE;
import com.tx.commonwebviewlib.WebViewCommonFragment;
import com.tx.txczsy.R;

/**
 * A screen that shares its page: the share handler is set up from the "title", "subtitle",
 * "shareImageUrl" and "jumpUrl" extras; the hosted web page's title and icon fill what the extras
 * leave empty.
 */
public abstract class BaseShareActivity extends BaseActivity implements WebViewCommonFragment.IWebViewHandleListener {
    protected ShareUIHandler mShareUIHandler;
    protected String mShareSubtitle;
    /**
     * The one config shared by initData, share() and the update callbacks; it is edited in place.
     */
    private BaseShareConfig mBaseShareConfig;

    /**
     * A subclass overriding initData must call super, or mShareUIHandler stays null and share(),
     * the result forwarding and onDestroy throw.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        mShareSubtitle = getIntent().getStringExtra("subtitle");
        mBaseShareConfig = new BaseShareConfig();
        mBaseShareConfig.setAppName(getString(R.string.app_name));
        mBaseShareConfig.setShareTitle(getIntent().getStringExtra("title"));
        mBaseShareConfig.setShareSubtitle(mShareSubtitle);
        mBaseShareConfig.setShareUrl(getIntent().getStringExtra("jumpUrl"));
        mBaseShareConfig.setShareImageUrl(getIntent().getStringExtra("shareImageUrl"));
        mBaseShareConfig.setShare_type(SHARE_TYPE.LINK);
        mShareUIHandler = new ShareUIHandler(this, "YOUR_QQ_APP_ID", "YOUR_WECHAT_APP_ID");
        mShareUIHandler.setBaseShareConfig(mBaseShareConfig);
    }

    /**
     * Shares what the page asks for through the share dialog.
     */
    public void share(String title, String desc, String link, String imageUrl) {
        // Title and description always replace the current ones, even when empty; link and image
        // are replaced only when non-empty, so share("A", "B", "", null) keeps the jumpUrl and
        // shareImageUrl extras.
        mBaseShareConfig.setShareTitle(title);
        mBaseShareConfig.setShareSubtitle(desc);
        if (!TextUtils.isEmpty(link)) {
            mBaseShareConfig.setShareUrl(link);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            mBaseShareConfig.setShareImageUrl(imageUrl);
        }
        mShareUIHandler.updateBaseShareConfig(SHARE_TYPE.LINK);
        mShareUIHandler.showShareDialog();
    }

    @Override
    public void updateTitle(String title) {
        // Page values only fill gaps: a title given in the extras wins, and an empty subtitle also
        // takes the page title.
        if (TextUtils.isEmpty(mBaseShareConfig.getShareTitle())) {
            mShareUIHandler.updateShareTitle(title);
        }
        if (TextUtils.isEmpty(mBaseShareConfig.getShareSubtitle())) {
            mShareUIHandler.updateShareSubtitle(title);
        }
    }

    @Override
    public void updateShareImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(mBaseShareConfig.getShareImageUrl())) {
            mShareUIHandler.updateShareImageUrl(imageUrl);
        }
    }

    // Pay links are taken from the page only for app_id 25 and 32, never for this app.
    @Override
    public void launchWechatPay(String orderSn) {
    }

    @Override
    public void launchAlipay(String orderSn) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share handler, whatever the request code.
        mShareUIHandler.onActivityResultData(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mShareUIHandler.doResultIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, which removes the screen from the registry and unbinds
        // its views.
        mShareUIHandler.release();
        super.onDestroy();
    }
}
