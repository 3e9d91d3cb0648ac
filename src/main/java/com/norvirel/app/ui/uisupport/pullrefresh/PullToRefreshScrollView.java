/*
 * Wraps a ScrollView stretched to fill its viewport, so short content still spans the whole area,
 * and allows a pull only at its top.
 */
package com.norvirel.app.ui.uisupport.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView, filling its height, that refreshes when pulled down at its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPull() {
		// getScrollY is 0 only at the very top, so any scrolled offset blocks a pull.
		return getRefreshableView().getScrollY() == 0;
	}
}
