/*
 * Receives the outcome of AlipayUtil.startPay: onSuccess for "9000" and "8000", and onFailed for
 * every other code.
 */
package com.tx.txczsy.utils.alipay;

import java.util.Map;

/**
 * The end of one Alipay attempt, on the main thread. resultStatus is Alipay's code ("9000" paid).
 */
public interface AlipayCallback {
    void onSuccess(String resultStatus, Map<String, String> map, String result);

    void onFailed(String resultStatus);
}
