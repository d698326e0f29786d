/*
 * A parsed list of periods, each with its years, stem-branch and text; list is null when the
 * reading lacks it.
 */
package com.tx.txczsy.bean;

import java.util.List;

/**
 * The reading's "shiniandayun": the ten-year periods of luck.
 */
public class ShiniandayunBean {
    private List<DayunBean> list;

    public List<DayunBean> getList() {
        return list;
    }

    /**
     * One period; years is kept as the server's text, not as numbers.
     */
    public static class DayunBean {
        private String years;
        private String ganzhi;
        private String content;

        public String getYears() {
            return years;
        }

        public String getGanzhi() {
            return ganzhi;
        }

        public String getContent() {
            return content;
        }
    }
}
