/*
 * Single-layout adapter: the constructor registers one item delegate that matches every position
 * and sends binding to the subclass's convert.
 */
package com.dh.commonutilslib.adapter;

import android.content.Context;

import java.util.List;

/**
 * 单一 item 布局的 RecyclerView 适配器，子类实现 convert
 */
public abstract class CommonRecyclerAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonRecyclerAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Always true, so every position uses layoutId.
                return true;
            }

            @Override
            public void convert(RecyclerViewHolder holder, T t, int position) {
                // The qualified call reaches the adapter's abstract convert rather than the
                // delegate's own method.
                CommonRecyclerAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(RecyclerViewHolder holder, T t, int position);
}
