/*
 * Hands BaseHomeFragment the career text of mMore, or null while mMore is unset.
 */
package com.tx.txczsy.fragment;

/**
 * Home tab: the career analysis of the reading.
 */
public class WorkFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        return mMore == null ? null : mMore.getShiye();
    }
}
