/*
 * Shows getJiankang of the MoreBean, or empty text while mMore is null.
 */
package com.tx.txczsy.fragment;

/**
 * Home tab: the health analysis of the reading.
 */
public class HealthFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        return mMore == null ? null : mMore.getJiankang();
    }
}
