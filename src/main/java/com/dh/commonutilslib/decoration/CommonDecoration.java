/*
 * Gives each item offsets so that a grid or list keeps fixed outer margins and gaps, while every
 * column gets the same total horizontal offset, which keeps the columns equal in width.
 */
package com.dh.commonutilslib.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格/列表间距：左边距、列间距、右边距、上边距、行间距、下边距（px），各列等宽
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft, mHorizontal, mRight, mTop, mVertical, mBottom;

    public CommonDecoration(int left, int horizontal, int right, int top, int vertical, int bottom) {
        mLeft = left;
        mHorizontal = horizontal;
        mRight = right;
        mTop = top;
        mVertical = vertical;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than a grid counts as one column, so left becomes mLeft and
        // right becomes mRight.
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example: 3 columns with left 8, right 8 and gap 10 give perItem 12; the columns get
        // left/right 8/4, 6/6 and 4/8, so each inner gap sums to 10.
        int perItem = (mLeft + mRight + (spanCount - 1) * mHorizontal) / spanCount;
        outRect.left = mLeft + column * (mHorizontal - perItem);
        outRect.right = perItem - outRect.left;
        outRect.top = position < spanCount ? mTop : mVertical;
        // Only the row holding the last item gets the bottom margin; the row is found by comparing
        // row indices.
        outRect.bottom = position / spanCount == (state.getItemCount() - 1) / spanCount ? mBottom : 0;
    }
}
