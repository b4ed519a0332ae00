/*
 * Shows a paged list of topics with a header row of campaign links, in a pull-to-refresh list.
 * init sets up the title, the swipe gesture and the list, then a background call fills the header.
 * Each page of up to 18 topics comes from one of three server queries, chosen by mCircleName, on a
 * pull-down, a pull-up or reaching the end of the list, and is added to circleTopicList on the
 * main thread. mSortType, set from the sort popup, is shared by all these loads. Delete results
 * and the adapter's open and share requests come back as mHandler messages.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.CircleTopicListAdapter;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.ShareTool;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@EActivity(R.layout.activity_circle_topic)
@NoTitle
public class CircleTopicActivity extends BaseActivity implements
		OnGestureListener, OnScrollListener {
	@ViewById(R.id.idBtnClose)
	TextView mTvClose;
	@ViewById(R.id.idAddTopic)
	Button btnAddTopic;
	@ViewById(R.id.idCircleTopicList)
	PullToRefreshListView mRefreshListView;
	@ViewById(R.id.tvDate)
	TextView tvDate;
	/**
	 * Besides being the title, this exact text picks the query in LoadDateFormServer and decides
	 * whether the sort selector, the add button and long-press delete are offered.
	 */
	@Extra("circle_name")
	String mCircleName;
	/**
	 * Passed as-is to every server query and to the add-topic screen.
	 */
	@Extra("type")
	String mCurrenttype;
	private boolean mByNewestReply = false;
	/**
	 * Starts as "2" to match mByNewestReply being false (newest posts).
	 */
	private String mSortType = "2";
	private ListView mListView;
	private CircleTopicListAdapter circleTopicAdapter;
	private GestureDetector mGestureDetector;
	private PopupWindow popupWindow;
	private int nWindowWidth;
	@SystemService
	WindowManager wm;
	private final String TAG = CircleTopicActivity.class.getSimpleName();
    /**
     * Overwritten with a sixth of the screen width on every fling, so 300 is never used as the
     * threshold.
     */
    private int verticalMinDistance = 300;
    /**
     * Zero lets a fling of any nonzero horizontal speed count once it covers the distance.
     */
    private int minVelocity = 0;
    private List<CampaigInfo> mCamList = new ArrayList<CampaigInfo>(); 
	private Activity mContext;
	private View mDividerHeightView;
	private LinearLayout mLyContent;
	@ViewById(R.id.campaig_grid)
	GridView mCampaigGridView;
	
	private LoadingDialog loadingDialog;
	
	private static final int MSG_QUESTION_DEL_SUCCESS = 100;
	private static final int MSG_QUESTION_DEL_FAIL = 101;

	private ArrayList<CircleTopic> circleTopicList = new ArrayList<CircleTopic>();
	/**
	 * Holds the result of the latest load; it is cleared and replaced at the start of each one,
	 * inside the lock.
	 */
	private ArrayList<CircleTopic> fetchedPage = new ArrayList<CircleTopic>();
	CircleTopic circleTopic = MyApplication.getInstance().circleTopic;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Page size: both the count sent to the server and the size that signals more data may follow.
	 */
	private int QUS_ONE_LOAD_NUM = 18;
	private int visibleLastIndex; // 最后一个item的index
	/**
	 * Serializes LoadDateFormServer, so a pull-up and a scroll-end load cannot compute the same
	 * start offset at once.
	 */
	private Object lock = new Object();
	private AlertDialog myDialog;
	/**
	 * Share service handed to each ShareTool when a row asks to share.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("http://share.example/Html/Down.html",
					RequestType.SOCIAL);

	@AfterViews
	void init() {
		new DisplayImageOptions.Builder()
				.showImageOnLoading(R.anim.loading_anim)
				.showImageForEmptyUri(R.drawable.ic_empty).bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.build();
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.idCircleTopicList);
		mContext = this;
		// InitListView must run before loadCampaiginfo, because it creates the header that sets
		// mLyContent and mDividerHeightView, which the campaign result then fills or hides.
		initTitle();
		initGesture();
		InitListView();
		loadCampaiginfo();

	}

	private void initTitle() {

		mTvClose.setText(mCircleName);
		// The personal lists, "我的帖子" and "我的回复", hide the sort selector and the add button; every
		// other name shows them.
		if (mCircleName.equals("我的帖子") | mCircleName.equals("我的回复")) {
			tvDate.setVisibility(View.GONE);
			btnAddTopic.setVisibility(View.GONE);
		} else {
			tvDate.setVisibility(View.VISIBLE);
			btnAddTopic.setVisibility(View.VISIBLE);
		}

		// The label follows mByNewestReply, which starts false, so it first reads "最新发布".
		if (mByNewestReply)
			tvDate.setText("最新回复");
		else
			tvDate.setText("最新发布");

	}

	@Background
	void loadCampaiginfo() {
        // Runs off the main thread; the numeric arguments are passed through unchanged.
        mCamList = WebServiceByRest.getCampaigInfoToService(4,mCurrenttype,3);
		// A non-empty result is handed to the main thread as message 4 to build the header rows; a
		// null or empty one only hides the header divider.
		if (mCamList != null && mCamList.size() != 0) {
			mHandler.sendEmptyMessage(4);
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mDividerHeightView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Click({ R.id.idBtnClose, R.id.tvDate, R.id.idAddTopic })
	void OnClick(View v) {
		switch (v.getId()) {
		case R.id.idBtnClose:
			finish();
			break;
		// Tapping the sort label toggles the popup: it closes an open one, otherwise it builds and
		// shows a new one.
		case R.id.tvDate:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popuDateSelecetWindow();
			}
			break;
		case R.id.idAddTopic: {
			// The new topic screen receives the same type, so it posts to the list being shown.
			Intent intent = new Intent(this, AddCircleTopicActicity_.class);
			intent.putExtra("type", mCurrenttype);
			startActivity(intent);
		}
			break;

		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void popuDateSelecetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.question_date_select, null);
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);
		TextView date_select_in3 = (TextView) view
				.findViewById(R.id.date_select_in3);
		TextView date_select_out3 = (TextView) view
				.findViewById(R.id.date_select_out3);
		ImageView iv_select_in3 = (ImageView) view
				.findViewById(R.id.iv_select_in3);
		ImageView iv_select_out3 = (ImageView) view
				.findViewById(R.id.iv_select_out3);
		date_select_in3.setText("最新回复");
		date_select_out3.setText("最新发布");
		// The check mark marks the order now in use: the reply row when mByNewestReply is true,
		// the post row otherwise.
		if (mByNewestReply) {
			iv_select_in3.setVisibility(View.VISIBLE);
			iv_select_out3.setVisibility(View.GONE);
		} else {
			iv_select_in3.setVisibility(View.GONE);
			iv_select_out3.setVisibility(View.VISIBLE);
		}
		layout1.setOnClickListener(new OnClickListener() {
			// "1" asks the server for newest replies and "2" for newest posts. mSortType is kept so
			// later pull and scroll loads use the same order.
			@Override
			public void onClick(View v) {
				tvDate.setText("最新回复");
				mByNewestReply = true;
				dismiss();
				// Each choice reloads from offset 0 with the new order, and the loading dialog is
				// closed at the end of that load.
				startLoadingDialog("正在加载信息,请稍等...");
				mSortType = "1";
				LoadDateFormServer(true,mSortType);
			}
		});

		layout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvDate.setText("最新发布");
				mByNewestReply = false;
				dismiss();
				startLoadingDialog("正在加载信息,请稍等...");
				mSortType = "2";
				LoadDateFormServer(true,mSortType);
			}
		});

		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		// With outside touches allowed, setting a background drawable lets a tap outside close the
		// popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Dropped 10 pixels below the sort label.
		popupWindow.showAsDropDown(tvDate, 0, 10);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Every touch goes to the gesture detector first, then to normal dispatch, so flings are seen
	 * anywhere while the list still scrolls and taps still work.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void initGesture() {
		mGestureDetector = new GestureDetector(this);
		// Width is read once here; onFling uses it for both the left-half check and the distance
		// threshold.
		nWindowWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only flings that start and end in the left half count; for a width of 1080, both x
		// values must be at most 540.
		if (e1.getX() > nWindowWidth / 2 || e2.getX() > nWindowWidth / 2) // 禁止右边滑动区域
			return false;
		// For a width of 1080 this is 180, so a rightward fling of more than 180 pixels closes the
		// screen.
		verticalMinDistance = nWindowWidth / 6;
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) // 向左手势
		{

		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) // 向右手势
		{
			this.finish();

			// 动画使用逆动画
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returns false so the fling is not treated as consumed.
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

	private void InitListView() {
		// Checks the network before the list is built; the list is set up whatever the result.
		NetUtil.checkNet(mContext);
		circleTopicAdapter = new CircleTopicListAdapter(mContext, mHandler,
				circleTopicList);
		mRefreshListView.setPullLoadEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		// The header must be added before setAdapter, because the campaign row lives in it.
		initListViewHeader();
		mListView.setAdapter(circleTopicAdapter);
		setLastUpdateTime(mRefreshListView);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClick);
		mListView.setDivider(null);
		mListView.setSelector(R.color.android_transparent);

		// Starts a pull-down refresh with an 800 ms delay, showing the refresh state while the
		// list is first shown.
		mRefreshListView.doPullRefreshing(true, 800);
		mRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
							// Pull-down reloads from offset 0; pull-up appends from the current
							// row count. Both use the current mSortType.
							LoadDateFormServer(true,mSortType);
						Log.i(TAG, "下拉刷新 ");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadDateFormServer(false,mSortType);
					}
				});

	}
	
	void initListViewHeader() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.campaign_header, null);
		mLyContent = (LinearLayout) view.findViewById(R.id.campaign_ly);
		mDividerHeightView = view.findViewById(R.id.divider_height);
		mListView.addHeaderView(view);
	}

	/**
	 * Runs on the main thread through message 4. Each campaign adds one inflated row to
	 * mLyContent.
	 */
	void updateCampaignHeader() {
		for (int i = 0; i < mCamList.size(); i++) {
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.campaig_item, null);
			View lyContent = itemView.findViewById(R.id.campaig_content_ly);
			// The loop index is copied to a final so each row's click opens its own campaign.
			final int j = i;
			TextView tvName = (TextView) itemView.findViewById(R.id.tvname);
			TextView tvTitle = (TextView)itemView.findViewById(R.id.campaig_title_tv);
			tvTitle.setText("帖子");
			tvName.setText(mCamList.get(i).Title);
			

			lyContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CampaigInfo info = mCamList.get(j);
					Intent intent = new Intent(CircleTopicActivity.this,
							CampaignDetailActivity_.class);
					intent.putExtra("campaiginfo", info);
					startActivity(intent);
				}
			});

			mLyContent.addView(itemView);
			circleTopicAdapter.notifyDataSetChanged();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages 1 and 2 end both pull states; 1 means the last page was full, so more can
			// be pulled, and 2 means the list has ended.
			case 1:
				SetPullDataOver(mRefreshListView, true);
				break;
			case 2:
				SetPullDataOver(mRefreshListView, false);
				break;
			case 4:
				updateCampaignHeader();
				break;
			case MSG_QUESTION_DEL_FAIL:
				ToastUtil.showShortText(CircleTopicActivity.this, "删除帖子失败!");
				stopLoadingDialog();
				break;
			case MSG_QUESTION_DEL_SUCCESS:
				// obj holds the deleted topic, taken at the long press; it is removed by its id,
				// since a refresh may have moved or loaded it anew.
				for (int i = 0; i < circleTopicList.size(); i++) {
					if (circleTopicList.get(i).GUID_ID.equals(((CircleTopic) msg.obj).GUID_ID)) {
						circleTopicList.remove(i);
						break;
					}
				}
				UpdateAdapter(circleTopicAdapter);
				ToastUtil.showShortText(CircleTopicActivity.this, "删除帖子成功!");
				stopLoadingDialog();
				break;
			}

			// Checked after the switch for every message. Empty messages carry arg1 0 and skip it,
			// while the adapter's requests put 1 (open) or 4 (share) in arg1 and a row index in
			// arg2.
			if (msg.arg1 == 1) {
				// The index is checked against the current size, because the list may have shrunk
				// since the row sent it.
				if (circleTopicList.size() > msg.arg2) {
					CircleTopic info = circleTopicList.get(msg.arg2);
					if (info != null) {
						MyApplication.getInstance().circleTopic = info;
						CircleTopicDetailActivity_.intent(
								CircleTopicActivity.this).start();
					}
				}
			} else if (msg.arg1 == 4) {// 分享
				ShareTool shareTool = new ShareTool(mContext, mController,
						circleTopicList.get(msg.arg2).Context,
						circleTopicList.get(msg.arg2).Img);
				shareTool.shareContent();
			}
		}
	};

	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the list's own adapter, which accounts for the header; the
			// header row was added without data, so it gives null and opens nothing.
			CircleTopic info = (CircleTopic) parent.getAdapter().getItem(
					position);
			if (info != null) {
				// The detail screen takes its topic from the application object, so it is stored
				// there before starting.
				MyApplication.getInstance().circleTopic = info;
				CircleTopicDetailActivity_.intent(CircleTopicActivity.this)
						.start();
			}
		}
	};

	OnItemLongClickListener mOnItemLongClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the "我的帖子" list allows deleting by long press, and only a topic row: the
			// campaign header has the id -1.
			if (mCircleName.equals("我的帖子") && id >= 0) {
				// The delete dialog takes an index into circleTopicList, taken from the adapter's
				// item id rather than the list position.
				int topicIndex = (int) parent.getAdapter().getItemId(position);
				DeleteClickQuestion(topicIndex);
			}
			// true when the press was used, or the finger's lift would open the topic as well
			return mCircleName.equals("我的帖子");
		}
	};

	@Background
	void LoadDateFormServer(final boolean isReload,String type) {
		// Runs on a background thread; while the lock is held, a second load waits here.
		synchronized (lock) {
			if (fetchedPage != null) {
				fetchedPage.clear();
				fetchedPage = null;
			}
			// The start offset is 0 on a reload, otherwise the rows already shown; with 36 rows
			// loaded, the next request asks for 18 from offset 36.
			int nStartPos = 0;
			if (isReload)
				nStartPos = 0;
			else
				nStartPos = circleTopicList.size();
			
			if(mCircleName.equals("我的帖子")) 
				fetchedPage = WebServiceByRest.GetCircleList_byUser(mCurrenttype, null, type,nStartPos+"", QUS_ONE_LOAD_NUM+"");

			else if(mCircleName.equals("我的回复"))
				fetchedPage = WebServiceByRest.GetCircleTopicRepaly_byUser(mCurrenttype, null, type,nStartPos+"", QUS_ONE_LOAD_NUM+"");
			
			else
				fetchedPage = WebServiceByRest.GetCircleList_byBanKuai(
						mCurrenttype, type, nStartPos+"", QUS_ONE_LOAD_NUM+"");

			// The adapter reads circleTopicList while laying out, so the rows change on the main
			// thread; the lock is held until they have, so the next load starts after them.
			final List<CircleTopic> page = fetchedPage;
			// The latch keeps this thread waiting until the main thread has changed the rows, so a
			// load that follows counts them: after 18 rows are added, it starts at 18 rather than
			// repeating 0.
			final CountDownLatch added = new CountDownLatch(1);
			mHandler.post(new Runnable() {
				public void run() {
					// A null or empty page leaves the rows untouched, even on a reload, so the old
					// list stays shown.
					if (page != null && page.size() > 0) {
						if (isReload) {
							circleTopicList.clear();
						}
						circleTopicList.addAll(page);
					}
					circleTopicAdapter.notifyDataSetChanged();
					added.countDown();
				}
			});
			try {
				added.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// a full page means more data may follow
			if (fetchedPage != null && fetchedPage.size() == QUS_ONE_LOAD_NUM)
				mHandler.sendEmptyMessage(1);
			else
				mHandler.sendEmptyMessage(2);

			// Scheduled on the main thread; this closes the dialog opened by a sort choice or a
			// delete.
			stopLoadingDialog();
		}
	}

	/**
	 * Ends whichever pull was running, sets whether pull-up can load more, updates the time label
	 * and redraws the rows.
	 */
	void SetPullDataOver(PullToRefreshListView view, boolean hasMoreData) {
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		view.setHasMoreData(hasMoreData);
		setLastUpdateTime(view);
		UpdateAdapter(circleTopicAdapter);
	}

	void UpdateAdapter(CircleTopicListAdapter adapter) {
		adapter.notifyDataSetChanged();
	}

	protected void DeleteClickQuestion(final int pos) {
		// The topic is taken now, so the server call and the later removal refer to it even if the
		// list changes while the dialog is open.
		final CircleTopic info = circleTopicList.get(pos);
		myDialog = new AlertDialog.Builder(CircleTopicActivity.this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.my_tip_diaog);
		TextView tvDiaogContent = (TextView) myDialog.getWindow()
				.findViewById(R.id.MydialogContent);
		tvDiaogContent.setText("是否确定删除当前帖子");
		// 确定
		myDialog.getWindow().findViewById(R.id.MydialogEnter)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						startLoadingDialog("删除帖子中...");
						// The deletion runs on its own thread; its result comes back as message
						// 100 or 101, which also closes this loading dialog.
						DeleteQusToServer(info);
					}
				});
		// 取消
		myDialog.getWindow().findViewById(R.id.MydialogCancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}

	void DeleteQusToServer(final CircleTopic info) {
		Thread thread = new Thread() {
			public void run() {
				boolean isSuccess = WebServiceByRest.DeleteCircleByID(
						info.StuGuid, info.GUID_ID);
				if (isSuccess)
					mHandler.obtainMessage(MSG_QUESTION_DEL_SUCCESS,
							info).sendToTarget();
				else
					mHandler.sendEmptyMessage(MSG_QUESTION_DEL_FAIL);
			}
		};
		thread.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last visible position counts the header row, as does the adapter count in
		// onScrollStateChanged, so the two compare like with like.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = view.getAdapter().getCount() - 1; // 数据集最后一项的索引
		// A load starts only when scrolling stops with the last row visible; this can repeat the
		// pull-up load, which the lock queues behind it.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			Log.i("LOADMORE", "loading...");
			LoadDateFormServer(false,mSortType);
		}

	}

	private void setLastUpdateTime(PullToRefreshListView view) {
		String text = DateTimeUtil.getCurTimeToStringWithMin();
		// The refresh header shows the current time, to the minute, as its last update.
		view.setLastUpdatedLabel(text);
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@UiThread
	void startLoadingDialog(String LoadingStr) {
		// The text is set only when a dialog is created; stopLoadingDialog drops the dialog, so
		// the next call builds a new one with its own message.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this,
					R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	@UiThread
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Cleared even when it was already null, so each start after a stop makes a new dialog.
		loadingDialog = null;
	}
}
