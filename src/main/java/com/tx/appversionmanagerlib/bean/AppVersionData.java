/*
 * A read-only holder of one version entry; every field, sizes and version codes included, is kept
 * as text and exposed only through getters.
 */
package com.tx.appversionmanagerlib.bean;

/**
 * One version the server offers for a channel (parsed from its JSON, field names as sent). Below
 * versioncodestart the update is forced, below versioncodenow it is offered.
 */
public class AppVersionData {
    private String channel;
    private String versionname;
    /**
     * The version codes are strings, so comparing them with an installed version code needs
     * parsing first, and a missing or malformed value fails at that point.
     */
    private String versioncodestart;
    private String versioncodenow;
    private String description;
    private String url;
    private String apksize;
    private String mdfive;

    public String getChannel() {
        return channel;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getVersioncodestart() {
        return versioncodestart;
    }

    public String getVersioncodenow() {
        return versioncodenow;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getApksize() {
        return apksize;
    }

    public String getMdfive() {
        return mdfive;
    }
}
