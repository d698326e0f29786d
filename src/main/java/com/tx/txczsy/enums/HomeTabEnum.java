/*
 * Only FIVE_EXPLAIN exists; getType gives its code 6 to pass as a tab's argument.
 */
package com.tx.txczsy.enums;

/**
 * Content types of the home tabs that take a "type" argument.
 */
public enum HomeTabEnum {
    FIVE_EXPLAIN(6);

    private int type;

    HomeTabEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
