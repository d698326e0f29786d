/*
 * The share_type field of BaseShareConfig holds one of these two values.
 */
package com.dh.mysharelib.share;

/**
 * What a share sends: a web link with title and thumbnail, or a bitmap alone.
 */
public enum SHARE_TYPE {
    LINK,
    IMAGE,
}
