/*
 * Reacts to any broadcast it receives by logging out, posting a type-2 CommonBean on the default
 * EventBus, and then showing a toast.
 */
package com.tx.txczsy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dh.commonutilslib.ToastUtils;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.bean.CommonBean;

import org.greenrobot.eventbus.EventBus;

/**
 * Session expiry: the server no longer takes the account's token, so the account is logged out
 * here, every screen hears of it (CommonBean 2, as on logout) and the user is told why with the
 * broadcast's "msg".
 */
public class CommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging out comes first, so screens that react to the posted event already find no
        // account.
        LoginManager.getInstance().logout();
        CommonBean bean = new CommonBean();
        bean.setType(2);
        EventBus.getDefault().post(bean);
        ToastUtils.showToast(context, intent.getStringExtra("msg"));
    }
}
