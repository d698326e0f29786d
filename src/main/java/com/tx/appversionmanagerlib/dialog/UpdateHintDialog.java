/*
 * Two-button hint dialog with an optional title. The constructor inflates layout_hint_dialog1,
 * binds the views and makes cancel dismiss. Setters then change texts, colors and listeners.
 * Confirm has no listener until one is set, so tapping it does nothing. A tap outside the dialog
 * cancels it.
 */
package com.tx.appversionmanagerlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dh.commonutilslib.UIViewUtil;
import com.tx.appversionmanagerlib.R;

public class UpdateHintDialog extends Dialog {

    TextView tvCancel;
    TextView tvConfirm;
    TextView tvHint;
    TextView tvHintTitle;

    public UpdateHintDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_hint_dialog1);
        setCanceledOnTouchOutside(true);
        tvHint = findViewById(R.id.tv_hint);
        tvHintTitle = findViewById(R.id.tv_hint_title);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        // Default cancel action only; setOnCancelClickListener replaces it.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setConfirmText(String confirmText) {
        tvConfirm.setText(confirmText);
    }

    public void setCancelText(String cancelText) {
        tvCancel.setText(cancelText);
    }

    public void setHintText(String hint) {
        tvHint.setText(hint);
    }

    /**
     * Replaces the default dismiss, so the given listener must call dismiss itself if the dialog
     * should close.
     */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        tvCancel.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    /**
     * Makes the title visible as well as setting it, so no separate showHintTitleTv(true) call is
     * needed.
     */
    public void setHintTitle(String hintTitle) {
        UIViewUtil.visible(tvHintTitle);
        tvHintTitle.setText(hintTitle);
    }

    public void setConfirmTextColor(int confirmTextColor) {
        tvConfirm.setTextColor(confirmTextColor);
    }

    public void setCancelTextColor(int cancelTextColor) {
        tvCancel.setTextColor(cancelTextColor);
    }

    public void showHintTitleTv(boolean isVisible) {
        if (isVisible) {
            UIViewUtil.visible(tvHintTitle);
        } else {
            UIViewUtil.gone(tvHintTitle);
        }
    }
}
