/*
 * Read-only pair parsed from the reading; either field stays null when the reading lacks its key.
 */
package com.tx.txczsy.bean;

/**
 * The reading's "liunian2019": the year's stem-branch and its fortune.
 */
public class Liunian2019Bean {
    private String ganzhi;
    private String content;

    public String getGanzhi() {
        return ganzhi;
    }

    public String getContent() {
        return content;
    }
}
