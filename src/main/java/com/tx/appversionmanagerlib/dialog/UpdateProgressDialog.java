/*
 * Downloads the new APK through DownLoadService's manager, shows percent progress, checks the
 * file's MD5 and launches the system installer. updateVersion stores the context and version data
 * and names the file package_release_version.apk. It then adds the download task. On success, or
 * when addTask returns -1 and the cached file is used, it stops the service and compares MD5. A
 * mismatched file is deleted; a matching one is handed to startInstaller. The install button
 * retries installation, but only after startInstaller has run once.
 */
package com.tx.appversionmanagerlib.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.FileUtil;
import com.dh.commonutilslib.MD5;
import com.dh.commonutilslib.SystemUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.tx.appversionmanagerlib.R;
import com.tx.appversionmanagerlib.bean.VersionInfo;
import com.tx.appversionmanagerlib.download.DownLoadListener;
import com.tx.appversionmanagerlib.download.DownLoadService;
import com.tx.appversionmanagerlib.download.SQLDownLoadInfo;

import java.io.File;

public class UpdateProgressDialog extends ResetWidthDialog {

    private TextView mTvProgress;
    private ProgressBar mProgressBar;
    private VersionInfo mVersionInfo;
    private Context mContext;
    /**
     * The initializer runs after the super constructor, which is harmless only because initView
     * never writes this field.
     */
    private boolean isInstallBtnCanClick = false;

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_progress_update;
    }

    @Override
    public void initView() {
        mProgressBar = findViewById(R.id.progressbar_update);
        mTvProgress = findViewById(R.id.tv_update_progress);
        TextView tvInstall = findViewById(R.id.tv_install);
        // Visible from the start but ignores taps until startInstaller sets isInstallBtnCanClick.
        UIViewUtil.visible(tvInstall);
        tvInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstallBtnCanClick && mVersionInfo != null) {
                    // Same naming as updateVersion, e.g. package com.example.app and version 1.2
                    // give com.example.app_release_1.2.apk.
                    String fileName = String.format("%1$s_release_%2$s.apk", mContext.getPackageName(), mVersionInfo.getVersionName());
                    File file = new File(FileUtil.getCacheDir(BaseApplication.getInstance()) + File.separator + fileName);
                    if (file.exists()) {
                        String md5 = MD5.getFileMD5(file);
                        // A mismatch deletes the file, so later taps find nothing and do nothing.
                        if (!md5.equals(mVersionInfo.getMd5())) {
                            ToastUtils.showToast(getContext(), "文件错误");
                            file.delete();
                        } else {
                            startInstaller(mContext, file, mVersionInfo.getFileProvider());
                        }
                    }
                }
            }
        });
    }

    public void updateVersion(final Context context, VersionInfo versionInfo, final Intent updateIntent) {
        mContext = context;
        mVersionInfo = versionInfo;
        // Reset so a flag left from an earlier call cannot enable the button early.
        isInstallBtnCanClick = false;
        String fileName = String.format("%1$s_release_%2$s.apk", context.getPackageName(), versionInfo.getVersionName());
        int addResult = DownLoadService.getDownLoadManager().addTask("", versionInfo.getDownloadUrl(), fileName, false, new DownLoadListener() {
            @Override
            public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {

            }

            @Override
            public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                // Multiplying in long before dividing avoids int overflow and truncates: 3,000,000
                // of 12,000,000 bytes gives 25. fileSize must be non-zero, or the long division
                // throws ArithmeticException.
                int progress = (int) (sqlDownLoadInfo.getDownloadSize() * 100L / sqlDownLoadInfo.getFileSize());
                mProgressBar.setProgress(progress);
                mTvProgress.setText(progress + "%");
            }

            @Override
            public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {

            }

            @Override
            public void onRemove(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {

            }

            @Override
            public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
                // On error the service stops, but the dialog stays with its last progress and
                // shows no message.
                context.stopService(updateIntent);
            }

            @Override
            public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
                if (!mVersionInfo.isForce()) {
                    // The dialog becomes cancelable only after a finished download, and never for
                    // a forced version.
                    setCancelable(true);
                }
                context.stopService(updateIntent);
                // Uses the path reported by the download, not the cache path rebuilt elsewhere.
                File file = new File(sqlDownLoadInfo.getFilePath());
                if (file.exists()) {
                    String md5 = MD5.getFileMD5(file);
                    if (!md5.equals(mVersionInfo.getMd5())) {
                        ToastUtils.showToast(getContext(), "下载失败");
                        file.delete();
                    } else {
                        startInstaller(context, file, mVersionInfo.getFileProvider());
                    }
                }
            }
        });

        if (addResult == -1) {
            // 返回-1时，直接校验并安装缓存目录中的文件
            context.stopService(updateIntent);
            // The bar is set to full by hand, mirroring a finished download. If the cached file is
            // missing, nothing more happens.
            mProgressBar.setProgress(100);
            mTvProgress.setText("100%");
            if (!mVersionInfo.isForce()) {
                setCancelable(true);
            }
            File file = new File(FileUtil.getCacheDir(BaseApplication.getInstance()) + File.separator + fileName);
            if (file.exists()) {
                String md5 = MD5.getFileMD5(file);
                if (!md5.equals(mVersionInfo.getMd5())) {
                    ToastUtils.showToast(getContext(), "文件错误");
                    file.delete();
                } else {
                    startInstaller(context, file, mVersionInfo.getFileProvider());
                }
            }
        }
    }

    /**
     * Always sets the flag before any branch. If the user is sent to the permission settings, the
     * install button can retry after the grant.
     */
    private void startInstaller(Context context, File file, String fileProvider) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        isInstallBtnCanClick = true;
        if (SystemUtil.isAndroid7()) {
            Uri apkUri = FileProvider.getUriForFile(context, fileProvider, file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // From Android 8 the app needs the user's install-unknown-apps permission. Without it,
            // settings open with request code UNKNOW_APP_SOURCE_CODE and the installer is not started.
            if (SystemUtil.isAndroid8()) {
                boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    SystemUtil.startInstallPermissionSettingActivity(context, Cons.UNKNOW_APP_SOURCE_CODE);
                    return;
                }
            }
        } else {
            // Older versions accept a plain file URI.
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(installIntent);
    }
}
