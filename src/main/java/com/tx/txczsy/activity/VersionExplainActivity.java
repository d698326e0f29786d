/*
 * Shows the app version name with a "V" in front, for example "V1.0". It also restyles the shared
 * header: white background, a back icon, and a dark 17sp title.
 */
package com.tx.txczsy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.dh.commonutilslib.SystemUtil;
import com.tx.txczsy.R;

public class VersionExplainActivity extends BaseActivity {
    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;

    @Override
    public int getLayoutId() {
        return R.layout.activity_version_explain;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        mLayoutHeader.setBackgroundColor(Color.WHITE);
        mIvClose.setImageResource(R.mipmap.icon_back2);
        mTvTitle.setText("版本说明");
        mTvTitle.setTextColor(getResources().getColor(R.color.c_order_title_color));
        // A single float argument to setTextSize is read as scaled pixels, so the title follows
        // the user's font scale.
        mTvTitle.setTextSize(17);

        mTvAppVersion.setText("V"+ SystemUtil.getVerName(this));
    }
}
