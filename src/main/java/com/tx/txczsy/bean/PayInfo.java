/*
 * Read-only fields parsed from the server. relation is an int here, while OrderInfo and User keep
 * relation as a String, so copying between them needs a conversion.
 */
package com.tx.txczsy.bean;

/**
 * What an unpaid order needs for the pay screen.
 */
public class PayInfo {
    private String order_title;
    private String business_types;
    private double money;
    private int relation;

    public String getOrder_title() {
        return order_title;
    }

    public String getBusiness_types() {
        return business_types;
    }

    public double getMoney() {
        return money;
    }

    public int getRelation() {
        return relation;
    }
}
