/*
 * Shows a ranked list of Rank entries, one row per entry. Each row has a counselor name, a dealer
 * name, a rank number, a count and two images loaded through ImageLoader. getView inflates
 * rank_item for each new row and keeps its views in a ViewHolder stored as the row's tag. getItem
 * wraps the position by the list size.
 */
package com.norvirel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Rank;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;
import com.norvirel.app.ui.uisupport.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RankAdapter extends BaseSingleTypeAdapter<Rank> {

	public RankAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.rank_item, null);
			holder = new ViewHolder();
			holder.userimage = (CircleImageView) convertView
					.findViewById(R.id.iv_counselor_pic);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_counselor_name);
			holder.dealerName = (TextView) convertView
					.findViewById(R.id.tv_dealer_name);
			holder.rankNum = (TextView) convertView.findViewById(R.id.tv_rank_num);
			holder.newBiddingNum = (TextView) convertView
					.findViewById(R.id.tv_grab_deal_num);
			holder.brandImg = (ImageView) convertView
					.findViewById(R.id.iv_brand_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Rank item = getItem(position);
		if (item != null) {
			holder.name.setText(item.consulName);
			holder.dealerName.setText(item.dealName);
			// The rank is the 1-based position (position 0 shows 1), so the list must already be
			// in rank order. It uses the raw position, not the wrapped one from getItem.
			holder.rankNum.setText(String.valueOf(position + 1));
			holder.newBiddingNum.setText(String.valueOf(item.succeRushNum));

			// Both image paths are relative and get the same fixed host prefix.
			ImageLoader.getInstance().displayImage(
					"http://www.images-host.example/" + item.consulImgUrl, holder.userimage);
			ImageLoader.getInstance().displayImage(
					"http://www.images-host.example/" + item.brandImgUrl, holder.brandImg);
		}
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView userimage;
		public TextView name;
		public TextView dealerName;
		public TextView newBiddingNum;
		public TextView rankNum;
		public ImageView brandImg;
	}

	@Override
	public Rank getItem(int position) {
		if (mItems == null) {
			return null;
		}
		// Position 5 with 3 entries reads index 2; a null list gives null, which getView skips.
		position = position % mItems.size();
		return super.getItem(position);
	}

}
