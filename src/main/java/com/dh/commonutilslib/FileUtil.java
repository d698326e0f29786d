/*
 * Resolves the app's cache directories and, under them, the image directory used by BitmapUtils.
 */
package com.dh.commonutilslib;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * 应用的外部缓存目录，不可用时为内部缓存目录
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 图片缓存目录（缓存目录下的 image，不存在时创建）
     */
    public static String getCachePath(Context context) {
        File dir = new File(getCacheDir(context), "image");
        // The mkdirs result is ignored, so the path is returned whether or not the directory was
        // created or already existed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
