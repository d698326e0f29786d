/*
 * Connects the shared web view fragment to this app. Stat events go to the Baidu statistics
 * service; a "login" jump opens Login2Activity, and any other target opens a web activity. When a
 * jump carries a backurl, the fragment keeps it, and on the next LoginEvent from the default
 * EventBus it loads that address and reloads. The fragment receives events from its registration
 * in onCreate until it unregisters in onDestroy.
 */
package com.tx.txczsy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tx.commonwebviewlib.WebViewCommonFragment;
import com.tx.txczsy.activity.BaseShareActivity;
import com.tx.txczsy.activity.Login2Activity;
import com.tx.txczsy.bean.LoginEvent;
import com.tx.txczsy.utils.UILauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's web page: the page's navigation and login requests open the app's screens, its share
 * requests open the hosting activity's share dialog.
 */
public class WebViewFragment extends WebViewCommonFragment {
    private String mBackUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for loginSuccess; without this registration the kept backurl is never loaded.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void sendStatEvent(String title, String subtitle) {
        StatService.onEvent(mContext, title, subtitle);
    }

    @Override
    public void initView(String mFrom, WebView mWebView) {
    }

    @Override
    public void logoutSuccess() {
    }

    @Override
    public void jumpActivity(String url, CallBackFunction function) {
        if ("login".equals(url)) {
            startActivity(new Intent(mContext, Login2Activity.class));
        } else {
            UILauncher.startWebActivity(mContext, url);
        }
    }

    /**
     * After the login the page goes on at backurl.
     */
    @Override
    public void jumpActivity(String page, CallBackFunction function, String backurl) {
        // Kept for any page, not just "login", so a login finished later from anywhere still loads
        // it.
        mBackUrl = backurl;
        jumpActivity(page, function);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(LoginEvent event) {
        // Clearing mBackUrl makes it one-shot: a later LoginEvent without a new backurl leaves the
        // page alone.
        if (mBackUrl != null) {
            setJumpUrl(mBackUrl);
            mBackUrl = null;
            reload();
        }
    }

    @Override
    public void invokeShare(String title, String desc, String link, String imageUrl, CallBackFunction function) {
        ((BaseShareActivity) getActivity()).share(title, desc, link, imageUrl);
        // The page receives "1" as soon as share() returns; nothing here waits for the share's own
        // outcome.
        if (function != null) {
            function.onCallBack("1");
        }
    }

    @Override
    public boolean isArticleActivity(String mFrom, WebView mWebView) {
        return false;
    }

    @Override
    public boolean isNotInitAndGetData(String mFrom, int position) {
        return false;
    }
}
