/*
 * Stacks a zero-height header above a refreshable child that takes the remaining height, and turns
 * a downward drag on that child into header height. onInterceptTouchEvent watches each gesture and
 * takes it once it has moved down past the touch slop, more vertically than horizontally, while
 * the subclass reports the child at its top and no refresh runs. onTouchEvent then sets the header
 * to half the travel and swaps its label at mRefreshHeight. A release past that height starts a
 * refresh that holds the header open; any other end of the drag collapses it.
 */
package com.norvirel.app.ui.uisupport.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvirel.app.R;

/**
 * A view of type T under a header that opens when the view, scrolled to its top, is pulled down.
 * Released with the header fully open, the header stays open while the OnRefreshListener
 * refreshes, until onRefreshComplete(). Children given in a layout go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The header opens at half the finger's travel. */
	private static final float FRICTION = 2.0f;

	/**
	 * Called synchronously from startRefreshing, in the touch handler, once per refresh start.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final View mHeader;
	private final TextView mHeaderText;
	private final View mHeaderProgress;
	/**
	 * 60 dp: the height a pull must reach to refresh, and the height the header holds while
	 * refreshing.
	 */
	private final int mRefreshHeight;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * True from a release past the threshold until onRefreshComplete; while true, no new pull can
	 * start.
	 */
	private boolean mRefreshing;
	private boolean mBeingDragged;
	/**
	 * Position of ACTION_DOWN, the origin from which pull distance and direction are measured.
	 */
	private float mDownX;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		// super.addView bypasses the override below, which would put the header inside the
		// refreshable view. A height of 0 keeps the header hidden.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 makes the child fill the rest of the vertical space.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Called from the base constructor before subclass field initializers run, so implementations
	 * must not rely on their own fields.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is at its top, so a pull down opens the header. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Also works with no refresh running: it just hides the progress view and collapses the
	 * header.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	/**
	 * Layout children and later addView calls all go to the refreshable view; T must then be a
	 * ViewGroup, or the cast throws.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Each new gesture starts out not being a pull.
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the children, so later events arrive
		// at onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch: keep it if it may become a pull.
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			if (mBeingDragged) {
				// A finger travel of 240 px gives a 120 px header; max(0) keeps it at zero when
				// the finger moves above the down point.
				int height = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
				setHeaderHeight(height);
				mHeaderText.setText(height >= mRefreshHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			// Consumes every move, so the gesture keeps arriving here even before it counts as a
			// pull.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// The threshold is checked against the height set by the last move. A cancel
				// collapses the header even past the threshold.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mHeader.getLayoutParams().height >= mRefreshHeight) {
					startRefreshing();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void startDragIfPulled(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		// The move must exceed the slop and be steeper than 45 degrees: dx 30 with dy 20 is not a
		// pull.
		if (!mBeingDragged && !mRefreshing && dy > mTouchSlop
				&& dy > Math.abs(ev.getX() - mDownX) && isReadyForPull()) {
			mBeingDragged = true;
		}
	}

	private void startRefreshing() {
		// State and header are set before the listener runs, so a listener that calls
		// onRefreshComplete at once still ends with the header collapsed.
		mRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		// The header's LayoutParams are changed in place, and requestLayout makes the LinearLayout
		// apply the new height.
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}
}
