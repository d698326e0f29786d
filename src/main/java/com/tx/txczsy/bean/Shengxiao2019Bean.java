/*
 * Five read-only texts parsed from the reading, one overall and four by field, exposed only
 * through getters; a key absent from the reading leaves its field null.
 */
package com.tx.txczsy.bean;

/**
 * The reading's "shengxiao2019": the zodiac's 2019 outlook, overall and by field.
 */
public class Shengxiao2019Bean {
    private String zonghe;
    private String shiye;
    private String caiyun;
    private String ganqing;
    private String jiankang;

    public String getZonghe() {
        return zonghe;
    }

    public String getShiye() {
        return shiye;
    }

    public String getCaiyun() {
        return caiyun;
    }

    public String getGanqing() {
        return ganqing;
    }

    public String getJiankang() {
        return jiankang;
    }
}
