/*
 * Acts as a relay: handleIntent passes WeChat's answer to onResp, and the activity finishes at
 * once. Its only shared output is the "wxcode" preference.
 */
package com.tx.txczsy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dh.commonutilslib.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with its answer to a sign-in (or share) request. A granted sign-in's
 * code is stored under "wxcode", where the login screens pick it up when they resume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        // Finishing in onCreate keeps this screen from staying on top of the app.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied sign-ins and share responses store nothing, so an older "wxcode"
        // value is left unchanged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SharedPreferencesUtil.getInstance().putString("wxcode", ((SendAuth.Resp) resp).code);
        }
    }
}
