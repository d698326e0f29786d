/*
 * Read-only pair parsed from the reading; shengxiao and content are both null when absent.
 */
package com.tx.txczsy.bean;

/**
 * The reading's "shengxiaoyuncheng": the person's zodiac animal and its fortune.
 */
public class ShengxiaoyunchengBean {
    private String shengxiao;
    private String content;

    public String getShengxiao() {
        return shengxiao;
    }

    public String getContent() {
        return content;
    }
}
