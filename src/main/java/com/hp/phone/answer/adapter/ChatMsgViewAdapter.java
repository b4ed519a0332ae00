/*
 * Adapts a list of ChatMsgEntity to two row layouts chosen by getMsgType, recycling each kind
 * through a ViewHolder, and reports long clicks to the caller's handler through
 * CommonUtil.SendMsg.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.phone.answer.entity.ChatMsgEntity;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.wenba.R;

import java.util.List;

/**
 * Chat rows: received messages (msgType true) on the left, own messages on the right. A long
 * click on a row is sent to the handler as arg1 10 with the row position in arg2.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int MSG_LONG_CLICK = 10;
	private static final int TYPE_COME = 0;	//收到的消息
	private static final int TYPE_TO = 1;	//自己发的消息

	private List<ChatMsgEntity> coll;
	private Handler handler;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	public ChatMsgViewAdapter(Context context, Handler handler, List<ChatMsgEntity> coll) {
		this.coll = coll;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// This must use the same test as the layout choice in getView, so a recycled row always
		// has the layout for its side; getViewTypeCount returns 2 to match.
		return coll.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	static class ViewHolder {
		TextView tvSendTime;
		TextView tvUserName;
		TextView tvContent;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ChatMsgEntity entity = coll.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a row is inflated; a recycled view keeps its layout,
			// which stays right only because getItemViewType splits the rows the same way.
			convertView = inflater.inflate(entity.getMsgType() ? R.layout.chat_msg_item_left
					: R.layout.chat_msg_item_right, null);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.chat_item_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.chat_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSendTime.setText(entity.getDate());
		holder.tvUserName.setText(entity.getName());
		holder.tvContent.setText(entity.getText());
		// The listener is set again on every bind so it sends the row's current position, not the
		// one the view was first made for.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				CommonUtil.SendMsg(handler, MSG_LONG_CLICK, pos);
				// Returning true consumes the long click, so no normal click follows.
				return true;
			}
		});
		return convertView;
	}
}
