/*
 * A template for tabs: subclasses give the layout id and two init hooks, and onCreateView runs
 * them in a fixed order. The order is inflate, bind, initData, then initView, so bound views can
 * already be used in initData. onAttach keeps the context. It keeps the callback only when the
 * activity implements IMainCallback. The four calendar methods are empty defaults, so the host can
 * call them on any tab.
 */
package com.tx.txczsy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tx.txczsy.R;
import com.tx.txczsy.interfaces.IMainCallback;

import java.util.Calendar;

/**
 * Base of the main screen's tabs: inflates getLayoutId(), binds the views (the title bar of
 * layout_header where the layout includes it), then calls initData with the saved state and
 * initView. mMainCallback is the hosting activity when it is the main screen.
 */
public abstract class BaseFragment extends Fragment {
    @Nullable
    @BindView(R.id.layout_header)
    View mLayoutHeader;
    @Nullable
    @BindView(R.id.layout_header_outer)
    View mLayoutHeaderOuter;
    @Nullable
    @BindView(R.id.iv_header_left)
    ImageView mIvClose;
    @Nullable
    @BindView(R.id.tv_header_title)
    TextView mTvTitle;
    @Nullable
    @BindView(R.id.tv_header_right)
    TextView mTvRightTitle;
    @Nullable
    @BindView(R.id.iv_right)
    ImageView mIvRight;

    protected Context mContext;
    /**
     * Stays null when the host activity does not implement IMainCallback.
     */
    protected IMainCallback mMainCallback;
    private Unbinder mUnbinder;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof IMainCallback) {
            mMainCallback = (IMainCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views of this
        // inflation.
        mUnbinder = ButterKnife.bind(this, view);
        initData(savedInstanceState);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind sets the bound fields back to null, and they stay null until the
        // next onCreateView.
        mUnbinder.unbind();
    }

    /**
     * Shows the given day (a tab with a calendar overrides this).
     */
    public void setDate(Calendar calendar) {
    }

    /**
     * Opens the almanac explanation of the given day (a tab with an almanac overrides this).
     */
    public void jumpAlmanacExplain(Calendar calendar) {
    }

    /**
     * Opens the two-hour periods of the given day (a tab with an almanac overrides this).
     */
    public void jumpShichenYJ(Calendar calendar) {
    }

    /**
     * Opens the good/bad-activity filter for the given day (a tab with an almanac overrides this).
     */
    public void jumpYiJiFilter(Calendar calendar, String title) {
    }
}
