package com.mcxtzhang.commonadapter.lvgv;

import android.util.SparseArray;
import android.view.View;

/**
 * Replacement of CommonAdapter's list item holder: the item view and its looked-up children.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    ViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
