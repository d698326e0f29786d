/*
 * Shared string constants: a temporary image folder under the external storage root, plus key
 * names for cached avatar signatures and a device id. The folder path is computed once, when the
 * class loads.
 */
package com.dh.commonutilslib;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */

public class Constants {
    /**
     * 图片的缓存路径
     */
    public static final String IMAGE_PATH_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "txhl" + File.separator + "image_temp";

    /**
     * 我的头像的缓存key
     */
    public static final String KEY_MY_AVATAR_CACHE_SIGNATURE = "my_avatar_cache_signature";
    /**
     * 其他的玩家的头像的缓存key
     */
    public static final String KEY_OTHER_AVATAR_CACHE_SIGNATURE_VERSION = "other_avatar_cache_signature";

    public static final String KEY_DEVICE_ID = "device_uuid_md5";
}
