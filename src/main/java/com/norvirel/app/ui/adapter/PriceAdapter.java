/*
 * Each row shows one ReducePrice's preferentialInfo, followed by a fixed unit suffix.
 */
package com.norvirel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.ReducePrice;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;

/**
 * The price cuts a consultant can pick, one per row.
 */
public class PriceAdapter extends BaseSingleTypeAdapter<ReducePrice> {

	public PriceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView price;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.price_item, null);
		}
		// Looked up on every call because no holder is kept; a recycled row is reused as it is,
		// with its text overwritten.
		price = (TextView) convertView.findViewById(R.id.tv_price);
		price.setText(getItem(position).preferentialInfo + "万");
		return convertView;
	}
}
