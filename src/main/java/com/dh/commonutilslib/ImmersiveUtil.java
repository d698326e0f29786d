/*
 * Makes the window draw under the status bar and sizes a placeholder view to the status bar
 * height, so layout content starts below it.
 */
package com.dh.commonutilslib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveUtil {

    /**
     * 内容延伸到透明状态栏下，statusBarPlace 占位状态栏高度并着 placeColor
     *
     * @param fontIconDark 状态栏字体和图标是否为深色（Android 6+）
     */
    public static void setImmersiveStatusBar(Activity activity, boolean fontIconDark, int placeColor, View statusBarPlace) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // From API 21, the translucent flag is cleared and bar backgrounds are enabled.
            // Without that, setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
            // insets fixed when bars show or hide.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (fontIconDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light status bar flag exists only from API 23, so fontIconDark has no effect
                // below that.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            // Below API 21 only the translucent flag is used, and placeColor shows through it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // statusBarPlace must already have layout params, or this line throws. A height of 0 comes
        // back when the dimension resource is missing.
        statusBarPlace.getLayoutParams().height = ScreenUtils.getStatusBarHeight(activity);
        statusBarPlace.setBackgroundColor(placeColor);
        statusBarPlace.requestLayout();
    }
}
