/*
 * Binds consume records to list rows that show an order code, a status label, a date, a signed
 * coin amount and a type icon. The record list starts as null, so SetAdapterData must be called
 * before the list asks for getCount. getView reuses recycled rows through a Holder kept as the
 * view tag. It then fills the status from a resource array and picks the text, icon and colour
 * from the record's ConsuType.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.entity.ConsumeRec;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

public class ConsumeListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Status labels are loaded once from R.array.pay_consume_status and indexed directly by
	 * ConsumeRec.Status, so Status 0 gives the first label; Status must stay within the array's
	 * bounds.
	 */
	String[] StatusStrArray;
	private ArrayList<ConsumeRec> ConsumeRecList = null;

	public ConsumeListAdapter(Context context) {
		mContext = context;
		StatusStrArray = mContext.getResources().getStringArray(
				R.array.pay_consume_status);
	}

	/**
	 * Stores the caller's list reference as it is and does not call notifyDataSetChanged, so the
	 * caller must trigger the refresh.
	 */
	public void SetAdapterData(ArrayList<ConsumeRec> consumeRecList) {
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

		ConsumeRec consumeRec = ConsumeRecList.get(pos);

		Holder holder;

		// Only a row that has no recycled view is inflated; its Holder caches the five child views
		// so findViewById runs once per row view, not once per bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.comsume_listview_item, null);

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
		holder.tvOrderStatus.setText(StatusStrArray[consumeRec.Status]);

		// Only the text before the first space is shown, so "a b" becomes "a"; a value with no
		// space is shown whole after a "时间:" prefix.
		if (consumeRec.DateTime != null) {
			int start = consumeRec.DateTime.indexOf(" ");
			if (start != -1) {
				String date = consumeRec.DateTime.substring(0, start);
				holder.tvOrderTime.setText(date);
			} else {
				holder.tvOrderTime.setText("时间:" + consumeRec.DateTime);
			}
		}
		/*
		 * 提问消费=1； 退还=2； 充值到期=3； 赠送到期=4
		 */
		switch (consumeRec.ConsuType) {
		// A question charge shows the question number and a minus amount in black.
		case 1: {
			holder.tvOrderCode.setText("问题编号:" + consumeRec.WentiBianHao);
			holder.tvOrderCoin.setText("-" + consumeRec.Coin + "典币");
			holder.ivType.setImageResource(R.drawable.charge_money);
			holder.tvOrderCoin.setTextColor(mContext.getResources().getColor(
					R.color.black));
			break;
		}
		// A refund is the only case with a plus sign and orange text.
		case 2: {
			holder.tvOrderCode.setText("退还典币");
			holder.tvOrderCoin.setText("+" + consumeRec.Coin + "典币");
			holder.ivType.setImageResource(R.drawable.cosume_add);
			holder.tvOrderCoin.setTextColor(mContext.getResources().getColor(
					R.color.orange));
			break;
		}
		// Types 3 and 4 differ only in their label; both use the clear icon and a minus amount.
		case 3: {
			holder.tvOrderCode.setText("充值到期系统清零 ");
			holder.tvOrderCoin.setText("-" + consumeRec.Coin + "典币");
			holder.ivType.setImageResource(R.drawable.cosume_clear);
			holder.tvOrderCoin.setTextColor(mContext.getResources().getColor(
					R.color.black));
			break;
		}
		case 4: {
			holder.tvOrderCode.setText("赠送到期系统清零 ");
			holder.tvOrderCoin.setText("-" + consumeRec.Coin + "典币");
			holder.ivType.setImageResource(R.drawable.cosume_clear);
			holder.tvOrderCoin.setTextColor(mContext.getResources().getColor(
					R.color.black));
			break;
		}
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so that a recycled row can be rebound without looking them up
	 * again.
	 */
	class Holder {
		TextView tvOrderCode;
		TextView tvOrderStatus;
		TextView tvOrderTime;
		TextView tvOrderCoin;
		ImageView ivType;
	}

}
