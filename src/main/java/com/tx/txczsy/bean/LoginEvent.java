/*
 * Two flags that subscribers read after a login. When getUserInfoSuccess is false, the personal
 * tab fetches the account info itself before redrawing; otherwise it redraws at once.
 */
package com.tx.txczsy.bean;

/**
 * Posted on EventBus when a login screen finishes. fromSelf marks the poster's own event.
 */
public class LoginEvent {
    private boolean fromSelf;
    private boolean getUserInfoSuccess;

    public boolean isFromSelf() {
        return fromSelf;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    public boolean isGetUserInfoSuccess() {
        return getUserInfoSuccess;
    }

    public void setGetUserInfoSuccess(boolean getUserInfoSuccess) {
        this.getUserInfoSuccess = getUserInfoSuccess;
    }
}
