/*
 * Reads a whole file into memory and returns its bytes as single-line Base64 text.
 */
package com.dh.commonutilslib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64 {

    /**
     * 文件内容的 Base64 文本（无换行），读取失败返回 null
     */
    public static String encodeFile(String path) {
        File file = new File(path);
        // The array is sized from the file length at this moment. A missing file gives length 0,
        // and FileInputStream then fails.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            // One read may return fewer bytes than asked, so the loop continues until the array is
            // full or the stream ends.
            while (off < bytes.length) {
                int len = in.read(bytes, off, bytes.length - off);
                if (len == -1) {
                    break;
                }
                off += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including a missing file, gives null.
            return null;
        }
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
