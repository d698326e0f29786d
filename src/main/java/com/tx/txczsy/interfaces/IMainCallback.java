/*
 * Lets tabs ask the main screen to switch person and read the shared map from which
 * SaveFragment.takeSwitchedUser takes each tab's next person.
 */
package com.tx.txczsy.interfaces;

import com.tx.txczsy.bean.User;

import java.util.Map;

/**
 * What the main screen offers its tabs: switching the shown person and the per-tab map of the person
 * each tab should show next ("home", "jieyi", "yuncheng", "personal").
 */
public interface IMainCallback {
    void switchUser(String order_sn, String username, int gender, long time, int status);

    void createUserUpdateOtherFragmentHeader(User user);

    Map<String, User> getSwitchUserMap();
}
