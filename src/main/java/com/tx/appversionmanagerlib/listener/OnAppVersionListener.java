/*
 * Callback contract for the version check; an implementor reacts to a new-version answer, an error
 * message or a cancelled forced upgrade.
 */
package com.tx.appversionmanagerlib.listener;

/**
 * What the version check tells the app.
 */
public interface OnAppVersionListener {

    /*强制升级被取消，需要结束应用*/
    void onKillProcess();

    void onHasNewVersion(boolean hasNew);

    void onError(String errorMsg);
}
