/*
 * Children keep every touch until a drag that began within the left edge moves right past the
 * touch slop. From then on this layout intercepts and slides its first child with setTranslationX.
 * On release it either closes through the attached fragment or resets the translation to 0.
 */
package com.norvirel.app.ui.swipfragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a page's view. A drag that starts at the left edge moves the page to the right; released
 * past a third of the width it closes the page, otherwise the page springs back.
 */
public class SwipeBackLayout extends FrameLayout {
	private static final int EDGE_SIZE_DP = 20;

	private SwipeBackFragment mFragment;
	private boolean mEnable = true;
	private final int mEdgeSize;
	private final int mTouchSlop;
	private float mDownX;
	private boolean mTracking;
	private boolean mDragging;

	public SwipeBackLayout(Context context) {
		super(context);
		// Edge in pixels, rounded: 20 dp at density 2.0 gives 40.5, which the cast makes 40.
		mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void attachToFragment(SwipeBackFragment fragment) {
		mFragment = fragment;
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mTracking = mEnable && mDownX <= mEdgeSize;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && ev.getX() - mDownX > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		// Returning true only once a drag starts leaves taps and vertical scrolls to the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that did not begin at the edge get the default FrameLayout handling.
		if (!mTracking) {
			return super.onTouchEvent(ev);
		}
		float dx = Math.max(0, ev.getX() - mDownX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dx > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				moveContent(dx);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Uses integer division: on a 1080 px wide page the drag must exceed 360 px; a shorter
			// release, or a cancel, puts the page back at 0.
			if (mDragging && dx > getWidth() / 3) {
				scrollToFinish();
			} else {
				moveContent(0);
			}
			mTracking = mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			moveContent(0);
			mTracking = mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void moveContent(float x) {
		View content = getChildAt(0);
		if (content != null) {
			content.setTranslationX(x);
		}
	}

	/**
	 * Moves the page out and closes it.
	 */
	public void scrollToFinish() {
		// The child is moved fully off to the right before close; without an attached fragment the
		// page only moves.
		moveContent(getWidth());
		if (mFragment != null) {
			mFragment.close();
		}
	}
}
