/*
 * LitePal-backed account record: extending DataSupport lets the row be saved and reloaded, while
 * the same fields take the server's user JSON. Some fields are exposed only one way: actual_name,
 * token, expires_in and the three open ids have setters and no getters, and mobile,
 * current_login_ip and current_login_time have getters and no setters, so those reach the object
 * only through parsing or a database load.
 */
package com.tx.loginmodule.bean;

import org.litepal.crud.DataSupport;

/**
 * The logged-in account: the server's user info (parsed with Gson) plus the token, expiry and
 * third-party open ids kept locally. One row at most (see UserSqlUtil).
 */
public class UserData extends DataSupport {
    /**
     * Row id assigned by LitePal; there is no setter, so app code never chooses it.
     */
    private int id;
    private int uid;
    private String username;
    private String nickname;
    private String actual_name;
    private String avatar;
    private String mobile;
    private int gender;
    private long birthday;
    private String current_login_ip;
    private long current_login_time;
    /**
     * Token and expiry are written by local code after login; this class offers no getter for
     * either, so reading them back goes through the database row.
     */
    private String token;
    private long expires_in;
    private String timIdentifier;
    /**
     * The open ids of the QQ, WeChat and Weibo logins linked to this account; each is null on a
     * new instance until set.
     */
    private String qqOpenId;
    private String weixinOpenId;
    private String weiboOpenId;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setActual_name(String actual_name) {
        this.actual_name = actual_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCurrent_login_ip() {
        return current_login_ip;
    }

    public long getCurrent_login_time() {
        return current_login_time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getTimIdentifier() {
        return timIdentifier;
    }

    public void setTimIdentifier(String timIdentifier) {
        this.timIdentifier = timIdentifier;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }

    public void setWeiboOpenId(String weiboOpenId) {
        this.weiboOpenId = weiboOpenId;
    }
}
