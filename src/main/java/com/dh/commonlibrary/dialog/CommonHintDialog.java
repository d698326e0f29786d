/*
 * A themed dialog with a title, a hint and confirm and cancel text buttons, whose text and click
 * handlers are set by the caller. The static newInstance builds a non-cancelable copy that asks
 * the user to turn on notifications, sends them to the notification settings on confirm, and shows
 * it at once.
 */
package com.dh.commonlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dh.commonlibrary.R;
import com.dh.commonlibrary.utils.SettingUtils;

/**
 * <pre>
 *     Desc: 开启通知权限提示dialog
 * </pre>
 */
public class CommonHintDialog extends Dialog {


    /**
     * Shows the dialog and returns nothing, so the caller holds no reference. Back and outside
     * taps are disabled, so only the two buttons close it.
     */
    public static void newInstance(Context context) {
        CommonHintDialog commonHintDialog = new CommonHintDialog(context);
        commonHintDialog.setCancelable(false);
        commonHintDialog.setCanceledOnTouchOutside(false);
        commonHintDialog.setConfirmText("去开启");
        commonHintDialog.setCancelText("不了");
        commonHintDialog.setHint(context.getString(R.string.s_notify_dialog_hint));
        commonHintDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the jump so the dialog is not still on screen when the user
                // comes back from settings.
                commonHintDialog.dismiss();
                SettingUtils.jumpNotificationPermissionSetting(context);
            }
        });

        commonHintDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonHintDialog.dismiss();
            }
        });
        commonHintDialog.show();

    }

    /**
     * Looked up once in the constructor, so the setters below can be called before show.
     */
    private final TextView tvHint;
    private final TextView tvConfirm;
    private final TextView tvCancel;
    private final TextView tvTitle;

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setTitleViewVisible(int visible) {
        tvTitle.setVisibility(visible);
    }

    private int getLayoutId() {
        return R.layout.dialog_notifycation;
    }

    public CommonHintDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);

        // The platform requires window features to be requested before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        tvHint = findViewById(R.id.tv_hint);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
    }


    public void setHint(String hint) {
        tvHint.setText(hint);
    }

    public void setConfirmText(String confirmText) {
        tvConfirm.setText(confirmText);
    }

    public void setCancelText(String cancelText) {
        tvCancel.setText(cancelText);
    }

    public void setOnConfirmClickListener(View.OnClickListener onClickListener) {
        tvConfirm.setOnClickListener(onClickListener);
    }

    public void setOnCancelClickListener(View.OnClickListener onClickListener) {
        tvCancel.setOnClickListener(onClickListener);
    }
}
