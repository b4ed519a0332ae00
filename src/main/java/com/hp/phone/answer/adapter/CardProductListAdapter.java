/*
 * Lists pay card products for purchase, with one row at a time marked as selected by an indicator
 * and a highlighted background. select moves the mark and redraws, and getSelectItem returns the
 * marked product or null. setData swaps the list and resets the mark to the first row.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.phone.answer.entity.PayCardProduct;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

public class CardProductListAdapter extends BaseAdapter {
	/**
	 * Index of the marked row; starts at 0, so the first product is selected by default.
	 */
	private int markPosition = 0;

	private ArrayList<PayCardProduct> mList;
	private LayoutInflater inflater;
	/**
	 * Format string that takes Coin, Coin2 and Deadline in that order.
	 */
	private String description;

	public CardProductListAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		mList = new ArrayList<PayCardProduct>();
		description = mContext
 				.getString(R.string.string_pay_description1);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must, for the new list to appear.
	 */
	public void setData(ArrayList<PayCardProduct> mList) {
		markPosition = 0;
		this.mList = mList;
	}

	/**
	 * Returns null when the list is empty or the mark is out of range.
	 */
	public PayCardProduct getSelectItem() {
		if (markPosition >= 0 && markPosition < mList.size())
			return mList.get(markPosition);
		return null;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
 	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_orderproduct, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.value = (TextView) convertView.findViewById(R.id.tv_value);
			holder.description = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.indicator = (ImageView) convertView
					.findViewById(R.id.selected);
			holder.bg = (LinearLayout) convertView
					.findViewById(R.id.selected_bg);
			holder.leftBg = (LinearLayout) convertView
					.findViewById(R.id.left_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		if (position <= mList.size() - 1) {
			PayCardProduct product = mList.get(position);
			holder.name
					.setText((product.Coin + product.Coin2) + " 典币");
			changeBackgroundByValue(position, holder.leftBg);
			String descriptionString = String.format(description,product.Coin,
					product.Coin2, product.Deadline);
			holder.description.setText(descriptionString);
			holder.value.setText("￥" + product.Cost);
			// Rows that are not marked get their indicator and background cleared, because
			// recycled views may still carry them.
			if (markPosition == position) {
				holder.indicator.setVisibility(View.VISIBLE);
				holder.bg.setBackgroundResource(R.drawable.selected_bg);
			} else {
				holder.indicator.setVisibility(View.GONE);
				holder.bg.setBackgroundResource(0);
			}
		}
		return convertView;
	}
	
	// 卡片背景资源按编号连续排列，按位置循环选取
	private void changeBackgroundByValue(int value, LinearLayout leftBg){
		final int MAX_CARD_DRAWABLE = 7;
		// Position 9 gives 9 % 7 = 2, the third background, so every seventh row repeats.
		leftBg.setBackgroundResource(2130837597 + value % MAX_CARD_DRAWABLE);
	}

	public void select(int pos) {
		// An out-of-range position keeps the current mark but still redraws.
		if (pos < getCount() && pos >= 0)
			markPosition = pos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView name;
		TextView value;
		TextView description;
		ImageView indicator;
		LinearLayout bg;
		LinearLayout leftBg;
	}
}
