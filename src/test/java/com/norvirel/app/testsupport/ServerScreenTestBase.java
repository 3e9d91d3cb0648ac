/*
 * Gives each server-backed screen test a fresh server through ServerRule and sends every AsyncTask
 * the app starts to a counted thread pool. This lets a test block until background requests have
 * ended. settle() joins that counter with the main looper: it waits until no task is running, then
 * idles the looper so the results those tasks posted are delivered. The helpers log in a
 * consultant from the server's records, fake a camera and the media store call it needs, simulate
 * a pull gesture, click and read views, and unwrap list adapters.
 */
package com.norvirel.app.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Base of the screen tests run against the server replacement, with mounted external storage. */
public abstract class ServerScreenTestBase {
    @Rule
    public ServerRule rule = new ServerRule();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Counts tasks handed to the pool that have not yet finished. It is incremented before the
     * task is submitted, so settle() cannot see zero in the gap between hand-off and start.
     */
    private final AtomicInteger running = new AtomicInteger();

    @Before
    public void countBackgroundTasksAndMountStorage() {
        // requests still run off the main thread; settle() waits for them and their results
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    // The decrement sits in finally, so a task that throws still brings the count
                    // back down. Without it, settle() would time out instead of returning.
                    running.decrementAndGet();
                }
            });
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void shutDownBackgroundPool() {
        // shutdown() stops the pool from taking new tasks but does not wait for tasks that are
        // still running.
        pool.shutdown();
    }

    protected void settle() {
        // Wait.until idles the looper on each round. The final idle then delivers whatever the
        // last task to finish posted to the main thread.
        Wait.until(() -> running.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the server's consultant number index in PrefsConfig, as his login does. */
    protected void logInConsultant(int index) throws Exception {
        User user = new User();
        // Copies each record entry by reflection onto the public User field with the same name.
        // Keys starting with an underscore are skipped; any other key without a matching public
        // field makes getField throw.
        for (Map.Entry<String, String> e : rule.server().records("consultant").get(index).entrySet())
            if (!e.getKey().startsWith("_")) User.class.getField(e.getKey()).set(user, e.getValue());
        PrefsConfig.saveUser(user);
    }

    /** Installs a camera app, and the media store part that starting it asks: the file to shoot keeps its file Uri. */
    protected static void installCamera(Activity activity) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shot";
        // Registers a ResolveInfo for ACTION_IMAGE_CAPTURE so the package manager reports a
        // camera. Without it, EntryFlowTest sees the no-camera toast instead of a started
        // activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Attaches Media under the MediaStore authority so that calls the app makes to that
        // authority reach Media.call.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A finger drawn down 250 px from near the view's top. */
    public static void pull(View view) {
        // All four events share the down time t and are 10 ms apart. x stays at 100 while y goes
        // 50, 100, 300, so the finger travels 250 px down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        // Settling after the click makes sure any request the click started, and its result, are
        // finished before the test reads the views.
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static ListAdapter adapter(View root, int id) {
        ListAdapter a = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView().getAdapter();
        // A list with headers or footers wraps its adapter in HeaderViewListAdapter. Unwrapping
        // returns the app's own adapter, so counts and positions leave out header rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
