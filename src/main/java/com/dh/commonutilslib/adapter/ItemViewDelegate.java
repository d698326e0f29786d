package com.dh.commonutilslib.adapter;

/**
 * adapter的接口
 *
 * @param <T>
 */
public interface ItemViewDelegate<T> {

    /**
     * @return
     */
    int getItemViewLayoutId();

    /**
     * @param item
     * @param position
     * @return
     */
    boolean isForViewType(T item, int position);

    /**
     * @param holder
     * @param t
     * @param position
     */
    void convert(RecyclerViewHolder holder, T t, int position);
}
