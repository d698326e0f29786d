/*
 * The constructor inflates the layout and finds the three views, so the setters work right away.
 * Unlike ChoosePicDialog, no button dismisses by default: a cancel button without a listener does
 * nothing.
 */
package com.tx.txczsy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tx.txczsy.R;

/**
 * A confirm dialog: a hint text with cancel and confirm buttons whose clicks the caller sets.
 */
public class HintDialog extends Dialog {
    private TextView mTvHint;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    public HintDialog(Context context) {
        super(context);
        // Must precede setContentView, as with any requested window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_hint);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
    }

    public void setHintText(String text) {
        mTvHint.setText(text);
    }

    public void setConfirmText(String text) {
        mTvConfirm.setText(text);
    }

    /**
     * The listener has to call dismiss itself if the dialog should close.
     */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        mTvCancel.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mTvConfirm.setOnClickListener(listener);
    }
}
