/*
 * Serializable holder for one app version's update data. UpdateProgressDialog builds the APK file
 * name from versionName, downloads from downloadUrl and compares the file's MD5 with md5. It
 * passes fileProvider as the FileProvider authority and only makes the dialog cancelable after
 * download when isForce is false.
 */
package com.tx.appversionmanagerlib.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances still deserialize after the class changes
     * compatibly.
     */
    private static final long serialVersionUID = -6994215130935768067L;
    private String appName;
    private String versionName;
    private String content;
    private String downloadUrl;
    /**
     * Must match a FileProvider authority declared by the app, or getUriForFile fails on Android 7
     * and later.
     */
    private String fileProvider;
    private boolean isForce;      // 下载新版本期间 暂不操作 是否强制
    private String apkSize;
    /**
     * Compared with String.equals, so case and format must match what MD5.getFileMD5 returns.
     */
    private String md5;

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileProvider() {
        return fileProvider;
    }

    public void setFileProvider(String fileProvider) {
        this.fileProvider = fileProvider;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
