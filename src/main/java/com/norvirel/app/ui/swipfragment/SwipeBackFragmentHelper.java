/*
 * Wraps a SwipeBackFragment in a new full-size SwipeBackLayout attached to it.
 * onFragmentCreateView must run first, or findViewById and getSwipeBackLayout return null.
 */
package com.norvirel.app.ui.swipfragment;

import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackFragmentHelper {
	private SwipeBackFragment mFragment;
	private SwipeBackLayout mSwipeBackLayout;
	
	public SwipeBackFragmentHelper(SwipeBackFragment fragment) {
		mFragment = fragment;
	}
	public void onFragmentCreateView(){
		mSwipeBackLayout = new SwipeBackLayout(mFragment.getActivity());
		FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mSwipeBackLayout.setLayoutParams(fLayoutParams);
		mSwipeBackLayout.attachToFragment(mFragment);
		
	}
	
	public View findViewById(int id) {
		// The search covers only views inside the swipe layout.
		return mSwipeBackLayout != null ? mSwipeBackLayout.findViewById(id)
				: null;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
