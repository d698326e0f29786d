/*
 * Wraps LitePal DataSupport calls for a UserData table that holds a single user. Reads take the
 * first row, and saving a record with a different uid clears the table first. Field updates first
 * check that a row exists and then write the column to every row; the token and avatar updates
 * match rows by uid instead.
 */
package com.tx.loginmodule.utils;

import android.content.ContentValues;

import com.tx.loginmodule.bean.UserData;

import java.util.List;

import org.litepal.crud.DataSupport;

public class UserSqlUtil {

    /**
     * Returns the first row from findAll, or null for an empty table; any further rows are
     * ignored.
     */
    public static UserData queryAllUserData(){
        List<UserData> userDataList = DataSupport.findAll(UserData.class);
        if(userDataList.size() > 0)
            return userDataList.get(0);
        return null;
    }

    public static void deleteUserData(){
        DataSupport.deleteAll(UserData.class);
    }

    public static void updateUserDataWithAccessToken(int uid,String access_token, long expire_in){
        // The count check comes first, so an unknown uid writes nothing.
        int col = DataSupport.where("uid=?",String.valueOf(uid)).count(UserData.class);
        if(col > 0) {
            ContentValues values = new ContentValues();
            values.put("token",access_token);
            values.put("expires_in", expire_in);
            DataSupport.updateAll(UserData.class,values,"uid=?",String.valueOf(uid));
        }
    }

    public static void updateAvatar(int uid, String uploadUrl) {
        int col = DataSupport.where("uid=?",String.valueOf(uid)).count(UserData.class);
        if(col > 0) {
            ContentValues values = new ContentValues();
            values.put("avatar",uploadUrl);
            DataSupport.updateAll(UserData.class,values,"uid=?",String.valueOf(uid));
        }
    }

    /**
     * With the same uid, the existing row is overwritten by its id. With a different uid, every
     * row is deleted and then this record is inserted; for example, stored uid 5 and new uid 7
     * leave only the uid 7 row.
     */
    public static void saveUserData(UserData userData){
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData == null){
            userData.save();
        }else {
            if(oldUserData.getUid() == userData.getUid())
                userData.update(oldUserData.getId());
            else{
                UserSqlUtil.deleteUserData();
                userData.save();
            }
        }
    }

    /**
     * updateAll without a condition changes every row; the lookup before it only skips the write
     * when the table is empty.
     */
    public static void updateUsername(String username) {
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put("username", username);
            DataSupport.updateAll(UserData.class, values);
        }
    }

    public static void updateNickname(String nickname) {
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put("nickname", nickname);
            DataSupport.updateAll(UserData.class, values);
        }
    }

    public static void updateTimIdentifier(String identifier){
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put("timIdentifier", identifier);
            DataSupport.updateAll(UserData.class, values);
        }
    }

    /**
     * 更新key
     */
    public static void updateKeyValue(String key,String value) {
        // The key must be a column name, and the value is always written as a string.
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put(key, value);
            DataSupport.updateAll(UserData.class, values);
        }
    }

    /**
     * An empty string, as passed by LoginManager.deleteThirdOpenId, overwrites the stored id.
     */
    public static void updateQQOpenId(String openId) {
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put("qqOpenId", openId);
            DataSupport.updateAll(UserData.class, values);
        }
    }

    public static void updateWeixinOpenId(String openId) {
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put("weixinOpenId", openId);
            DataSupport.updateAll(UserData.class, values);
        }
    }

    public static void updateWeiboOpenId(String openId) {
        UserData oldUserData = UserSqlUtil.queryAllUserData();
        if(oldUserData != null){
            ContentValues values = new ContentValues();
            values.put("weiboOpenId", openId);
            DataSupport.updateAll(UserData.class, values);
        }
    }
}
