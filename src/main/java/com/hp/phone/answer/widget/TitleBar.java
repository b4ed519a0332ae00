/*
 * Wraps a title bar already present in an activity. It looks up the back, title, right, coin and
 * filter-tab child views by resource id once and keeps them in fields. The setters then switch
 * each child between VISIBLE and GONE or set its text, and a click on the back view finishes the
 * owning activity.
 */
package com.hp.phone.answer.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.phone.wenba.R;

public class TitleBar implements View.OnClickListener {

	public Activity mActivity;
	public TextView mTvLeft;
	public TextView mTvRight;
	public TextView mTvTitle;
	public ViewGroup mLayout;

	public TextView mTvCoin;

	// 日期格式的头部控制栏
	public RelativeLayout lyDataSelect;
	TextView tvDate;
	ImageView tvDate_dropDown;

	/**
	 * Uses the common_title_bar layout as the root in which every child view is searched.
	 */
	public TitleBar(Activity act) {
		this(act, R.id.common_title_bar);
	}

	private ExpandTabView expandTabView;

	/**
	 * Finds the root inside the activity's content. The date-select fields are not looked up here
	 * and stay null, so the date methods need the View constructor.
	 */
	public TitleBar(Activity act, int layout_id) {
		mActivity = act;
		mLayout = (ViewGroup) act.findViewById(layout_id);
		mTvLeft = (TextView) mLayout.findViewById(R.id.titlebar_left_tv);
		mTvTitle = (TextView) mLayout.findViewById(R.id.titlebar_content_tv);
		expandTabView = (ExpandTabView) mLayout
				.findViewById(R.id.expandtab_view);
		mTvRight = (TextView) mLayout.findViewById(R.id.titlebar_right_tv);

		mTvCoin = (TextView) mLayout.findViewById(R.id.titlebar_coin_tv);

		// Only the back view gets this listener, which is why onClick handles a single id.
		mTvLeft.setOnClickListener(this);
	}

	public TitleBar(Activity act, View view) {
		mActivity = act;
		mTvLeft = (TextView) view.findViewById(R.id.titlebar_left_tv);
		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);

		mTvTitle = (TextView) view.findViewById(R.id.titlebar_content_tv);
		mTvRight = (TextView) view.findViewById(R.id.titlebar_right_tv);

		lyDataSelect = (RelativeLayout) view.findViewById(R.id.lyDataSelect);
		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		mTvCoin = (TextView) view.findViewById(R.id.titlebar_coin_tv);

		tvDate_dropDown = (ImageView) view.findViewById(R.id.tvDate_dropDown);
		mTvLeft.setOnClickListener(this);
	}

	/**
	 * 帮我答题头部：隐藏标题，显示筛选栏
	 */
	public void setHelpQuestionTitle() {
		// Hiding the title with GONE frees its space for the filter tabs found under the same
		// root.
		mTvTitle.setVisibility(View.GONE);
		expandTabView.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取日期选择布局
	 * 
	 * @return
	 */
	public RelativeLayout getDateIN3Title() {
		return lyDataSelect;
	}

	public ExpandTabView getHelpQuestionTitle() {
		return expandTabView;
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden right view takes no layout space.
	 */
	public void enableRight(boolean right) {
		if (right) {
			mTvRight.setVisibility(View.VISIBLE);
		} else {
			mTvRight.setVisibility(View.GONE);
		}
	}

	public void enableCoin(boolean coins) {
		if (coins) {
			mTvCoin.setVisibility(View.VISIBLE);
		} else {
			mTvCoin.setVisibility(View.GONE);
		}
	}

	public void enableBack(boolean back) {
		if (back) {
			mTvLeft.setVisibility(View.VISIBLE);
		} else {
			mTvLeft.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_tv:
			mActivity.finish();
			break;
		}
	}

	public void setDateVisible(boolean isVisible) {
		if (isVisible) {
			lyDataSelect.setVisibility(View.VISIBLE);
		} else {
			lyDataSelect.setVisibility(View.GONE);
		}
	}

	public TextView getDate_tvDate() {
		return tvDate;
	}

	public ImageView getDate_tvDate_dropDown() {
		return tvDate_dropDown;
	}

}
