/*
 * Static screen: all its content comes from the layout, so only the header title is set and
 * initData has nothing to load.
 */
package com.tx.txczsy.activity;

import android.os.Bundle;

import com.tx.txczsy.R;

/**
 * 用户协议与隐私政策
 */
public class UserPrivacyActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_privacy;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        mTvTitle.setText("用户协议与隐私政策");
    }
}
