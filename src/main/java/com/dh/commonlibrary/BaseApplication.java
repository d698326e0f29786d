/*
 * Serves as the app's Application object, built on LitePal's application class. In onCreate it
 * publishes itself through a static instance, switches off both ELog flags, sets up shared
 * preferences, and initialises the solar-term and lunar calendar helpers with this context.
 * Activities can register under a name, so they can later be finished by name or all together. An
 * inner uncaught-exception handler writes a crash report through ELog and then passes the crash on
 * to the handler that was in place before it.
 */
package com.dh.commonlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.commonutilslib.SystemUtil;
import com.dh.commonutilslib.time.LunarCalendar;
import com.dh.utils.SolarTermUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {
    private final static String TAG = "BaseApplication";
    /**
     * Stays null until onCreate runs, so getInstance and the crash report's version lookup depend
     * on onCreate having run first.
     */
    private static BaseApplication instance;
    public static final String ACTION_NOTIFY_CLICK = "com.action.notify.click";

    public static boolean apiIsFirst = false;
    private int activityCount = 0;
    private boolean isForeground;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the application
     * object, which is the main thread.
     */
    private Handler mHandler = new Handler();

    public Handler getHandler() {
        return mHandler;
    }

    public BaseApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned straight after super.onCreate so the helpers initialised below can already
        // reach the instance through getInstance.
        instance = this;
        ELog.DEBUG = false;
        ELog.WRITE_DEBUG = false;

        initPrefs();
        SolarTermUtil.init(this);
        // 初始化农历库
        LunarCalendar.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Holds at most one activity per name, because addActivity ignores a name that is already
     * present.
     */
    public ArrayMap<String, Activity> activities = new ArrayMap<>();

    public ArrayMap<String, Activity> getActivities() {
        return activities;
    }

    /**
     * Does not replace an existing entry, so a new activity under the same name is kept only after
     * removeActivity has dropped the old one.
     */
    public void addActivity(String name, Activity activity) {
        Activity ac = activities.get(name);
        if (ac == null) {
            activities.put(name, activity);
        }
    }

    public void removeActivity(String name) {
        activities.remove(name);
    }


    /**
     * Finishes the activity and removes its name; an unknown name does nothing.
     */
    public void finishActivity(String name) {
        if (activities.get(name) != null) {
            activities.get(name).finish();
        }
        activities.remove(name);
    }

    /**
     * Finishes each registered activity, but the entries stay in the map until removeActivity is
     * called for them.
     */
    public void finishAllActivity() {
        for (Map.Entry<String, Activity> ma : activities.entrySet()) {
            ma.getValue().finish();
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    protected void initPrefs() {
        // The preference file name is the package name plus "_preference", so package a.b uses
        // "a.b_preference".
        SharedPreferencesUtil.init(getApplicationContext(), getPackageName() + "_preference",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Not static, so it can use the enclosing application's context and instance when it writes
     * the report.
     */
    public class CustomExceptionHandler implements
            Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultUEH;

        public CustomExceptionHandler() {
            // Records whichever default handler exists when this object is constructed, so that
            // handler still gets the crash afterwards.
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Date dt = new Date();
            // Fourteen digits running from year to second, used only in the report file name
            // "Exception-<timestamp>.txt".
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = df.format(dt);

            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            // Each header entry ends with ",\r\n". TIME holds epoch milliseconds, while the file
            // name uses the formatted time.
            printWriter.append("TIME:").append(
                    System.currentTimeMillis() + "").append(",\r\n");
            printWriter.append("MODEL:").append(Build.MODEL).append(",\r\n");
            printWriter.append("APP_VERSION:").append(SystemUtil.getVerName(instance)).append(",\r\n");
            printWriter.append("ANDROID_VERSION:")
                    .append(Build.VERSION.RELEASE).append(",\r\n");
            printWriter.append("ERROR_MSG:");
            ex.printStackTrace(printWriter);
            // The text is read from the StringWriter, which keeps it after the PrintWriter is
            // closed.
            String stacktrace = result.toString();
            printWriter.close();
            ELog.f(getApplicationContext(), stacktrace, "Exception-" + timestamp
                    + ".txt");
            // Delegating keeps the platform's usual crash handling after the report is written.
            defaultUEH.uncaughtException(thread, ex);
        }
    }


}
