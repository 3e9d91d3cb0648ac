package com.norvirel.app.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Base of the screen tests run against the server replacement, with mounted external storage. */
public abstract class ServerScreenTestBase {
    @Rule
    public ServerRule rule = new ServerRule();

    private final ExecutorService pool = Executors.newCachedThreadPool();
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
                    running.decrementAndGet();
                }
            });
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void shutDownBackgroundPool() {
        pool.shutdown();
    }

    protected void settle() {
        Wait.until(() -> running.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the server's consultant number index in PrefsConfig, as his login does. */
    protected void logInConsultant(int index) throws Exception {
        User user = new User();
        for (Map.Entry<String, String> e : rule.server().records("consultant").get(index).entrySet())
            if (!e.getKey().startsWith("_")) User.class.getField(e.getKey()).set(user, e.getValue());
        PrefsConfig.saveUser(user);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static ListAdapter adapter(View root, int id) {
        ListAdapter a = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
