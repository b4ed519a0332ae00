/*
 * A vertical container that holds the header, the content view and the footer. Its negative
 * padding hides the header and footer until it scrolls. Touch events pass through
 * onInterceptTouchEvent and onTouchEvent into startDragIfReady, then into pullBy on each move and
 * releasePull on up or cancel. releasePull either starts a refresh through startRefreshing or
 * scrolls back to 0. While either layout is REFRESHING no drag can begin, and the caller must end
 * the refresh with onPullDownRefreshComplete or onPullUpRefreshComplete. Subclasses supply the
 * content view and the at-top and at-bottom tests.
 */
package com.hp.classes.answer.widget.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.hp.classes.answer.widget.pullrefresh.ILoadingLayout.State;

/**
 * 可下拉刷新、上拉加载的容器：头部、内容View、底部竖排，头部和底部平时藏在可见区外，拉动时滚动露出
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉松手后加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.5f;
	/**
	 * Milliseconds for each animated scroll in scrollToY.
	 */
	private static final int SCROLL_DURATION = 150;

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled = false;
	/**
	 * True from the move that passes startDragIfReady until up or cancel. While it is true this
	 * view intercepts and consumes the gesture.
	 */
	private boolean mIsBeingDragged = false;
	/**
	 * Set when a drag starts and kept for the rest of the gesture: true drives the header with a
	 * negative scroll, false the footer with a positive scroll.
	 */
	private boolean mPullingDown;
	/**
	 * Y of the last handled event. During a drag it advances on every move, so pullBy gets
	 * per-event deltas.
	 */
	private float mLastY;
	private final int mTouchSlop;
	/**
	 * Only one scroll animation runs at a time, because scrollToY cancels the previous one.
	 */
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called from this constructor, so subclass fields are not yet initialised when
		// createRefreshableView runs.
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content view all the space left after the header and
		// footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 负的内边距把头部和底部推到可见区外，内容View正好占满
		setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
	}

	protected abstract T createRefreshableView(Context context);

	/** 内容已在顶端，可下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容已在底端，可上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 是否可上拉加载更多 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 延迟delayMillis后显示刷新中的头部并回调onPullDownToRefresh（监听器在那时取，可在本调用之后设置）
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Rechecked when the delay ends, so a refresh started by a drag in the meantime is
				// not started twice.
				if (!isRefreshing()) {
					startRefreshing(true, smoothScroll);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Acts only while the header is refreshing, so repeated calls are ignored. Scrolling to 0
		// hides the header again.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			scrollToY(0, true);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
			scrollToY(0, true);
		}
	}

	/** false 时底部显示没有更多数据，并不再能上拉 */
	public void setHasMoreData(boolean hasMoreData) {
		// NO_MORE_DATA hides the arrow and makes startDragIfReady refuse upward pulls. Passing
		// true clears only that state.
		if (!hasMoreData) {
			mFooterLayout.setState(State.NO_MORE_DATA);
		} else if (mFooterLayout.getState() == State.NO_MORE_DATA) {
			mFooterLayout.setState(State.RESET);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// Every gesture starts undragged. Returning true from here once a drag starts takes
			// the rest of the gesture away from the content view.
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfReady(ev.getY() - mLastY);
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// Returning true on down keeps the later move and up events coming here when no child
			// took the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				pullBy(ev.getY() - mLastY);
				mLastY = ev.getY();
			} else {
				// mLastY is not advanced before a drag starts, so the distance keeps growing from
				// the down point until it passes the touch slop.
				startDragIfReady(ev.getY() - mLastY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				releasePull();
			}
			return true;
		}
		return false;
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING
				|| mFooterLayout.getState() == State.REFRESHING;
	}

	private void startDragIfReady(float deltaY) {
		// Moves within the touch slop, and every move while a refresh runs, start nothing.
		if (isRefreshing() || Math.abs(deltaY) <= mTouchSlop) {
			return;
		}
		// A positive delta means the finger moved down, which pulls the header. Moving up pulls
		// the footer only when loading is enabled, more data remains and the content is at its
		// bottom.
		if (deltaY > 0 && isReadyForPullDown()) {
			mIsBeingDragged = true;
			mPullingDown = true;
		} else if (deltaY < 0 && mPullLoadEnabled
				&& mFooterLayout.getState() != State.NO_MORE_DATA && isReadyForPullUp()) {
			mIsBeingDragged = true;
			mPullingDown = false;
		}
	}

	private void pullBy(float deltaY) {
		LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
		// The finger movement is divided by FRICTION and subtracted from the scroll. For example,
		// a scroll of -40 with a 50 px downward move gives -40 - 20 = -60.
		int y = getScrollY() - (int) (deltaY / FRICTION);
		// Clamped at 0, so reversing a header pull stops at the rest position instead of showing
		// the footer, and the other way round.
		y = mPullingDown ? Math.min(0, y) : Math.max(0, y);
		scrollToY(y, false);
		float scale = Math.abs(y) / (float) layout.getContentSize();
		layout.onPull(scale);
		// Past the content size the state flips to RELEASE_TO_REFRESH. With a 120 px header, a
		// scroll of -150 gives scale 1.25.
		layout.setState(scale > 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	private void releasePull() {
		LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
		// Only a pull that ended past the threshold refreshes. A shorter pull resets and scrolls
		// back.
		if (layout.getState() == State.RELEASE_TO_REFRESH) {
			startRefreshing(mPullingDown, true);
		} else {
			layout.setState(State.RESET);
			scrollToY(0, true);
		}
	}

	private void startRefreshing(boolean pullDown, boolean smoothScroll) {
		if (pullDown) {
			mHeaderLayout.setState(State.REFRESHING);
			// Scrolling to exactly the content size leaves the whole header showing while it
			// refreshes. The footer uses the positive value.
			scrollToY(-mHeaderLayout.getContentSize(), smoothScroll);
		} else {
			mFooterLayout.setState(State.REFRESHING);
			scrollToY(mFooterLayout.getContentSize(), smoothScroll);
		}
		// The listener is read now, at refresh time. If it is null, only the view changes.
		if (mRefreshListener != null) {
			if (pullDown) {
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void scrollToY(int y, boolean smooth) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
		if (!smooth) {
			scrollTo(0, y);
			return;
		}
		// Animates from the current scroll, so it continues from wherever a drag or a cancelled
		// animation left the view.
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/** 列表第一项完整显示（或没有项） */
	static boolean isAbsListViewAtTop(AbsListView view) {
		// An empty list counts as at the top and can always be pulled.
		if (view.getChildCount() == 0) {
			return true;
		}
		// Position 0 alone is not enough, because its row may be partly scrolled off. Its top must
		// also be at or below the list padding.
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getListPaddingTop();
	}

	/** 列表最后一项完整显示（或没有项） */
	static boolean isAbsListViewAtBottom(AbsListView view) {
		int childCount = view.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// The same test at the other end: the last adapter position is visible and its bottom lies
		// within the height minus the bottom padding.
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getChildAt(childCount - 1).getBottom() <= view.getHeight()
						- view.getListPaddingBottom();
	}
}
