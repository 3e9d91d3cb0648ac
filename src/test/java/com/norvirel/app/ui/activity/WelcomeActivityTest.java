/*
 * Launches WelcomeActivity under Robolectric and checks which screen it opens next. On a first run
 * it opens GuideActivity; after that first run it opens EntryActivity; with a saved login it opens
 * MainActivity; with external storage removed it opens NoSdcardActivity. restart() clears the
 * static in-memory flags, so each launch sees only saved preferences.
 */
package com.norvirel.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.dirmanager.DirManager;
import com.norvirel.app.mod.dirmanager.DirType;
import com.norvirel.app.testsupport.Wait;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        restart();
    }

    /** A new process: nothing in memory, only what was saved. */
    private void restart() {
        // Only the statics are reset, and anything PrefsConfig saved earlier stays. The second
        // launch in firstLaunchShowsGuideThenEntry relies on this.
        WelcomeActivity.isInited = false;
        PrefsConfig.login_status = false;
        PrefsConfig.has_show_guide = false;
        PrefsConfig.u_id = "";
    }

    /** Starts the app from the launcher and returns the screen it opens after the splash. */
    private String launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // setup() does not start the next activity by itself, so the test polls for up to Wait's
        // 10 s until one appears.
        Wait.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsGuideThenEntry() {
        assertEquals(GuideActivity.class.getName(), launch());
        // The first launch also creates the picture directory and initialises the ImageLoader
        // singleton.
        assertTrue(DirManager.getDir(DirType.PICTURE).isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        restart();
        assertEquals(EntryActivity.class.getName(), launch());
    }

    @Test
    public void savedLoginOpensMainAfterRestart() {
        PrefsConfig.has_show_guide = true;
        User user = new User();
        user.u_id = "7";
        user.u_phonenum = "13800000000";
        PrefsConfig.saveUser(user);
        // restart() wipes the statics after saveUser, so the u_id of 7 read back after the launch
        // must come from saved storage.
        restart();

        assertEquals(MainActivity.class.getName(), launch());
        assertEquals("7", PrefsConfig.u_id);
    }

    @Test
    public void noExternalStorageOpensNoSdcard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(NoSdcardActivity.class.getName(), launch());

        // NoSdcardActivity is built on its own, because Robolectric only records the started
        // Intent and does not run it.
        Activity noSd = Robolectric.buildActivity(NoSdcardActivity.class).setup().get();
        assertNotNull(noSd.findViewById(R.id.sdcard_watcher_warning));
    }
}
