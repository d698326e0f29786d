/*
 * A mutable holder of the version query reply: status and message, a channel, and the list of
 * versions on offer.
 */
package com.tx.appversionmanagerlib.bean;

import java.util.List;

/**
 * The server's answer to the version query: its status, the message of a failed answer, and the
 * versions offered per channel.
 */
public class AppVersionParseData {
    private int status;
    private String message;
    private String channel;
    /**
     * Stays null until it is set, so readers must handle a reply that has no versions.
     */
    private List<AppVersionData> appVersionDataList;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<AppVersionData> getAppVersionDataList() {
        return appVersionDataList;
    }

    public void setAppVersionDataList(List<AppVersionData> appVersionDataList) {
        this.appVersionDataList = appVersionDataList;
    }
}
