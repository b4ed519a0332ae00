/*
 * Binds PullToRefreshBase to a GridView created in code and uses the shared AbsListView edge tests
 * for both pull directions. Callers set columns and the adapter through getRefreshableView.
 */
package com.hp.classes.answer.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isAbsListViewAtTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isAbsListViewAtBottom(getRefreshableView());
	}
}
