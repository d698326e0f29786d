package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Replacement of LitePal's application class: keeps the application as the context the
 * database of {@link org.litepal.crud.DataSupport} opens with.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    /**
     * Null if unset in this stub; LitePal throws instead.
     */
    public static Context getContext() {
        return sContext;
    }
}
