/*
 * appId, appKey and category are ignored. The registration id is a random UUID kept in the
 * mipush_standin preferences, not one issued by a push server.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Plain stand-in for the Mi push client (push service): no push server here. Each command
 * succeeds at once and its result is broadcast to the app's {@link PushMessageReceiver}; the
 * registration id is made on the first registration and kept.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        sendResult(context, COMMAND_REGISTER, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sendResult(context, COMMAND_UNSET_ALIAS, alias);
    }

    private static void sendResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushCommandMessage(command, Collections.singletonList(argument), 0));
        context.sendBroadcast(intent);
    }
}
