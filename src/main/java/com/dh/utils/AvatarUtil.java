/*
 * Singleton that loads avatar images in two ways. showAvatar hands loading to Glide with a
 * MediaStoreSignature whose timestamp changes only on a forced start or after five hours, which
 * changes Glide's cache key. displayAvatar keeps its own cache: first a HashMap, then a file in
 * the cache directory, each under a key built from the URL and its stored timestamp. When the copy
 * is stale, forced, or not found, download fetches it through HttpUtil, writes and decodes the
 * file, and shows it only if the view's tag still names that URL. It then drops the previous copy
 * and saves the new timestamp.
 */
package com.dh.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.dh.commonlibrary.R;
import com.dh.commonlibrary.net.HttpUtil;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.FileUtil;
import com.dh.commonutilslib.MD5;
import com.dh.commonutilslib.SharedPreferencesUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Avatar cache kept in memory and in the cache directory. Keys are the MD5 of the URL followed by
 * the time stored for that URL under KEY_AVATAR_CACHE + URL.
 */
public class AvatarUtil {
    /**
     * Created lazily in getInstance with double-checked locking.
     */
    private static AvatarUtil instance = null;
    private static final String TAG = "AvatarUtil";

    private static final String KEY_AVATAR_CACHE = "avatar_cache_time";//头像缓存

    /**
     * Entries are removed only by download, when a newer copy for the same URL replaces the old
     * key.
     */
    private Map<String, Bitmap> mAvatarMap = new HashMap<>();                 //已下载的头像

    private AvatarUtil() {
    }

    public static AvatarUtil getInstance() {
        if (instance == null) {
            synchronized (AvatarUtil.class) {
                if (instance == null) {
                    instance = new AvatarUtil();
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    public void showAvatar(Context context, final ImageView imageView, String imgUrl, boolean isStart) {
        long now = System.currentTimeMillis();
        RequestOptions options = new RequestOptions();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".jpg");

        // showAvatar uses the single KEY_AVATAR_CACHE timestamp shared by every URL, unlike
        // displayAvatar's per-URL key.
        if (isStart) {
            MediaStoreSignature signature = new MediaStoreSignature(mimeType, now, 0);
            options.signature(signature);
            SharedPreferencesUtil.getInstance().putLong(KEY_AVATAR_CACHE, now);
        } else {
            long time = SharedPreferencesUtil.getInstance().getLong(KEY_AVATAR_CACHE);
            long diff = now - time;
            // 1000*60*60*5 = 18,000,000 ms; with a stored time of 10:00, a call at 14:00 reuses
            // the old signature, while one at 15:01 makes and stores a new one.
            if (diff > 1000 * 60 * 60 * 5) {//缓存时效为5小时
                MediaStoreSignature signature = new MediaStoreSignature(mimeType, now, 0);
                options.signature(signature);
                SharedPreferencesUtil.getInstance().putLong(KEY_AVATAR_CACHE, now);
            } else {
                // Reusing the stored time keeps the signature, and so Glide's cache key,
                // unchanged.
                MediaStoreSignature signature = new MediaStoreSignature(mimeType, time, 0);
                options.signature(signature);
            }
        }

        Glide.with(context).load(imgUrl).apply(options).into(imageView);
    }

    @SuppressLint("CheckResult")
    public void displayAvatar(Context context, final ImageView imageView, String imgUrl, boolean isStart) {
        // errorRes 0 means no fallback image is set when the download fails.
        displayAvatar(context, imageView, imgUrl, 0, isStart);
    }

    private void showInfoImageView(final ImageView imageView, final String imgUrl, Bitmap bitmap) {
        // The tag is set in displayAvatar; if the view has since been given another URL, the late
        // bitmap is not applied.
        String tag = (String) imageView.getTag(R.id.item_tag);
        if (imgUrl.equals(tag)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void displayAvatar(Context context, final ImageView imageView, String imgUrl, int errorRes, boolean isStart) {
        // The tag is set first so that asynchronous results can be checked against it.
        imageView.setTag(R.id.item_tag, imgUrl);

        long now = System.currentTimeMillis();
        // Timestamp of this URL's cached copy, written after each successful download.
        long time = SharedPreferencesUtil.getInstance().getLong(KEY_AVATAR_CACHE + imgUrl);
        long diff = now - time;

        // Key of the copy cached now, passed to download so it is deleted once a new copy is
        // saved.
        String delMd5Key = MD5.getMD5(imgUrl + time);

        // A forced load skips both caches; download stores the new timestamp only on success.
        if (isStart) {//强制重新下载
            download(context, imgUrl, imageView, delMd5Key, errorRes);
        } else {
            // Example: a copy saved 6 hours ago gives diff ≈ 21,600,000 > 18,000,000, so it is
            // fetched again; the timestamp is written here and written again by download when it
            // succeeds.
            if (diff > 1000 * 60 * 60 * 5) {//缓存时效为5小时
                //如果已缓存 超过5小时，则重新下载
                download(context, imgUrl, imageView, delMd5Key, errorRes);
                //更新缓存时间戳
                SharedPreferencesUtil.getInstance().putLong(KEY_AVATAR_CACHE + imgUrl, now);
            } else {
                //未超过5小时，优先使用缓存的图片
                String md5Key = MD5.getMD5(imgUrl + time);
                // Memory first; md5Key equals delMd5Key because both come from the same URL and
                // time.
                Bitmap bitmap = mAvatarMap.get(md5Key);
                if (bitmap != null) {//内存
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                //硬盘
                String path = FileUtil.getCachePath(context);
                File file = new File(path, md5Key);
                // Disk next; a decoded file is also put into the map so the next call hits memory.
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        mAvatarMap.put(md5Key, bitmap);
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                }
                // Reached when neither cache yields a bitmap, including a file that fails to
                // decode.
                download(context, imgUrl, imageView, delMd5Key, errorRes);
            }
        }
    }

    private void download(final Context context, final String imgUrl, final ImageView imageView, final String delMd5Key, final int errorRes) {
        // Captured once, so the file name key and the stored timestamp match; the next
        // displayAvatar rebuilds the same key from that timestamp.
        final long now = System.currentTimeMillis();
        ELog.d(TAG, "开始下载：" + imgUrl);
        Call<ResponseBody> call = HttpUtil.getInstance().downloadImage(imgUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                // With no body, the failure is only logged; the view is left unchanged and
                // errorRes is not applied.
                if (responseBody == null) {
                    ELog.d(TAG, "图片下载：" + "responseBody==null");
                    return;
                }
                FileOutputStream fileOutputStream = null;
                BufferedInputStream bufferedInputStream = null;
                InputStream is = null;
                try {
                    is = responseBody.byteStream();
                    String path = FileUtil.getCachePath(context);
                    String md5Key = MD5.getMD5(imgUrl + now);

                    // Any file with the same name is removed before writing.
                    File file = new File(path, md5Key);
                    if (file.exists()) {
                        file.delete();
                    }
                    fileOutputStream = new FileOutputStream(file);
                    bufferedInputStream = new BufferedInputStream(is);
                    // Copies the body to the file in 1 KB chunks.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();

                    //从已写入的文件解码，网络流只能读取一次
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Applied only if the view's tag still equals this URL.
                    showInfoImageView(imageView, imgUrl, bitmap);
                    mAvatarMap.put(md5Key, bitmap);

                    //删除上一张头像
                    mAvatarMap.remove(delMd5Key);
                    // Deletes the previous copy's file under the old key.
                    File delFile = new File(path, delMd5Key);
                    if (delFile.exists()) {
                        delFile.delete();
                    }

                    // Stored only after the file is written, so a later lookup rebuilds a key that
                    // names an existing file.
                    SharedPreferencesUtil.getInstance().putLong(KEY_AVATAR_CACHE + imgUrl, now);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure falls through to onFailure so the error image can be shown.
                    onFailure(call, e);
                } finally {
                    // Closes each stream separately, so one failing close does not skip the
                    // others.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ELog.d(TAG, "图片下载失败：" + t.getMessage());
                // Only a nonzero resource is applied, and only while the view still shows this
                // URL.
                if (errorRes != 0) {
                    String tag = (String) imageView.getTag(R.id.item_tag);
                    if (tag.equals(imgUrl)) {
                        imageView.setImageResource(errorRes);
                    }
                }
            }
        });
    }
}
