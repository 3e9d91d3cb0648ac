/*
 * Builds GuideActivity and fills its pager through GuideAdapter with a NormalFragment page and a
 * LastFragment page, both using the welcome drawable. The test checks that the first page shows an
 * image, and that lifting a finger on the last page starts MainActivity and finishes the guide.
 */
package com.norvirel.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvirel.app.R;
import com.norvirel.app.ui.guid.GuideAdapter;
import com.norvirel.app.ui.guid.LastFragment;
import com.norvirel.app.ui.guid.NormalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** The page's own view, inside the frame the support library wraps it in. */
    private static View page(Fragment fragment) {
        return ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    @Test
    public void releasingTheLastPageOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // GuideActivity's own page list is empty, so two pages are put in as it would add them.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        GuideAdapter adapter = new GuideAdapter(guide);
        Bundle page = new Bundle();
        page.putInt("guide_res_id", R.drawable.welcome);
        adapter.addTab("Normal", NormalFragment.class, page);
        adapter.addTab("Normal", LastFragment.class, page);
        pager.setAdapter(adapter);
        // Idling lets the pager create and attach its page fragments before the test looks them
        // up.
        ShadowLooper.idleMainLooper();

        // Calling instantiateItem with the pager and a position is how the test gets hold of the
        // page fragment for that position.
        Fragment first = (Fragment) adapter.instantiateItem(pager, 0);
        assertNotNull(((ImageView) page(first)).getDrawable());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Fragment last = (Fragment) adapter.instantiateItem(pager, 1);
        // No activity may have started before the touch, so the later assertion proves that the
        // ACTION_UP alone opens MainActivity.
        assertNull(shadowOf(guide).getNextStartedActivity());
        // An ACTION_UP with no preceding DOWN is the only event dispatched.
        page(last).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
