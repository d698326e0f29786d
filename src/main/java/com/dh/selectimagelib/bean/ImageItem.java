/*
 * Serializable, so both fields are written when an item is serialized; isSelected starts false.
 */
package com.dh.selectimagelib.bean;

import java.io.Serializable;

/**
 * One picture of the album: its file path and whether it is ticked in multi-select mode.
 */
public class ImageItem implements Serializable {
    public String imagePath;
    public boolean isSelected;
}
