/*
 * Checks a server-side version list and drives the in-app update flow through one shared
 * singleton. getVersionData fetches the list, parses the JSON off the main thread, picks the first
 * entry for the "tx" channel and passes it to judgeAndroidVersion2Setting. That method compares
 * the installed version code with the entry's minimum and current codes. On Android 8+ it asks for
 * the install-unknown-apps permission when that is missing, and otherwise calls handleUpdate.
 * handleUpdate builds a VersionInfo, registers an IVersionCallback that VersionUpCommActivity
 * later reads back, and opens that activity. The listener, the selected entry and the hint dialog
 * live in fields, so each new check replaces those of the previous one.
 */
package com.tx.appversionmanagerlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.net.HttpUtil;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.utils.ManifestUtil;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.SystemUtil;
import com.dh.commonutilslib.Utils;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.tx.appversionmanagerlib.bean.AppVersionData;
import com.tx.appversionmanagerlib.bean.AppVersionParseData;
import com.tx.appversionmanagerlib.bean.VersionInfo;
import com.tx.appversionmanagerlib.dialog.UpdateHintDialog;
import com.tx.appversionmanagerlib.dialog.UpdateProgressDialog;
import com.tx.appversionmanagerlib.listener.IVersionCallback;
import com.tx.appversionmanagerlib.listener.OnAppVersionListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * APP版本升级处理类
 */

public class AppVersionManager {
    private static AppVersionManager instance = null;

    private AppVersionManager() {
    }

    /**
     * The lock and the second null check mean that concurrent first calls construct at most one
     * instance.
     */
    public static AppVersionManager getInstance() {
        if (instance == null) {
            synchronized (AppVersionManager.class) {
                if (instance == null) {
                    instance = new AppVersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set to true when the user taps the permission dialog's confirm button and to false when they
     * cancel it; exposed both as a public field and through the accessor pair below.
     */
    public boolean isHandleUpdate = false;

    public void setHandleUpdate(boolean handleUpdate) {
        isHandleUpdate = handleUpdate;
    }

    public boolean isHandleUpdate() {
        return isHandleUpdate;
    }

    /**
     * @param bid             BID
     * @param app_id          APPID
     * @param appVersionListener 监听版本更新的回调
     * @return 版本数据请求的订阅
     */
    public Subscription getVersionData(final Context context, int bid, final String app_id, final String fileProvider , final OnAppVersionListener appVersionListener) {
        // Kept in a field because the permission dialog and the progress dialog report to it
        // later; each call replaces the listener of the previous check.
        mAppVersionListener = appVersionListener;
        // A failed request is passed to the listener's onError.
        return HttpUtil.getInstance().getVersionData(bid, app_id, new IResponseCallback2<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                if (appVersionListener != null) {
                    appVersionListener.onError(errorMsg);
                }
            }

            @Override
            public void onNext(final String s) {
                // Parsing happens in onSubThreadExecute and the decision in onMainThreadExecute,
                // which receives the value the former returns.
                RxUtil.execute(new RxCallback<AppVersionParseData, Integer>() {
                    @Override
                    public AppVersionParseData onSubThreadExecute(Integer justParam) {
                        AppVersionParseData appVersionParseData = null;
                        // A missing "status", or a missing "data" or "msg" for its branch, throws
                        // JSONException. The result then carries status 0 and the exception's
                        // message, which reaches the listener's onError.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            appVersionParseData = new AppVersionParseData();
                            appVersionParseData.setStatus(status);
                            if (status == 1) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                List<AppVersionData> appVersionDataList = Utils.parseJsonArr(data, AppVersionData.class);
                                // An empty data array leaves the list unset, so the main-thread
                                // step sees a null list and reports onHasNewVersion(false); for
                                // example {"status":1,"data":[]} ends there.
                                if (appVersionDataList.size() > 0) {
                                    String channel = ManifestUtil.getChannel(BaseApplication.getInstance(), app_id);
                                    appVersionParseData.setChannel(channel);
                                    appVersionParseData.setAppVersionDataList(appVersionDataList);
                                }
                            } else {
                                // Any status other than 1 is treated as a server error: the "msg"
                                // text is kept and later handed to onError.
                                String msg = jsonObject.getString("msg");
                                appVersionParseData.setMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appVersionParseData = new AppVersionParseData();
                            appVersionParseData.setMessage(e.getMessage());
                        }
                        return appVersionParseData;
                    }

                    @Override
                    public void onMainThreadExecute(AppVersionParseData appVersionParseData) {
                        if (appVersionParseData != null) {
                            if (appVersionParseData.getStatus() == 1) {
                                List<AppVersionData> appVersionDataList = appVersionParseData.getAppVersionDataList();
                                if (appVersionDataList != null && appVersionDataList.size() > 0) {
                                    boolean isEqual = false;
                                    // Only the first entry whose channel is exactly "tx" is used
                                    // and the rest are ignored; for example channels
                                    // ["a","tx","tx"] select the second entry.
                                    for (AppVersionData appVersionData : appVersionDataList) {
                                        //查找tx渠道的版本升级数据
                                        if ("tx".equals(appVersionData.getChannel())) {
                                            ELog.systemOut("未匹配到channel，使用tx升级-----");
                                            isEqual = true;
                                            // Stored before the call because
                                            // judgeAndroidVersion2Setting and its dialog listeners
                                            // read the entry from this field rather than from a
                                            // parameter.
                                            mAppVersionData = appVersionData;
                                            judgeAndroidVersion2Setting(context, fileProvider, app_id);
                                            break;
                                        }
                                    }
                                    //如果没有任何满足条件的查询到数据
                                    if (!isEqual) {
                                        if (appVersionListener != null) {
                                            appVersionListener.onHasNewVersion(false);
                                        }
                                    }
                                } else {
                                    if (appVersionListener != null) {
                                        appVersionListener.onHasNewVersion(false);
                                    }
                                }
                            } else {
                                if (appVersionListener != null) {
                                    appVersionListener.onError(appVersionParseData.getMessage());
                                }
                            }
                        }
                    }
                });

            }
        });
    }
    //针对8.0 判断一下如果没有跳转到设置页
    public void judgeAndroidVersion2Setting(final Context context, final String fileProvider, final String app_id) {
        //       选项1：如果应用版本小于最低应用版本获取是小于当前应用版本，直接下载
        //         选项2：如果应用版本大于最低应用版本 而且 大于当前应用版本，那么认为无更新
        //         在1 2的基础上，如果是8.0以上并且没有安装权限，那么就要跳转至设置界面
        //如果版本号小于最小版本号或者小于当前版本号才会提示更新
        int versionCode = SystemUtil.getVersionCode(BaseApplication.getInstance());
        // Requires mAppVersionData to be set. An update is due when the installed code is below
        // either the minimum or the current code. With start 8 and now 12, installed 10 updates
        // normally, installed 7 is also below the minimum, and installed 12 reports no update.
        // Both fields go through Integer.valueOf, so a non-numeric value throws
        // NumberFormatException here.
        if (versionCode < Integer.valueOf(mAppVersionData.getVersioncodestart()) || versionCode < Integer.valueOf(mAppVersionData.getVersioncodenow())) {
            if (SystemUtil.isAndroid8()) {
                // canRequestPackageInstalls exists only from API 26, which is why it sits behind
                // the isAndroid8 check.
                boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    // Returns early while a hint dialog is still on screen, so repeated checks do
                    // not stack dialogs.
                    if (mUpdateHintDialog != null && mUpdateHintDialog.isShowing()) {
                        return;
                    }
                    // Replaces the field so that the cancel listener and the later dismiss step
                    // act on this dialog.
                    mUpdateHintDialog = new UpdateHintDialog(context);
                    //如果当前APP版本小于最小版本，则弹出不可隐藏的弹框
                    if (versionCode < Integer.valueOf(mAppVersionData.getVersioncodestart())) {
                        mUpdateHintDialog.setCanceledOnTouchOutside(false);
                        mUpdateHintDialog.setCancelable(false);
                    }
                    String content = String.format("%1$s需要您的允许才能更新应用版本", context.getString(R.string.app_name));
                    mUpdateHintDialog.setHintTitle("应用内更新权限");
                    mUpdateHintDialog.setHintText(content);
                    mUpdateHintDialog.setConfirmText("立即设置");
                    mUpdateHintDialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records that the user was sent to the permission screen; that screen
                            // is started with Cons.UNKNOW_APP_SOURCE_CODE as its request code.
                            isHandleUpdate = true;
                            SystemUtil.startInstallPermissionSettingActivity(context, Cons.UNKNOW_APP_SOURCE_CODE);
                        }
                    });
                    mUpdateHintDialog.setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mUpdateHintDialog.dismiss();
                            isHandleUpdate = false;
                            //如果是不允许取消弹框的状态且没有权限，直接关闭程序
                            if (versionCode < Integer.valueOf(mAppVersionData.getVersioncodestart())) {
                                if (mAppVersionListener != null) {
                                    mAppVersionListener.onKillProcess();
                                }
                            }
                        }
                    });
                    mUpdateHintDialog.show();
                    // Stops here without calling handleUpdate; the update proceeds only on a later
                    // call of this method in which canRequestPackageInstalls returns true.
                    return;
                }
            }
            // When permission is present, a hint dialog left open from an earlier call is closed
            // and cleared before the update starts.
            if (mUpdateHintDialog != null && mUpdateHintDialog.isShowing()) {
                mUpdateHintDialog.dismiss();
                mUpdateHintDialog = null;
            }
            handleUpdate(context, mAppVersionData, fileProvider, app_id);
        } else {
            // An installed code at or above both the minimum and the current code means there is
            // no update.
            if (mAppVersionListener != null) {
                mAppVersionListener.onHasNewVersion(false);
            }
        }
    }

    /**
     * handleUpdate registers the callback here, and VersionUpCommActivity reads it back with
     * getVersionCallback when the user taps update.
     */
    public void setVersionCallback(IVersionCallback versionCallback) {
        mVersionCallback = versionCallback;
    }

    public IVersionCallback getVersionCallback() {
        return mVersionCallback;
    }

    /**
     * State shared by the fetch callbacks, the dialogs and handleUpdate; a later check overwrites
     * all of it.
     */
    private AppVersionData mAppVersionData;
    private OnAppVersionListener mAppVersionListener;
    private IVersionCallback mVersionCallback;
    private UpdateHintDialog mUpdateHintDialog;

    private void handleUpdate(final Context context, AppVersionData appVersionData,String fileProvider,String app_id) {
        // The VersionInfo travels to VersionUpCommActivity as an intent extra, which that activity
        // reads with getSerializableExtra.
        final VersionInfo versionInfo = new VersionInfo();
        versionInfo.setContent(appVersionData.getDescription());
        versionInfo.setDownloadUrl(appVersionData.getUrl());
        versionInfo.setFileProvider(fileProvider);
        // The display name depends on app_id matching one of three Cons ids; any other id leaves
        // the name unset.
        if (String.valueOf(Cons.APP_ID_TXHL).equals(app_id)) {
            versionInfo.setAppName("天象黄历");
        } else if (String.valueOf(Cons.APP_ID_TXAPP).equals(app_id)) {
            versionInfo.setAppName("天象雷达");
        } else if (String.valueOf(Cons.APP_ID_CZSY).equals(app_id)) {
            versionInfo.setAppName("测终生运");
        }
        versionInfo.setApkSize(appVersionData.getApksize());
        versionInfo.setMd5(appVersionData.getMdfive());
        versionInfo.setVersionName(appVersionData.getVersionname());
        //如果逻辑满足强制升级
        int versionCode = SystemUtil.getVersionCode(BaseApplication.getInstance());
        // The update is forced only below the minimum code: with start 8 and now 12, installed 10
        // yields a normal update and installed 7 a forced one.
        if (versionCode < Integer.valueOf(appVersionData.getVersioncodestart())) {
            versionInfo.setForce(true);
        }
        // Stored on the singleton so VersionUpCommActivity can call onConfirmUp with its download
        // service intent after the user confirms.
        getInstance().setVersionCallback(new IVersionCallback() {
            @Override
            public void onConfirmUp(final Intent updateIntent) {
                UpdateProgressDialog progressDialog = new UpdateProgressDialog(context);
                //如果强制升级，取消时的监听，关闭下载并退出应用程序
                if (versionInfo.isForce()) {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (updateIntent != null) {
                                context.stopService(updateIntent);
                            }
                            //通知APP关闭
                            if(mAppVersionListener != null){
                                mAppVersionListener.onKillProcess();
                            }
                        }
                    });
                } else {
                    // A non-forced update's progress dialog cannot be cancelled at all, unlike the
                    // forced one above.
                    progressDialog.setCancelable(false);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog receives the same service intent that VersionUpCommActivity started,
                // together with the version info.
                progressDialog.updateVersion(context, versionInfo, updateIntent);
                progressDialog.show();
            }
        });
        //按应用标识选择对应的升级页面
        if ("txhlapp".equals("czsy")){
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tx.txalmanac", "com.tx.txalmanac.activity.VersionUpActivity");
            intent.putExtra("versionInfo", versionInfo);
            intent.setComponent(componentName);
            context.startActivity(intent);
        }else if("txapp".equals("czsy")){
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tx.app.txapp", "com.tx.app.txapp.activity.VersionUpActivity");
            intent.putExtra("versionInfo", versionInfo);
            intent.setComponent(componentName);
            context.startActivity(intent);
        }else{
            //弹出自定义弹框
            VersionUpCommActivity.startVersionUpActivity(context, versionInfo);
        }


    }
}
