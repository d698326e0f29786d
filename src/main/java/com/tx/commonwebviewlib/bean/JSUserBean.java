/*
 * Write-only bean: it has setters and no getters, so its values leave only through Gson
 * serialisation into the JSON the page receives.
 */
package com.tx.commonwebviewlib.bean;

/**
 * The user as the bridge hands it to a page (serialised with Gson): the account without its tokens.
 */
public class JSUserBean {
    /**
     * Gson reads these fields by reflection and, under its default naming, uses the field names as
     * JSON keys, so renaming one (even current_login_ip) changes what the page sees.
     */
    private int uid;
    private String username;
    private String nickname;
    private String avatar;
    private int gender;
    private long birthday;
    private String current_login_ip;
    private long current_login_time;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setCurrent_login_ip(String current_login_ip) {
        this.current_login_ip = current_login_ip;
    }

    public void setCurrent_login_time(long current_login_time) {
        this.current_login_time = current_login_time;
    }
}
