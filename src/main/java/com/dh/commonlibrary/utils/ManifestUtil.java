/*
 * Works out the install channel for the app: a stored value first, then a channel-named entry
 * inside the installed APK, then a fixed name chosen by app id. A channel read from the APK is
 * saved to shared preferences, so later calls skip the zip scan.
 */
package com.dh.commonlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {
    private static final String TAG = "ManifestUtil";
    public static final String START_FLAG = "META-INF/channel_";

    private static final String SP_KEY = "device_channel";

    public static String getChannel(Context context, String app_id) {
        // 从本地存储中读取
        String channel = SharedPreferencesUtil.getInstance().getString(SP_KEY, null);
        // A stored non-empty value is returned as is, without opening the APK.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The first entry whose name contains the flag ends the scan. For example,
                // META-INF/channel_abc.txt loses the prefix and then the .txt suffix to give abc.
                if (entryName.contains(START_FLAG)) {
                    ELog.systemOut(TAG + " entryName:" + entryName);
                    channel = entryName.replaceAll(START_FLAG, "");
                    if (channel.endsWith(".txt")) {
                        channel = channel.replaceAll(".txt", "");
                    }
                    ELog.systemOut(TAG + " channel:" + channel);

                    SharedPreferencesUtil.getInstance().putString(SP_KEY, channel);
                    return channel;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early return, so the zip is closed on every path.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when no entry matched or reading failed, with channel still holding the
        // stored null or empty value. The fallback names are not saved, so the next call scans the
        // APK again. An app id matching none of the three constants gets that null or empty value
        // back.
        if (TextUtils.isEmpty(channel)) {
            if (String.valueOf(Cons.APP_ID_TXAPP).equals(app_id)) {
                channel = "txapp";
            } else if (String.valueOf(Cons.APP_ID_TXHL).equals(app_id)) {
                channel = "txhlapp";
            } else if (String.valueOf(Cons.APP_ID_CZSY).equals(app_id)) {
                channel = "czsyapp";
            }
        }

        return channel;
    }
}
