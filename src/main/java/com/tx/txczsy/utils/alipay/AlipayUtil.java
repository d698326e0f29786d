/*
 * startPay runs the blocking PayTask.payV2 call on a worker thread through RxUtil. It then reads
 * the returned map on the main thread and chooses which callback to call. No state is kept between
 * calls.
 */
package com.tx.txczsy.utils.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.interfaces.RxCallback;

import java.util.Map;

/**
 * Pays a server-signed order string through the Alipay SDK, off the main thread.
 */
public class AlipayUtil {

    public void startPay(final Activity activity, final String orderInfo, final AlipayCallback callback) {
        RxUtil.execute(new RxCallback<Map<String, String>, Integer>() {
            @Override
            public Map<String, String> onSubThreadExecute(Integer integer) {
                // payV2 blocks until the Alipay flow ends, which is why it must stay off the main
                // thread.
                return new PayTask(activity).payV2(orderInfo, true);
            }

            @Override
            public void onMainThreadExecute(Map<String, String> map) {
                // A missing "resultStatus" key gives null, which falls through to onFailed.
                String resultStatus = map.get("resultStatus");
                // 8000: paid or not is unknown yet, so the server is asked as for 9000.
                if ("9000".equals(resultStatus) || "8000".equals(resultStatus)) {
                    callback.onSuccess(resultStatus, map, map.get("result"));
                } else {
                    callback.onFailed(resultStatus);
                }
            }
        });
    }
}
