/*
 * Carries a created order from the server to the pay screen. Being Serializable lets it travel as
 * an Intent extra, and that also needs the nested OrderInfoBean to be Serializable. The
 * order-level fields have setters, but order_info does not.
 */
package com.tx.txczsy.bean;

import java.io.Serializable;

/**
 * An order as the server creates it; handed to the pay screen as the "orderInfo" extra.
 */
public class OrderInfo implements Serializable {
    private String order_sn;
    private String order_title;
    private String business_types;
    /**
     * A double as the server sends it, so arithmetic or display on it carries floating-point
     * rounding.
     */
    private double money;
    /**
     * A String here, while PayInfo keeps relation as an int.
     */
    private String relation;
    /**
     * There is no setter, so only parsing fills this; an OrderInfo built by hand keeps it null.
     */
    private OrderInfoBean order_info;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_title() {
        return order_title;
    }

    public void setOrder_title(String order_title) {
        this.order_title = order_title;
    }

    public String getBusiness_types() {
        return business_types;
    }

    public void setBusiness_types(String business_types) {
        this.business_types = business_types;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public OrderInfoBean getOrder_info() {
        return order_info;
    }

    /**
     * The person the order is for; birthday in seconds.
     */
    public static class OrderInfoBean implements Serializable {
        private String username;
        private int gender;
        private long birthday;

        public String getUsername() {
            return username;
        }

        public int getGender() {
            return gender;
        }

        public long getBirthday() {
            return birthday;
        }
    }
}
