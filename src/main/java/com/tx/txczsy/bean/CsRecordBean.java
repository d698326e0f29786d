/*
 * A page of order records parsed from the server. Each item arrives without display data: the
 * caller fills cs_name, cs_pic and url through the setters once it has the servers info for that
 * item's servers_id. Items are Serializable, so a single record can travel in an Intent extra or
 * an EventBus post.
 */
package com.tx.txczsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the account's order records. The server sends order_sn, username, gender, birthday
 * (seconds), status and servers_id; cs_name, cs_pic and url are filled from the servers info.
 */
public class CsRecordBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String order_sn;
        private String username;
        private int gender;
        private long birthday;
        private int status;
        /**
         * The key for the matching CsRecordServerInfo; the personal tab joins these ids with
         * commas to request them.
         */
        private int servers_id;
        private String cs_name;
        private String cs_pic;
        private String url;

        public String getOrder_sn() {
            return order_sn;
        }

        public String getUsername() {
            return username;
        }

        public int getGender() {
            return gender;
        }

        public long getBirthday() {
            return birthday;
        }

        public int getStatus() {
            return status;
        }

        public int getServers_id() {
            return servers_id;
        }

        public String getCs_name() {
            return cs_name;
        }

        public void setCs_name(String cs_name) {
            this.cs_name = cs_name;
        }

        public String getCs_pic() {
            return cs_pic;
        }

        public void setCs_pic(String cs_pic) {
            this.cs_pic = cs_pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
