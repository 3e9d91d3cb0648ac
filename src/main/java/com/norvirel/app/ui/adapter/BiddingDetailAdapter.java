/*
 * Turns a list of Result rows into three kinds of list row: section titles, dealer bids and
 * competing car series. Each item's own type field picks the row kind through getItemViewType.
 * getView then inflates the matching layout and keeps its child views in a holder stored as the
 * row's tag. Rows of type 0 must be BidDetail objects and rows of type 2 must be CompetingCar
 * objects, because getView casts them to those classes. getItem wraps the position around the list
 * size before the base adapter looks the item up.
 */
package com.norvirel.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.BidDetail;
import com.norvirel.app.base.bean.CompetingCar;
import com.norvirel.app.base.bean.Result;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;
import com.norvirel.app.ui.uisupport.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BiddingDetailAdapter extends BaseSingleTypeAdapter<Result> {
    /**
     * 视图类型总数
     */
    private static final int TYPR_COUNT = 3;
    /**
     * 标题视图类型
     */
    private static final int TYPE_TITLE = 1;
    /**
     * 竞价详情视图类型
     */
    private static final int TYPE_BID_DETAIL = 0;
    /**
     * 竞争车系视图类型
     */
    private static final int TYPE_COM_CAR = 2;
    /**
     * 构造函数
     * @param context
     */
    public BiddingDetailAdapter(Context context) {
        super(context);
    }
    /**
     * The list hands back a convertView only from a row of the same view type, so inside each
     * branch the tag cast to that branch's holder class matches the layout inflated for it.
     */
    @SuppressLint("InflateParams")

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
            Result result = getItem(position);
            if (result != null) {
                holder.alpha.setText(result.title);
            }
        } else if (getItemViewType(position) == TYPE_BID_DETAIL) {
            BidDetailViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.bidding_detail_price_item, null);
                holder = new BidDetailViewHolder();
                holder.dealerName = (TextView) convertView
                        .findViewById(R.id.tv_dealer);
                holder.image = (CircleImageView) convertView
                        .findViewById(R.id.iv_user_pic);
                holder.offer = (TextView) convertView.findViewById(R.id.tv_bid_price);
                holder.preferentialInfo = (TextView) convertView.findViewById(R.id.tv_bid_gift);
                holder.biddingTime = (TextView) convertView.findViewById(R.id.tv_bid_time);
                convertView.setTag(holder);
            } else {
                holder = (BidDetailViewHolder) convertView.getTag();
            }
            BidDetail item = (BidDetail) getItem(position);
            if (item != null) {
                holder.dealerName.setText(item.dealershipName);
                // Shows the five characters at indices 11 to 15, which in a time string laid out
                // as yyyy-MM-dd HH:mm:ss are the HH:mm part; a string shorter than 16 characters
                // throws here.
                holder.biddingTime.setText(item.biddingTime.substring(11,16));
                holder.offer.setText("报价:" + item.offer+"万");
                if (!TextUtils.isEmpty(item.preferentialInfo)) {
                    String preInfo = "";
                    // split takes a regular expression, so the dollar sign is escaped to split on
                    // the literal character; "a$b" becomes " a b", with one space before each
                    // piece.
                    String[] giftArr = item.preferentialInfo.split("\\$");
                    for (String s : giftArr) {
                        preInfo = preInfo+ " " + s;
                    }
                    holder.preferentialInfo.setText(preInfo);
                } else {
                    // a recycled row must not keep the gift text of an earlier bid
                    holder.preferentialInfo.setText("");
                }
                // The item's stored image path is appended to a fixed image host and loaded into
                // the round avatar view by the shared loader.
                ImageLoader.getInstance().displayImage(
                        "http://www.image-server.example/" + item.consultantImgUrl,
                        holder.image);
            }
        } else if (getItemViewType(position) == TYPE_COM_CAR) {
            //竞争车系
            ComCarViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.com_car_item, null);
                holder = new ComCarViewHolder();
                holder.carseriesName = (TextView) convertView
                        .findViewById(R.id.tv_carseriesName);
                holder.image = (CircleImageView) convertView
                        .findViewById(R.id.iv_user_pic);
                holder.year = (TextView) convertView.findViewById(R.id.tv_year);
                holder.offer = (TextView) convertView.findViewById(R.id.tv_off);
                convertView.setTag(holder);
            } else {
                holder = (ComCarViewHolder) convertView.getTag();
            }
            // Reached only for type 2 rows, so the cast holds as long as such rows carry
            // CompetingCar objects.
            CompetingCar item = (CompetingCar) getItem(position);
            if (item != null) {
                holder.carseriesName.setText(item.carseriesName);
                holder.year.setText(item.year + "款");
                holder.offer.setText("报价:" + item.offer + "万");
            }
        }
        return convertView;
    }

    static class TitleViewHolder {
        public TextView alpha;
    }

    static class BidDetailViewHolder {
        public TextView dealerName;
        public CircleImageView image;
        public TextView offer;
        public TextView preferentialInfo;
        public TextView biddingTime;
    }
    static class ComCarViewHolder {
        public TextView carseriesName;
        public CircleImageView image;
        public TextView year;
        public TextView offer;
    }

    @Override
    public Result getItem(int position) {
        if (mItems == null) {
            return null;
        }
        // Maps any position onto the list by remainder, so with 4 items position 6 reads index 2.
        int p = position % mItems.size();
        return super.getItem(p);
    }

    @Override
    public int getViewTypeCount() {
        return TYPR_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field decides the row kind, so it must be 0, 1 or 2 to fit the three
        // declared view types.
        return getItem(position).type;
    }
}
