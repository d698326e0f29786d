/*
 * Both list and flag are public and mutable; imageList starts empty, never null.
 */
package com.dh.selectimagelib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One album folder (MediaStore bucket) with its pictures, newest first.
 */
public class ImageBucket {
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<>();
    public boolean isSelected;
}
