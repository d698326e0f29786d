/*
 * DownLoadManager.Task calls exactly one of these per event through the main looper, each time
 * with a fresh snapshot of the sizes.
 */
package com.tx.appversionmanagerlib.download;

/**
 * Download events of one task, reported on the main thread.
 */
public interface DownLoadListener {

    void onStart(SQLDownLoadInfo sqlDownLoadInfo);

    /**
     * Fired after every written buffer of up to 8192 bytes.
     */
    void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    /*下载被停止，支持断点时已下载的部分保留*/
    void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    /*下载被停止，不支持断点时已下载的部分删除*/
    void onRemove(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onError(SQLDownLoadInfo sqlDownLoadInfo);

    void onSuccess(SQLDownLoadInfo sqlDownLoadInfo);
}
