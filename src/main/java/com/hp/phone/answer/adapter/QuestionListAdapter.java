/*
 * Renders question rows for a list of WentiAndDaan entries and keeps the logged-in user that was
 * read from MyApplication when the adapter was built. Each bind looks up its child views through
 * CommonUtil.getViewHolder on the row, recycled or new. It fills in the asker, date, title, grade
 * and subject, the question picture, a mark label chosen by QuestionType, a state icon and the
 * head photo. Tapping the picture starts QuestionPicViewActivity with the picture URL in the "url"
 * extra. setMarkText applies the text, colour and background for each mark style.
 */
package com.hp.phone.answer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.activity.QuestionPicViewActivity;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.wenba.R;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<WentiAndDaan> mList;
	private User mUser;

	public QuestionListAdapter(Context context, List<WentiAndDaan> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		// The user is read once here, so a later login change is not reflected until a new adapter
		// is made.
		mUser = MyApplication.getInstance().user;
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
		// The row position is used as the id, so ids are only stable while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when none is recycled; a recycled row keeps its old content
		// until each field below is rewritten.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.question_item, null);
		}

		final ImageView imgheadPhoto = CommonUtil.getViewHolder(
				convertView, R.id.question_item_ico_img);
		final TextView tvName = CommonUtil.getViewHolder(convertView,
				R.id.question_item_name_tv);
		final TextView tvDate = CommonUtil.getViewHolder(convertView,
				R.id.question_item_date_tv);
		final TextView tvQuestionTilte = CommonUtil.getViewHolder(
				convertView, R.id.question_item_title_tv);
		final TextView tvSubject = CommonUtil.getViewHolder(convertView,
				R.id.question_item_subject_tv);
		final ImageView ivQuestionPic = CommonUtil.getViewHolder(
				convertView, R.id.question_item_questionImg);
		final ImageView ivState = CommonUtil.getViewHolder(convertView,
				R.id.question_item_state_tv);

		final TextView tvMark = CommonUtil.getViewHolder(convertView,
				R.id.question_item_mark);

		final WentiAndDaan wenti = mList.get(position);
		if (wenti != null) {
			final Wenti info = wenti.wenti;
			if (info != null) {
				tvName.setText(info.TIWENREN);
				tvDate.setText(info.getSHIJIAN());
				tvQuestionTilte.setText("问题:" + info.getBIAOTI());
				tvSubject.setText(info.NIANJI + "  " + info.getXUEKE());
				// With no URL the default image is set explicitly, so a recycled row never keeps
				// the previous question's picture.
				if (info.getTUPIANURL() != null) {
					ImageUtils.downImageWithInit(mContext,
							R.drawable.question_default,
							R.drawable.question_default, info.getTUPIANURL(),
							ivQuestionPic);
				} else {
					ivQuestionPic.setImageResource(R.drawable.question_default);
				}

				// Type 5 depends on the video URL: a non-empty D_VIDEOURL gets the same "名师解答"
				// style as type 6, otherwise "老师解答". Type 7 is "智能解答", and other types leave the
				// mark view as it was.
				switch (info.QuestionType) {
				case 5:
					if (info.D_VIDEOURL != null
							&& info.D_VIDEOURL.length() > 0) {
						setMarkText(tvMark, "名师解答",
								R.color.mark_teacher2_color,
								R.drawable.mark_teacher2_background_selector);
					} else {
						setMarkText(tvMark, "老师解答",
								R.color.mark_teacher_color,
								R.drawable.mark_teacher_background_selector);
					}
					break;
				case 6:
					setMarkText(tvMark, "名师解答",
							R.color.mark_teacher2_color,
							R.drawable.mark_teacher2_background_selector);
					break;
				case 7:
					setMarkText(tvMark, "智能解答", R.color.mark_ocr_color,
							R.drawable.mark_ocr_background_selector);
					break;
				default:
					break;
				}

				switch (info.STATE) { // 1.未回答2.解答中3.已回答
				case 1:
					ivState.setBackgroundResource(R.drawable.state_noanswer);
					break;
				case 2:
					ivState.setBackgroundResource(R.drawable.state_answering);
					break;
				case 3:
					ivState.setBackgroundResource(R.drawable.state_answered);
					break;
				default:
					break;
				}
				
				// This check runs after the state switch, so a collected question shows the
				// collect icon in place of its answer-state icon.
				if (info.IsCollect == 1) {
					ivState.setBackgroundResource(R.drawable.state_collect);
				}
				
				// The user's own head photo is shown only when the asker is the logged-in user. Either
				// the user's avatar URL is loaded, or a gender-based default is used when the URL is
				// empty. Other askers get the default, also on a recycled row.
				if (mUser.LOGINID.equals(info.TIWENREN)) {

					// TOUXIANG must be non-null here, because length() is called on it directly;
					// the same holds for XINGBIE.
					if (mUser.TOUXIANG.length() > 0) {
						ImageUtils.downImageWithInit(mContext,
								R.drawable.user_default,
								R.drawable.user_default, mUser.TOUXIANG,
								imgheadPhoto);
					} else {
						if (mUser.XINGBIE.equals("女")) {
							imgheadPhoto.setImageResource(R.drawable.girls_default);
						} else {
							imgheadPhoto.setImageResource(R.drawable.user_default);
						}
					}
				} else {
					imgheadPhoto.setImageResource(R.drawable.user_default);
				}

			}
			// The listener is attached even when info is null; the click handler itself checks for
			// a null info and an empty URL and then does nothing.
			ivQuestionPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (info != null && info.TUPIANURL != null
							&& info.TUPIANURL.length() != 0) {
						Intent intent = new Intent(mContext,
								QuestionPicViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", info.TUPIANURL);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * colorid is resolved to a colour value through the resources before use, so a resource id,
	 * not a colour value, must be passed.
	 */
	private void setMarkText(TextView tvMark, String title, int colorid,
			int bgId) {
		tvMark.setText(title);
		tvMark.setTextColor(mContext.getResources().getColor(colorid));
		tvMark.setBackgroundResource(bgId);
	}

}
