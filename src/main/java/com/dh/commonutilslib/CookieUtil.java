/*
 * Manages WebView cookies through the shared CookieManager so that native login state reaches H5
 * pages. setCookie and addCookie first drop session cookies and then write new ones. syncCookie
 * rewrites the cookies already stored for a URL, adding explicit domain and path attributes
 * through getCookies and getDomain. getCookie parses one value out of the stored header string.
 * Branches for versions before Lollipop use removeSessionCookie and CookieSyncManager.sync in
 * place of flush.
 */
package com.dh.commonutilslib;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * 保存token工具,用于和h5页面交互时token的传递
 */

public class CookieUtil {

    /**
     * The value is handed to CookieManager in one piece, so it becomes a single cookie for the URL
     * after all session cookies are removed.
     */
    public static void setCookie(String url, String value) {
        // 设置新的cookie之前先清除session cookies
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, value);
    }

    /**
     * 保存cookie用于和h5webview交互
     *
     * @param domain
     * @param cookieStr
     */
    public static void addCookie(Context context, String domain, String cookieStr) {
        final String SEPARATOR = ";";
        // Splitting on ';' turns each piece, including attributes such as path, into its own
        // setCookie call, and each piece keeps any leading space.
        String[] cookies = cookieStr.split(SEPARATOR);
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        //1.移除session cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {

            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        //2.设置cookie

        cookieManager.setAcceptCookie(true);
        String oldCookie = cookieManager.getCookie(domain);
        for (String str : cookies) {
            // A piece already found as a substring of the stored header is skipped, so adding
            // "a=1" while "a=1; b=2" is stored writes nothing for it.
            if (oldCookie != null && oldCookie.contains(str))
                continue;
            cookieManager.setCookie(domain, str);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 和h5页面交互时,同步原生app的cookie到h5页面,
     *
     * @param context
     * @param domain
     */
    public static void syncCookie(Context context, String domain) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Returns quietly when nothing is stored for this URL.
        String allCookies = getCookies(domain);
        if (TextUtils.isEmpty(allCookies)) {
            return;
        }
        String[] cookies = allCookies.split(";");
        for (int i = 0; i < cookies.length; i++) {
            String cookieString = cookies[i] + "; domain=" +
                    CookieUtil.getDomain(domain) + "; path=/;";
            cookieManager.setCookie(domain, cookieString);
            ELog.d("dh", "cookieString:" + cookieString);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * @param url 例如:http://baidu.com/dhskaldsamlls
     * @return 例如:baidu.com
     */
    public static String getDomain(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            int index = url.indexOf('/');
            return url.substring(0, index);
        }
        return url;
    }

    /**
     * 获取cookies
     *
     * @param url
     * @return
     */
    public static String getCookies(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * 获取对应key的cookie
     *
     * @param url
     * @param key
     * @return
     */
    public static String getCookie(String url, String key) {
        String cookies = getCookies(url);
        if (!TextUtils.isEmpty(cookies)) {
            String SEPARATOR = ";";//分隔符
            String split = "=";//分隔符
            String[] split_cookies = cookies.split(SEPARATOR);
            for (String cookie : split_cookies) {
                // Limit 2 keeps any later '=' in the value, so "t=a=b" gives name t and value a=b.
                // The first matching name wins, and null is returned when none matches.
                String[] cookie_s = cookie.trim().split(split, 2);
                if (key.equals(cookie_s[0])) {
                    return cookie_s[1];
                }
            }
        }

        return null;
    }

    /**
     * 清除webVIew中的cookies
     */
    public static void clearWebViewCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
