/*
 * getType gives the int code that is compared with the gender fields of User and the order beans.
 */
package com.tx.txczsy.enums;

/**
 * Gender of a reading's person, as the order and the reading carry it (0 male, 1 female).
 */
public enum Gender {
    MALE(0), FEMALE(1);

    private int type;

    Gender(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
