/*
 * Bottom-anchored, full-width dialog that shows share items in a four-column grid and passes the
 * tapped ShareBean to a listener. Both constructors go through init, which inflates the layout,
 * requires a recyclerView_share view, binds each bean's name and icon, and wires an optional
 * cancel view to dismiss. The dialog keeps its own item list: init copies the given items into it,
 * and updateShareItem clears and refills it and then refreshes the adapter. When no list is
 * supplied, the items are WEIXIN, WEIXIN_CIRCLE, QQ and QZONE.
 */
package com.dh.mysharelib.share;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonutilslib.ScreenUtils;
import com.dh.commonutilslib.adapter.CommonRecyclerAdapter;
import com.dh.commonutilslib.adapter.MultiItemTypeAdapter;
import com.dh.commonutilslib.adapter.RecyclerViewHolder;
import com.dh.commonutilslib.decoration.CommonDecoration;
import com.dh.mysharelib.R;
import com.dh.mysharelib.interfaces.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

    /**
     * Only cleared and refilled, never reassigned; click positions index into it.
     */
    private List<ShareBean> mShareBeanList = new ArrayList<>();

    private CommonRecyclerAdapter mAdapter;

    /**
     * Required; init throws when the layout lacks recyclerView_share.
     */
    RecyclerView mRecyclerView;


    /**
     * Optional; stays null if the layout has no tv_share_cancel view.
     */
    TextView mTvCancel;

    /**
     * Null until set; taps on items are ignored while it is null.
     */
    private IOnItemClickListener mItemClickListener;

    public ShareDialog(Context context) {
        super(context, R.style.sharedialogStyle1);
        // The default spacing of 25dp and 10dp is converted to pixels for the item decoration.
        int margin = ScreenUtils.dpToPxInt(context, 25);
        int verticalMargin = ScreenUtils.dpToPxInt(getContext(), 10);
        init(context, R.layout.layout_share_window, R.layout.item_share, margin, verticalMargin, initData());
    }

    /**
     * A null list falls back to the four default items, and an itemLayoutId of 0 falls back to
     * item_share; layoutId has no fallback.
     */
    public ShareDialog(Context context, int layoutId, int itemLayoutId, int margin, int verticalMargin, List<ShareBean> list) {

        super(context, R.style.sharedialogStyle1);

        if(list == null){
            list = initData();
        }

        init(context, layoutId, itemLayoutId == 0 ? R.layout.item_share : itemLayoutId, margin, verticalMargin, list);
    }

    public void setOnItemClickListener(IOnItemClickListener<?> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    private void init(Context context, int layoutId, int itemLayoutId, int margin, int verticalMargin, List<ShareBean> list) {

        // The content view must be set before findViewById can find the grid and cancel views.
        setContentView(layoutId);

        // A tap outside the window also dismisses the dialog, along with the cancel view.
        setCanceledOnTouchOutside(true);

        mRecyclerView = findViewById(R.id.recyclerView_share);

        if(mRecyclerView == null){
            throw new RuntimeException("layout need contain recyclerView");
        }
        mTvCancel = findViewById(R.id.tv_share_cancel);

        Window window = getWindow();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height places the dialog along
        // the bottom edge at full width, sized to its content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupMenuAnimation3);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        // Copies the items rather than keeping the caller's list, so a later updateShareItem
        // leaves the caller's list untouched.
        mShareBeanList.clear();
        mShareBeanList.addAll(list);
        // Four columns: the default four items fill one row, and six items would wrap to a second
        // row of two.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.addItemDecoration(new CommonDecoration(0, margin, 0, 0, verticalMargin, 0));
        mAdapter = new CommonRecyclerAdapter<ShareBean>(getContext(), itemLayoutId, mShareBeanList) {

            @Override
            protected void convert(RecyclerViewHolder holder, ShareBean shareBean, int position) {
                holder.setText(R.id.tv_share_name, shareBean.getShareName());
                holder.setImageResource(R.id.iv_share_icon, shareBean.getResId());

            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // position indexes mShareBeanList, so it must match the list the adapter is
                // showing.
                if (mItemClickListener != null) {

                    mItemClickListener.onItemClick(mShareBeanList.get(position));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });

        if (mTvCancel != null) {
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

    }


    /**
     * Default order is WEIXIN, WEIXIN_CIRCLE, QQ, QZONE.
     */
    private List<ShareBean> initData() {
        List<ShareBean> list = new ArrayList<>();

        ShareBean shareBean = new ShareBean();
        shareBean.setShareName(BaseApplication.getInstance().getString(R.string.wx));
        shareBean.setShare_media(SHARE_MEDIA.WEIXIN);
        shareBean.setResId(R.mipmap.icon_weixin);
        list.add(shareBean);

        ShareBean shareBean1 = new ShareBean();
        shareBean1.setShareName(BaseApplication.getInstance().getString(R.string.wx_friends));
        shareBean1.setShare_media(SHARE_MEDIA.WEIXIN_CIRCLE);
        shareBean1.setResId(R.mipmap.icon_wx_circle);
        list.add(shareBean1);

        ShareBean shareBean2 = new ShareBean();
        shareBean2.setShareName(BaseApplication.getInstance().getString(R.string.qq));
        shareBean2.setShare_media(SHARE_MEDIA.QQ);
        shareBean2.setResId(R.mipmap.icon_qq);
        list.add(shareBean2);

        ShareBean shareBean3 = new ShareBean();
        shareBean3.setShareName(BaseApplication.getInstance().getString(R.string.qzone));
        shareBean3.setShare_media(SHARE_MEDIA.QZONE);
        shareBean3.setResId(R.mipmap.icon_qzone);
        list.add(shareBean3);

        return list;
    }


    /**
     * wxShow adds WEIXIN and WEIXIN_CIRCLE, and qqShow adds QQ and QZONE, in that order. Example:
     * (true, false) leaves two items and returns true, while (false, false) leaves the grid empty
     * and returns false.
     */
    public boolean updateShareItem(boolean wxShow, boolean qqShow) {
        mShareBeanList.clear();

        if (wxShow) {
            ShareBean shareBean = new ShareBean();
            shareBean.setShareName(BaseApplication.getInstance().getString(R.string.wx));
            shareBean.setShare_media(SHARE_MEDIA.WEIXIN);
            shareBean.setResId(R.mipmap.icon_weixin);
            mShareBeanList.add(shareBean);

            ShareBean shareBean1 = new ShareBean();
            shareBean1.setShareName(BaseApplication.getInstance().getString(R.string.wx_friends));
            shareBean1.setShare_media(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareBean1.setResId(R.mipmap.icon_wx_circle);
            mShareBeanList.add(shareBean1);
        }

        if (qqShow) {
            ShareBean shareBean = new ShareBean();
            shareBean.setShareName(BaseApplication.getInstance().getString(R.string.qq));
            shareBean.setShare_media(SHARE_MEDIA.QQ);
            shareBean.setResId(R.mipmap.icon_qq);
            mShareBeanList.add(shareBean);

            ShareBean shareBean1 = new ShareBean();
            shareBean1.setShareName(BaseApplication.getInstance().getString(R.string.qzone));
            shareBean1.setShare_media(SHARE_MEDIA.QZONE);
            shareBean1.setResId(R.mipmap.icon_qzone);
            mShareBeanList.add(shareBean1);
        }


        // Redraws the grid from the rebuilt list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        return mShareBeanList.size() > 0;
    }

}
