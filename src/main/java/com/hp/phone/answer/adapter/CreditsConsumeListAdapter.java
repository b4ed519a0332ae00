/*
 * Binds credit switch records to list rows in the same way as the consume list, but each row gets
 * the same icon and a black minus credit amount. The list starts empty, so getCount returns 0
 * until SetAdapterData supplies data. Recycled rows are reused through the Holder stored as the
 * view tag, and every bind rewrites all four texts and the icon.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.entity.SwitchRecorder;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

public class CreditsConsumeListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Labels from R.array.credits_consume_status, indexed by the record's State minus one.
	 */
	String[] StatusStrArray;
	private ArrayList<SwitchRecorder> ConsumeRecList = new ArrayList<SwitchRecorder>();

	public CreditsConsumeListAdapter(Context context) {
		mContext = context;
		StatusStrArray = mContext.getResources().getStringArray(
				R.array.credits_consume_status);
	}

	/**
	 * Swaps in the caller's list reference without notifying the list view; the caller has to
	 * refresh it.
	 */
	public void SetAdapterData(ArrayList<SwitchRecorder> consumeRecList) {
		ConsumeRecList = consumeRecList;
	}

	public int getCount() {
		return ConsumeRecList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {

		SwitchRecorder consumeRec = ConsumeRecList.get(pos);

		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.credits_comsume_listview_item, null);

			holder = new Holder();

			holder.tvOrderCode = (TextView) convertView
					.findViewById(R.id.idOrderCode);
			holder.tvOrderStatus = (TextView) convertView
					.findViewById(R.id.idOrderStatus);
			holder.tvOrderTime = (TextView) convertView
					.findViewById(R.id.idOrderTime);
			holder.tvOrderCoin = (TextView) convertView
					.findViewById(R.id.idOrderCoin);
			holder.ivType = (ImageView) convertView
					.findViewById(R.id.idOrderType);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// State is 1-based here: State 1 picks the first label and State 3 the third, so State has
		// to be between 1 and the array length.
		holder.tvOrderStatus.setText(StatusStrArray[consumeRec.State - 1]);
		// The full DateTime is shown with a "时间:" prefix, unlike the consume list, which trims it
		// at the first space.
		holder.tvOrderTime.setText("时间:" + consumeRec.DateTime);
		holder.tvOrderCode.setText(consumeRec.Name);
		holder.tvOrderCoin.setText("-" + consumeRec.Credit + "积分");
		holder.ivType.setImageResource(R.drawable.credits_switch_recorder_bac);
		holder.tvOrderCoin.setTextColor(mContext.getResources().getColor(
				R.color.black));
		return convertView;
	}

	class Holder {
		TextView tvOrderCode;
		TextView tvOrderStatus;
		TextView tvOrderTime;
		TextView tvOrderCoin;
		ImageView ivType;
	}

}
