package com.dh.commonutilslib.interfaces;

import android.view.View;

/**
 * 列表Item更新时的item控件效果显示
 */

public interface OnItemUpdateListener {
    /**
     * 正确得到请求结果时,得到新的item控件
     * @param view
     * @param position
     */
    void onUpdateCurrent(View view,int position);

    /**
     * 获取上一个被选中的item控件
     * @param view
     * @param position
     */
    void onUpdateOld(View view,int position);
}
