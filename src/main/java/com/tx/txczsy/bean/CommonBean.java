/*
 * Carries only an int code; each subscriber compares getType against the codes it knows and
 * ignores the rest.
 */
package com.tx.txczsy.bean;

/**
 * An EventBus event told apart by its type (2 logout; 15, 16, 17 WeChat Pay success, failure,
 * cancel).
 */
public class CommonBean {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
