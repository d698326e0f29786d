/*
 * Relays WeChat's pay answer. handleIntent passes it to onResp, which maps the error code to a
 * CommonBean type and posts it, and the activity finishes immediately.
 */
package com.tx.txczsy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.txczsy.bean.CommonBean;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with its answer to a pay request. The answer goes to PayActivity on
 * EventBus as CommonBean 15 (paid), 17 (cancelled) or 16 (any other failure).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        CommonBean bean = new CommonBean();
        // ERR_OK → 15 and ERR_USER_CANCEL → 17; every other code goes to 16.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            bean.setType(15);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            bean.setType(17);
        } else {
            bean.setType(16);
        }
        // This is a plain post, not sticky, so only subscribers registered at this moment receive
        // it. PayActivity must therefore still be registered when WeChat returns.
        EventBus.getDefault().post(bean);
    }
}
