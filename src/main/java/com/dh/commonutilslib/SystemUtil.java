/*
 * Reads this app's version, checks the API level and manufacturer, and opens the unknown-sources
 * install permission screen.
 */
package com.dh.commonutilslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so failure surfaces as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getVerName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static boolean isAndroid7() {
        // API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroid8() {
        // API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isXiaomi() {
        // The manufacturer string is compared ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 打开“安装未知应用”权限设置页（Android 8+）
     */
    public static void startInstallPermissionSettingActivity(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        // Only an Activity can receive a result for requestCode. Other contexts start the screen
        // in a new task and get no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
