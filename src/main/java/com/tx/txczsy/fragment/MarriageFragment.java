package com.tx.txczsy.fragment;

/**
 * Home tab: the marriage analysis of the reading.
 */
public class MarriageFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        return mMore == null ? null : mMore.getHunyin();
    }
}
