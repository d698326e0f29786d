/*
 * Stores a person's reading through LitePal's DataSupport, so its non-static fields are persisted
 * and id is the row key. The fields mirror an order (order_sn, title, type, money, relation) plus
 * the cached reading text, the shown-person flag and the sample flag. Serializable lets a User
 * travel between screens. generateDefaultUser builds an unsaved sample from a bundled asset;
 * everything else is plain getters and setters.
 */
package com.tx.txczsy.bean;

import com.dh.commonutilslib.AssetsUtil;
import com.tx.txczsy.MyApplication;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * A person with a reading: the order it was bought with, its pay status (1 paid), the cached
 * reading JSON (csData) and whether it is the one shown (selected). The default user is the
 * built-in sample and is never saved.
 */
public class User extends DataSupport implements Serializable {
    private int id;
    private String username;
    private int gender;
    /**
     * The birth moment in milliseconds, which the screens pass straight to
     * Calendar.setTimeInMillis.
     */
    private long time;
    private long createTime;
    /**
     * 1 means paid; the home tabs lock their text for any other value unless isDefault is set.
     */
    private int status;
    private String order_sn;
    private String order_title;
    private String business_types;
    private double money;
    private String relation;
    private String csData;
    private boolean isSelected;
    private boolean isDefault;

    /**
     * The sample person of the bundled reading (czsy_default_info.json), unlocked.
     */
    public static User generateDefaultUser() {
        User user = new User();
        user.setDefault(true);
        // Status 1 and isDefault both keep the sample's tabs unlocked, even though the sample has
        // no order.
        user.setStatus(1);
        try {
            byte[] bytes = AssetsUtil.readAssets(MyApplication.getContext(), "czsy_default_info.json");
            // The asset is decoded as UTF-8 and only its data object is read; sex maps to gender
            // and dateTime to time.
            JSONObject data = new JSONObject(new String(bytes, "utf-8")).getJSONObject("data");
            user.setUsername(data.getString("username"));
            user.setGender(data.getInt("sex"));
            // dateTime is in seconds, and multiplying by 1000 gives the milliseconds that time
            // holds. For example, 946684800 becomes 946684800000.
            user.setTime(data.getLong("dateTime") * 1000);
        } catch (Exception e) {
            // A read or parse failure is only printed. The user is still returned with default
            // true and status 1, but only with the fields set before the failure, so username may
            // be null and time 0.
            e.printStackTrace();
        }
        return user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    public String getCsData() {
        return csData;
    }

    public void setCsData(String csData) {
        this.csData = csData;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
