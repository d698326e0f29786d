/*
 * Handles Xiaomi push callbacks for the app. A tap on a notification opens either the web page
 * named in the push extras or the app's launch screen. A successful register command result keeps
 * the push registration id in mRegId and also passes it to SharedPreferencesUtil under
 * Cons.KEY_MI_REGID. Pass-through messages are ignored, and arrival and register-result callbacks
 * only write a log line.
 */
package com.tx.txczsy.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.tx.txczsy.activity.MainActivity;
import com.tx.txczsy.activity.WebActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DemoMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    private static final String TAG = "DemoMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        ELog.d(TAG, "onNotificationMessageClicked:" + message.toString());
        Map<String, String> map = message.getExtra();
        // A web page opens only when the extras carry type "1" and a non-empty url; any other
        // type, or a missing or empty url, falls through to the launch screen.
        if (map.containsKey("type") && "1".equals(map.get("type")) && !TextUtils.isEmpty(map.get("url"))) {
            // 先启动首页，再在其上打开H5页面
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a non-Activity context such as this
            // receiver's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent webIntent = new Intent(context, WebActivity.class);
            webIntent.putExtra("jumpUrl", map.get("url"));
            // startActivities stacks the array in order, so WebActivity ends on top of
            // MainActivity and pressing back from the page returns to the home screen.
            Intent[] intentArr = {intent, webIntent};
            context.startActivities(intentArr);
        } else {
            // 跳转首页
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // setFlags replaces any flags already present on the launch intent, unlike the
            // addFlags call in the other branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        ELog.d(TAG, "onNotificationMessageArrived:" + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        ELog.d(TAG, "onCommandResult:" + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Null or short argument lists give null here instead of an index error.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only a register command with result code 0 counts as success, and its first argument is
        // taken as the registration id; a failed result leaves the stored id unchanged.
        if ("register".equals(command) && message.getResultCode() == 0L) {
            mRegId = cmdArg1;
            SharedPreferencesUtil.getInstance().putString(Cons.KEY_MI_REGID, mRegId);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        ELog.d(TAG, "onReceiveRegisterResult:" + message.toString());
    }

    private static String getSimpleDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
