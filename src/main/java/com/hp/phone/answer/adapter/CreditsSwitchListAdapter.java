/*
 * Builds one row per goods entry that can be bought with credits, showing the credit cost, the
 * coin cost and a picture. getView inflates a new row on every call and ignores convertView. The
 * Holder it builds is set as a tag but never read back. The picture is loaded only when the entry
 * has an Img value, through ImageUtils.downImageWithInit with credit_def passed for both drawable
 * arguments. The image loader options built in the constructor are kept in a field.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.phone.answer.entity.CreditsToGoods;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CreditsSwitchListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CreditsToGoods> creditsToGoodsList;
	private Handler handler;
	private LayoutInflater inflater;

	/**
	 * The shared ImageLoader singleton, taken once for this adapter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public void SetAdapterData(ArrayList<CreditsToGoods> creditsToGoodsList) {
		this.creditsToGoodsList = creditsToGoodsList;
	}

	public CreditsSwitchListAdapter(Context context, Handler handler,
			ArrayList<CreditsToGoods> creditsToGoodsList) {
		this.handler = handler;
		this.mContext = context;
		this.creditsToGoodsList = creditsToGoodsList;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The options show a loading animation while the image loads and separate drawables for an
		// empty URI and for a failed load. They decode as RGB_565 to halve memory per pixel, cache
		// in memory and on disk, and respect EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.anim.loading_anim)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	class Holder {
		RelativeLayout itemLayout;
		ImageView ivMainPic;
		TextView tvCreditsCost;
		TextView tvCoinCost;
		ProgressBar loading;
	}

	public int getCount() {
		return creditsToGoodsList.size();
	}

	/**
	 * Returns the goods entry itself, unlike the two consume adapters, whose getItem returns null.
	 */
	public Object getItem(int position) {
		return creditsToGoodsList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		CreditsToGoods creditsToGoods = creditsToGoodsList.get(position);

		// Each call inflates a fresh row, so no view state from earlier rows is carried over.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.credits_switch_item, null);

		final Holder holder = new Holder();
		holder.itemLayout = (RelativeLayout) view
				.findViewById(R.id.itemLayout);
		holder.ivMainPic = (ImageView) view.findViewById(R.id.ivMainPic);
		holder.tvCreditsCost = (TextView) view
				.findViewById(R.id.tvCreditsCost);
		holder.tvCoinCost = (TextView) view.findViewById(R.id.tvCoinCost);

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			}
		});

		holder.tvCreditsCost.setText(creditsToGoods.Credit);
		holder.tvCoinCost.setText(creditsToGoods.Coin);

		// With no Img the picture view keeps whatever the layout defines.
		if (creditsToGoods.Img != null) {
			
			Log.i("TAG", String.valueOf(creditsToGoods.Comment)+creditsToGoods.Credit+creditsToGoods.Img+creditsToGoods.Type);

			// CENTER_INSIDE scales the picture down to fit inside the view without cropping.
			holder.ivMainPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageUtils.downImageWithInit(mContext, R.drawable.credit_def,
					R.drawable.credit_def, creditsToGoods.Img,
					holder.ivMainPic);
		}

		view.setTag(holder);

		return view;
	}
}
