/*
 * Shows a paged list of questions related to the "zhishidian" extra, fetching nine rows at a time
 * from a web service and appending them. Pulling down, pulling up and scrolling to the bottom all
 * call LoadDateFormServer. That method runs in the background and lets only one fetch run at a
 * time, and it uses the current row count as the start offset. New rows are appended on the main
 * thread. Tapping a row stores that question in the application object and opens
 * QuestionDetailActivity_ with relate=1. A rightward swipe in the left half of the screen closes
 * the screen.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.QuestionListAdapter;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@EActivity(R.layout.activity_relate)
@NoTitle
public class RelateActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		AbsListView.OnScrollListener {
    private final String TAG=RelateActivity.class.getSimpleName();
	private Context mContext;
	@ViewById (R.id.idRelateList) PullToRefreshListView mRelateListListView;
	private QuestionListAdapter QuestionAdapter;
	private GestureDetector mGestureDetector;
	/**
	 * Overwritten in onFling with one sixth of the window width, so 300 holds only until the first
	 * fling.
	 */
	private int verticalMinDistance = 300;
	/**
	 * Zero means a fling at any horizontal speed counts.
	 */
	private int minVelocity = 0;	
	private ListView mListView;
	@SystemService WindowManager wm;
	/**
	 * All rows shown; it changes only on the main thread, and its size is the offset for the next
	 * page.
	 */
	private ArrayList<WentiAndDaan> relateWentiList = new ArrayList<WentiAndDaan>();
	private ArrayList<WentiAndDaan> fetchedPage = new ArrayList<WentiAndDaan>();
	/**
	 * Set under the lock in LoadDateFormServer and cleared only after the rows are appended, so a
	 * new load never reads a size that misses the previous page.
	 */
	private volatile boolean bLoading = false;
	@Extra("zhishidian") String zhishidian="";
	/**
	 * A page that comes back with exactly this many rows means more may follow.
	 */
	private int QUS_ONE_LOAD_NUM = 9;
	
	@AfterViews 
	void init(){
		mContext = this;
		initGesture();
		InitRelateListGridView();
		initBar();
	}
	
	@Click (R.id.idBtnClose)
	void OnClick(View v){
		switch(v.getId()){
		case R.id.idBtnClose:
			finish();
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	/*
	 * 初始化bar
	 */
	void initBar() {
		TitleBar bar = new TitleBar(this);
		bar.setTitle(getString(R.string.detail_relate));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector first, so a swipe over the list can still close
		// the screen; the event is then dispatched as usual.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	/*
	 * 初始化手势关闭
	 */
	private void initGesture(){
		mGestureDetector = new GestureDetector(this);
	    // onFling uses this width both for the half-screen limit and for the swipe distance.
	    nWindowWidth=wm.getDefaultDisplay().getWidth();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
    private int nWindowWidth;
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Example: with width 1080, both x positions must be at most 540, and the finger must move
		// right by more than 1080/6 = 180 pixels.
		if (e1.getX()>nWindowWidth/2 || e2.getX()>nWindowWidth/2){
			return false;
		}
		verticalMinDistance = nWindowWidth/6;
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) { // 向左滑动，不处理
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) { // 向右滑动
			this.finish();
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Always false, so the fling is not consumed here.
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
	/*
	 * 
	 * 初始化相似问题的列表
	 */
	private void InitRelateListGridView()
	{
		NetUtil.checkNet(mContext);
		
		QuestionAdapter = new QuestionListAdapter(mContext, relateWentiList);
		// Enables pull-up as well as pull-down; setHasMoreData later turns pull-up off once a
		// short page arrives.
		mRelateListListView.setPullLoadEnabled(true);//可以上拉和下拉加载更多		
		mListView = mRelateListListView.getRefreshableView();
		mListView.setAdapter(QuestionAdapter);		
		mListView.setOnScrollListener(this);	
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setDividerHeight(0);
		mListView.setSelector(R.color.android_transparent);
		setLastUpdateTime(mRelateListListView);	
		
		mRelateListListView.doPullRefreshing(true, 500);
		mRelateListListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down does not clear the list; like pull-up, it fetches from offset
				// relateWentiList.size() and appends.
				LoadDateFormServer();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadDateFormServer();				
			}

		});	
		
	}	
	
	@Background
	void LoadDateFormServer()
	{
		// One load at a time: the next one starts from the rows this one adds.
		synchronized (this) {
			// Later calls return at once while a load is running; they are not queued.
			if (bLoading)
				return;
			bLoading = true;
		}
		// bLoading stays true until the previous runnable has copied its rows, so clearing the old
		// page here cannot empty a list still waiting to be appended.
		if (fetchedPage != null) {
			fetchedPage.clear();
			fetchedPage = null;
		}
		// Example: with 18 rows shown, this asks for 9 rows starting at offset 18.
		int nStartPos = relateWentiList.size();
		fetchedPage=WebServiceByRest.FindListCaiByZhiShiDian(zhishidian,nStartPos,QUS_ONE_LOAD_NUM);
		final ArrayList<WentiAndDaan> list = fetchedPage;
		
		LogUtil.i(TAG, "fetchedPage.size() = "+(list == null ? 0 : list.size()));
		
		// The adapter reads relateWentiList while laying out, so rows are added on the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (list != null && list.size() > 0) {
					relateWentiList.addAll(list);
				}
				QuestionAdapter.notifyDataSetChanged();
				// Cleared only after the rows are added, so the next load's offset counts them.
				bLoading = false;
			}
		});
		
		// Example: 9 rows back keeps pull-up on; 4 rows or a null result turn it off.
		if(list != null && list.size()==QUS_ONE_LOAD_NUM){
			SetPullDataOver(mRelateListListView,true);
		}else{
			SetPullDataOver(mRelateListListView,false);
		}
		// Posted after the row-appending runnable, so this refresh also sees the new rows.
		UpdateAdapter(QuestionAdapter);
	}
	
	@UiThread
	void SetPullDataOver(PullToRefreshListView view,boolean hasMoreData)
	{
		// Both indicators are ended because any of the three triggers may have started the load.
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		view.setHasMoreData(hasMoreData);
		setLastUpdateTime(view);	
	}
	
	@UiThread
	void UpdateAdapter(QuestionListAdapter adapter)
	{
		adapter.notifyDataSetChanged();
	}
	private void setLastUpdateTime(PullToRefreshListView view) {
		String text = DateTimeUtil.getCurTimeToStringWithMin();
		view.setLastUpdatedLabel(text);
	}
	private int visibleLastIndex; // 最后的可视项索引
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 4 visible gives last visible index 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = view.getAdapter().getCount() - 1; // 数据集最后一项的索引
		// Loads only when scrolling stops with the adapter's last row in view; if a fetch is
		// already running, LoadDateFormServer drops the call.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			// 滚动到底部时加载更多
			Log.i("LOADMORE", "loading...");
			LoadDateFormServer();
		}		
	}	
	
	
	/*
	 *
	 *点开单条问题
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			
			// The chosen question goes through the application object rather than the intent;
			// relate=1 is the only extra set.
			MyApplication.getInstance().wentiAndDaan = relateWentiList.get(position);			
			Intent intent = new Intent(RelateActivity.this,
					QuestionDetailActivity_.class);
			
			Bundle bundle = new Bundle();			
			intent.putExtra("relate", 1);
			intent.putExtras(bundle);
			RelateActivity.this.startActivity(intent);
		}
		
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session timing that onResume started.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			//点击单条问题
			case 1:
				// arg1 of 1 opens the question at index arg2, the same way the item click listener
				// does.
				MyApplication.getInstance().wentiAndDaan = relateWentiList.get(msg.arg2);
				Intent intent = new Intent(mContext,
						QuestionDetailActivity_.class);
				Bundle bundle = new Bundle();			
				intent.putExtra("relate", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
				
				default:
					break;
			}
		}
	};
}
