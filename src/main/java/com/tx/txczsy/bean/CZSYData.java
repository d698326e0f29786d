/*
 * Every class in the graph, nested beans included, implements Serializable so a reading can be put
 * into an Intent or Bundle; any non-serialisable object added to it would make writing it throw
 * NotSerializableException. The person fields and status have setters, while more and table are
 * only read and arrive by parsing.
 */
package com.tx.txczsy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One reading as the home tabs show it: the analysis texts (more) and the five-element table
 * (table.detailed, whose content object is turned into key/value pairs by CzsyUtil), plus the
 * person it belongs to and its pay status.
 */
public class CZSYData implements Serializable {
    private String username;
    private String sex;
    private String dateTime;
    private int status;
    private boolean isDefault;
    /**
     * more and table have no setters, so only parsing fills them; they stay null otherwise.
     */
    private MoreBean more;
    private TableBeanX table;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public MoreBean getMore() {
        return more;
    }

    public TableBeanX getTable() {
        return table;
    }

    /**
     * The analysis texts, one per home tab.
     */
    public static class MoreBean implements Serializable {
        private String xingge;
        private String caiyun;
        private String hunyin;
        private String shiye;
        private String jiankang;
        private String fade;

        public String getXingge() {
            return xingge;
        }

        public String getCaiyun() {
            return caiyun;
        }

        public String getHunyin() {
            return hunyin;
        }

        public String getShiye() {
            return shiye;
        }

        public String getJiankang() {
            return jiankang;
        }

        public String getFade() {
            return fade;
        }
    }

    public static class TableBeanX implements Serializable {
        /**
         * Declared as ArrayList, a Serializable class, so the table serialises with the reading.
         */
        private ArrayList<DetailedBean> detailed;

        public ArrayList<DetailedBean> getDetailed() {
            return detailed;
        }

        /**
         * One titled section; list stays null until setList fills it, so readers of a freshly
         * parsed section must check it.
         */
        public static class DetailedBean implements Serializable {
            private String title;
            /**
             * The JSON object "content" as key/value pairs, filled by CzsyUtil.
             */
            private List<ContentBean> list;

            public String getTitle() {
                return title;
            }

            public List<ContentBean> getList() {
                return list;
            }

            /**
             * Stores the list passed in as it is; it must be a Serializable implementation such as
             * ArrayList, or serialising the reading fails.
             */
            public void setList(List<ContentBean> list) {
                this.list = list;
            }

            /**
             * One key/value pair of a section, settable both ways so it can be built from the
             * content object's entries.
             */
            public static class ContentBean implements Serializable {
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
