package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Plain stand-in for the Weibo SDK's helpers: a new unique id for a share message.
 */
public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
