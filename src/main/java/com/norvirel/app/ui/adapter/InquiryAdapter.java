/*
 * Binds a mixed list of Result rows to three row layouts: section titles, inquiries and biddings.
 * getItemViewType reads each item's type field, and getView uses it to pick the layout and holder
 * class; ListView hands back recycled rows of the same type, so the tag cast in each branch
 * matches. Inquiry and bidding rows share one click listener. It reads the bound item from the
 * clicked view's tag and posts it on the EventBus, so every bind must refresh that tag. Image URLs
 * are built by putting a fixed host in front of each item's relative imgUrl.
 */
package com.norvirel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.Inquiry;
import com.norvirel.app.base.bean.Result;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;
import com.norvirel.app.ui.uisupport.TimerWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InquiryAdapter  extends BaseSingleTypeAdapter<Result> {

	/**
	 * Must cover every value of Result.type that can appear, because ListView requires
	 * getItemViewType to return values from 0 up to this count minus one.
	 */
	private static final int TYPR_COUNT = 3;
	private static final int TYPE_INQUIRY = 0;
	private static final int TYPE_TITLE = 1;
	private static final int TYPE_BID = 2;

	public InquiryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type decides both the layout and the holder class. A type outside the three
		// constants matches no branch, and convertView is returned as it was passed in.
		if (getItemViewType(position) == TYPE_TITLE) {
			TitleViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.bid_section_item,
						null);
				holder = new TitleViewHolder();
				holder.alpha = (TextView) convertView
						.findViewById(R.id.tv_section);

				convertView.setTag(holder);
			} else {
				holder = (TitleViewHolder) convertView.getTag();
			}

			Result item = getItem(position);
			if (item != null) {
				holder.alpha.setText(item.title);
			}
		} else if (getItemViewType(position) == TYPE_INQUIRY) {
			InquieyViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.inquiry_item,
						null);
				holder = new InquieyViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_car);
				holder.year = (TextView) convertView
						.findViewById(R.id.tv_year);
				holder.inquiryTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.ivGrabDeal = (ImageView) convertView
						.findViewById(R.id.iv_grab_deal);
				// The listener is attached only once, when the row is inflated; the item it acts
				// on comes from the tag set on each bind below.
				holder.ivGrabDeal.setOnClickListener(mOnClickListener);

				convertView.setTag(holder);
			} else {
				holder = (InquieyViewHolder) convertView.getTag();
			}
			Inquiry item = (Inquiry) getItem(position);

			if (item != null) {
				// Set on every bind, so a recycled row's button posts the item it now shows, not
				// the one it was first inflated for.
				holder.ivGrabDeal.setTag(item);
				holder.name.setText(item.name + item.sex + "  "
						+ item.carseriesName);
				String year = item.year + "款" + "    " + item.modelsName;
				holder.year.setText(year);
				// Shows the five characters at indexes 11 to 15 of the time string; a string
				// shorter than 16 characters throws StringIndexOutOfBoundsException.
				holder.inquiryTime.setText(item.inquiryTime.substring(11, 16));
				ImageLoader.getInstance().displayImage(
						"http://www.images-host.example/" + item.imgUrl, holder.image);
			}
		} else if (getItemViewType(position) == TYPE_BID) {
			BidViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.bidding_item,
						null);
				holder = new BidViewHolder();
				
				holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				// The whole row is the click target; like the grab button, it is registered once
				// and reads its Bidding from the tag set when the item is bound.
				holder.mItemLayout.setOnClickListener(mOnClickListener);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_car);
				holder.year = (TextView) convertView
						.findViewById(R.id.tv_year);
				holder.biddingNum = (TextView) convertView
						.findViewById(R.id.tv_bidding_num);
				holder.newBiddingNum = (TextView) convertView
						.findViewById(R.id.tv_new_bidding_num);
				holder.minOffer = (TextView) convertView
						.findViewById(R.id.tv_min_offer);
				holder.msrp = (TextView) convertView
						.findViewById(R.id.tv_msrq);
				holder.inquiryTime = (TimerWidget) convertView
						.findViewById(R.id.timerwidget);

				convertView.setTag(holder);
			} else {
				holder = (BidViewHolder) convertView.getTag();
			}

			Bidding item = (Bidding) getItem(position);
			if (item != null) {
				holder.mItemLayout.setTag(item);
				holder.name.setText(item.name + item.sex + "  "
						+ item.carseriesName);
				String year = item.year + "款" + "    " + item.modelsName;
				holder.year.setText(year);
				holder.biddingNum.setText(item.biddingNum + "次");
				holder.minOffer.setText(item.minOffer);
				holder.msrp.setText("指导价:" + item.msrp + "万");
				// For bids, inquiryTime must be the decimal text of a long that the timer widget
				// takes; any other text throws NumberFormatException.
				holder.inquiryTime.setTime(Long.parseLong(item.inquiryTime));
				ImageLoader.getInstance().displayImage(
						"http://www.images-host.example/" + item.imgUrl, holder.image);
			}
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the item itself, so the list data must carry TYPE_INQUIRY,
		// TYPE_TITLE or TYPE_BID values.
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPR_COUNT;
	}

	@Override
	public Result getItem(int position) {
		if (mItems == null) {
			return null;
		}
		// Wraps the position into the list, e.g. position 7 with 5 items reads index 2; a null
		// list returns null, which the binding branches skip.
		position = position % mItems.size();
		return super.getItem(position);
	}

	static class InquieyViewHolder {
		public TextView name;
		public ImageView image;
		public TextView year;
		public TextView inquiryTime;
		public ImageView ivGrabDeal;
	}

	static class TitleViewHolder {
		public TextView alpha;
	}

	static class BidViewHolder {
		public RelativeLayout mItemLayout;
		public TextView name;
		public ImageView image;
		public TextView year;
		public TextView biddingNum;
		public TextView newBiddingNum;
		public TextView minOffer;
		public TextView msrp;
		public TimerWidget inquiryTime;
	}

	// Posts grab-deal and bidding-detail events for the tapped item
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. The grab button posts its Inquiry and the row
			// layout posts its Bidding, each as object1 of an EventItem with its own event code.
			switch (v.getId()) {
			case R.id.iv_grab_deal:
				Inquiry inquiry = (Inquiry) v.getTag();
				EventItem eventItem = new EventItem(12837);
				eventItem.object1 = inquiry;
				EventBus.getDefault().post(eventItem);
				break;
			case R.id.item_layout:
				Bidding item = (Bidding) v.getTag();
				EventItem eventItemBidding = new EventItem(12839);
				eventItemBidding.object1 = item;
				EventBus.getDefault().post(eventItemBidding);
			default:
				break;
			}
		}
	};
}
