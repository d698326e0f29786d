/*
 * Abstract base dialog that uses MyDialogStyle, drops the title bar, inflates the subclass layout,
 * and sets the window centered, as wide as the screen minus a margin, with wrap-content height. It
 * then calls initView. Both hooks run inside the super constructor, before subclass fields and
 * constructor arguments are set.
 */
package com.tx.appversionmanagerlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.commonutilslib.ScreenUtils;
import com.tx.appversionmanagerlib.R;

public abstract class ResetWidthDialog extends Dialog {
    /**
     * space is in pixels: a 1080 px screen with space 120 gives a 960 px dialog.
     */
    public ResetWidthDialog(Context context, int space) {
        super(context, R.style.MyDialogStyle);
        init(context, space);
    }

    public ResetWidthDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init(context, ScreenUtils.dpToPxInt(context, 40.0F));
    }

    private void init(Context context, int space) {
        // Must come before setContentView; Android rejects feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ScreenUtils.getScreenWidth(context) - space;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initView();
}
