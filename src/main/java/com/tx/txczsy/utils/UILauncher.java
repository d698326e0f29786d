/*
 * Starts the app's screens with the extras each one reads: WebActivity for web pages, and
 * PayActivity for payment, which is started for a result. Every web launch first passes its url
 * through getJumpUrl. That method sets the spread query parameter to the value returned by
 * Utils.getSpread, replacing an existing spread or appending a new one. isAppAlive checks whether
 * a process with a given name is among the running processes. No state is kept, and every method
 * works only from its arguments.
 */
package com.tx.txczsy.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.utils.Utils;
import com.dh.commonutilslib.ELog;
import com.tx.txczsy.R;
import com.tx.txczsy.activity.PayActivity;
import com.tx.txczsy.activity.WebActivity;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.OrderInfo;

import java.util.List;

public class UILauncher {
    // 处理jumpUrl里的spread参数
    private static String getJumpUrl(Context context, String jumpUrl) {
        // A null or empty url is returned unchanged, with no spread added.
        if (!TextUtils.isEmpty(jumpUrl)) {   // 不为空  检查当前url是否有spread参数
            Uri uri = Uri.parse(jumpUrl);
            String channel = uri.getQueryParameter("spread");
            // The url's own spread value, possibly null, is passed with APP_ID_CZSY to Utils.getSpread;
            // its result replaces the url's spread, or is appended when the url has none.
            channel = Utils.getSpread(String.valueOf(Cons.APP_ID_CZSY), channel);
            ELog.d("dh", "UILauncher getJumpUrl channel:" + channel);
            // 有值则替换spread参数，否则追加spread参数
            if (uri.getQueryParameter("spread") != null) {
                // The pattern matches "spread=" up to the next & and replaces every such match, so
                // "p?spread=a&b=1" becomes "p?spread=X&b=1" for a channel X.
                jumpUrl = jumpUrl.replaceAll("(spread=[^&]*)", "spread=" + channel); // 替换
            } else {
                // The separator depends on whether a query already exists: "p" becomes
                // "p?spread=X", while "p?a=1" becomes "p?a=1&spread=X".
                if (jumpUrl.contains("?")) {
                    jumpUrl = jumpUrl + "&spread=" + channel;
                } else {
                    jumpUrl = jumpUrl + "?spread=" + channel;
                }
            }
        }
        return jumpUrl;
    }

    public static void startWebActivity(Context context, String jumpUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("jumpUrl", getJumpUrl(context, jumpUrl));
        context.startActivity(intent);
    }

    /**
     * The title argument goes into the "subtitle" extra, while "title" always carries the app name
     * from resources.
     */
    public static void startWebActivity(Context context, String jumpUrl, String shareImageUrl, String title, boolean isShowHeader, String headerTitle) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("jumpUrl", getJumpUrl(context, jumpUrl));
        intent.putExtra("isShowHeader", isShowHeader);
        intent.putExtra("shareImageUrl", shareImageUrl);
        intent.putExtra("headerTitle", headerTitle);
        intent.putExtra("title", context.getString(R.string.app_name));
        intent.putExtra("subtitle", title);
        context.startActivity(intent);
    }

    /**
     * A null item launches nothing. Otherwise the url, image and title come from the item, and the
     * header is always shown.
     */
    public static void startWebActivity(Context context, final BaseCSItem baseCSItem, String headerTitle) {
        if (baseCSItem != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("jumpUrl", getJumpUrl(context, baseCSItem.getUrl()));
            intent.putExtra("isShowHeader", true);
            intent.putExtra("shareImageUrl", baseCSItem.getImage());
            intent.putExtra("headerTitle", headerTitle);
            intent.putExtra("title", context.getString(R.string.app_name));
            intent.putExtra("subtitle", baseCSItem.getTitle());
            context.startActivity(intent);
        }
    }

    /*
     * 判断是否app存活
     *
     * @context 上下文
     * @packageName 进程名（包名）
     *
     * */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each running process name is compared with packageName by exact equality, so a process
        // whose name adds a suffix such as ":push" does not match.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                ELog.d("PushLaunch", String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        ELog.d("PushLaunch", String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    /**
     * Puts the same extras as the overload below but uses the fixed request code 12, which the
     * calling activity sees in onActivityResult. The context must be an Activity, or the cast
     * throws ClassCastException.
     */
    public static void jumpToPayActivity(Context context, long time, String username, String gender, int localUserId, OrderInfo orderInfo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("gender", gender);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("localUserId", localUserId);
        intent.putExtra("time", time);
        ((Activity) context).startActivityForResult(intent, 12);
    }

    /**
     * The caller chooses the request code, so one activity can tell several payment launches apart
     * in onActivityResult.
     */
    public static void jumpToPayActivity(Context context, long time, String username, String gender, int localUserId, int requestCode, OrderInfo orderInfo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("gender", gender);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("localUserId", localUserId);
        intent.putExtra("time", time);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
