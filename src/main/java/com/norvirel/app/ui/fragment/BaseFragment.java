package com.norvirel.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshScrollView;

/**
 * Base of the main screen's tab pages (layout base_fragment): a header with a title and optional
 * left and right menus (icon or text, each -1 for none; taps go to onClick), above the page's
 * content. The fail and empty views sit in mPullRefreshScr, whose pull loads the page again.
 */
public abstract class BaseFragment extends SwipeBackFragment {

	protected PullToRefreshScrollView mPullRefreshScr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup content, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.base_fragment, null);
		((TextView) root.findViewById(R.id.base_title)).setText(getTitle());
		initMenu((ImageView) root.findViewById(R.id.iv_header_back), getLMenuIvResId(), false);
		initMenu((TextView) root.findViewById(R.id.tv_header_left_menu), getLMenuTvResId(), true);
		initMenu((ImageView) root.findViewById(R.id.btn_header_menu), getRMenuIvResId(), false);
		initMenu((TextView) root.findViewById(R.id.tv_header_menu_text), getRMenuTvResId(), true);
		mPullRefreshScr = (PullToRefreshScrollView) root.findViewById(R.id.pull_refresh_scrollview);
		// Pulling reloads the page with the loading view.
		mPullRefreshScr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getNetData(true);
			}
		});
		// The state views are looked up before the content joins, so ids inside the content
		// cannot be taken for them.
		View view = super.onCreateView(inflater, root, savedInstanceState);
		((ViewGroup) root.findViewById(R.id.base_content)).addView(content, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A tab page is no sub page: it is not swiped away.
		setSwipeBackEnable(false);
		return view;
	}

	private void initMenu(View menu, int resId, boolean isText) {
		// -1 leaves the menu as the layout has it, with no click listener.
		if (resId == -1) {
			return;
		}
		if (isText) {
			((TextView) menu).setText(resId);
		} else {
			((ImageView) menu).setImageResource(resId);
		}
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(this);
	}

	@Override
	public void show(ResultType type) {
		super.show(type);
		// Runs after the base class has switched its views. The pull view shows only with FAIL or
		// EMPTY, so only those states can be pulled to reload.
		mPullRefreshScr.setVisibility(type == ResultType.FAIL || type == ResultType.EMPTY
				? View.VISIBLE : View.GONE);
	}

	/** Loads the page's data; needLoading asks for the loading view. */
	protected abstract void getNetData(boolean needLoading);

	protected abstract String getTitle();

	/** Left menu icon's drawable resource, -1 for none. */
	protected abstract int getLMenuIvResId();

	/** Right menu icon's drawable resource, -1 for none. */
	protected abstract int getRMenuIvResId();

	/** Left menu text's string resource, -1 for none. */
	protected abstract int getLMenuTvResId();

	/** Right menu text's string resource, -1 for none. */
	protected abstract int getRMenuTvResId();
}
