/*
 * Bitmap helpers: PNG bytes in memory, a camera capture into the image cache directory from
 * FileUtil.getCachePath, and a JPEG copy of an avatar in that same directory.
 */
package com.dh.commonutilslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * PNG 编码为字节数组，needRecycle 时随后回收 bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The quality argument 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compress has read the pixels. The bitmap cannot be drawn after
            // this.
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 打开相机拍照，照片存到图片缓存目录；返回照片路径
     *
     * @param authority Android 7+ 用的 FileProvider authority
     */
    public static String fromCamera(Activity activity, int requestCode, String authority) {
        // The millisecond timestamp keeps the names of separate captures apart.
        File file = new File(FileUtil.getCachePath(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (SystemUtil.isAndroid7()) {
            uri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        // The path is returned before the photo exists. The file is written only if the camera
        // succeeds, which the caller learns in onActivityResult with requestCode.
        return file.getAbsolutePath();
    }

    /**
     * 把头像 bitmap 以 JPEG 写入图片缓存目录（文件名取自 path），返回写入的路径，失败返回 null
     */
    public static String cacheAvatorToDisk(Context context, String path, Bitmap bitmap) {
        // Only the last segment of path is kept, e.g. "/x/y/head.png" becomes "head.png" in the
        // cache directory. A file with the same name is overwritten.
        File file = new File(FileUtil.getCachePath(context), new File(path).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
