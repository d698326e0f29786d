/*
 * Hosts a bridge-enabled WebView inside a fragment. It configures the WebView once, exposes native
 * login, dialog, loading, navigation and share commands to page scripts, and sends payment, dial
 * and media links to outside apps. The first load waits for a whitelist fetched through the
 * presenter: whitelisted hosts load with an access-token header, and other hosts load plainly. A
 * retry path polls the page source through a JavaScript interface and a Handler, and hides the
 * error layout once real content appears. Subclasses supply view setup, navigation, sharing,
 * statistics and the rules for article pages and deferred loading.
 */
package com.tx.commonwebviewlib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonlibrary.utils.Utils;
import com.dh.commonutilslib.CookieUtil;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.NetUtil;
import com.dh.commonutilslib.ScreenUtils;
import com.dh.commonutilslib.SystemUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.IWebViewClientCallback;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tx.commonwebviewlib.bean.JSUserBean;
import com.tx.commonwebviewlib.presenter.WebContract;
import com.tx.commonwebviewlib.presenter.WebPresenter;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.manager.LoginManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWebView so the presenter can report user-info and whitelist results back here. The
 * WebView and navigation fields stay null until findViewById runs. For the main-CS source that
 * happens 500 ms after the view is created, so any method that touches them assumes binding has
 * already happened.
 */
public abstract class WebViewCommonFragment extends Fragment implements View.OnClickListener, WebContract.IWebView {


    /**
     * Message codes for mHandler. Code 1 injects the page-source script, and code 2 swaps the
     * error layout back for the WebView.
     */
    protected final int WHAT_SHOW_SOURCE = 1;
    protected final int WHAT_VISIBLE_WEBVIEW = 2;
    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the
     * fragment, normally the main thread. Timer ticks, the JavaScript interface and the delayed
     * binding all post through it so that view work runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler;
    public Context mContext;
    public String mFrom;
    BridgeWebView mWebView;
    View mLayoutErrorPage;
    ProgressBar mProgressBarLoading;
    View mLayoutNav;
    ImageView mIvWebBack;
    ImageView mIvWebForward;
    View mLayoutWebRefresh;
    /**
     * Page URL taken from the arguments and replaced by loadUrl or setJumpUrl. Reload, retry and
     * both whitelist callbacks all load this value.
     */
    private String jumpUrl;
    /**
     * Cookie string from the arguments, written into the cookie store for jumpUrl during the first
     * init. For the main-CS source it is refreshed after every finished page and forwarded as an
     * extra to the activities that judgeUrl launches.
     */
    private String mCookies;
    /**
     * Chooses the user-agent suffix and whether payment-page URLs go to the listener. It is also
     * passed along with every user-info request to the presenter.
     */
    private int app_id;
    private WebPresenter mPresenter;
    private boolean isNeedShowBottomNav;
    private boolean isNeedShowBottomRefresh;
    /**
     * Set only when loadUrl starts a plain load. The next doUpdateVisitedHistory clears the
     * history once, so the newly loaded page becomes the root of the back stack and the back arrow
     * greys out.
     */
    private boolean isNeedClearHistory;
    private View mViewStatusBarPlace;
    private View mEmptyView;
    /**
     * The host activity, cast in onAttach. It stays null when the activity does not implement the
     * interface, which is why every use checks for null first.
     */
    private IWebViewHandleListener webViewHandleListener;
    /**
     * Single-Uri chooser callback. It is answered and cleared in onActivityResult only when the
     * newer array callback is not pending.
     */
    private ValueCallback<Uri> mUploadMessage;                  //上传图片回调
    private ValueCallback<Uri[]> mUploadCallbackAboveL;         //版本L以上上传图片回调
    /**
     * Retry poller that sends WHAT_SHOW_SOURCE every second. It is cancelled by judgeHtml once a
     * real page is seen, by a new retry, and in onDestroy.
     */
    protected Timer mTimer;
    private String mShareSubtitle;
    /**
     * Exact hosts, or patterns starting with "*" that match on the domain after the first dot. The
     * list is empty until a whitelist result arrives, and while empty neither addHeader nor
     * isWhiteListUrl matches anything, so loads go out without the header.
     */
    private List<String> mWhiteList = new ArrayList<>();
    /**
     * Overwritten from the arguments. When the key is missing, Bundle.getInt yields 0, not -1.
     */
    private int mPosition = -1;
    /**
     * True until the first load is triggered. startLoadUrl acts only while it is true, so a
     * deferred fragment starts loading exactly once unless setFirst resets it.
     */
    private boolean isFirst = true;
    /**
     * Becomes true at the end of the first initDataAndGetData. After that, the method only reloads
     * and does not register clients or handlers a second time.
     */
    private boolean isInitView = false;
    /**
     * Used only in article mode. onPageStarted clears it when the WebView leaves the fixed base
     * URL, and onPageFinished sets it again when that URL finishes. The back button navigates
     * WebView history only while it is false.
     */
    private boolean canFinishActivity = true;

    public WebViewCommonFragment() {

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Both cases dereference view fields, so messages must not run after the views are
                // gone; onDestroy removes both codes for that reason.
                switch (msg.what) {
                    case WHAT_SHOW_SOURCE:
                        // Passes the html element's inner markup, wrapped in head tags, to
                        // InJavaScriptLocalObj.showSource. This only works after
                        // initDataAndGetData has registered that object under the name local_obj.
                        mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        break;
                    case WHAT_VISIBLE_WEBVIEW:
                        // The hide and show here undo showErrorPage. Message 2 is sent from
                        // judgeHtml one second after a non-error page is detected.
                        UIViewUtil.gone(mLayoutErrorPage);
                        UIViewUtil.visible(mWebView);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException from an activity that does not implement the interface is
        // swallowed, leaving the listener null.
        try {
            webViewHandleListener = (IWebViewHandleListener) activity;
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout params from the XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.layout_common_webview, null);
        mContext = getActivity();

        // Arguments must be present, or the first getInt throws. Missing keys fall back to Bundle
        // defaults: 0, false or null.
        Bundle bundle = getArguments();
        app_id = bundle.getInt("app_id");
        jumpUrl = bundle.getString("jumpUrl");
        mCookies = bundle.getString("cookies");
        mPosition = bundle.getInt("position");
        mShareSubtitle = bundle.getString("shareSubtitle");
        isNeedShowBottomNav = bundle.getBoolean(Cons.KEY_NEED_SHOW_BOTTOM_NAV);
        mFrom = bundle.getString("from");
        isNeedShowBottomRefresh = bundle.getBoolean(Cons.KEY_NEED_SHOW_BOTTOM_REFRESH);

        // The presenter stays attached until onDestroy detaches it, so its callbacks can arrive at
        // any point while the fragment lives.
        mPresenter = new WebPresenter();
        mPresenter.attachView(this);

        mViewStatusBarPlace = view.findViewById(R.id.view_status_bar_place);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        // For the main-CS source, the loading stub, status-bar placeholder and title show
        // immediately. The views are then bound and loading starts inside delay.
        if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
            ViewStub viewStubLoading = view.findViewById(R.id.viewStub_loading);
            mEmptyView = viewStubLoading.inflate();
            UIViewUtil.visible(mEmptyView, mViewStatusBarPlace, tvTitle);
            delay(view);
        } else {
            // Other sources bind at once. They load now unless the subclass asks to defer, in
            // which case isFirst stays true and startLoadUrl triggers the first load later.
            findViewById(view);
            if (!isNotInitAndGetData(mFrom, mPosition)) {
                isFirst = false;
                initDataAndGetData();
            }
        }

        return view;
    }

    /**
     * Must run before initDataAndGetData, which dereferences the WebView, navigation icons and
     * refresh layout. It also wires back, forward, retry and refresh to onClick.
     */
    private void findViewById(View view) {
        mWebView = view.findViewById(R.id.webView);
        mLayoutErrorPage = view.findViewById(R.id.layout_error_page);
        mProgressBarLoading = view.findViewById(R.id.progressbar_loading);
        mLayoutNav = view.findViewById(R.id.layout_web_nav);
        mIvWebBack = view.findViewById(R.id.iv_web_back);
        View layoutBack = view.findViewById(R.id.layout_web_back);
        View layoutForward = view.findViewById(R.id.layout_web_forward);
        mIvWebForward = view.findViewById(R.id.iv_web_forward);
        mLayoutWebRefresh = view.findViewById(R.id.layout_web_refresh);
        layoutBack.setOnClickListener(this);
        layoutForward.setOnClickListener(this);
        view.findViewById(R.id.tv_retry).setOnClickListener(this);
        mLayoutWebRefresh.setOnClickListener(this);
    }

    /**
     * After 500 ms it binds views, sizes the placeholder to the status-bar height and applies the
     * same deferral rule as onCreateView. Calling methods that use mWebView before this runs finds
     * it null.
     */
    public void delay(final View view) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                findViewById(view);
                ViewGroup.LayoutParams params = mViewStatusBarPlace.getLayoutParams();
                params.height = ScreenUtils.getStatusBarHeight(mContext);
                mViewStatusBarPlace.setLayoutParams(params);
                if (!isNotInitAndGetData(mFrom, mPosition)) {
                    isFirst = false;
                    initDataAndGetData();
                }
            }
        }, 500);
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Entry point for deferred fragments. Because isFirst is cleared first, repeated calls do
     * nothing until setFirst(true).
     */
    public void startLoadUrl() {
        if (isFirst) {
            isFirst = false;
            initDataAndGetData();
        }
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * The first call configures the WebView, installs clients and bridge handlers and asks the
     * presenter for the whitelist; the actual page load happens in the whitelist callbacks. Later
     * calls only reload.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initDataAndGetData() {
        if (isInitView) {
            // addHeader returns true only when it has issued a whitelisted load with the token
            // header, clearing the cache first because isReload is true. Otherwise the current
            // page is reloaded plainly.
            if (!addHeader(jumpUrl, mWebView, true)) {
                mWebView.reload();
            }
        } else {
            // With no history in the main-CS source, the whole navigation bar is hidden and only
            // the refresh button follows its flag. invisible keeps its space in the layout, while
            // gone removes it.
            if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom) && !mWebView.canGoBack()) {
                UIViewUtil.gone(mLayoutNav);
                if (isNeedShowBottomRefresh) {
                    UIViewUtil.visible(mLayoutWebRefresh);
                } else {
                    UIViewUtil.invisible(mLayoutWebRefresh);
                }
            } else {
                if (isNeedShowBottomNav) {
                    UIViewUtil.visible(mLayoutNav);
                    if (isNeedShowBottomRefresh) {
                        UIViewUtil.visible(mLayoutWebRefresh);
                    } else {
                        UIViewUtil.invisible(mLayoutWebRefresh);
                    }
                } else {
                    UIViewUtil.gone(mLayoutNav);
                }
            }

            // Arrows start grey; onPageFinished switches them to the active icons whenever back or
            // forward history exists.
            mIvWebBack.setImageResource(R.mipmap.icon_web_back_gray);
            mIvWebForward.setImageResource(R.mipmap.icon_web_forward_gray);

            WebSettings settings = mWebView.getSettings();
            // The suffix is appended to the platform user agent. For example, with app_id equal to
            // APP_ID_TXAPP and version name 2.1.0, the result is oldUA + Cons.UA_STR + "
            // Txapp/2.1.0".
            String oldUA = settings.getUserAgentString();
            String newUA = oldUA + Cons.UA_STR;
            if (app_id == Cons.APP_ID_TXAPP) {
                newUA = newUA + " Txapp" + "/" + SystemUtil.getVerName(mContext);
            } else if (app_id == Cons.APP_ID_TXHL) {
                newUA = newUA + " Huangli" + "/" + SystemUtil.getVerName(mContext);
            }
            settings.setUserAgentString(newUA);

            settings.setJavaScriptEnabled(true);
            // Article pages keep the default viewport, so only other pages are laid out wide and
            // zoomed out to fit.
            if (!isArticleActivity(mFrom, mWebView)) {
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            CookieManager.getInstance().setAcceptCookie(true);
            // Third-party cookie acceptance is set per WebView and only exists from Lollipop on.
            // Older devices sync cookies through CookieSyncManager in onResume and onPause.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            // Subclass hook that runs after the shared settings, so it can override them, and
            // before the clients are installed.
            initView(mFrom, mWebView);

            // Cookies are stored for jumpUrl before any load, since the first load waits for the
            // whitelist response.
            if (!TextUtils.isEmpty(mCookies)) {
                CookieUtil.addCookie(mContext, jumpUrl, mCookies);
            }
            // The name local_obj must match the window.local_obj calls injected by mHandler and
            // onPageFinished.
            mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            // BridgeWebViewClient handles the bridge traffic and forwards page events to
            // WebViewClientCallback below.
            mWebView.setWebViewClient(new BridgeWebViewClient(mWebView, new WebViewClientCallback()));
            mWebView.setWebChromeClient(new MyWebChromeClient());

            // Bridge commands are registered only outside the main-CS source. In that source, the
            // registered commands in this method never respond.
            if (!Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
                // Answers "1" only when the user is logged in and the current page's host passes
                // isWhiteListUrl, after refreshing user info through the presenter. Otherwise it
                // answers "0" at once.
                mWebView.registerHandler(Constants.JS_COMMAND.IS_LOGIN, new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        if (function != null) {
                            if (LoginManager.getInstance().isLogin() && isWhiteListUrl(mWebView.getUrl())) {
                                getUserInfo(function, Constants.JS_COMMAND.IS_LOGIN);
                            } else {
                                function.onCallBack("0");
                            }
                        }
                    }
                });
                // Same gate as IS_LOGIN. On success the token comes from showUserInfoResult after
                // the refresh; otherwise the callback receives null.
                mWebView.registerHandler(Constants.JS_COMMAND.GET_CURRENT_ACCESSTOKEN, new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        if (function != null) {
                            if (LoginManager.getInstance().isLogin() && isWhiteListUrl(mWebView.getUrl())) {
                                getUserInfo(function, Constants.JS_COMMAND.GET_CURRENT_ACCESSTOKEN);
                            } else {
                                function.onCallBack(null);
                            }
                        }
                    }
                });
                // Unbinds the push alias for the current uid, using the Xiaomi client on Xiaomi
                // devices and the other push manager elsewhere. The uid is read before logout is
                // called, then the page gets a reply and the subclass hook runs. Nothing happens
                // when no callback is supplied.
                mWebView.registerHandler(Constants.JS_COMMAND.SYNC_LOGOUT, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        if (function != null) {
                            ToastUtils.showToast(mContext, "退出成功");

                            if (SystemUtil.isXiaomi()) {
                                MiPushClient.unsetAlias(getActivity(), LoginManager.getInstance().getUserData().getUid() + "", null);
                            } else {
                                PushManager.getInstance().unBindAlias(getActivity(), LoginManager.getInstance().getUserData().getUid() + "", false);
                            }

                            LoginManager.getInstance().logout();
                            function.onCallBack("退出成功");
                            logoutSuccess();
                        }
                    }
                });
                // Same gate as IS_LOGIN. On success, showUserInfoResult replies with a JSON subset
                // of the saved user data; otherwise the callback receives null.
                mWebView.registerHandler(Constants.JS_COMMAND.GET_CURRENT_USERINFO, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        if (function != null) {
                            if (LoginManager.getInstance().isLogin() && isWhiteListUrl(mWebView.getUrl())) {
                                getUserInfo(function, Constants.JS_COMMAND.GET_CURRENT_USERINFO);
                            } else {
                                function.onCallBack(null);
                            }
                        }
                    }
                });
                // Expects JSON such as {"content":"Saved"}, shows the content as a toast and
                // replies "1". Malformed JSON or a missing content key replies "0".
                mWebView.registerHandler(Constants.JS_COMMAND.SHOW_MSG_DIALOG, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String content = jsonObject.getString("content");
                            ToastUtils.showToast(mContext, content);

                            if (function != null) {
                                function.onCallBack("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (function != null) {
                                function.onCallBack("0");
                            }
                        }
                    }
                });
                // All four keys are read with getString or getBoolean, so cancelText must be
                // present even when showCancel is false. A missing key skips the dialog and sends
                // no reply. The confirm button replies "1" and cancel replies "0".
                mWebView.registerHandler(Constants.JS_COMMAND.SHOW_CONFIRM_DIALOG, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String content = jsonObject.getString("content");
                            boolean showCancel = jsonObject.getBoolean("showCancel");
                            String cancelText = jsonObject.getString("cancelText");
                            String confirmText = jsonObject.getString("confirmText");
                            AlertDialog dialog;
                            if (showCancel) {
                                dialog = new AlertDialog.Builder(getActivity()).setMessage(content).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        if (function != null) {
                                            function.onCallBack("1");
                                        }
                                    }
                                }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        if (function != null) {
                                            function.onCallBack("0");
                                        }
                                    }
                                }).create();
                            } else {
                                dialog = new AlertDialog.Builder(getActivity()).setMessage(content).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        if (function != null) {
                                            function.onCallBack("1");
                                        }
                                    }
                                }).create();
                            }
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
                // Expects content and a boolean mask, for example
                // {"content":"Loading","mask":true}. It replies "1" once shown, or "0" when
                // parsing fails.
                mWebView.registerHandler(Constants.JS_COMMAND.SHOW_LOADING, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String content = jsonObject.getString("content");
                            boolean mask = jsonObject.getBoolean("mask");

                            LoadingUtil.showProgressBar(getActivity(), content, mask);

                            if (function != null) {
                                function.onCallBack("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (function != null) {
                                function.onCallBack("0");
                            }
                        }
                    }
                });
                // Takes no data and always replies "1" after closing the loading indicator.
                mWebView.registerHandler(Constants.JS_COMMAND.HIDE_LOADING, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {

                        LoadingUtil.closeProgressBar();

                        if (function != null) {
                            function.onCallBack("1");
                        }
                    }
                });
                // Both keys are optional. page goes to the subclass's jumpActivity together with
                // the same callback, and close:true finishes the host activity. Any JSON that
                // parses then also gets a "1" reply.
                mWebView.registerHandler(Constants.JS_COMMAND.NAVIGATE_TO, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("page")) {
                                String page = jsonObject.getString("page");
                                jumpActivity(page, function);
                            }
                            if (jsonObject.has("close")) {
                                boolean close = jsonObject.getBoolean("close");
                                if (close) {
                                    ((Activity) mContext).finish();
                                }
                            }
                            if (function != null) {
                                function.onCallBack("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Acts only when backUrl is present. Any reply is left to the subclass's
                // jumpActivity.
                mWebView.registerHandler(Constants.JS_COMMAND.TOLOGIN, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("backUrl")) {
                                String backUrl = jsonObject.getString("backUrl");
                                jumpActivity("login", function, backUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Missing keys default to empty strings. Sharing is invoked only when both title
                // and desc are non-empty; otherwise the request is dropped without a reply.
                mWebView.registerHandler(Constants.JS_COMMAND.INVOKE_SHARE, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String title = "", desc = "", link = "", imgUrl = "";
                            if (jsonObject.has("title")) {
                                title = jsonObject.getString("title");
                            }
                            if (jsonObject.has("desc")) {
                                desc = jsonObject.getString("desc");
                            }
                            if (jsonObject.has("link")) {
                                link = jsonObject.getString("link");
                            }
                            if (jsonObject.has("imgUrl")) {
                                imgUrl = jsonObject.getString("imgUrl");
                            }
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
                                invokeShare(title, desc, link, imgUrl, function);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Parses and forwards exactly like INVOKE_SHARE, so both commands reach
                // invokeShare with the same arguments.
                mWebView.registerHandler(Constants.JS_COMMAND.SET_SHARE, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String title = "", desc = "", link = "", imgUrl = "";
                            if (jsonObject.has("title")) {
                                title = jsonObject.getString("title");
                            }
                            if (jsonObject.has("desc")) {
                                desc = jsonObject.getString("desc");
                            }
                            if (jsonObject.has("link")) {
                                link = jsonObject.getString("link");
                            }
                            if (jsonObject.has("imgUrl")) {
                                imgUrl = jsonObject.getString("imgUrl");
                            }
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
                                invokeShare(title, desc, link, imgUrl, function);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Finishes the host activity first, then replies "1".
                mWebView.registerHandler(Constants.JS_COMMAND.NAVIGATE_BACK, new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        ((Activity) mContext).finish();
                        if (function != null) {
                            function.onCallBack("1");
                        }
                    }
                });
            }

            // The flag is set before the whitelist request, so a reload triggered while the
            // request is pending goes through the reload branch. The progress indicator shown here
            // is closed by the whitelist callbacks or onPageFinished.
            isInitView = true;
            LoadingUtil.showDefaultProgressBar(mContext);
            mPresenter.getWhiteList();
        }
    }

    /**
     * The presenter's answer returns through showUserInfoResult or showUserInfoFailed, carrying
     * the same callback and command so the reply can be matched to the request.
     */
    private void getUserInfo(CallBackFunction function, String jsCommand) {
        LoadingUtil.showDefaultProgressBar(mContext);
        mPresenter.getUserInfo(app_id, function, jsCommand);
    }

    /**
     * Returns false for an empty URL, one HttpUrl cannot parse, or one whose scheme it does not
     * support. Matching follows the same host rules as addHeader.
     */
    private boolean isWhiteListUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpUrl tempUrl = HttpUrl.parse(url);
        if (tempUrl == null) {
            return false;
        }
        String host = tempUrl.host();
        for (String whiteUrl : mWhiteList) {
            if (whiteUrl.equals(host)) {
                return true;
            } else if (whiteUrl.startsWith("*")) {
                // For pattern "*.a.org", the domain is "a.org". Host "m.a.org" strips to "a.org"
                // and matches; "x.m.a.org" strips to "m.a.org" and does not; "a.org" strips to
                // "org" and does not.
                String domain = whiteUrl.substring(whiteUrl.indexOf(".") + 1);
                if (domain.equals(host.substring(host.indexOf(".") + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the markup given to setHtmlContent. In article mode, showSource reloads it when the
     * page turns out to be empty.
     */
    private String mHtmlContent = "";

    public void setHtmlContent(String htmContent) {
        mHtmlContent = htmContent;
        // The fixed base URL here is the same one that onPageStarted and onPageFinished compare
        // against to track article state.
        mWebView.loadDataWithBaseURL("http://www.site.example/", mHtmlContent, "text/html", "utf-8", null);
    }

    /**
     * Synchronized because it is reached from the JavaScript interface thread while onClick
     * replaces mTimer on the main thread. Pages whose source contains the checked title string
     * leave the timer polling; any other page stops polling and restores the WebView after one
     * second.
     */
    private synchronized void judgeHtml(String html) {
        if (!html.contains("<title>找不到网页</title>")) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mHandler.sendEmptyMessageDelayed(WHAT_VISIBLE_WEBVIEW, 1000);
        }
    }

    /**
     * The WebView is made invisible rather than gone, so its layout space and current page stay in
     * place for the retry.
     */
    protected void showErrorPage() {
        LoadingUtil.closeProgressBar();
        UIViewUtil.visible(mLayoutErrorPage);
        UIViewUtil.invisible(mWebView);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer and removing pending messages keeps callbacks from touching the
        // WebView after destruction.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeMessages(WHAT_SHOW_SOURCE);
        mHandler.removeMessages(WHAT_VISIBLE_WEBVIEW);
        // Cache, history and WebView cookies are cleared only outside the main-CS source, which
        // keeps its session between fragments.
        if (!Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
            clearCache();
            CookieUtil.clearWebViewCookie();
            System.gc();
        }
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_web_back) {
            // In article mode, while canFinishActivity is true, this listener does nothing.
            // Otherwise it steps back only when history exists.
            if (!isArticleActivity(mFrom, mWebView) || !isCanFinishActivity()) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        } else if (view.getId() == R.id.layout_web_forward) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (view.getId() == R.id.tv_retry) {
            // With no network it only shows a toast. Otherwise it reloads, using the token header
            // for whitelisted hosts, and starts source polling.
            if (!NetUtil.isNetworkAvailable(mContext)) {
                ToastUtils.showToast(mContext, R.string.s_load_failed);
            } else {
                if (!addHeader(jumpUrl, mWebView, true)) {
                    mWebView.reload();
                }
                // Any earlier poller is cancelled first so that two timers never send the same
                // message.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(WHAT_SHOW_SOURCE);
                    }
                };
                // First tick after 1 s and then every second, until judgeHtml or onDestroy cancels
                // it.
                mTimer.schedule(timerTask, 1000, 1000);
            }
        } else if (view.getId() == R.id.layout_web_refresh) {
            reload();
        }
    }

    /**
     * Does nothing before the WebView is bound. The cache clear also drops disk files because of
     * the true argument.
     */
    public void clearCache() {
        if (mWebView != null) {
            mWebView.clearAnimation();
            mWebView.freeMemory();
            mWebView.destroyDrawingCache();
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }

    public void reload() {
        if (mWebView != null) {
            // Whitelisted hosts are reloaded with a fresh header and a cleared cache. Other pages
            // use a plain reload.
            if (!addHeader(jumpUrl, mWebView, true)) {
                mWebView.reload();
            }
        }
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            // Skips the load when the URL is unchanged and there is no back history, unless the
            // network is up and the loading cover exists and is visible. For example, the same
            // URL, no history and no network returns early even while the cover shows.
            if (jumpUrl.equals(url) && !mWebView.canGoBack() && (!NetUtil.isNetworkAvailable(mContext) || mEmptyView == null || !UIViewUtil.isVisible(mEmptyView))) {
                return;
            }
            jumpUrl = url;
            // The main-CS source hides navigation and shows the loading cover again until
            // onPageFinished or a progress of 80 hides it.
            if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
                UIViewUtil.gone(mLayoutNav);
                if (mEmptyView != null) {
                    UIViewUtil.visible(mEmptyView);
                }
            }
            // Only a plain load sets isNeedClearHistory. A header load keeps the existing history.
            if (!addHeader(jumpUrl, mWebView, false)) {
                isNeedClearHistory = true;
                mWebView.loadUrl(jumpUrl);
            }
        }
    }

    /**
     * Saves the refreshed user data, then replies according to the command that started the
     * request. An unrecognised command closes the indicator without replying.
     */
    @Override
    public void showUserInfoResult(UserData userData, CallBackFunction function, String jsCommand) {
        LoadingUtil.closeProgressBar();
        LoginManager.getInstance().saveUserData(userData);
        if (Constants.JS_COMMAND.IS_LOGIN.equals(jsCommand)) {
            function.onCallBack("1");
        } else if (Constants.JS_COMMAND.GET_CURRENT_ACCESSTOKEN.equals(jsCommand)) {
            function.onCallBack(LoginManager.getInstance().getAccessToken());
        } else if (Constants.JS_COMMAND.GET_CURRENT_USERINFO.equals(jsCommand)) {
            // Reads the copy just saved rather than the parameter, and copies only the listed
            // fields into the JSON reply.
            UserData savedUserData = LoginManager.getInstance().getUserData();
            JSUserBean jsUserBean = new JSUserBean();
            jsUserBean.setAvatar(savedUserData.getAvatar());
            jsUserBean.setBirthday(savedUserData.getBirthday());
            jsUserBean.setCurrent_login_ip(savedUserData.getCurrent_login_ip());
            jsUserBean.setCurrent_login_time(savedUserData.getCurrent_login_time());
            jsUserBean.setGender(savedUserData.getGender());
            jsUserBean.setNickname(savedUserData.getNickname());
            jsUserBean.setUid(savedUserData.getUid());
            jsUserBean.setUsername(savedUserData.getUsername());
            String userJson = new Gson().toJson(jsUserBean);
            function.onCallBack(userJson);
        }
    }

    @Override
    public void showUserInfoFailed(int resultCode, String errorMsg, CallBackFunction function, String jsCommand) {
        LoadingUtil.closeProgressBar();
        if (resultCode == Cons.ERROR_CODE_EXCEPTION) {
            if (Constants.JS_COMMAND.IS_LOGIN.equals(jsCommand)) {
                function.onCallBack("0");
            } else if (Constants.JS_COMMAND.GET_CURRENT_ACCESSTOKEN.equals(jsCommand)) {
                function.onCallBack(null);
            } else if (Constants.JS_COMMAND.GET_CURRENT_USERINFO.equals(jsCommand)) {
                function.onCallBack(null);
            }
        }
    }

    @Override
    public void showWhiteListResult(List<String> whiteList) {
        // The main-CS source keeps its progress indicator until onPageFinished closes it.
        if (!Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
            LoadingUtil.closeProgressBar();
        }
        // The list is replaced, not merged, so a second result discards the first.
        mWhiteList.clear();
        mWhiteList.addAll(whiteList);
        // This is where the first page load happens: with the header for whitelisted hosts,
        // plainly otherwise. Nothing loads when jumpUrl is empty.
        if (!TextUtils.isEmpty(jumpUrl) && !addHeader(jumpUrl, mWebView, false)) {
            mWebView.loadUrl(jumpUrl);
        }
    }

    /**
     * Returns true only after it has issued loadUrl with the access-token header, which is sent as
     * an empty string when logged out. Callers use false to fall back to a plain load or reload.
     * isReload clears the cache before loading. The loop stops at the first matching entry.
     */
    private boolean addHeader(String url, WebView webView, boolean isReload) {
        boolean headerAddSuccess = false;
        if (!TextUtils.isEmpty(url)) {
            HttpUrl tempUrl = HttpUrl.parse(url);
            if (tempUrl != null) {
                String host = tempUrl.host();
                for (String whiteUrl : mWhiteList) {
                    if (whiteUrl.equals(host)) {
                        if (isReload) {
                            webView.clearCache(true);
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("access-token", LoginManager.getInstance().isLogin() ? LoginManager.getInstance().getAccessToken() : "");
                        webView.loadUrl(url, map);
                        headerAddSuccess = true;
                        break;
                    } else if (whiteUrl.startsWith("*")) {
                        int i = whiteUrl.indexOf(".");
                        // Reassigning the loop variable changes only this local copy; mWhiteList
                        // keeps the original "*"-prefixed pattern.
                        whiteUrl = whiteUrl.substring(i + 1);
                        String substring = host.substring(host.indexOf(".") + 1);
                        if (whiteUrl.equals(substring)) {
                            if (isReload) {
                                webView.clearCache(true);
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("access-token", LoginManager.getInstance().isLogin() ? LoginManager.getInstance().getAccessToken() : "");
                            webView.loadUrl(url, map);
                            headerAddSuccess = true;
                            break;
                        }
                    }
                }
            }
        }
        return headerAddSuccess;
    }

    /**
     * Behaves like the three-argument version. When isOveringUrl is set and the URL is non-empty,
     * it also reports true without loading anything, which makes a caller skip its fallback load.
     */
    private boolean addHeader(String url, WebView webView, boolean isReload, boolean isOveringUrl) {
        boolean headerAddSuccess = false;
        if (!TextUtils.isEmpty(url)) {
            HttpUrl tempUrl = HttpUrl.parse(url);
            if (tempUrl != null) {
                String host = tempUrl.host();
                for (String whiteUrl : mWhiteList) {
                    if (whiteUrl.equals(host)) {
                        if (isReload) {
                            webView.clearCache(true);
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("access-token", LoginManager.getInstance().isLogin() ? LoginManager.getInstance().getAccessToken() : "");
                        webView.loadUrl(url, map);
                        headerAddSuccess = true;
                        break;
                    } else if (whiteUrl.startsWith("*")) {
                        int i = whiteUrl.indexOf(".");
                        whiteUrl = whiteUrl.substring(i + 1);
                        String substring = host.substring(host.indexOf(".") + 1);
                        if (whiteUrl.equals(substring)) {
                            if (isReload) {
                                webView.clearCache(true);
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("access-token", LoginManager.getInstance().isLogin() ? LoginManager.getInstance().getAccessToken() : "");
                            webView.loadUrl(url, map);
                            headerAddSuccess = true;
                            break;
                        }
                    }
                }
            }
            if (isOveringUrl) {
                headerAddSuccess = true;
            }
        }
        return headerAddSuccess;
    }

    /**
     * On failure the whitelist keeps its previous contents, which is empty on the first fetch. In
     * that case jumpUrl loads plainly without the header.
     */
    @Override
    public void showWhiteListFailed(int resultCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        if (!TextUtils.isEmpty(jumpUrl) && !addHeader(jumpUrl, mWebView, false)) {
            mWebView.loadUrl(jumpUrl);
        }
    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    public boolean isCanFinishActivity() {
        return canFinishActivity;
    }

    public BridgeWebView getWebView() {
        return mWebView;
    }

    private void imageReset() {
        // Injected script that caps every image at the page width and keeps its aspect ratio by
        // setting height to auto.
        String js = "javascript:(function(){var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{var img = objs[i];    img.style.maxWidth = '100%';img.style.height='auto';}})()";
        mWebView.loadUrl(js);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress bar is null until views are bound, hence the check.
            if (mProgressBarLoading != null) {
                mProgressBarLoading.setProgress(newProgress);
            }
            // At 80 percent the loading cover is hidden even though the page has not finished, so
            // content shows before onPageFinished.
            if (newProgress >= 80) {
                UIViewUtil.gone(mEmptyView);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            mUploadMessage = uploadFile;
            pickFile();
        }

        /**
         * Returning true means this code owns the callback and must answer it.
         * onActivityResultAboveL does that once and clears it.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            pickFile();
            return true;
        }
    }

    public class WebViewClientCallback implements IWebViewClientCallback {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Clears history only once per plain loadUrl, so later navigations build history
            // normally.
            if (isNeedClearHistory) {
                isNeedClearHistory = false;
                if (mWebView != null) {
                    mWebView.clearHistory();
                }
            }
        }

        @Override
        public boolean onShouldOverrideUrlLoading(WebView view, String url) {
            // true stops the WebView's own navigation because judgeUrl has handled the link or
            // started a header load; false lets the WebView continue.
            return judgeUrl(url, view);
        }

        @Override
        public boolean onShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return judgeUrl(request.getUrl().toString(), view);
            } else {
                return judgeUrl(request.getUrl().toString(), view);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // In article mode, leaving the fixed base URL marks the page as navigated, so the back
            // button returns to WebView history instead of doing nothing.
            if (isArticleActivity(mFrom, mWebView)) {
                if (!"http://www.site.example/".equals(url)) {
                    canFinishActivity = false;
                }
            }
            UIViewUtil.visible(mProgressBarLoading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // When the article's base page finishes, the source is injected so that showSource can
            // detect an empty body and reload mHtmlContent. Images are then resized to fit.
            if (isArticleActivity(mFrom, mWebView)) {
                if ("http://www.site.example/".equals(url)) {
                    canFinishActivity = true;
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    imageReset();
                }
            }
            LoadingUtil.closeProgressBar();
            UIViewUtil.gone(mProgressBarLoading);
            // The main-CS source hides the cover when the network is up, or when no cover is
            // showing. Navigation appears only once back history exists.
            if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
                boolean networkAvailable = NetUtil.isNetworkAvailable(mContext);
                if (networkAvailable || mEmptyView == null || !UIViewUtil.isVisible(mEmptyView)) {
                    if (mEmptyView != null) {
                        UIViewUtil.gone(mEmptyView);
                    }

                    if (mWebView.canGoBack()) {
                        UIViewUtil.visible(mLayoutNav);
                    } else {
                        UIViewUtil.gone(mLayoutNav);
                    }
                }

            }
            // Arrow icons mirror whether back and forward history exist after each finished page.
            if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    mIvWebBack.setImageResource(R.mipmap.icon_web_back);
                } else {
                    mIvWebBack.setImageResource(R.mipmap.icon_web_back_gray);
                }

                if (mWebView.canGoForward()) {
                    mIvWebForward.setImageResource(R.mipmap.icon_web_forward);
                } else {
                    mIvWebForward.setImageResource(R.mipmap.icon_web_forward_gray);
                }
            }
            // Empty titles are not forwarded, so the host keeps its previous title.
            if (webViewHandleListener != null) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    webViewHandleListener.updateTitle(title);
                }
            }

            if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
                mCookies = CookieUtil.getCookies(url);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        /**
         * Article mode never shows the error page. The main-CS source shows it only when the cover
         * is not showing and history exists, so a failing first page stays behind the loading
         * cover.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ELog.d("dh", "onReceivedError errorCode:" + errorCode);
            ELog.d("dh", "onReceivedError description:" + description);
            UIViewUtil.gone(mProgressBarLoading);

            if (!isArticleActivity(mFrom, mWebView)) {
                if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
                    if (!UIViewUtil.isVisible(mEmptyView) && mWebView.canGoBack()) {
                        showErrorPage();
                    }
                } else {
                    showErrorPage();
                }
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Any request whose URL contains "/favicon.ico" is passed to the listener as the share
            // image URL. This is observation only; the request itself is left alone.
            Uri url = request.getUrl();
            if (url.toString().contains("/favicon.ico")) {
                if (webViewHandleListener != null) {
                    webViewHandleListener.updateShareImageUrl(url.toString());
                }
            }
        }

        @Override
        public void shouldInterceptRequest(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && url.contains("/favicon.ico")) {
                if (webViewHandleListener != null) {
                    webViewHandleListener.updateShareImageUrl(url);
                }
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors are only logged and never switch to the error page.
            ELog.d("dh", "onReceivedHttpError-getStatusCode----" + errorResponse.getStatusCode());
            ELog.d("dh", "onReceivedHttpError-Reason----" + errorResponse.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            ELog.d("dh", "onReceivedSslError-----");
        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(final String html) {
            if (isArticleActivity(mFrom, mWebView)) {
                // The compared string is what the injected script yields for a document with an
                // empty head and body. It is the signal that the article markup has been lost.
                if (html.equals("<head><head></head><body></body></head>") && !TextUtils.isEmpty(mHtmlContent)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadDataWithBaseURL("http://www.site.example/", mHtmlContent, "text/html", "utf-8", null);
                        }
                    });
                }
            } else {
                // Outside article mode, every polled source goes to judgeHtml, which decides
                // whether to stop polling.
                judgeHtml(html);
            }
        }
    }

    /**
     * Checked in order: payment URLs, QQ links, the paypal host, tel links, mqqwpa links and media
     * files, then the two CS sources, and finally addHeader. Returning true means the link was
     * handled here; false lets the WebView load it itself.
     */
    private boolean judgeUrl(String url, WebView webView) {
        ELog.d("dh", "url:" + url);

        // Payment-page URLs take the order number from the last path segment up to its extension.
        // For example, ".../pay/Alipay/20231.html" yields "20231". The segment is expected to
        // contain a dot after the last slash.
        if (app_id == Cons.APP_ID_TXHL || app_id == Cons.APP_ID_TXAPP) {
            if (url.contains("pay/Wechatpay2")) {
                int lastIndexDot = url.lastIndexOf(".");
                int lastIndexLine = url.lastIndexOf("/");
                String orderSn = url.substring(lastIndexLine + 1, lastIndexDot);
                if (webViewHandleListener != null) {
                    webViewHandleListener.launchWechatPay(orderSn);
                }
                return true;
            } else if (url.contains("pay/Alipay")) {
                int lastIndexDot = url.lastIndexOf(".");
                int lastIndexLine = url.lastIndexOf("/");
                String orderSn = url.substring(lastIndexLine + 1, lastIndexDot);
                if (webViewHandleListener != null) {
                    webViewHandleListener.launchAlipay(orderSn);
                }
                return true;
            } else if (url.contains("weixin://wap/pay?")) {
                // The catch keeps a missing handler app from crashing the page. The statistic is
                // recorded even when the launch fails.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace(); // 防止报 not such.....
                }
                sendEvent("微信支付");
                return true;
            } else if (url.contains("alipays://platformapi/startApp?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendEvent("支付宝支付");
                return true;
            }
        } else {
            if (url.contains("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace(); // 防止报 not such.....
                }
                sendEvent("微信支付");
                return true;
            } else if (url.contains("alipays://platformapi/startApp?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendEvent("支付宝支付");
                return true;
            }
        }
        if (url.contains("mqqapi://forward/url")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendEvent("QQ支付");
            return true;
        } else if (url.contains("www.paypal.com")) {
            sendEvent("paypal");
            return false;
        } else if (url.startsWith("tel:")) {//直接在此处拦截网页中的来电连接
            // Opens the dialer with the number prefilled instead of letting the WebView try to
            // load a tel URL.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
            return true;
        } else if (url.startsWith("mqqwpa:") || url.endsWith(".MP3") || url.endsWith(".MP4")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
            return true;
        } else if (Cons.FROM_VALUE_HELP_CSERVICE.equals(mFrom)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tx.app.txapp", "com.tx.app.txapp.activity.WebActivity");
            intent.setComponent(componentName);
            intent.putExtra("jumpUrl", Utils.getJumpUrl(mContext, url, Cons.APP_ID_TXAPP));
            intent.putExtra("isShowHeader", true);
            intent.putExtra("isShowShare", false);
            intent.putExtra("headerTitle", "测算");
            if (!TextUtils.isEmpty(mCookies)) {
                intent.putExtra("cookies", mCookies);
            } else {
                String cookies = CookieUtil.getCookies(url);
                if (!TextUtils.isEmpty(cookies)) {
                    intent.putExtra("cookies", cookies);
                }
            }
            intent.putExtra("title", "天象");
            intent.putExtra("subtitle", "帮助与客服");
            startActivity(intent);
            return true;
        } else if (Cons.FROM_VALUE_MAIN_CS.equals(mFrom)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tx.txalmanac", "com.tx.txalmanac.activity.WebActivity");
            intent.setComponent(componentName);
            intent.putExtra("jumpUrl", Utils.getJumpUrl(mContext, url, Cons.APP_ID_TXHL));
            intent.putExtra("isShowHeader", true);
            intent.putExtra("headerTitle", "测算");
            if (!TextUtils.isEmpty(mCookies)) {
                intent.putExtra("cookies", mCookies);
            } else {
                String cookies = CookieUtil.getCookies(url);
                if (!TextUtils.isEmpty(cookies)) {
                    intent.putExtra("cookies", cookies);
                }
            }
            intent.putExtra("title", "天象黄历");
            intent.putExtra("subtitle", "测算");
            startActivity(intent);
            return true;
        }
        // Whitelisted URLs are reloaded here with the token header and the original navigation is
        // cancelled. Other URLs return false and load normally.
        return addHeader(url, webView, false);
    }

    private void sendEvent(String title) {
        // Every statistic carries the subtitle passed in the arguments under shareSubtitle.
        sendStatEvent(title, mShareSubtitle);
    }

    public abstract void sendStatEvent(String title, String subtitle);

    public void pickFile() {
        // Request code 0 is what onActivityResult matches on. Only images are offered.
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.setType("image/*");
        startActivityForResult(chooserIntent, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only for request code 0 while a chooser callback is pending. The newer array
        // callback takes priority, and a cancelled pick or missing data answers null.
        if (requestCode == 0 && (mUploadMessage != null || mUploadCallbackAboveL != null)) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        // Multiple selections come from ClipData. A non-null data string then overrides them with
        // a single Uri, so a result carrying both yields one entry.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // Answers even when results is null, which reports a cancelled pick, and clears the field
        // so the next chooser request starts fresh.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Called once during the first init, after the shared settings and before the clients and
     * cookies are set up.
     */
    public abstract void initView(String from, WebView webView);

    /**
     * Called after the bridge logout command has unbound the push alias and replied to the page.
     */
    public abstract void logoutSuccess();

    /**
     * Receives the page value from NAVIGATE_TO together with the same callback, which this class
     * also answers with "1".
     */
    public abstract void jumpActivity(String url, CallBackFunction function);

    /**
     * Called by TOLOGIN with the literal page "login" and the backUrl from the page.
     */
    public abstract void jumpActivity(String page, CallBackFunction function, String backurl);

    /**
     * Reached from INVOKE_SHARE and SET_SHARE only when title and desc are both non-empty.
     * Replying is left to the implementation.
     */
    public abstract void invokeShare(String title, String desc, String link, String imageUrl, CallBackFunction function);

    /**
     * Consulted during setup, back handling, page start and finish, error handling and source
     * checks to switch article behaviour on or off.
     */
    public abstract boolean isArticleActivity(String from, WebView webView);

    /**
     * Returning true defers the first load until startLoadUrl, leaving isFirst set.
     */
    public abstract boolean isNotInitAndGetData(String from, int position);

    /******************************** webView 监听 *****************************************/
    public interface IWebViewHandleListener {

        /**
         * Called from onPageFinished with a non-empty page title.
         */
        void updateTitle(String title);

        /**
         * Receives any favicon URL seen by shouldInterceptRequest.
         */
        void updateShareImageUrl(String imageUrl);

        /**
         * Receives the order number cut from a payment-page URL for the two app ids handled in
         * judgeUrl.
         */
        void launchWechatPay(String orderSn);

        void launchAlipay(String orderSn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below Lollipop, createInstance must run before getInstance. onPause relies on this
        // method having already created the manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }
}
