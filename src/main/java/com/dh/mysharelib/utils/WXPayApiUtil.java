/*
 * Wraps one WeChat SDK handle for starting payments. The constructor creates the handle and
 * registers it with the app id. sendPayReq first checks that the WeChat client is installed and
 * that its API level supports payment, and shows a toast instead of sending when either check
 * fails. After clear() drops the handle, getWxApi and sendPayReq each rebuild it on demand.
 */
package com.dh.mysharelib.utils;

import android.content.Context;

import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds one WeChat API handle, created and registered with the given app id in the constructor;
 * clear() detaches and drops it.
 */
public class WXPayApiUtil {
    private IWXAPI wxApi;
    private String mAppId_wx;
    private Context mContext;

    public WXPayApiUtil(Context context, String appId_wx) {
        mContext = context;
        mAppId_wx = appId_wx;
        wxApi = WXAPIFactory.createWXAPI(context, appId_wx, true);
        wxApi.registerApp(appId_wx);
    }

    /**
     * 释放内存
     */
    public void clear() {
        // The null check turns a second call into a no-op.
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }

    /**
     * 获取wxapi
     */
    public IWXAPI getWxApi() {
        // Rebuilt from the stored context and app id after clear(); this path does not call
        // registerApp.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mContext, mAppId_wx, true);
        }
        return wxApi;
    }
    /**
     * 微信支付
     */
    public void sendPayReq(PayReq payReq) {
        // After clear(), the handle is rebuilt and registered with the request's own app id, not
        // the one given to the constructor.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mContext, payReq.appId);
            wxApi.registerApp(payReq.appId);
        }
        boolean isInstallWX = wxApi.isWXAppInstalled();
        if (!isInstallWX) {
            ToastUtils.showToast(mContext, R.string.s_un_install_wx);
        } else {
            // 微信客户端支持支付的最低API版本
            boolean isPaySupported = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
            // The client's reported API level must be at least the SDK's payment threshold.
            if (!isPaySupported) {
                ToastUtils.showToast(mContext, R.string.s_un_support_wx_pay);
            } else {
                // wxApi is non-null here, so getWxApi returns the same instance that passed the
                // checks above.
                getWxApi().sendReq(payReq);
            }
        }
    }
}
