/*
 * Lists system messages as chat bubbles using the left-side feedback chat layout, showing each
 * message's content and send time. Views are cached in a ViewHolder stored as the row's tag.
 * getItem wraps positions by the list size and returns null while the list is unset.
 */
package com.norvirel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.SysMessage;
import com.norvirel.app.ui.adapter.base.BaseSingleTypeAdapter;

public class SysMsgAdapter extends BaseSingleTypeAdapter<SysMessage> {

	public SysMsgAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.feed_back_chat_item_left, null);
			viewHolder.chat_msg = (TextView) convertView
					.findViewById(R.id.chat_msg);
			viewHolder.chat_msg_date = (TextView) convertView
					.findViewById(R.id.chat_msg_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Null only when the list is unset; then a recycled row keeps whatever text it last
		// showed.
		SysMessage sysMsg = getItem(position);
		if (sysMsg != null) {
			viewHolder.chat_msg.setText(sysMsg.content);
			viewHolder.chat_msg_date.setText(sysMsg.sendTime);
		}

		return convertView;
	}

	@Override
	public SysMessage getItem(int position) {
		if (mItems == null) {
			return null;
		}
		// For example, position 4 with 4 messages reads index 0.
		position = position % mItems.size();
		return super.getItem(position);
	}

	static class ViewHolder {
		TextView chat_msg;
		TextView chat_msg_date;
	}

}
