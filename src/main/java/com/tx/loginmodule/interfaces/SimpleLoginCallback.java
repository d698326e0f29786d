/*
 * Gives every callback method an empty body, so a caller overrides only the ones it needs.
 */
package com.tx.loginmodule.interfaces;

import com.tx.loginmodule.bean.UserData;

public class SimpleLoginCallback implements ILoginCallback {
    @Override
    public void isLogin(boolean isLogin) {

    }

    @Override
    public void getUserData(UserData userData) {

    }

    @Override
    public void isLogout(boolean isLogout) {

    }
}
