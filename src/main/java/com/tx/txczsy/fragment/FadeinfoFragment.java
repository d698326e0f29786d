/*
 * Returns null until a MoreBean is set, and the base then shows empty text.
 */
package com.tx.txczsy.fragment;

/**
 * Home tab: the analysis of when the person prospers of the reading.
 */
public class FadeinfoFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        return mMore == null ? null : mMore.getFade();
    }
}
