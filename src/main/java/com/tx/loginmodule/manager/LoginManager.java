/*
 * Keeps the logged-in user in one process-wide instance: the record is cached in mUserData and
 * persisted through UserSqlUtil, and the access token and expiry also go to SharedPreferences.
 * isLogin and getUserData return the cached record, or load the first stored row and cache it.
 * Each field update except updateAvatar changes the cached record when there is one and then
 * writes the database anyway. The save methods replace the cached record with a new one, carrying
 * over a non-empty TIM identifier from the old one. logout clears the cache, the preference keys
 * and the table under the instance lock that the asynchronous isLogin also takes.
 */
package com.tx.loginmodule.manager;

import android.text.TextUtils;

import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.interfaces.SimpleLoginCallback;
import com.tx.loginmodule.utils.Const;
import com.tx.loginmodule.utils.UserSqlUtil;

public class LoginManager {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static LoginManager instance;
    /**
     * In-memory copy of the stored user row; null means it was never loaded, nothing is stored, or
     * logout ran.
     */
    private UserData mUserData;

    private LoginManager(){

    }

    /**
     * Checks for null both outside and inside the class lock, so concurrent first calls create
     * only one instance and later calls skip the lock.
     */
    public static LoginManager getInstance(){
        if(instance == null){
            synchronized(LoginManager.class){
                if(instance == null){
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports true at once when a record is cached. Otherwise RxUtil queries the database on a
     * worker thread, caches any row found, and passes the result to the callback on the main
     * thread.
     */
    public void isLogin(final SimpleLoginCallback callback){
        if(mUserData != null){
            if(callback != null) callback.isLogin(true);
        }else{
            RxUtil.execute(new RxCallback<Boolean,Integer>() {

                @Override
                public Boolean onSubThreadExecute(Integer justParam) {
                    // Read and cached under the lock logout takes, so a logout cannot come between.
                    synchronized (LoginManager.this) {
                        UserData userData = UserSqlUtil.queryAllUserData();
                        if(userData != null){
                            mUserData = userData;
                            return true;
                        }
                        return false;
                    }
                }

                @Override
                public void onMainThreadExecute(Boolean aBoolean) {
                    if(callback != null) callback.isLogin(aBoolean);
                }
            });
        }
    }

    /**
     * Blocking variant: when nothing is cached it queries the database on the calling thread and
     * caches the row it finds.
     */
    public boolean isLogin(){
        if(mUserData == null){
            UserData userData = UserSqlUtil.queryAllUserData();
            if(userData != null){
                mUserData = userData;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the given record from current state before saving: it keeps a non-empty cached TIM
     * identifier and takes the token and expiry from preferences when they are non-empty and
     * non-zero. For example, a stored expiry of 7200 replaces the record's own value, while a
     * stored 0 leaves the record's value as it is.
     */
    public void saveUserData(UserData userData){
        if(mUserData != null && !TextUtils.isEmpty(mUserData.getTimIdentifier()))
            userData.setTimIdentifier(mUserData.getTimIdentifier());
        String accessToken = getAccessToken();
        if(!TextUtils.isEmpty(accessToken))userData.setToken(accessToken);
        long expiresIn = getExpiresIn();
        if(expiresIn != 0)userData.setExpires_in(expiresIn);
        // UserSqlUtil.saveUserData overwrites the existing row when the uid matches; otherwise it
        // empties the table and inserts this record.
        UserSqlUtil.saveUserData(userData);
        mUserData = userData;
    }

    /**
     * Builds a fresh record from uid, token and expiry, so no cached field except the TIM
     * identifier is carried over. The same token and expiry are also written to preferences.
     */
    @Deprecated
    public void saveUserData(int uid,String access_token, long expire_in){
        UserData userData = new UserData();
        userData.setUid(uid);
        userData.setToken(access_token);
        userData.setExpires_in(expire_in);
        if(mUserData != null && !TextUtils.isEmpty(mUserData.getTimIdentifier()))
            userData.setTimIdentifier(mUserData.getTimIdentifier());
        SharedPreferencesUtil.getInstance().putLong(Cons.KEY_EXPIRES_IN,expire_in);
        SharedPreferencesUtil.getInstance().putString(Cons.KEY_ACCESS_TOKEN,access_token);
        // The renewal time is stored in seconds; for example, 12345678 ms is stored as 12345.
        SharedPreferencesUtil.getInstance().putLong(Cons.KEY_LAST_NEWAL,System.currentTimeMillis() / 1000);
        UserSqlUtil.saveUserData(userData);
        mUserData = userData;
    }

    /**
     * Same as the uid overload, except the record's uid is never set, and UserSqlUtil.saveUserData
     * compares that value against the stored row's uid.
     */
    @Deprecated
    public void saveUserData(String access_token, long expire_in){
        UserData userData = new UserData();
        userData.setToken(access_token);
        userData.setExpires_in(expire_in);
        if(mUserData != null && !TextUtils.isEmpty(mUserData.getTimIdentifier()))
            userData.setTimIdentifier(mUserData.getTimIdentifier());
        SharedPreferencesUtil.getInstance().putLong(Cons.KEY_EXPIRES_IN,expire_in);
        SharedPreferencesUtil.getInstance().putString(Cons.KEY_ACCESS_TOKEN,access_token);
        SharedPreferencesUtil.getInstance().putLong(Cons.KEY_LAST_NEWAL,System.currentTimeMillis() / 1000);
        UserSqlUtil.saveUserData(userData);
        mUserData = userData;
    }

    /**
     * A type matching none of the constants changes nothing. The match uses equals, so "qq" is
     * ignored while "QQ" is stored.
     */
    public void saveThirdOpenId(String thirdType,String openId){
        if(Const.THIRD_TYPE_QQ.equals(thirdType)){
            if(mUserData != null)
                mUserData.setQqOpenId(openId);
            UserSqlUtil.updateQQOpenId(openId);
        }else if(Const.THIRD_TYPE_WEIBO.equals(thirdType)){
            if(mUserData != null)
                mUserData.setWeiboOpenId(openId);
            UserSqlUtil.updateWeiboOpenId(openId);
        }else if(Const.THIRD_TYPE_WEIXIN.equals(thirdType)){
            if(mUserData != null)
                mUserData.setWeixinOpenId(openId);
            UserSqlUtil.updateWeixinOpenId(openId);
        }
    }

    /**
     * Sets the cached id to null but writes an empty string to the database, so a record reloaded
     * later holds "" instead of null.
     */
    public void deleteThirdOpenId(String thirdType){
        if(Const.THIRD_TYPE_QQ.equals(thirdType)){
            if(mUserData != null)
                mUserData.setQqOpenId(null);
            UserSqlUtil.updateQQOpenId("");
        }else if(Const.THIRD_TYPE_WEIBO.equals(thirdType)){
            if(mUserData != null)
                mUserData.setWeiboOpenId(null);
            UserSqlUtil.updateWeiboOpenId("");
        }else if(Const.THIRD_TYPE_WEIXIN.equals(thirdType)){
            if(mUserData != null)
                mUserData.setWeixinOpenId(null);
            UserSqlUtil.updateWeixinOpenId("");
        }
    }

    /**
     * The database write runs even when nothing is cached; UserSqlUtil skips it only when the
     * table is empty.
     */
    public void saveUsername(String username) {
        if(mUserData != null)
            mUserData.setUsername(username);
        UserSqlUtil.updateUsername(username);
    }

    public void updateNickname(String nickname) {
        if(mUserData != null)
            mUserData.setNickname(nickname);
        UserSqlUtil.updateNickname(nickname);
    }

    public void updateTimIdentifier(String identifier){
        if(mUserData != null)
            mUserData.setTimIdentifier(identifier);
        UserSqlUtil.updateTimIdentifier(identifier);
    }

    public void updateActualName(String actualName) {
        if(mUserData != null)
            mUserData.setActual_name(actualName);
        // The column name is a literal here and must match the stored UserData column.
        UserSqlUtil.updateKeyValue("actual_name",actualName);
    }

    public void updateGender(int gender) {
        if(mUserData != null)
            mUserData.setGender(gender);
        // Numbers go through the string-valued updateKeyValue; for example, gender 2 is written as
        // "2".
        UserSqlUtil.updateKeyValue("gender",""+ gender);
    }

    public void updateBirthday(long birthday) {
        if(mUserData != null)
            mUserData.setBirthday(birthday);
        UserSqlUtil.updateKeyValue("birthday",""+ birthday);
    }

    /**
     * The row is matched by uid, so an unknown uid leaves the database unchanged while the cached
     * record still takes the new token.
     */
    public void updateAccessToken(int uid, String access_token, long expire_in){
        if(mUserData != null) {
            mUserData.setToken(access_token);
            mUserData.setExpires_in(expire_in);
        }
        UserSqlUtil.updateUserDataWithAccessToken(uid,access_token,expire_in);
    }

    /**
     * Unlike the other updates, this writes nothing when no record is cached, because the uid used
     * to match the row comes from the cache.
     */
    public void updateAvatar(String uploadUrl) {
        if(mUserData != null) {
            mUserData.setAvatar(uploadUrl);
            UserSqlUtil.updateAvatar(mUserData.getUid(),uploadUrl);
        }
    }

    /**
     * Writes token, expiry and renewal time to preferences. It then saves a new record holding
     * only the token, the expiry and any cached TIM identifier, and that record replaces the
     * cached one.
     */
    public void saveAccessTokenAndExpireIn(String accessToken,long expireIn){
        SharedPreferencesUtil.getInstance().putString(Cons.KEY_ACCESS_TOKEN,accessToken);
        SharedPreferencesUtil.getInstance().putLong(Cons.KEY_EXPIRES_IN,expireIn);
        SharedPreferencesUtil.getInstance().putLong(Cons.KEY_LAST_NEWAL,System.currentTimeMillis() / 1000);
        UserData userData = new UserData();
        userData.setToken(accessToken);
        userData.setExpires_in(expireIn);
        if(mUserData != null && !TextUtils.isEmpty(mUserData.getTimIdentifier()))
            userData.setTimIdentifier(mUserData.getTimIdentifier());
        UserSqlUtil.saveUserData(userData);
        mUserData = userData;
    }

    /**
     * Reads from preferences, not from the cached record, so a token set only through
     * updateAccessToken is not returned here.
     */
    public String getAccessToken(){
        return SharedPreferencesUtil.getInstance().getString(Cons.KEY_ACCESS_TOKEN);
    }

    public long getExpiresIn(){
        return SharedPreferencesUtil.getInstance().getLong(Cons.KEY_EXPIRES_IN);
    }

    /**
     * Returns null when nothing is cached and the table is empty.
     */
    public UserData getUserData(){
        if(mUserData != null)return mUserData;
        UserData userData = UserSqlUtil.queryAllUserData();
        if(userData != null){
            mUserData = userData;
        }
        return mUserData;
    }

    /**
     * After this call, isLogin reports false and getUserData returns null until a record is saved
     * again.
     */
    public synchronized void logout() {
        mUserData = null;
        SharedPreferencesUtil.getInstance().remove(Cons.KEY_EXPIRES_IN);
        SharedPreferencesUtil.getInstance().remove(Cons.KEY_ACCESS_TOKEN);
        SharedPreferencesUtil.getInstance().remove(Cons.KEY_LAST_NEWAL);
        UserSqlUtil.deleteUserData();
    }
}
