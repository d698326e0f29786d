/*
 * Computes MD5 of a string's UTF-8 bytes or of a file's content, and returns lowercase hex.
 */
package com.dh.commonutilslib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制
 */
public class MD5 {

    /**
     * A null s throws NullPointerException.
     */
    public static String getMD5(String s) {
        MessageDigest md = digest();
        md.update(s.getBytes(StandardCharsets.UTF_8));
        return toHex(md.digest());
    }

    /**
     * 读取失败返回 null
     */
    public static String getFileMD5(File file) {
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            // The file is streamed in 8192-byte chunks, so it is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHex(md.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a Byte as unsigned for %x, so -1 becomes "ff". Sixteen digest bytes
            // give 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
