/*
 * Hands BaseHomeFragment the personality text of mMore, or null before mMore is set, and answers
 * false to isLockable.
 */
package com.tx.txczsy.fragment;

/**
 * Home tab: the personality analysis (free to read) of the reading.
 */
public class PersonalityAnalysisFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        return mMore == null ? null : mMore.getXingge();
    }

    @Override
    protected boolean isLockable() {
        return false;
    }
}
