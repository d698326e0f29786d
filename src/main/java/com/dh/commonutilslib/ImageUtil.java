/*
 * Thin wrappers over Glide that load a URL into a target or an ImageView, some with a circular
 * crop.
 */
package com.dh.commonutilslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Glide 加载图片
 */
public class ImageUtil {

    public static void loadImage(Context context, String url, SimpleTarget<Bitmap> target) {
        // Glide.with ties the request to the lifecycle of context, so it is cancelled when that
        // Activity or Fragment is destroyed. asBitmap makes the target receive a decoded Bitmap.
        Glide.with(context).asBitmap().load(url).into(target);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        // Glide loads asynchronously, and a later load into the same ImageView replaces this one.
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayImageCircleCenterCrop(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * 圆形头像，加载中与失败时显示 placeholder
     */
    public static void displayImageCircleCenterCrop(Context context, String url, ImageView imageView, int placeholder) {
        // The same placeholder resource covers both the loading state and a failed load.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder)).into(imageView);
    }
}
