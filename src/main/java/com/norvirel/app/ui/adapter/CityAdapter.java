/*
 * Rows show a city's name, with its first letter above it when that letter differs from the
 * previous item's. The list must already be sorted by letter for each letter to appear only once.
 */
package com.norvirel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.CityResult;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;

/**
 * Cities sorted by first letter; the first city of each letter shows the letter above it.
 */
public class CityAdapter extends BaseSingleTypeAdapter<CityResult> {

	public CityAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.city_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityResult item = getItem(position);
		// Position 0 compares with null, so the first city always shows its letter; e.g. A, A, B
		// shows headers on rows 0 and 2.
		String preLetter = position > 0 ? getItem(position - 1).mFirstLetter : null;
		// A city with no letter never shows a header. The header is hidden explicitly because a
		// recycled row keeps its old visibility.
		if (item.mFirstLetter != null && !item.mFirstLetter.equals(preLetter)) {
			holder.alpha.setText(item.mFirstLetter);
			holder.alpha.setVisibility(View.VISIBLE);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		holder.name.setText(item.mCityName);
		return convertView;
	}

	static class ViewHolder {
		public TextView alpha;
		public TextView name;
	}
}
