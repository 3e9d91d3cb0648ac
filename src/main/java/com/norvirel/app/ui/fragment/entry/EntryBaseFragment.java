package com.norvirel.app.ui.fragment.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;

/**
 * Base of the login and register sub pages: a header with a back text and a title above the
 * page's content (layout entry_header_fragment).
 */
public abstract class EntryBaseFragment extends SwipeBackFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup content, Bundle savedInstanceState) {
		// Inflated without a parent, so the header layout's own root layout params are not applied
		// here.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.entry_header_fragment, null);
		TextView back = (TextView) root.findViewById(R.id.btn_header_back);
		// INVISIBLE rather than GONE keeps the back text's space, so the title does not shift when
		// it is hidden.
		back.setVisibility(getBackTvStatus() ? View.VISIBLE : View.INVISIBLE);
		back.setOnClickListener(this);
		if (getTitleResId() != -1) {
			((TextView) root.findViewById(R.id.header_title)).setText(getTitleResId());
		}
		// The state views are looked up before the content joins, so ids inside the content
		// cannot be taken for them.
		View view = super.onCreateView(inflater, root, savedInstanceState);
		((ViewGroup) root.findViewById(R.id.base_content)).addView(content, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onClick(View v) {
		// close() pops this page's back stack entry, the same as a swipe from the edge.
		if (v.getId() == R.id.btn_header_back) {
			close();
		}
	}

	/** Whether the back text shows. */
	protected abstract boolean getBackTvStatus();

	/** The title's string resource, -1 for none. */
	protected abstract int getTitleResId();
}
