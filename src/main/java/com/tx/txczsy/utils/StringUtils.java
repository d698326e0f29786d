/*
 * Builds random numbers and letter-digit strings from one shared Random.
 */
package com.tx.txczsy.utils;

import java.util.Random;

/**
 * 随机用户名、密码
 */
public class StringUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * 6~12 之间的随机数
     */
    public static int getRandomNumFrom6To12() {
        // nextInt(7) gives 0..6, so the result is 6..12 inclusive.
        return 6 + RANDOM.nextInt(7);
    }

    /**
     * 指定长度的随机字母数字串
     */
    public static String getRandomCharAndNumr(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is one of the 62 in CHARS; a length of 0 gives "".
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
