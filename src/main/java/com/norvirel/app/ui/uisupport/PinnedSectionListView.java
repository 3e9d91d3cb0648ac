/*
 * Draws a copy of the nearest section row at or above the first visible row over the list's top
 * edge. Every scroll event reaches the internal listener, which forwards it to the caller's
 * listener and then recomputes the pin. The pinned view is built and laid out again only when the
 * pinned row changes or no view is held. It is pushed upward once the next visible section row
 * reaches it. dispatchDraw paints the rows first and the pinned view last, so the pinned view lies
 * on top.
 */
package com.norvirel.app.ui.uisupport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows (those of a type the adapter calls pinned) stay at the top while
 * their section scrolls under them; the next section row pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * The list's adapter must implement this for anything to pin; with any other adapter the
	 * pinned view is cleared on each scroll.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Receives the listener given to setOnScrollListener. The list's real scroll listener stays
	 * the internal one, so this one is called only from there.
	 */
	private OnScrollListener mDelegate;
	private View mPinnedView;
	/**
	 * Adapter position whose view mPinnedView holds, -1 before the first pin. It keeps its old
	 * value when mPinnedView is cleared, which is why the rebuild check also tests mPinnedView for
	 * null.
	 */
	private int mPinnedPosition = -1;
	/**
	 * Zero or negative offset for drawing the pinned view. With a pinned height of 40 and the next
	 * section row's top at 25, it is -15 and the pinned row slides up by 15 px.
	 */
	private int mTranslateY;

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegate != null) {
				mDelegate.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegate != null) {
				mDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// Runs after the caller's listener, so every scroll callback recomputes the pin.
			updatePinnedView(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes to super, because the override below would only store the internal listener as a
		// delegate and leave the list with no scroll listener.
		super.setOnScrollListener(mOnScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mDelegate = listener;
	}

	private void updatePinnedView(int first, int visible) {
		ListAdapter adapter = getAdapter();
		// No pinned-aware adapter, no rows, or no visible rows: nothing is pinned.
		if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0 || visible == 0) {
			mPinnedView = null;
			return;
		}
		PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) adapter;
		// Walks back from the first visible row to the nearest section row, and that row itself
		// counts. With first = 7 and section rows at 0 and 5, section becomes 5.
		int section = first;
		while (section >= 0 && !pinned.isItemViewTypePinned(pinned.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			mPinnedView = null;
			invalidate();
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			// A null convertView makes the adapter build a fresh view, separate from the rows the
			// list recycles.
			mPinnedView = pinned.getView(section, null, this);
			// Width matches the list's content area, and the unspecified height lets the view take
			// its natural height.
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		mTranslateY = 0;
		// Scans the visible rows after the first for the next section row; the break stops at the
		// first one found.
		for (int i = first + 1; i < first + visible; i++) {
			if (pinned.isItemViewTypePinned(pinned.getItemViewType(i))) {
				// Children are indexed from the first visible position, so row i is child i -
				// first.
				View next = getChildAt(i - first);
				if (next != null && next.getTop() < mPinnedView.getHeight()) {
					mTranslateY = next.getTop() - mPinnedView.getHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			// Offsets by the padding to land in the content area; a negative mTranslateY lifts the
			// view.
			canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
