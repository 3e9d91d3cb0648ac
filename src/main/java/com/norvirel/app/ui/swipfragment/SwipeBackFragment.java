package com.norvirel.app.ui.swipfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvirel.app.R;
import com.norvirel.app.ui.uisupport.UiUtil;

/**
 * Base of every page. The page's view holds the loading view (layout loading) and the fail and
 * empty views (layout fail), switched by show(ResultType), and is wrapped in a SwipeBackLayout:
 * a swipe from the left edge closes a sub page.
 */
public class SwipeBackFragment extends Fragment implements SwipeBackFragmentBase, View.OnClickListener {

	public enum ResultType {
		LOADING, RESULT, FAIL, EMPTY
	}

	private SwipeBackFragmentHelper mHelper;
	private View mLoadingView;
	private View mFailView;
	private View mEmptyView;

	/**
	 * The content is the page's view as built by the subclass; it is wrapped in the
	 * SwipeBackLayout, which becomes the fragment's root view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup content, Bundle savedInstanceState) {
		// Looked up in the content; state views the page lacks stay null, and show() skips them.
		mLoadingView = content.findViewById(R.id.base_loading);
		mFailView = content.findViewById(R.id.base_fail);
		mEmptyView = content.findViewById(R.id.tv_empty);
		mHelper = new SwipeBackFragmentHelper(this);
		mHelper.onFragmentCreateView();
		mHelper.getSwipeBackLayout().addView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Pages start with every state view hidden.
		show(ResultType.RESULT);
		// The SwipeBackLayout, not the content, becomes the fragment's view.
		return mHelper.getSwipeBackLayout();
	}

	/**
	 * Shows the view of one state over the content; RESULT hides them all.
	 */
	public void show(ResultType type) {
		setVisible(mLoadingView, type == ResultType.LOADING);
		setVisible(mFailView, type == ResultType.FAIL);
		setVisible(mEmptyView, type == ResultType.EMPTY);
	}

	private static void setVisible(View v, boolean visible) {
		if (v != null) {
			// GONE, so hidden state views take no space.
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Back key offered by the hosting activity; true when the page used it.
	 */
	public boolean onKeyDown(int keyCode) {
		// False by default, so the activity handles back.
		return false;
	}

	public void sToast(String msg) {
		UiUtil.sToast(msg);
	}

	/**
	 * Leaves this sub page: pops its back stack entry (named by its tag) and those above it.
	 */
	@Override
	public void close() {
		FragmentManager fm = getFragmentManager();
		// Nothing happens when detached or untagged.
		if (fm != null && getTag() != null) {
			// Closes only if the page was added to the back stack under its tag; entries above it
			// are popped too.
			fm.popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		// Valid only after onCreateView has made the helper.
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		getSwipeBackLayout().scrollToFinish();
	}
}
