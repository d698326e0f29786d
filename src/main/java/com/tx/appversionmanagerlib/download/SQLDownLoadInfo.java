/*
 * Immutable snapshot handed out with download events: all three values are fixed in the
 * constructor and only read back through getters, so a later event needs a new instance.
 */
package com.tx.appversionmanagerlib.download;

/**
 * State of a download when an event is reported: the file's size (-1 while unknown), the bytes
 * downloaded, and where the finished file goes.
 */
public class SQLDownLoadInfo {
    /**
     * A reader computing progress has to check for -1 before dividing by this value.
     */
    private final long fileSize;
    private final long downloadSize;
    private final String filePath;

    public SQLDownLoadInfo(long fileSize, long downloadSize, String filePath) {
        this.fileSize = fileSize;
        this.downloadSize = downloadSize;
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
