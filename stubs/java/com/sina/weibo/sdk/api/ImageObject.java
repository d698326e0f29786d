package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Plain stand-in for the Weibo SDK's image share content.
 */
public class ImageObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        // Kept as a Bitmap; the SDK stores compressed bytes.
        image = bitmap;
    }
}
