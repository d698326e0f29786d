/*
 * Drives AppVersionManager from a VersionExplainActivity host against StandInServer and observes
 * three outcomes. These are listener calls collected in mEvents, a started VersionUpCommActivity
 * carrying a VersionInfo, or a shown dialog. check wraps one getVersionData call and waits for
 * whichever comes first. Each test steers the server with offerNewVersion and then follows the
 * chosen branch: the permission hint, the update page, or UpdateProgressDialog's download.
 */
package com.tx.appversionmanagerlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dh.commonutilslib.FileUtil;
import com.tx.appversionmanagerlib.bean.VersionInfo;
import com.tx.appversionmanagerlib.dialog.UpdateProgressDialog;
import com.tx.appversionmanagerlib.download.DownLoadService;
import com.tx.appversionmanagerlib.listener.OnAppVersionListener;
import com.tx.standin.StandInServer;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.VersionExplainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Version update against the stand-in: the decision rules, the install-permission branch,
 * and the APK download with its progress and MD5 check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionManagerTest {
    /**
     * The FileProvider authority handed to the manager; the install intent's URI must use it.
     */
    private static final String PROVIDER = "com.tx.txczsy.fileprovider";
    /**
     * Records listener calls as text, in order: "kill", "new:true" or "new:false", or an error
     * message.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Before
    public void setUp() {
        StandInServer.reset();
        mActivity = Robolectric.buildActivity(VersionExplainActivity.class).setup().get();
        // Install permission is granted by default; only the permission test takes it away.
        shadowOf(mActivity.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void closeDialogs() {
        // Without this, ShadowDialog.getLatestDialog in the next test could return a dialog left
        // over from this one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** Asks the stand-in as MainActivity does; returns the update page's info, or null. */
    private VersionInfo check() {
        // Cleared so the wait below reacts only to this call's events.
        mEvents.clear();
        AppVersionManager.getInstance().getVersionData(mActivity, 109, "22", PROVIDER, new OnAppVersionListener() {
            @Override
            public void onKillProcess() {
                mEvents.add("kill");
            }

            @Override
            public void onHasNewVersion(boolean hasNew) {
                mEvents.add("new:" + hasNew);
            }

            @Override
            public void onError(String errorMsg) {
                mEvents.add(errorMsg);
            }
        });
        // Waits for a listener call, a started activity or a showing dialog, whichever the branch
        // produces.
        TestUtil.waitFor(() -> !mEvents.isEmpty() || shadowOf(mActivity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // getNextStartedActivity removes the intent, so later checks see only newer starts; the
        // peek in the wait does not remove it.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        return next == null ? null : (VersionInfo) next.getSerializableExtra("versionInfo");
    }

    @Test
    public void decisionRules() {
        // With nothing offered, no page starts and only new:false is reported.
        assertNull(check());
        assertEquals("[new:false]", mEvents.toString());

        StandInServer.offerNewVersion(5, "2.0", "修复问题", false);
        VersionInfo optional = check();
        assertEquals("2.0", optional.getVersionName());
        assertEquals("修复问题", optional.getContent());
        // The app name is the app's own label and does not come from the offer.
        assertEquals("测终生运", optional.getAppName());
        assertFalse(optional.isForce());

        StandInServer.offerNewVersion(5, "2.0", "修复问题", true);
        VersionInfo forced = check();
        assertTrue(forced.isForce());
        // Cancelling a forced update closes the app's screens.
        Activity page = Robolectric.buildActivity(VersionUpCommActivity.class, new Intent().putExtra("versionInfo", forced)).setup().get();
        page.findViewById(R.id.tv_cancel).performClick();
        assertTrue(page.isFinishing());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void withoutInstallPermissionItAsksFirst() {
        shadowOf(mActivity.getPackageManager()).setCanRequestPackageInstalls(false);
        StandInServer.offerNewVersion(5, "2.0", "修复问题", true);
        // With install permission missing, the hint dialog appears instead of the update page, so
        // check returns null.
        assertNull(check());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("应用内更新权限", ((TextView) hint.findViewById(R.id.tv_hint_title)).getText().toString());

        hint.findViewById(R.id.tv_confirm).performClick();
        // Confirming marks the update as pending and opens the unknown-sources setting.
        assertTrue(AppVersionManager.getInstance().isHandleUpdate());
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        hint.findViewById(R.id.tv_cancel).performClick();
        // Cancelling clears the mark and reports kill to the listener.
        assertFalse(AppVersionManager.getInstance().isHandleUpdate());
        assertEquals("[kill]", mEvents.toString());

        // Back from the settings with the permission granted: MainActivity.onStart checks again.
        shadowOf(mActivity.getPackageManager()).setCanRequestPackageInstalls(true);
        AppVersionManager.getInstance().judgeAndroidVersion2Setting(mActivity, PROVIDER, "22");
        // The forced flag from the earlier offer carries over into the page.
        assertTrue(((VersionInfo) shadowOf(mActivity).getNextStartedActivity().getSerializableExtra("versionInfo")).isForce());
    }

    @Test
    public void confirmDownloadsWithProgressAndInstalls() {
        StandInServer.offerNewVersion(5, "2.1", "修复问题", false);
        VersionInfo info = check();
        Intent page = new Intent(mActivity, VersionUpCommActivity.class).putExtra("versionInfo", info);
        VersionUpCommActivity up = Robolectric.buildActivity(VersionUpCommActivity.class, page).setup().get();
        assertEquals("V2.1", ((TextView) up.findViewById(R.id.tv_version_name)).getText().toString());
        // Starts the download, and the progress dialog shows while it runs.
        up.findViewById(R.id.tv_update).performClick();

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UpdateProgressDialog);
        // The install intent only starts after the download has finished and passed its check.
        TestUtil.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        // The dialog's progress text has reached 100% before the install starts.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_update_progress)).getText().toString());
        Intent install = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a FileProvider content URI, not a file path.
        assertEquals(PROVIDER, install.getData().getAuthority());
    }

    @Test
    public void md5MismatchDeletesTheDownload() {
        StandInServer.offerNewVersion(5, "2.2", "修复问题", false);
        VersionInfo info = check();
        // Overwrites the expected digest; the test expects the download to fail its check.
        info.setMd5("00000000000000000000000000000000");
        UpdateProgressDialog progress = new UpdateProgressDialog(mActivity);
        // Drives the dialog directly with a DownLoadService intent, without going through the
        // update page.
        progress.updateVersion(mActivity, info, new Intent(mActivity, DownLoadService.class));
        progress.show();
        TestUtil.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The cache file name is the package name + "_release_" + the version name + ".apk".
        File apk = new File(FileUtil.getCacheDir(mActivity), mActivity.getPackageName() + "_release_2.2.apk");
        // A download that fails the check is deleted, and nothing is installed.
        assertFalse(apk.exists());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
