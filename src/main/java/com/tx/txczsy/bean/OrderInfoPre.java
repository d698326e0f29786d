/*
 * Read-only answer parsed from the server; compare status with 1 to know whether the order is
 * already paid.
 */
package com.tx.txczsy.bean;

/**
 * An order's current price and pay status (1 paid) as the server answers them.
 */
public class OrderInfoPre {
    private String order_sn;
    private double money;
    private int status;

    public String getOrder_sn() {
        return order_sn;
    }

    public double getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }
}
