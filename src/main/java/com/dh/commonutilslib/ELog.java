/*
 * Logging switches: d sends to logcat when DEBUG is set and appends to a file on external storage
 * when WRITE_DEBUG is set. f overwrites a file in the app's private files directory.
 */
package com.dh.commonutilslib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志：DEBUG 控制输出，WRITE_DEBUG 控制 d 日志是否同时写入文件
 */
public class ELog {
    /**
     * Public and mutable, so any caller can turn output on or off at runtime.
     */
    public static boolean DEBUG = true;
    public static boolean WRITE_DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
        // Independent of DEBUG: file logging still happens when logcat output is off.
        if (WRITE_DEBUG) {
            write(new File(Environment.getExternalStorageDirectory(), "txhl" + File.separator + "debug_log.txt"), tag + ": " + msg + "\n", true);
        }
    }

    public static void systemOut(String msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    /**
     * 把内容写入应用文件目录下的 fileName（崩溃日志）
     */
    public static void f(Context context, String content, String fileName) {
        // append is false, so each call replaces the file's previous content.
        write(new File(context.getFilesDir(), fileName), content, false);
    }

    private static void write(File file, String content, boolean append) {
        // Creates missing parent directories first. The result is ignored, and a failure shows up
        // as an IOException when the writer opens.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(content);
        } catch (IOException e) {
            // Write failures are printed and swallowed, so callers never see them.
            e.printStackTrace();
        }
    }
}
