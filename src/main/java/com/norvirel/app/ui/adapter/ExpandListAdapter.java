/*
 * Drives a two-level expandable list. Each CustomerGroup is a group row titled with its car series
 * and user count, and the entries of its customerList are child rows showing the customer's quote,
 * car details and dates. setItems must be called before the list asks for counts, because every
 * lookup reads the stored group list directly. Group rows write their expanded state back into the
 * group and swap the arrow icon. One shared click listener on each child's phone icon reads the
 * customer from the view's tag and starts a call.
 */
package com.norvirel.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.CustomerGroup;
import com.norvirel.app.base.bean.CustomerInfo;

import java.math.BigDecimal;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter {

	/**
	 * setItems stores the caller's list itself, so later changes to that list show up once the
	 * view refreshes.
	 */
	private List<CustomerGroup> mGroupList;
	private Context mContext;
	private LayoutInflater mInflater;

	static class ChildHolder {
		public TextView mName;
		public TextView mQuotePrice;
		public TextView mCarseriesName;
		public TextView mYear;
		public ImageView mPhoneCall;
		public TextView mModel;
		public TextView mColor;
		public TextView mPurchaseDate;
		public TextView mReleaseDate;
	}

	static class GroupHolder {
		public TextView mGroupName;
		public ImageView mTip;
	}

	public ExpandListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setItems(List<CustomerGroup> groupList) {
		mGroupList = groupList;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, and child IDs restart at 0 in every group.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).customerList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupList.get(groupPosition).customerList.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.customer_group, null);
			groupHolder.mGroupName = (TextView) convertView
					.findViewById(R.id.group);
			groupHolder.mTip = (ImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		CustomerGroup group = (CustomerGroup) getGroup(groupPosition);
		if(group != null){
		    String title = group.carseriesName + "(" + group.userNum + ")";
	        groupHolder.mGroupName.setText(title);
	        // Updated each time the row is drawn, so the flag reflects the last expanded state the
	        // list rendered.
	        group.expand = isExpanded;
		}
		// Set outside the null check, so the arrow always follows isExpanded even on a recycled
		// row.
		if (isExpanded) {
			groupHolder.mTip.setImageResource(R.drawable.down_arrow);
		} else {
			groupHolder.mTip.setImageResource(R.drawable.right_arrow);
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.customer_item, null);
			childHolder.mName = (TextView)convertView.findViewById(R.id.customer_name);
			childHolder.mQuotePrice = (TextView)convertView.findViewById(R.id.quote_price_value);
			childHolder.mCarseriesName = (TextView)convertView.findViewById(R.id.carseries_name);
			childHolder.mYear = (TextView)convertView.findViewById(R.id.year);
			childHolder.mModel = (TextView)convertView.findViewById(R.id.car_model);
			childHolder.mColor = (TextView)convertView.findViewById(R.id.car_color);
			childHolder.mPurchaseDate = (TextView)convertView.findViewById(R.id.purchase_date);
			childHolder.mReleaseDate = (TextView)convertView.findViewById(R.id.release_date);
			childHolder.mPhoneCall = (ImageView)convertView.findViewById(R.id.phone_call);
			// The listener is attached once per inflated row; which customer it calls comes from
			// the tag that is set on each bind below.
			childHolder.mPhoneCall.setOnClickListener(mOnPhoneCallListener);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		CustomerInfo info = (CustomerInfo) getChild(groupPosition, childPosition);
		if (info != null) {
			// Re-tagging on every bind makes a recycled row's phone icon call the customer now
			// shown, not the one the row was first created for.
			childHolder.mPhoneCall.setTag(info);
			childHolder.mName.setText(info.name);
			try {
                // Rounds half up to two decimals, e.g. "12.345" gives "12.35"; a value that cannot
                // be parsed shows blank, so a recycled row keeps no earlier quote.
                float f = Float.parseFloat(info.minOffer);
                BigDecimal b = new BigDecimal(f);
                f = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				
				// %.2f keeps two decimals after rounding, so 12.5 shows as "12.50".
				String s = String.format("%.2f", f);
				childHolder.mQuotePrice.setText(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                childHolder.mQuotePrice.setText("");
            }
			childHolder.mCarseriesName.setText(info.carseriesName);
			childHolder.mYear.setText(info.year + "款");
			childHolder.mModel.setText(info.modelsName);
			childHolder.mColor.setText(info.appearanceColor);
			childHolder.mPurchaseDate.setText(info.intentionTime);
			// Cuts the year, month and day from fixed positions of a yyyy-MM-dd style string and
			// rejoins them with 年, 月 and 日; a string shorter than ten characters throws.
			String year = info.inquiryTime.substring(0, 4);
			String month = info.inquiryTime.substring(5, 7);
			String day = info.inquiryTime.substring(8, 10);
			childHolder.mReleaseDate.setText(year + "年" + month + "月"
					+ day + "日");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	private View.OnClickListener mOnPhoneCallListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CustomerInfo info = (CustomerInfo) v.getTag();
			// Surrounding spaces are trimmed before the tel: URI is built, and ACTION_CALL places
			// the call directly rather than opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.phoneNum.trim()));
			mContext.startActivity(intent);
		}
	};
}
