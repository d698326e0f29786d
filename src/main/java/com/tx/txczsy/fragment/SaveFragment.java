/*
 * Delivers each switched person to a tab at most once. Showing the tab calls takeSwitchedUser and
 * then passes any result to switchUser. takeSwitchedUser compares by reference against the last
 * person taken, so showing the tab again with no new entry in the map does nothing. Subclasses
 * pick their entry through mSwitchKey and override switchUser to react.
 */
package com.tx.txczsy.fragment;

import com.tx.txczsy.bean.User;

/**
 * A tab that follows the person chosen elsewhere: each time it is shown, a person put for it in
 * IMainCallback.getSwitchUserMap() under mSwitchKey that it has not taken yet is passed to
 * switchUser. isHandleNext is cleared by the main screen when the person changed while this tab
 * was not shown.
 */
public abstract class SaveFragment extends BaseFragment {
    public boolean isHandleNext = true;
    /**
     * Key into getSwitchUserMap(); subclasses replace it, and null makes takeSwitchedUser return
     * null.
     */
    protected String mSwitchKey = "home";
    private User mSwitchedUser;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        User user = hidden ? null : takeSwitchedUser();
        if (user != null) {
            switchUser(true, user);
        }
    }

    /**
     * The person put for this tab in getSwitchUserMap() that it has not taken yet, or null.
     */
    protected User takeSwitchedUser() {
        if (mMainCallback == null || mSwitchKey == null) {
            return null;
        }
        User user = mMainCallback.getSwitchUserMap().get(mSwitchKey);
        // Compared by reference, so the same User object left in the map is skipped on every later
        // showing, while a new object for the same person is taken again.
        if (user == null || user == mSwitchedUser) {
            return null;
        }
        mSwitchedUser = user;
        return user;
    }

    /**
     * Shows the given person.
     */
    public void switchUser(boolean isNeedJump, User user) {
    }
}
