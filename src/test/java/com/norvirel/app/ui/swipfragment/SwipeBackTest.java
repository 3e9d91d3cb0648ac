/*
 * Opens the entry screen, taps the register text to add a sub page tagged VerifyFragment, and
 * checks that the page closes both by a drag and by its back text. The swipes are synthetic touch
 * sequences sent straight to the page's view, after the window has been measured and laid out at
 * 480 by 800. Only the drag that starts near the left edge must remove the page and empty the back
 * stack.
 */
package com.norvirel.app.ui.swipfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.norvirel.app.R;
import com.norvirel.app.ui.activity.EntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A sub page closes by a swipe from the left edge and by its back text. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

	@Before
	public void setUp() {
		// No server: the entry screen's update check fails quietly.
		System.setProperty("car.server", "http://localhost:1");
	}

	@After
	public void tearDown() {
		System.clearProperty("car.server");
	}

	@Test
	public void subPageClosesBySwipeFromLeftEdgeAndByBack() {
		EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Fragment page = openRegister(activity);
		// The same 260-pixel drag starting at x 200 must keep the page, while one starting at x 5
		// must remove it.
		swipe(page.getView(), 200);
		assertTrue("a swipe away from the edge keeps the page", page.isAdded());
		swipe(page.getView(), 5);
		assertFalse(page.isAdded());
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

		page = openRegister(activity);
		page.getView().findViewById(R.id.btn_header_back).performClick();
		idle();
		assertFalse(page.isAdded());
	}

	private static Fragment openRegister(EntryActivity activity) {
		activity.findViewById(R.id.tv_register).performClick();
		idle();
		View root = activity.getWindow().getDecorView();
		// Gives the window a fixed 480 by 800 size, so the page's view has bounds for the swipe
		// coordinates.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("VerifyFragment");
		assertTrue(page.isAdded());
		return page;
	}

	/**
	 * Sends DOWN at fromX, moves 40 and then 260 pixels right at y 300, and lifts; from x 5 the
	 * drag ends at 265, past half of the 480 width.
	 */
	private static void swipe(View view, float fromX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX + 40, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, fromX + 260, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, fromX + 260, 300, 0));
		// Idling lets any removal the swipe posted run before the caller checks isAdded.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
