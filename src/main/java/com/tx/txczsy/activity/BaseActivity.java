/*
 * Template for screens: subclasses supply the layout and two hooks, and onCreate fixes the order:
 * saved-state hook, registry entry, layout, view binding, back button, initData, initView.
 * onDestroy undoes the registry entry and the view binding, so subclasses that override either
 * lifecycle method must call super.
 */
package com.tx.txczsy.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dh.commonlibrary.BaseApplication;
import com.tx.txczsy.R;

/**
 * Base of the app's screens: inflates getLayoutId(), binds the views (the title bar of
 * layout_header where the layout includes it), then calls initData and initView. The title bar's
 * back button finishes the screen. Each screen is in the application's registry while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {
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

    private Unbinder mUnbinder;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which restores saved fragments, so changes made to the
        // Bundle here take effect.
        clearFragments(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered under the class name; onDestroy removes the entry by the same key.
        BaseApplication.getInstance().addActivity(getClass().getName(), this);
        setContentView(getLayoutId());
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        mUnbinder = ButterKnife.bind(this);
        if (mIvClose != null) {
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // initData runs before initView so views can be filled from data it has loaded.
        initData(savedInstanceState);
        initView();
    }

    /**
     * Called with the saved state before it is restored; a screen may drop saved parts of it.
     */
    public void clearFragments(Bundle savedInstanceState) {
    }

    /**
     * Colours the status bar; fontIconDark asks for dark status bar icons.
     */
    protected void setImmersiveStatusBar(boolean fontIconDark, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        // Dark icons need API 23; passing false leaves a light-status-bar flag already set in
        // place.
        if (fontIconDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set, so any other system UI flags set
            // before are cleared.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(getClass().getName());
        mUnbinder.unbind();
    }
}
