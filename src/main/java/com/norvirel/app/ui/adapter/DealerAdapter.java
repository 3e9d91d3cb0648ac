/*
 * Shows each Dealer's name in a one-text row, reusing recycled rows through a ViewHolder tag.
 * getItem returns null when no list is set, and otherwise reads the list at the position modulo
 * its size.
 */
package com.norvirel.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Dealer;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;

public class DealerAdapter extends BaseSingleTypeAdapter<Dealer> {

    /**
     * 构造函数
     * @param context
     */
    public DealerAdapter(Context context) {
        super(context);
    }
    @SuppressLint("InflateParams")

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.dealer_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.dealer_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dealer item = getItem(position);
        // With a null item, a recycled row keeps showing the dealer name it had before.
        if(item != null){
            holder.name.setText(item.name);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView name;
    }

    @Override
    public Dealer getItem(int position) {
        if(mItems == null){
            return null;
        }
        // With 4 dealers, position 5 reads index 1.
        int p = position % mItems.size();
        return super.getItem(p);
    }
}
