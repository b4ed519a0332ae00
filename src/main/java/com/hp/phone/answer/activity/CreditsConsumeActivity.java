/*
 * Shows the signed-in user's credit consumption records in a pull-to-refresh list, fetched from
 * the server nine records at a time. init wires up the list and starts a pull-down refresh.
 * Pull-down, pull-up and scrolling to the last row all call LoadRecordsFromServer on a background
 * thread. That method lets only one load run at a time through bLoading, uses bPullDown to choose
 * between reloading from offset 0 and appending after the records already held, then hands off to
 * SetPullDataOver on the UI thread to close the refresh indicators and redraw.
 */
package com.hp.phone.answer.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.CreditsConsumeListAdapter;
import com.hp.phone.answer.entity.SwitchRecorder;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@NoTitle
@EActivity(R.layout.activity_credits_consume)
public class CreditsConsumeActivity extends BaseActivity implements
		OnScrollListener {
	private final String TAG = "ConsumeCostActivity";

	/**
	 * All records loaded so far. The adapter is given this same list instance in init, so it is
	 * cleared and appended in place rather than replaced.
	 */
	private ArrayList<SwitchRecorder> ConsumeList = new ArrayList<SwitchRecorder>();

	/**
	 * Result of the latest server call, or null when that call returned null. beforeRun clears and
	 * drops it before each new load.
	 */
	private ArrayList<SwitchRecorder> mFetchedPage = new ArrayList<SwitchRecorder>();

	// true表示正在加载页面
	private volatile boolean bLoading = false;
	// true: the next load is a pull-down, which reloads from the top
	private volatile boolean bPullDown = false;

	@ViewById(R.id.idListCreditsConsume)
	PullToRefreshListView mRefreshListView;

	private ListView mListView;

	private CreditsConsumeListAdapter listAdapter;
	
	@ViewById(R.id.idNoContent)
	LinearLayout llNoContent;

	private int visibleLastIndex = 0; // 最后的可视项索引

	@AfterViews
	void init() {

		listAdapter = new CreditsConsumeListAdapter(this);

		mRefreshListView.setPullLoadEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setAdapter(listAdapter);
		listAdapter.SetAdapterData(ConsumeList);
		setLastUpdateTime(mRefreshListView);
		mListView.setOnScrollListener(this);
		mListView.setDividerHeight(0);
		mListView.setSelector(R.color.person_line_bac);

		// 下拉刷新头部和底部初始化
		mRefreshListView.doPullRefreshing(true, 500);
		mRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Set before loading so the next load starts at offset 0 and replaces the
						// list instead of appending to it.
						bPullDown = true;
						LoadRecordsFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Leaves bPullDown false, so the request starts after the records already
						// loaded.
						LoadRecordsFromServer();
					}
				});

	}

	@Background
	void LoadRecordsFromServer() {

		// A second pull or scroll while a load runs starts nothing: the running load completes
		// both refresh headers.
		synchronized (this) {
			if (bLoading)
				return;
			beforeRun();
		}
		// Read once and reset so later pull-ups or scrolls append. For example, with 18 records
		// held, a reload requests from offset 0 and an append requests from 18.
		boolean reload = bPullDown;
		bPullDown = false;

		int nStartPos = reload ? 0 : ConsumeList.size();
		mFetchedPage = WebServiceByRest.CreditsConsumeRecFindList(MyApplication
				.getInstance().user.GUID_ID,
				String.valueOf(nStartPos), "9");

		// The list is cleared only when the reload returned a list, so a failed reload keeps the
		// records already shown.
		if (reload && mFetchedPage != null) {
			ConsumeList.clear();
		}
		if (mFetchedPage != null && mFetchedPage.size() > 0) {
			ConsumeList.addAll(mFetchedPage);
		}
		// Only a full page of 9 counts as "more". A page of 5, or a null result, passes false to
		// setHasMoreData.
		boolean more = mFetchedPage != null && mFetchedPage.size() == 9;
		// Cleared before the UI update is posted, so a new load may start while SetPullDataOver is
		// still pending.
		bLoading = false;

		if (more)
			SetPullDataOver(mRefreshListView, true);
		else
			SetPullDataOver(mRefreshListView, false);
	}

	/**
	 * Called only inside the synchronized block, so checking and setting bLoading happen as one
	 * step.
	 */
	protected void beforeRun() {
		if (!bLoading) {
			bLoading = true;

			if (mFetchedPage != null) {
				mFetchedPage.clear();
				mFetchedPage = null;
			}
		}
	}

	private void setLastUpdateTime(PullToRefreshListView view) {
		String text = DateTimeUtil.getCurTimeToStringWithMin();
		view.setLastUpdatedLabel(text);
	}

	@UiThread
	void SetPullDataOver(PullToRefreshListView view, boolean hasMoreData) {
		
		// An empty ConsumeList after a load hides the list and shows the idNoContent layout
		// instead.
		if(ConsumeList.size()==0){
			mRefreshListView.setVisibility(View.GONE);
			llNoContent.setVisibility(View.VISIBLE);
		}
		else{
			mRefreshListView.setVisibility(View.VISIBLE);
			llNoContent.setVisibility(View.GONE);
		}

		// Both indicators are completed because a pull-down, a pull-up or a scroll may have
		// started this load.
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		view.setHasMoreData(hasMoreData);
		setLastUpdateTime(view);

		UpdateAdapter(listAdapter);
	}

	void UpdateAdapter(CreditsConsumeListAdapter adapter) {
		adapter.notifyDataSetChanged();
	}

	@Click(R.id.idBtnClose)
	void Onclick(View v) {
		switch (v.getId()) {
		case R.id.idBtnClose:
			finish();
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the last row visible. For example, with an
		// adapter count of 9 and rows 3 to 8 on screen, visibleLastIndex is 8, which equals
		// itemsLastIndex.
		int itemsLastIndex = view.getAdapter().getCount() - 1; // 数据集最后一项的索引
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {

			LoadRecordsFromServer();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 3 with 6 rows visible gives 3 + 6 - 1 = 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
