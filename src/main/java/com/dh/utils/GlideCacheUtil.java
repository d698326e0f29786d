/*
 * A singleton created eagerly with no state; clearImageMemoryCache empties only Glide's in-memory
 * cache and leaves the disk cache alone.
 */
package com.dh.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Glide 缓存清理
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 清除内存缓存（须在主线程）
     */
    public void clearImageMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }
}
