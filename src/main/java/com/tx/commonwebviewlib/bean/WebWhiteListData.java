/*
 * LitePal-persisted cache record: extending DataSupport lets instances be saved to and queried
 * from the local database, holding the fetched white list as a raw JSON string with its fetch
 * time.
 */
package com.tx.commonwebviewlib.bean;

import org.litepal.crud.DataSupport;

/**
 * The web white list as last fetched from the server (its JSON) and when it was fetched; one row.
 */
public class WebWhiteListData extends DataSupport {
    /**
     * Row id that LitePal fills in on save.
     */
    private int id;
    private long time;
    private String whiteListJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getWhiteListJson() {
        return whiteListJson;
    }

    public void setWhiteListJson(String whiteListJson) {
        this.whiteListJson = whiteListJson;
    }
}
