/*
 * Binds each BiddingHistory record to a history row that shows the car image, the customer and
 * series name, the guide price, the year and model, the lowest offer and whether the request is
 * followed. Views are inflated once and kept in a ViewHolder tag, then refilled from getItem on
 * every call. The lowest-offer icon depends on whether the record's consumer id matches the id
 * held in PrefsConfig. The checkbox mirrors the attNum flag. getItem wraps positions around the
 * list size.
 */
package com.norvirel.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.BiddingHistory;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BiddingHistoroyAdapter extends
        BaseSingleTypeAdapter<BiddingHistory> {

    public BiddingHistoroyAdapter(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.bidding_list_history_item, null);
            holder = new ViewHolder();
            holder.car_imageview = (ImageView) convertView
                    .findViewById(R.id.car_imageview);
            holder.name = (TextView) convertView
                    .findViewById(R.id.customer_name_textview);
            holder.car_msrp = (TextView) convertView
                    .findViewById(R.id.price_guide_textview);
            holder.car_year = (TextView) convertView
                    .findViewById(R.id.car_year_textview);
            holder.car_minoff = (TextView) convertView
                    .findViewById(R.id.car_min_low_value_textview);
            holder.attention = (CheckBox) convertView
                    .findViewById(R.id.tv_attention);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike the other adapters, this one uses the item without a null check, so a missing
        // list fails here.
        BiddingHistory biddingHistory = getItem(position);

        holder.name.setText(biddingHistory.name + "  "
                + biddingHistory.carseriesName);
        holder.car_msrp.setText("指导价:" + biddingHistory.msrp + "万");
        holder.car_year.setText(biddingHistory.year + "款" + "   "
                + biddingHistory.modelsName);
        // 当前用户自己的报价与他人报价使用不同的图标
        Drawable drawable;
        // consuId is the receiver of equals, so it must not be null; a null stored user id simply
        // selects the gray icon.
        if (biddingHistory.consuId.equals(PrefsConfig.u_id)) {
            drawable = mContext.getResources().getDrawable(
                    R.drawable.ic_bidding_item);
        } else {
            drawable = mContext.getResources().getDrawable(
                    R.drawable.bidding_listitem_smiallman_gray);
        }
        /* 设置TextView文本左侧显示的drawable */
        holder.car_minoff.setCompoundDrawablesWithIntrinsicBounds(drawable,
                null, null, null);

        holder.car_minoff.setText("最低报价:" + biddingHistory.minOffer + "万");
        // Only the exact string "1" counts as followed, and any other value shows the unchecked
        // state. Both branches set both the text and the check state, so a recycled row keeps
        // neither from its previous record.
        if (biddingHistory.attNum.equals("1")) {
            holder.attention.setText("已被关注");
            holder.attention.setChecked(true);
        } else {
            holder.attention.setText("未被关注");
            holder.attention.setChecked(false);
        }

        // The record's image path is appended to a fixed image host before loading.
        ImageLoader.getInstance().displayImage(
                "http://www.image-server.example/" + biddingHistory.imgUrl,
                holder.car_imageview);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView car_imageview;
        public TextView name;
        public TextView car_msrp;
        public TextView car_year;
        public TextView car_minoff;
        public CheckBox attention;
    }

    @Override
    public BiddingHistory getItem(int position) {
        if (mItems == null) {
            return null;
        }
        // Wraps the position by remainder, so with 3 items position 5 reads index 2.
        int p = position % mItems.size();
        return super.getItem(p);
    }
}
