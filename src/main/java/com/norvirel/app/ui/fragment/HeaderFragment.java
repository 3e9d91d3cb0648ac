package com.norvirel.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.OnBarMenuClickListener;

/**
 * Base of the main screen's sub pages: a header with back, title and a right menu (an icon from
 * getMenuResId() or the text mMenuText) above the page's content (layout headerfragment).
 */
public abstract class HeaderFragment extends SwipeBackFragment {

	/** Right menu text, hidden until a page sets it. */
	protected TextView mMenuText;
	private ImageView mMenuIcon;
	private OnBarMenuClickListener mMenuListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup content, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.headerfragment, null);
		root.findViewById(R.id.btn_header_back).setOnClickListener(this);
		((TextView) root.findViewById(R.id.header_title)).setText(getTitle());
		mMenuIcon = (ImageView) root.findViewById(R.id.btn_header_menu);
		// Without an icon resource the icon stays as the layout has it, yet it still gets the
		// click listener.
		if (getMenuResId() != -1) {
			mMenuIcon.setImageResource(getMenuResId());
			mMenuIcon.setVisibility(View.VISIBLE);
		}
		mMenuIcon.setOnClickListener(this);
		mMenuText = (TextView) root.findViewById(R.id.tv_header_menu_text);
		// Listened to from the start, so a page only has to fill and show it.
		mMenuText.setOnClickListener(this);
		// The content joins before the state views are looked up, so a page whose content holds
		// its own tv_empty shows that one, in its place, instead of the one over the whole content.
		((ViewGroup) root.findViewById(R.id.base_content)).addView(content, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return super.onCreateView(inflater, root, savedInstanceState);
	}

	public void setOnRightMenuClickListener(OnBarMenuClickListener listener) {
		mMenuListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			close();
			break;
		case R.id.btn_header_menu:
		case R.id.tv_header_menu_text:
			// With no listener set, right menu taps do nothing.
			if (mMenuListener != null) {
				mMenuListener.OnRightMenuClick();
			}
			break;
		default:
			break;
		}
	}

	protected abstract String getTitle();

	/** The right menu icon's drawable resource, -1 for none. */
	protected abstract int getMenuResId();
}
