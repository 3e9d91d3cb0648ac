/*
 * Feeds a pinned-section list with Brand items, where each item's type field marks it as either a
 * letter section header or a brand row. Section rows show firstLetter, and brand rows show the
 * name and load the logo image. isItemViewTypePinned tells the list to keep the current section
 * header pinned at the top while scrolling. getItem wraps the position by the list size.
 */
package com.norvirel.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Brand;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;
import com.norvirel.app.ui.uisupport.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BrandAdapter extends BaseSingleTypeAdapter<Brand> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * 视图类型总数
     */
    private static final int TYPR_COUNT = 2;
    /**
     * 标题视图类型
     */
    private static final int TYPE_SECTION = 1;
    /**
     * 构造函数
     * @param context
     */
    public BrandAdapter(Context context) {
        super(context);
    }
    @SuppressLint("InflateParams")

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any type other than TYPE_SECTION falls through to the brand row. With two declared view
        // types, that value must still be 0.
        if (getItemViewType(position) == TYPE_SECTION) {
            SectionViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.brand_section_item, null);
                holder = new SectionViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.tv_section);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            Brand brand = getItem(position);
            if(brand != null){
                holder.alpha.setText(brand.firstLetter);
            }
        } else{
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.brand_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.brand_name);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_brand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Brand item = getItem(position);
            if(item != null){
                holder.name.setText(item.brandName);
                // The brand's image path is appended to a fixed image host and loaded into the
                // logo view.
                ImageLoader.getInstance().displayImage("http://www.image-server.example/" + item.imgUrl,
                        holder.image);
            }
        }
        return convertView;
    }
    
    static class SectionViewHolder {
        public TextView alpha;
    }
    
    static class ViewHolder {
        public TextView name;
        public ImageView image;
    }
    
    @Override
    public Brand getItem(int position) {
        if(mItems == null){
            return null;
        }
        // A position past the end wraps around, so with 10 items position 12 reads index 2.
        int p = position % mItems.size();
        return super.getItem(p);
    }
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows report as pinned, so brand rows scroll normally beneath the stuck
        // header.
        return viewType == TYPE_SECTION;
    }
    @Override
    public int getViewTypeCount() {
        return TYPR_COUNT;
    }
    @Override
    public int getItemViewType(int position) {
        // Drives both the layout choice in getView and the pinning check, so a brand's type must
        // be 0 or 1.
        return getItem(position).type;
    }
}
