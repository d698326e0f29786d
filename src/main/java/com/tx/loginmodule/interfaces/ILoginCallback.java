/*
 * Callback contract with three methods receiving login status, a user record and logout status.
 */
package com.tx.loginmodule.interfaces;

import com.tx.loginmodule.bean.UserData;

public interface ILoginCallback {
    void isLogin(boolean isLogin);
    void getUserData(UserData userData);
    void isLogout(boolean isLogout);
}
