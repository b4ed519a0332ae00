/*
 * Binds PullToRefreshBase to a ListView created in code and uses the shared AbsListView edge tests
 * for both pull directions. Callers set the adapter through getRefreshableView.
 */
package com.hp.classes.answer.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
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
