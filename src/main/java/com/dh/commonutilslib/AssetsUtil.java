/*
 * Reads a whole file from the app's assets into memory and returns its bytes, or null when opening
 * or reading throws an IOException.
 */
package com.dh.commonutilslib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取Assets下的静态的文件资源工具
 */
public class AssetsUtil {
    public static byte[] readAssets(Context context, String fileName) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            is = context.getAssets().open(fileName);
            byte[] result = new byte[2048];
            int size = 0;
            // Copies in 2048-byte chunks until read returns -1; a 5000-byte asset takes reads of
            // 2048, 2048 and 904 bytes.
            while ((size = is.read(result)) != -1) {
                baos.write(result, 0, size);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
