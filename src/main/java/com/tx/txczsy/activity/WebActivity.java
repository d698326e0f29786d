/*
 * Shows a web page inside a WebViewFragment, using the URL and header options passed in the
 * starting Intent. initData reads the extras before initView builds the fragment from them, and
 * mShareSubtitle is passed into the fragment arguments. When the header is requested, its right
 * icon opens a link share dialog. onResume and onPause report page start and end to StatService
 * under mShareSubtitle. The back key steps back through the WebView history before leaving the
 * screen.
 */
package com.tx.txczsy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.AndroidBug5497Workaround;
import com.dh.commonutilslib.UIViewUtil;
import com.dh.mysharelib.share.SHARE_TYPE;
import com.tx.txczsy.R;
import com.tx.txczsy.fragment.WebViewFragment;

public class WebActivity extends BaseShareActivity {
    private WebViewFragment mWebViewFragment;
    private String jumpUrl;
    private boolean isShowHeader = false;
    private String mHeaderTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        // Together with the assistActivity call, the window resizes for the soft keyboard and
        // starts with it hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        jumpUrl = getIntent().getStringExtra("jumpUrl");
        isShowHeader = getIntent().getBooleanExtra("isShowHeader", false);
        mHeaderTitle = getIntent().getStringExtra("headerTitle");
    }

    @Override
    public void initView() {
        // The header title and share icon are set only when the caller asked for the header;
        // otherwise this method leaves the header untouched.
        if (isShowHeader) {
            UIViewUtil.visible(mLayoutHeaderOuter);
            mTvTitle.setText(mHeaderTitle);
            mIvRight.setImageResource(R.mipmap.icon_share_black);
        }

        mWebViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        // Tells the fragment to show its bottom navigation.
        bundle.putBoolean(Cons.KEY_NEED_SHOW_BOTTOM_NAV, true);
        bundle.putString("shareSubtitle", mShareSubtitle);
        mWebViewFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_webview_container, mWebViewFragment);
        // Allowing state loss lets the commit go through even after the activity state is saved;
        // the cost is that this transaction may be missing when state is restored.
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.iv_right)
    public void onClickRight() {
        // Tapping does nothing when no share handler exists.
        if (mShareUIHandler != null) {
            mShareUIHandler.updateBaseShareConfig(SHARE_TYPE.LINK);
            mShareUIHandler.showShareDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, mShareSubtitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, mShareSubtitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        // The back key is consumed while the page has history. Example: after two link taps, two
        // presses go back through the pages and a third goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewFragment != null && mWebViewFragment.getWebView() != null) {
            if (mWebViewFragment.getWebView().canGoBack()) {
                mWebViewFragment.getWebView().goBack();
                isHandled = true;
            } else {
                isHandled = super.onKeyDown(keyCode, event);
            }
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
