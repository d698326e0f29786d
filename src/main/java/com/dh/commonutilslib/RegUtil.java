/*
 * Validates a password against a fixed pattern.
 */
package com.dh.commonutilslib;

public class RegUtil {

    /**
     * 密码为 6~16 位字母或数字
     */
    public static boolean checkPassword(String password) {
        // matches must cover the whole string, so "abc1234!" fails. A null password throws
        // NullPointerException.
        return password.matches("[A-Za-z0-9]{6,16}");
    }
}
