/*
 * Shows the update prompt built from the VersionInfo extra and starts DownLoadService as soon as
 * the activity is created. Tapping update closes the page and hands the service intent to the
 * IVersionCallback that AppVersionManager registered. What cancel, back and layout taps do depends
 * on whether the update is forced.
 */
package com.tx.appversionmanagerlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonutilslib.ImmersiveUtil;
import com.tx.appversionmanagerlib.bean.VersionInfo;
import com.tx.appversionmanagerlib.download.DownLoadService;
import com.tx.appversionmanagerlib.listener.IVersionCallback;

public class VersionUpCommActivity extends Activity implements View.OnClickListener {

    private VersionInfo mVersionInfo;
    /**
     * Kept so that a forced cancel can stop the service and so that onConfirmUp receives the same
     * intent.
     */
    private Intent mUpdateIntent;

    /**
     * 打开版本更新页面
     */
    public static void startVersionUpActivity(Context context, VersionInfo versionInfo) {
        Intent intent = new Intent(context, VersionUpCommActivity.class);
        intent.putExtra("versionInfo", versionInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_up_common);
        TextView tvVersionTitle = findViewById(R.id.tv_version_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvConfirm = findViewById(R.id.tv_update);
        TextView tvVersionName = findViewById(R.id.tv_version_name);
        View viewStatusBarPlace = findViewById(R.id.view_status_bar_place);
        findViewById(R.id.layout_click).setOnClickListener(this);
        findViewById(R.id.layout_info).setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The extra is required; without it mVersionInfo is null and the next line throws
        // NullPointerException.
        mVersionInfo = (VersionInfo) getIntent().getSerializableExtra("versionInfo");
        tvVersionName.setText("V" + mVersionInfo.getVersionName());
        tvVersionTitle.setText(String.format("%1$s已发现新版本", mVersionInfo.getAppName()));
        // The service starts at creation, before the user confirms, and this class stops it only
        // on the forced cancel path.
        mUpdateIntent = new Intent(VersionUpCommActivity.this, DownLoadService.class);
        startService(mUpdateIntent);
        ImmersiveUtil.setImmersiveStatusBar(this, false, Color.parseColor("#00000000"), viewStatusBarPlace);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed when the update is forced, so the prompt cannot be left that way.
        if (keyCode == KeyEvent.KEYCODE_BACK && mVersionInfo.isForce()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from the click handlers, ends with this fade-out
        // animation.
        overridePendingTransition(0, R.anim.perfect_info_dialog_fade_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // Cancelling a forced update stops the download service and closes every activity
            // through BaseApplication; a normal cancel only closes this page.
            if (mVersionInfo.isForce()) {
                if (mUpdateIntent != null) {
                    stopService(mUpdateIntent);
                }
                finish();
                BaseApplication.getInstance().finishAllActivity();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.tv_update) {
            // The callback is null if AppVersionManager never registered one, and then nothing
            // follows the finish.
            finish();
            IVersionCallback versionCallback = AppVersionManager.getInstance().getVersionCallback();
            if (versionCallback != null) {
                versionCallback.onConfirmUp(mUpdateIntent);
            }
        } else if (v.getId() == R.id.layout_click) {
            // Taps on layout_click close only a non-forced prompt.
            if (!mVersionInfo.isForce())
                finish();
        } else if (v.getId() == R.id.layout_info) {
        }
    }
}
