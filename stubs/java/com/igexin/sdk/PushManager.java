package com.igexin.sdk;

import android.content.Context;

import com.igexin.push.core.e_2;

/**
 * Plain stand-in for the Getui push SDK's entry (push service): initialize starts the stand-in
 * connection; there is no push server and no alias to unbind.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        e_2.a().h().f(true);
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        // Always true, and no unbind request is sent, unlike the SDK.
        return true;
    }
}
