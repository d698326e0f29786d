/*
 * Application entry point that, on process start, installs a crash handler and then starts Mi
 * push, Getui push and the statistics service in that order.
 */
package com.tx.txczsy;

import com.baidu.mobstat.StatService;
import com.dh.commonlibrary.BaseApplication;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The app: crash reports, push (Mi push and Getui) and statistics start here.
 */
public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the SDK calls below, so a crash during their setup reaches
        // CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        PushManager.getInstance().initialize(this);
        StatService.start(this);
    }
}
