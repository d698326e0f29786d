/*
 * Hands BaseHomeFragment the wealth text of mMore, or null while mMore is unset.
 */
package com.tx.txczsy.fragment;

/**
 * Home tab: the wealth analysis of the reading.
 */
public class WealthAnalysisFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        return mMore == null ? null : mMore.getCaiyun();
    }
}
