/*
 * Lists stored users by login id, and each row has a delete image and a selectable name. Both
 * click targets post to the handler given by the caller through CommonUtil.SendMsg, with a message
 * code and the row position. The caller's handler is then responsible for acting on the list, for
 * example removing the entry and refreshing the list.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.wenba.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private Context mContext;
	private List<User> UserList;
	private Handler handler;
	private LayoutInflater inflater;

	public UserListAdapter(Context context, Handler handler, List<User> userList) {
		this.mContext = context;
		// Keeps the caller's list reference, so changes the handler makes to it show up after a
		// refresh.
		this.UserList = userList;
		this.handler = handler;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return UserList.size();
	}

	public Object getItem(int position) {
		return UserList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView tvUserId;
		ImageView imgClean;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A final copy of position lets the anonymous listeners capture it. Listeners are set
		// again on every bind, so a recycled row reports the position it currently shows.
		final int pos = position;

		Holder holder;

		// Rows are inflated only when none is recycled, and a Holder stored as the tag caches the
		// two child views.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.user_select_item, null);
			holder = new Holder();
			holder.tvUserId = (TextView) convertView
					.findViewById(R.id.item_text);
			holder.imgClean = (ImageView) convertView
					.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		User user = UserList.get(pos);
		if (user != null) {
			holder.tvUserId.setText(user.LOGINID);

			// 1: 删除该用户
			holder.imgClean.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					CommonUtil.SendMsg(handler, 1, pos);
				}
			});

			// 2: 选中该用户
			holder.tvUserId.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					CommonUtil.SendMsg(handler, 2, pos);
				}
			});
		}
		return convertView;
	}
}
