package com.lcodecore.tkrefreshlayout;

/**
 * Replacement of TwinklingRefreshLayout's listener: pulled down (refresh) or up (load more).
 */
public abstract class RefreshListenerAdapter {
    /**
     * The library's adapter also has pulling and finish callbacks.
     */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
