/*
 * Helpers for the Robolectric tests: starting StandInServer, delivering a WeChat SDK response to
 * one of the app's reply activities, and waiting on conditions that are met only after background
 * threads post back to the main looper.
 */
package com.tx.txczsy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tx.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the stand-in server and waits for work that crosses threads (Rx
 * io threads, then the main looper).
 */
public final class TestUtil {

    private TestUtil() {
    }

    public static StandInServer server() {
        return StandInServer.start();
    }

    /**
     * Opens the app's WeChat reply screen with resp as WeChat sends it: written into the extras with
     * toBundle and sent through the SDK's own channel.
     */
    public static void wxReply(Class<? extends Activity> screen, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send starts the target activity through the application; the shadow records that intent
        // instead of running it, so the next line takes it and builds the activity from it.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Idles the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // Each round idles the main looper before testing, so work posted by other threads runs
        // first; the condition is tested before the deadline, so one that holds on the last round
        // still passes, and the 20 ms sleep gives the other threads time between rounds. fail
        // throws an AssertionError, which is not an Exception and so passes the catch unchanged;
        // exceptions thrown by the condition itself are wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
