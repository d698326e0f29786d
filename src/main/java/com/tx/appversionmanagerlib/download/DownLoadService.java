/*
 * A started, unbound service whose only job is to end the downloads when it is destroyed; the work
 * lives in a static DownLoadManager shared by all callers. addTask starts one Task thread per
 * file; each Task streams the HTTP body into a temporary file, can resume it with a Range request,
 * and reports events to its listener through a main-looper Handler. Stopping is cooperative,
 * through a flag checked between reads.
 */
package com.tx.appversionmanagerlib.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonutilslib.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps the update download going while the app shows it; stopping the service stops the
 * downloads. The downloads themselves run in {@link DownLoadManager}.
 */
public class DownLoadService extends Service {
    /**
     * Created lazily by getDownLoadManager and never cleared, so the tasks outlive any one service
     * instance.
     */
    private static DownLoadManager mDownLoadManager;

    public static DownLoadManager getDownLoadManager() {
        if (mDownLoadManager == null) {
            mDownLoadManager = new DownLoadManager();
        }
        return mDownLoadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDownLoadManager().stopAllTask();
    }

    /**
     * Downloads files over HTTP into the cache dir, each on its own thread. A file is written under
     * "name.tmp" and renamed when complete, so a file of the name in the cache dir is whole.
     */
    public static class DownLoadManager {
        private final OkHttpClient mClient = new OkHttpClient();
        /**
         * CopyOnWriteArrayList lets stopAllTask iterate over a snapshot while finished tasks
         * remove themselves from their own threads.
         */
        private final List<Task> mTasks = new CopyOnWriteArrayList<>();

        /**
         * Returns -1 when fileName is already downloaded (nothing is started), else 1.
         */
        public int addTask(String taskId, String url, String fileName, boolean isSupportBreakpoint, DownLoadListener listener) {
            File file = new File(FileUtil.getCacheDir(BaseApplication.getInstance()) + File.separator + fileName);
            // Only the finished name counts here; a leftover .tmp file does not block a new task.
            if (file.exists()) {
                return -1;
            }
            Task task = new Task(url, file, isSupportBreakpoint, listener);
            mTasks.add(task);
            new Thread(task).start();
            return 1;
        }

        public void stopAllTask() {
            for (Task task : mTasks) {
                // This only sets the flag; a task blocked waiting on the server notices it once
                // its next read returns.
                task.isStopped = true;
            }
        }

        private class Task implements Runnable {
            private final Handler mHandler = new Handler(Looper.getMainLooper());
            private final String url;
            private final File file;
            private final boolean isSupportBreakpoint;
            private final DownLoadListener listener;
            /**
             * volatile because stopAllTask writes it from another thread while run reads it inside
             * the loop.
             */
            private volatile boolean isStopped;
            /**
             * Stays -1 until the response gives a length, and stays -1 when the server sends none.
             */
            private long fileSize = -1;
            private long downloadSize;

            Task(String url, File file, boolean isSupportBreakpoint, DownLoadListener listener) {
                this.url = url;
                this.file = file;
                this.isSupportBreakpoint = isSupportBreakpoint;
                this.listener = listener;
            }

            @Override
            public void run() {
                File tempFile = new File(file.getPath() + ".tmp");
                // A partial file is resumed only when breakpoints are supported; otherwise any
                // leftover is deleted and the download starts from zero.
                if (isSupportBreakpoint && tempFile.exists()) {
                    downloadSize = tempFile.length();
                } else {
                    tempFile.delete();
                }
                // onStart therefore carries the bytes already on disk and an unknown total.
                report(0);
                Request.Builder builder = new Request.Builder().url(url);
                if (downloadSize > 0) {
                    builder.header("Range", "bytes=" + downloadSize + "-");
                }
                try (Response response = mClient.newCall(builder.build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A server that ignores Range answers 200 with the whole file, so the count is
                    // reset and the file below is overwritten instead of appended.
                    if (response.code() != 206) {
                        downloadSize = 0;
                    }
                    ResponseBody body = response.body();
                    // Example: 1000 bytes on disk and a 206 reply of 500 bytes give a fileSize of
                    // 1500.
                    fileSize = body.contentLength() < 0 ? -1 : downloadSize + body.contentLength();
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tempFile, downloadSize > 0)) {
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            // The flag is checked after a read, so the buffer read at the moment
                            // of stopping is dropped and not counted.
                            if (isStopped) {
                                break;
                            }
                            out.write(buffer, 0, length);
                            downloadSize += length;
                            report(1);
                        }
                    }
                    if (isStopped) {
                        if (!isSupportBreakpoint) {
                            tempFile.delete();
                        }
                        // Event 2 keeps the partial .tmp for a later resume; event 3 follows its
                        // deletion.
                        report(isSupportBreakpoint ? 2 : 3);
                    } else if (tempFile.renameTo(file)) {
                        report(4);
                    } else {
                        throw new IOException("rename failed: " + file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // HTTP errors, IO errors and a failed rename all end here as onError.
                    report(5);
                } finally {
                    // Runs on every exit path, so finished, stopped or failed tasks all leave the
                    // list.
                    mTasks.remove(this);
                }
            }

            /**
             * Hands the event to the listener on the main thread with the state at this moment:
             * 0 start, 1 progress, 2 stop, 3 remove, 4 success, 5 error.
             */
            private void report(final int event) {
                // The snapshot is taken on the worker thread before posting, because fileSize and
                // downloadSize keep changing while the message waits.
                final SQLDownLoadInfo info = new SQLDownLoadInfo(fileSize, downloadSize, file.getPath());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (event) {
                            case 0:
                                listener.onStart(info);
                                break;
                            case 1:
                                listener.onProgress(info, isSupportBreakpoint);
                                break;
                            case 2:
                                listener.onStop(info, isSupportBreakpoint);
                                break;
                            case 3:
                                listener.onRemove(info, isSupportBreakpoint);
                                break;
                            case 4:
                                listener.onSuccess(info);
                                break;
                            default:
                                listener.onError(info);
                                break;
                        }
                    }
                });
            }
        }
    }
}
