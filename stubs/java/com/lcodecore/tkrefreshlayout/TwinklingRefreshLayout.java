package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Replacement of TwinklingRefreshLayout: a FrameLayout around one scrolling child. Dragging down
 * when the child is at its top refreshes (the header shows until finishRefreshing); dragging up
 * when it is at its end loads more (until finishLoadmore).
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final int mTouchSlop;
    private View mHeaderView;
    private RefreshListenerAdapter mListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        headerView.setVisibility(mRefreshing ? VISIBLE : GONE);
        // Any View is taken as the header here, where the library takes an IHeaderView.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density), Gravity.TOP));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void finishRefreshing() {
        mRefreshing = false;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(GONE);
        }
    }

    public void finishLoadmore() {
        mLoadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && child != null && mListener != null
                && !mRefreshing && !mLoadingMore) {
            float dy = ev.getY() - mDownY;
            // Refresh starts as soon as the drag passes the touch slop, whereas the library waits
            // for a release past the header height.
            if (dy > mTouchSlop && !child.canScrollVertically(-1)) {
                mRefreshing = true;
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(VISIBLE);
                }
                mListener.onRefresh(this);
            } else if (dy < -mTouchSlop && !child.canScrollVertically(1)) {
                mLoadingMore = true;
                mListener.onLoadMore(this);
            }
        }
        // Never intercepts, so the child keeps its touches and nothing is pulled out, unlike the
        // library, which moves the content.
        return super.onInterceptTouchEvent(ev);
    }
}
