package com.norvirel.app.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the context and the items; subclasses build the rows.
 */
public abstract class BaseSingleTypeAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mItems;
	/** Listener for a footer row's taps, for subclasses that show one. */
	protected View.OnClickListener mFooterViewClickListener;

	public BaseSingleTypeAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<T> items) {
		// Keeps the list itself, not a copy; callers must call notifyDataSetChanged to redraw.
		mItems = items;
	}

	public void setOnFooterViewClickListener(View.OnClickListener listener) {
		mFooterViewClickListener = listener;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		// Needs setItems first; until then getCount is 0, so the list asks for no item.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
