/*
 * Adapts a list of history strings to user_select_item rows, recycling them through Holder, and
 * turns taps on the text or on the delete icon into handler messages built by send.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.wenba.R;

import java.util.List;

/**
 * Search-history rows (text and a delete icon). A tap on the text sends what 1 with the row in
 * the Bundle int "selIndex"; a tap on the icon sends what 2 with "delIndex".
 */
public class MyHistoryAdapter extends BaseAdapter {

	private List<String> list;
	private Handler handler;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference.
	 */
	public MyHistoryAdapter(Context context, Handler handler, List<String> list) {
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView tvHistory;
		ImageView imgDelete;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_select_item, null);
			holder = new Holder();
			holder.tvHistory = (TextView) convertView.findViewById(R.id.item_text);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reads the caller's list live, so it must not shrink between notifyDataSetChanged and the
		// redraw.
		holder.tvHistory.setText(list.get(pos));

		// 1: 选中该记录
		holder.tvHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(1, "selIndex", pos);
			}
		});
		// 2: 删除该记录
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(2, "delIndex", pos);
			}
		});
		return convertView;
	}

	private void send(int what, String key, int index) {
		// The index travels in the Bundle, not in arg1 or arg2, so the handler has to read it with
		// getData().getInt under the key that belongs to that what.
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt(key, index);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
