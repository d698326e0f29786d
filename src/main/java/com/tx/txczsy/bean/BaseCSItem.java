/*
 * Parsed holder whose server fields have only getters; selected is the one settable flag, false
 * until the app marks an entry as chosen.
 */
package com.tx.txczsy.bean;

/**
 * One entry of a server list (bid + limit): an article, or a pay type with its paytype, isshow and
 * the lowest versioncode that supports it.
 */
public class BaseCSItem {
    private String title;
    private String image;
    private String url;
    private String paytype;
    private String isshow;
    /**
     * Kept as text, so comparing versions needs a numeric parse first: "10" sorts before "9" as a
     * string.
     */
    private String versioncode;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
