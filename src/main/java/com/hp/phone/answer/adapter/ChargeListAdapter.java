/*
 * Renders payment records. Records of type 1 show a charge icon and a status label taken from a
 * string array at index Status; any other type shows a gift icon and a fixed sign-in label.
 * PayRecList stays null until SetAdapterData is called, and getCount reads its size.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

public class ChargeListAdapter extends BaseAdapter{
	 private Context mContext; 
	 private ArrayList<PayRec> PayRecList = null;
	 /**
	  * Status labels, indexed directly by a record's Status value.
	  */
	 String[] StatusStrArray;
	public ChargeListAdapter(Context context) {
		this.mContext = context;
		StatusStrArray = context.getResources().getStringArray(R.array.pay_recode_status);
	}

	public void SetAdapterData(ArrayList<PayRec> arrays){
		PayRecList = arrays;
	}
	@Override
	public int getCount() {
		return PayRecList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0 and getItem returns null, so item lookups cannot be made through
		// the adapter.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PayRec payRec = PayRecList.get(pos);
		Holder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.payrec_listview_item, null);
			holder = new Holder();
			holder.ivType = (ImageView) convertView.findViewById(R.id.idOrderType);
			holder.tvOrderCode = (TextView) convertView.findViewById(R.id.idOrderCode);
			holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.idOrderStatus);
			holder.tvOrderTime = (TextView) convertView.findViewById(R.id.idOrderTime);
			holder.tvOrderCost = (TextView) convertView.findViewById(R.id.idOrderCost);
			holder.tvOrderCoin = (TextView) convertView.findViewById(R.id.idOrderCoin);
			holder.tvOrderCoin2 = (TextView) convertView.findViewById(R.id.idOrdeCoin2);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		//給控件賦值
		if(payRec.Type == 1){
			holder.ivType.setImageResource(R.drawable.charge_money);
			// Status is used as an array index, e.g. Status 0 shows the first label.
			holder.tvOrderStatus.setText(StatusStrArray[payRec.Status]);
		}else {
			holder.ivType.setImageResource(R.drawable.charge_gift);
			holder.tvOrderStatus.setText("签到成功");
		}
			holder.tvOrderCost.setText(payRec.Cost+"元");
		// The cast drops any fraction, e.g. 12.7 shows as "12典币".
		holder.tvOrderCoin.setText((int)payRec.Coin+"典币");
		holder.tvOrderCoin2.setText((int)payRec.Coin2+"典币");
		holder.tvOrderCode.setText("单号:"+payRec.OrderCode);
		//截取时间
		if(payRec.DateTime != null ){
			// Keeps only the text before the first space, e.g. "d t" shows "d"; with no space the
			// whole value is shown.
			int start = payRec.DateTime.indexOf(" ");
			if(start != -1){
				String date = payRec.DateTime.substring(0,start);
				holder.tvOrderTime.setText(date);
			}else {
				holder.tvOrderTime.setText(payRec.DateTime);
			}
		}
		return  convertView;
	}

	class Holder {
		ImageView ivType;
		TextView tvOrderCode;
		TextView tvOrderStatus;
		TextView tvOrderTime;
		TextView tvOrderCost;
		TextView tvOrderCoin;
		TextView tvOrderCoin2;
	}
}
