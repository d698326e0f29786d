package com.flyco.tablayout.listener;

/**
 * Replacement of FlycoTabLayout's listener: a tab tapped (another one, or the current one again).
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
