/*
 * Fills the pull-to-refresh base with a PinnedExpandableListView and uses the plain list's top
 * check. The inner list receives its own scroll events. On each one it asks the
 * OnHeaderUpdateListener to fill a single shared header view for the group of the first visible
 * row, measures it to the content width, and pushes it up when the next group's row reaches it.
 * dispatchDraw paints the header over the rows.
 */
package com.norvirel.app.ui.uisupport.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView (a PinnedExpandableListView) that refreshes when pulled down at its top.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	/**
	 * Gives the pinned group header and fills it for the first visible group.
	 */
	public interface OnHeaderUpdateListener {
		/**
		 * Called once, when the listener is set; the returned view is then reused for every group.
		 */
		View getPinnedHeader();

		/**
		 * Called on every scroll with the group index of the first visible row.
		 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are not passed on, so layout attributes apply only to the wrapper.
		return new PinnedExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return PullToRefreshListView.isAtTop(getRefreshableView());
	}

	/**
	 * Keeps the header of the first visible group pinned at the top; the next group pushes it up.
	 */
	public static class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
		private OnHeaderUpdateListener mHeaderUpdateListener;
		private View mHeaderView;
		private boolean mHeaderShown;
		private int mHeaderY;

		public PinnedExpandableListView(Context context) {
			super(context);
			// The list is its own scroll listener; a caller's setOnScrollListener replaces it and
			// stops header updates.
			setOnScrollListener(this);
		}

		public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
			mHeaderUpdateListener = listener;
			// A null listener removes the header.
			mHeaderView = listener == null ? null : listener.getPinnedHeader();
			refreshHeader();
		}

		private void refreshHeader() {
			// Hidden unless every check below passes.
			mHeaderShown = false;
			if (mHeaderView == null) {
				return;
			}
			int first = getFirstVisiblePosition();
			// A flat position converted to packed form; the group is negative for rows outside any
			// group.
			int group = getPackedPositionGroup(getExpandableListPosition(first));
			if (group < 0 || getChildCount() == 0) {
				return;
			}
			// mHeaderUpdateListener is non-null here, because mHeaderView is set only along with a
			// listener.
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = mHeaderView.getMeasuredHeight();
			mHeaderView.layout(0, 0, width, height);
			mHeaderY = 0;
			int nextGroup = getPackedPositionGroup(getExpandableListPosition(first + 1));
			// A push happens only when the second row already belongs to the next group, that is,
			// when the first row ends its group. With a height of 48 and that row's top at 30,
			// mHeaderY is -18.
			if (nextGroup == group + 1 && getChildCount() > 1 && getChildAt(1).getTop() < height) {
				mHeaderY = getChildAt(1).getTop() - height;
			}
			mHeaderShown = true;
			invalidate();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Every scroll rebuilds the header content and offset.
			refreshHeader();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (mHeaderShown) {
				canvas.save();
				canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderY);
				mHeaderView.draw(canvas);
				canvas.restore();
			}
		}
	}
}
