/*
 * Shows and hides one app-wide loading dialog kept in static fields. Each show method turns its
 * arguments into message text and reaches showLoadingDialog, which does nothing while a dialog is
 * already up. closeProgressBar dismisses the dialog and clears the shared references, so the next
 * show starts from scratch.
 */
package com.dh.commonlibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.TextView;

import com.dh.commonlibrary.R;

public class LoadingUtil {

    /**
     * Stopped by DismissStopAnimationListener if it is still running, and reset to null by
     * closeProgressBar.
     */
    private static AnimationDrawable mAnimationDrawable;

    private static Handler mHandler = new Handler();


    /**
     * dialog消失，动画停止
     */
    private static final class DismissStopAnimationListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
        }
    }

    /**
     * Non-null from a show until the next closeProgressBar; every caller shares this one dialog.
     */
    private static Dialog mDialogLoading;

    /**
     * 隐藏加载进度条
     */
    public static void closeProgressBar() {
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            // Any exception from dismiss is printed and dropped, so closing never throws to the
            // caller.
            try {
                mDialogLoading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was showing, so a later show builds a new Dialog on its own
        // context.
        mAnimationDrawable = null;
        mDialogLoading = null;
    }

    /**
     * 显示加载进度条
     */
    public static void showDefaultProgressBar(Context context) {
        showProgressBar(context, context.getString(R.string.Loading_), true);
    }

    /**
     * 显示加载进度条
     */
    public static void showProgressBar(Context ctx, String hintMsg, boolean cancelable) {
        showLoadingDialog(ctx, hintMsg, cancelable);
    }

    public static void showProgressBar(Context ctx, int stringId, boolean cancelable) {
        showLoadingDialog(ctx, ctx.getString(stringId), cancelable);
    }

    /**
     * 显示加载dialog
     *
     * @param isCancelable 是否可取消
     */
    private static void showLoadingDialog(Context context, String msg, boolean isCancelable) {
        // A show while one is visible is ignored along with its message and flag: showing A and
        // then B leaves A on screen.
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            return;
        }

        mDialogLoading = new Dialog(context, R.style.LoadingDialogStyle);
        // 设置是否可取消
        mDialogLoading.setCancelable(isCancelable);
        // 设置dialog布局内容
        mDialogLoading.setContentView(R.layout.loading_dialog_txhl);

        // The layout needs a tv_loading_msg view, and the text is set before show so the dialog
        // appears with it.
        TextView textView = mDialogLoading.findViewById(R.id.tv_loading_msg);
        textView.setText(msg);

        mDialogLoading.show();
    }
}
