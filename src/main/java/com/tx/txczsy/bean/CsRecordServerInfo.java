/*
 * Read-only holder filled by parsing; the personal tab copies its three fields onto each order
 * record whose servers_id matches its key.
 */
package com.tx.txczsy.bean;

/**
 * Name, picture and page address of one reading service, keyed by its servers_id.
 */
public class CsRecordServerInfo {
    private String name;
    private String pic;
    private String url;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
