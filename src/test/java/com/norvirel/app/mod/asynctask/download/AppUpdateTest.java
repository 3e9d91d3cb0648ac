/*
 * Drives the in-app update flow against the ServerRule server. startWithUpdate sets the server's
 * update record to version 2, empties the stored phone number, opens EntryActivity and waits for
 * the UpdateDialog fragment. One test waits for the installer intent and checks the downloaded
 * file, the DownloadItem counts and the dialog's progress. The other first sets the record's _size
 * to a value that makes the download fail, waits for the retry state, restores a size and retries.
 */
package com.norvirel.app.mod.asynctask.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.DownloadItem;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.dirmanager.DirManager;
import com.norvirel.app.mod.dirmanager.DirType;
import com.norvirel.app.testsupport.ServerRule;
import com.norvirel.app.testsupport.Wait;
import com.norvirel.app.ui.activity.EntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A newer version on the server is downloaded with progress and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * A fresh server for each test.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private EntryActivity activity;

    /** Offers version 2 on the server and opens the login screen until its update dialog shows. */
    private DialogFragment startWithUpdate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // App initialization runs before the activity is built.
        CarApp.getInstance().initApp(CarApp.getAppContext());
        PrefsConfig.u_phonenum = "";
        rule.server().records("update").get(0).put("version", "2");
        activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Polls until the dialog fragment has been added.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("UpdateDialog") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        DialogFragment dialog = startWithUpdate();
        // peek leaves the intent queued, so getNextStartedActivity can still take it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // An APK MIME type on ACTION_VIEW hands the file to the system installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK is saved directly in the UPDATE directory.
        assertEquals(DirManager.getDir(DirType.UPDATE), apk.getParentFile());
        // File length, total size and current size all match, so the download ran to completion.
        assertEquals(204800, apk.length());
        DownloadItem item = (DownloadItem) dialog.getArguments().getSerializable("key_update_download");
        assertEquals(204800, item.totleSize);
        assertEquals(204800, item.currSize);
        // The progress bar runs on a scale of 1000 and reads full, with a 100% label.
        assertEquals(1000, ((ProgressBar) dialog.getDialog().findViewById(R.id.down_progress_bar)).getProgress());
        assertEquals("100%", ((TextView) dialog.getDialog().findViewById(R.id.down_state)).getText().toString());
        // The downloader keeps no task once the download has finished.
        assertTrue(AppDownloader.getInstance().getRunningTask().isEmpty());
    }

    @Test
    public void failedDownloadCanBeRetried() {
        // Set to "broken" so the first download fails.
        rule.server().records("update").get(0).put("_size", "broken");
        DialogFragment dialog = startWithUpdate();
        TextView ok = (TextView) dialog.getDialog().findViewById(R.id.tv_ok);
        // The OK button's text changes to the retry label, and the tip shows the failure message.
        Wait.until(() -> ok.getText().toString().equals("点击重试"));
        assertEquals("下载失败..", ((TextView) dialog.getDialog().findViewById(R.id.tv_tip_msg)).getText().toString());

        // With a valid size, clicking the same dialog's button downloads again.
        rule.server().records("update").get(0).put("_size", "1000");
        ok.performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The new file's length follows the new _size.
        assertEquals(1000, new File(shadowOf(activity).getNextStartedActivity().getData().getPath()).length());
    }
}
