/*
 * Measures the three children so the layout is taller than its own bounds. It then moves its own
 * scrollY between 0 and the top child's height in response to nested pre-scrolls from the content.
 * The content view must start nested scrolling; onNestedPreScroll decides whether this layout or
 * the content takes each step. Flings are left entirely to the content.
 */
package com.tx.txczsy.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Three children: a top part, a tab bar and the content. The content is as tall as this layout
 * less the tab bar; scrolling the content up first scrolls the top part away so the tab bar sticks
 * to the top, and scrolling down brings the top part back once the content is at its start.
 */
public class StickyNestedLayout3 extends LinearLayout implements NestedScrollingParent {
    private NestedScrollingParentHelper mHelper = new NestedScrollingParentHelper(this);

    public StickyNestedLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View top = getChildAt(0);
        View nav = getChildAt(1);
        View content = getChildAt(2);
        measureChild(top, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChild(nav, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 1000 px layout with a 120 px tab bar gives content 880 px, so once the
        // top part is scrolled away the tab bar and content fill the screen exactly. This is set
        // before super.onMeasure so LinearLayout measures the content at that height.
        content.getLayoutParams().height = Math.max(0, height - nav.getMeasuredHeight());
        // Measuring UNSPECIFIED lets the children stack to their full combined height. The next
        // line then reports only the given height, so the rest lies below and is reached by
        // scrolling.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private int getTopHeight() {
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps the scroll. For example, with a top of 300 and scrollY 280, a dy of 50 stops
        // scrollY at 300.
        super.scrollTo(x, Math.max(0, Math.min(y, getTopHeight())));
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public int getNestedScrollAxes() {
        return mHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        mHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hideTop = dy > 0 && getScrollY() < getTopHeight();
        // The top part only comes back after the content has reached its start, so a downward
        // swipe first scrolls the content.
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollBy(0, dy);
            // Reports only what the clamp allowed, for example 20 of 50; the remaining 30 stays
            // with the content.
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning false lets the content fling, so the top part never moves during a fling.
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }
}
