/*
 * New-version prompt that compares the installed versionCode with the bean's versioncodestart and
 * versioncodenow. Below versioncodestart the update is forced. Otherwise it is optional if below
 * versioncodenow, or the listener hears there is no new version. In both update cases showDialog
 * starts DownLoadService and keeps its intent. IDialogCallback gets the bean and that intent, so
 * the receiver can stop the service. Set the callback and call showDialog before user taps, or
 * they pass a null bean and intent.
 */
package com.tx.appversionmanagerlib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonutilslib.SystemUtil;
import com.tx.appversionmanagerlib.R;
import com.tx.appversionmanagerlib.bean.AppVersionData;
import com.tx.appversionmanagerlib.download.DownLoadService;
import com.tx.appversionmanagerlib.listener.OnAppVersionListener;

public class UpdateInfoDialog extends ResetWidthDialog implements View.OnClickListener {

    private Intent mUpdateIntent;
    TextView mTvVersionName;
    private IDialogCallback mCallback;
    private OnAppVersionListener mAppVersionListener;
    private AppVersionData mUpdateBean;

    /**
     * The listener is set after the super constructor, so it is still null while initView runs.
     */
    public UpdateInfoDialog(Context context, OnAppVersionListener appVersionListener) {
        super(context);
        mAppVersionListener = appVersionListener;
    }

    public interface IDialogCallback {
        void onCallback(AppVersionData updateBean, Intent intent, boolean isForce);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_version_dialog2;
    }

    @Override
    public void initView() {
        mTvVersionName = findViewById(R.id.tv_version_name);
        TextView tvUpdate = findViewById(R.id.tv_update);
        tvUpdate.setOnClickListener(this);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forced update (installed below versioncodestart): cancel keeps the dialog
                    // open and reports isForce true. Otherwise it just dismisses.
                    int versionCode = SystemUtil.getVersionCode(BaseApplication.getInstance());
                    // Both version strings must hold decimal integers, or Integer.valueOf throws
                    // NumberFormatException.
                    if (mUpdateBean != null && versionCode < Integer.valueOf(mUpdateBean.getVersioncodestart())) {
                        if (mCallback != null) {
                            mCallback.onCallback(mUpdateBean, mUpdateIntent, true);
                        }
                    } else {
                        dismiss();
                    }
                }
            });
        }

        // Back-key cancel still closes a forced dialog, so the callback reports isForce true to
        // let the receiver react. dismiss() does not trigger this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mUpdateBean != null) {
                    int versionCode = SystemUtil.getVersionCode(BaseApplication.getInstance());
                    if (versionCode < Integer.valueOf(mUpdateBean.getVersioncodestart()) && mCallback != null) {
                        mCallback.onCallback(mUpdateBean, mUpdateIntent, true);
                    }
                }
            }
        });
    }

    public void setInfo(AppVersionData updateBean) {
        // Prefixes "V": versionname "2.1.0" shows as "V2.1.0".
        mTvVersionName.setText("V" + updateBean.getVersionname());
    }

    public void showDialog(Context context, AppVersionData updateBean) {
        mUpdateBean = updateBean;
        int versionCode = SystemUtil.getVersionCode(BaseApplication.getInstance());
        // Example: installed 5, start 6, now 8 gives forced. Installed 6 gives optional. Installed
        // 8 reports no new version.
        if (versionCode < Integer.valueOf(updateBean.getVersioncodestart())) {
            mUpdateIntent = new Intent(context, DownLoadService.class);
            context.startService(mUpdateIntent);
            // Only the forced case blocks outside taps; the optional case keeps the style's
            // default.
            setCanceledOnTouchOutside(false);
            setInfo(updateBean);
            show();
        } else if (versionCode < Integer.valueOf(updateBean.getVersioncodenow())) {
            mUpdateIntent = new Intent(context, DownLoadService.class);
            context.startService(mUpdateIntent);
            setInfo(updateBean);
            show();
        } else {
            if (mAppVersionListener != null) {
                mAppVersionListener.onHasNewVersion(false);
            }
        }
    }

    public void setOnDialogCallback(IDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_update) {
            // Dismisses before the callback and always passes isForce false, whichever case opened
            // the dialog.
            dismiss();
            if (mCallback != null) {
                mCallback.onCallback(mUpdateBean, mUpdateIntent, false);
            }
        }
    }
}
