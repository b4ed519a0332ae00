/*
 * A header or footer view for pull gestures. PullToRefreshBase makes one of each and calls onPull
 * with the pull ratio to turn the arrow. It calls setState to swap the progress view, the arrow
 * and the hint text. The height measured once in the constructor is the threshold the container
 * uses both to hide the view and to decide whether a release refreshes.
 */
package com.hp.classes.answer.widget.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hp.phone.wenba.R;

/**
 * 下拉刷新的头部或上拉加载的底部：箭头随拉动转向，文字随状态变化
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final boolean mHeader;
	private final View mProgress;
	private final TextView mArrow;
	private final TextView mHint;
	private final TextView mTime;
	private final int mContentSize;
	/**
	 * Starting at NONE keeps the constructor's setState(RESET) from hitting the same-state early
	 * return, so the reset texts and visibilities really get applied.
	 */
	private State mState = State.NONE;

	/**
	 * @param header true 为头部（下拉刷新），false 为底部（上拉加载）
	 */
	public LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		LayoutInflater.from(context).inflate(R.layout.pull_refresh_loading, this, true);
		mProgress = findViewById(R.id.pull_refresh_progress);
		mArrow = (TextView) findViewById(R.id.pull_refresh_arrow);
		mHint = (TextView) findViewById(R.id.pull_refresh_hint);
		mTime = (TextView) findViewById(R.id.pull_refresh_time);
		mArrow.setText(header ? "↓" : "↑");
		if (!header) {
			mTime.setVisibility(View.GONE);
		}
		setState(State.RESET);
		// Measuring with UNSPECIFIED specs gives the natural height without a parent, which the
		// container needs before any layout pass to set its negative padding.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mContentSize = getMeasuredHeight();
	}

	/** 高度（像素），拉过它松手即刷新 */
	@Override
	public int getContentSize() {
		return mContentSize;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void onPull(float scale) {
		// Clamped to half a turn: scale 0.5 gives 90 degrees, and 1.4 gives 180.
		mArrow.setRotation(180 * Math.min(scale, 1f));
	}

	@Override
	public void setState(State state) {
		// pullBy calls this on every move event, so a repeated state returns here and does
		// nothing.
		if (mState == state) {
			return;
		}
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mArrow.setVisibility(refreshing || state == State.NO_MORE_DATA ? View.GONE : View.VISIBLE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHint.setText(mHeader ? "松开后刷新" : "松开后加载");
			break;
		case REFRESHING:
			mHint.setText(mHeader ? "正在刷新..." : "正在加载...");
			break;
		case NO_MORE_DATA:
			mHint.setText("没有更多数据了");
			break;
		default:
			// PULL_TO_REFRESH keeps the rotation onPull just set, while RESET and NONE put the
			// arrow back upright.
			if (state != State.PULL_TO_REFRESH) {
				mArrow.setRotation(0);
			}
			mHint.setText(mHeader ? "下拉可以刷新" : "上拉可以加载更多");
			break;
		}
	}

	void setLastUpdatedLabel(CharSequence label) {
		mTime.setText("最后更新：" + label);
	}
}
