/*
 * Builds album buckets from the MediaStore image table and caches the list in a singleton created
 * on first use. init stores the application context and drops the cache; getImagesBucketList then
 * queries once and returns the cached list until refresh is true. init must run before the first
 * query, because the context comes only from it.
 */
package com.dh.selectimagelib.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dh.selectimagelib.bean.ImageBucket;
import com.dh.selectimagelib.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the pictures of MediaStore into buckets: first one that holds every picture, then one per
 * folder, each newest first. The list is read again after each init or when a refresh is asked for.
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private Context mContext;
    private ArrayList<ImageBucket> mBuckets;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mBuckets = null;
    }

    public ArrayList<ImageBucket> getImagesBucketList(boolean refresh) {
        if (mBuckets != null && !refresh) {
            return mBuckets;
        }
        ImageBucket all = new ImageBucket();
        all.bucketName = "所有图片";
        // LinkedHashMap keeps folders in the order they are first met, which with newest-first
        // rows orders them by their newest picture.
        Map<String, ImageBucket> map = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                ImageBucket bucket = map.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    map.put(name, bucket);
                }
                bucket.imageList.add(item);
                // The same ImageItem sits in both lists, so ticking it in its folder also shows in
                // the all-pictures bucket.
                all.imageList.add(item);
            }
            cursor.close();
        }
        // A fresh list is built each time, so a list returned earlier does not change on refresh;
        // with a null cursor, only the empty all-pictures bucket comes back.
        mBuckets = new ArrayList<>();
        mBuckets.add(all);
        mBuckets.addAll(map.values());
        return mBuckets;
    }
}
