package com.norvirel.app.ui.uisupport.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down at its top.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return isAtTop(getRefreshableView());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// The listener goes on the inner ListView.
		getRefreshableView().setOnScrollListener(listener);
	}

	/** Whether the list shows its first row from its top edge on. */
	static boolean isAtTop(AbsListView list) {
		// An empty list counts as at the top. Otherwise the first row must be showing with its top
		// at or below the top padding, not scrolled partly out.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
