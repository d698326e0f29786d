/*
 * Read-only holder for one extended account field; with no setters or constructor, its values
 * arrive only through reflection-based parsing.
 */
package com.tx.loginmodule.bean;

/**
 * One extended field of an account: its title, key and value.
 */
public class ExtendItem {
    private String title;
    private String key;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
