/*
 * Binds PayActivity's annotated view fields and its pay-button click to views found under a source
 * view, and releases them again in unbind. The one-argument constructor uses the activity window's
 * decor view as the source. Each lookup is a required one, so a layout lacking any of these ids
 * fails at bind time rather than leaving a null field. unbind may run only once: it clears the
 * target, nulls every field it set, detaches the click listener and then lets the superclass clear
 * its own bindings.
 */
package com.tx.txczsy.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tx.txczsy.R;
import com.tx.txczsy.view.NoScrollListView;

public class PayActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PayActivity target;

    /**
     * Kept so unbind can remove the click listener.
     */
    private View tvPayView;

    @UiThread
    public PayActivity_ViewBinding(PayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayActivity_ViewBinding(final PayActivity target, View source) {
        // The superclass binds whatever BaseActivity_ViewBinding handles before this class binds
        // PayActivity's own views.
        super(target, source);

        this.target = target;

        target.mTvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mTvUsername'", TextView.class);
        target.mTvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'mTvGender'", TextView.class);
        target.mTvXinli = Utils.findRequiredViewAsType(source, R.id.tv_xinli, "field 'mTvXinli'", TextView.class);
        target.mTvLunar = Utils.findRequiredViewAsType(source, R.id.tv_lunar, "field 'mTvLunar'", TextView.class);
        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        target.mTvOrderNum = Utils.findRequiredViewAsType(source, R.id.tv_order_number, "field 'mTvOrderNum'", TextView.class);
        target.mTvTimeDown = Utils.findRequiredViewAsType(source, R.id.tv_time_down, "field 'mTvTimeDown'", TextView.class);
        target.mLv = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mLv'", NoScrollListView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.tv_pay, "method 'onClick'");
        tvPayView = view;
        // The debouncing listener passes pay taps to PayActivity.onClick and ignores taps that
        // arrive too close together.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PayActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of repeating.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mTvUsername = null;
        target.mTvGender = null;
        target.mTvXinli = null;
        target.mTvLunar = null;
        target.mTvPrice = null;
        target.mTvOrderNum = null;
        target.mTvTimeDown = null;
        target.mLv = null;

        // Removing the listener drops the anonymous listener's reference to the target activity.
        tvPayView.setOnClickListener(null);
        tvPayView = null;

        // The superclass clears its own bindings last.
        super.unbind();
    }
}
