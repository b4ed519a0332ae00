/*
 * Shows one campaign's detail as a list header, then a paged list of its replies, and lets the
 * user post a new reply or reply to a floor. Replies arrive in pages of 9 from WebServiceByRest on
 * a worker thread, and are merged into mReplyList on the main thread. CampaigDetailAdapter draws
 * rows straight from mReplyList. The bLoadingQus flag lets only one load run at a time. A tap on a
 * row's reply button goes through mHandler, which prefills the input with a floor prefix.
 * Submitting posts in the background and appends the new reply locally when the list is short.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CampaigReply;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.ShareTool;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@EActivity(R.layout.campaign_detail)
public class CampaignDetailActivity extends BaseActivity implements OnScrollListener{
	private static final String TAG = CampaignDetailActivity.class
			.getSimpleName();

	/**
	 * Pull-down reloads from offset 0 and replaces the list; pull-up asks for the page after the
	 * replies already held and appends it.
	 */
	private static final int TYPE_PULLDOWN = 1;
	private static final int TYPE_PULLUP = 2;

	@ViewById(R.id.idUnResolvedQuestionList)
	PullToRefreshListView mPullListView;
	private ListView mListView;
	@ViewById(R.id.huiFuEt)
	EditText mEtReply;
	@ViewById(R.id.submit)
	Button mBtnSubmit;

	private LoadingDialog loadingDialog;

	// 分享模块
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Extra("campaiginfo")
	CampaigInfo mCampaigInfo = null;

	private CampaigDetailAdapter mAdapter;
	/**
	 * Set by the worker thread when a load starts and cleared on the main thread once the page is
	 * merged, so any load requested in between returns at once.
	 */
	private volatile boolean bLoadingQus = false;

	/**
	 * Backing data for the adapter; it is changed only on the main thread, in the load's
	 * runOnUiThread block and in initReplyView.
	 */
	private List<CampaigReply> mReplyList = new ArrayList<CampaigReply>();
	/**
	 * Holds the most recent page returned by the reply service; it is replaced on every load.
	 */
	private List<CampaigReply> mFetchedPage = new ArrayList<CampaigReply>();
	protected int nStartPos;
	private TextView mTvReplyCount;

	private User mUserInfo = MyApplication.getInstance().user;

	/**
	 * Index of the last visible list row, updated by onScroll and read by onScrollStateChanged to
	 * detect reaching the end.
	 */
	private int visibleLastIndex = 0;
	private static final int MSG_CAM_REPLAY = 1;

	/**
	 * The prefix last put into the input, so a submit whose text is just this prefix counts as
	 * empty.
	 */
	private String mReplystr = "";

	/**
	 * Runs on the main thread; it receives the floor number from a row's reply button and prepares
	 * the input field.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CAM_REPLAY:
				// For example floor 3 gives the prefix "回复3楼:"; the cursor is then placed after it
				// and the keyboard is opened.
				mReplystr = "回复" + msg.arg2 + "楼:";
				mEtReply.setText(mReplystr);
				mEtReply.setSelection(mReplystr.length());
				mEtReply.requestFocus();
				showinput(mEtReply);
				break;
			default:
				break;
			}
		}
	};

	public void showinput(EditText et) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	/**
	 * Runs once the annotated views are injected; without the campaign extra the screen shows a
	 * toast and closes.
	 */
	@AfterViews
	void Init() {
		ImageUtils.initImageLoader(this);
		new TitleBar(this).setTitle("活动详情");
		mListView = mPullListView.getRefreshableView();

		if (mCampaigInfo == null) {
			ToastUtil.showLongText(this, "活动可能不存在");
			finish();
		} else {
			initHeaderView();
			mAdapter = new CampaigDetailAdapter(this, mHandler);
			mListView.setAdapter(mAdapter);

			// Enables pull-up loading as well as pull-down, so both listener methods below can
			// fire.
			mPullListView.setPullLoadEnabled(true);

			mListView.setOnScrollListener(this);
			mListView.setDividerHeight(0);
			mListView.setSelector(R.color.android_transparent);

			mPullListView.doPullRefreshing(true, 500);
			mPullListView
					.setOnRefreshListener(new OnRefreshListener<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							LoadMyQusFromServer(TYPE_PULLDOWN);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							LoadMyQusFromServer(TYPE_PULLUP);
						}
					});
		}
	}

	/**
	 * Builds the header row from mCampaigInfo: its content, its relative time, its reply count and
	 * an optional icon. It also wires the icon, reply-count and share taps.
	 */
	void initHeaderView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.campaign_detail_head_item, null);

		TextView tvContent = (TextView) headView.findViewById(R.id.idcontent);
		TextView tvDateTime = (TextView) headView
				.findViewById(R.id.iddatatime);
		mTvReplyCount = (TextView) headView.findViewById(R.id.campaign_reply_count_tv);
		View lyReplyCount = headView
				.findViewById(R.id.campaign_reply_count_ly);
		ImageView imgIoc = (ImageView) headView
				.findViewById(R.id.campaign_ico_img);
		View lyShare = headView.findViewById(R.id.campaign_share_ly);

		tvContent.setText(mCampaigInfo.Context);
		tvDateTime.setText(DateTimeUtil.getComparedTimeToString(mCampaigInfo.DateTime));
		mTvReplyCount.setText(String.valueOf(mCampaigInfo.Counts));
	
		// The icon is loaded and made visible only for a non-empty URL; otherwise it keeps the
		// visibility set in the layout.
		if(mCampaigInfo.Img != null && mCampaigInfo.Img.length() != 0){
			ImageUtils.downImageWithInit(this,R.drawable.circle_default,R.drawable.circle_default,mCampaigInfo.Img,imgIoc);
			imgIoc.setVisibility(View.VISIBLE);
		}
		
		imgIoc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same URL check guards the click, so no viewer opens when there is no image.
				if(mCampaigInfo.Img != null && mCampaigInfo.Img.length() != 0){
					Intent intent = new Intent(CampaignDetailActivity.this, QuestionPicViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", mCampaigInfo.Img);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		lyReplyCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mEtReply.requestFocus();
				showinput(mEtReply);
			}
		});
		
		lyShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShareTool shareTool = new ShareTool(CampaignDetailActivity.this, mController, mCampaigInfo.Context,mCampaigInfo.Img);
				shareTool.shareContent();
			}
		});

		// Adding the header makes the list's adapter count one more than mReplyList's size.
		mListView.addHeaderView(headView);
	}

	@Click({ R.id.idBtnClose, R.id.submit })
	void OnClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			campaignReplySubmit();
			break;
		case R.id.idBtnClose:
			finish();
			break;
		default:
			break;
		}
	}

	@Background
	void campaignReplySubmit() {
		String strReply = mEtReply.getText().toString();
		// Text that is empty or exactly the untouched floor prefix is rejected.
		if (strReply == null || strReply.length() == 0 || strReply.equals(mReplystr)) {
			showToast("至少输入1个字符哦");
			return;
		}
		if (mUserInfo.GUID_ID == null) {
			showToast("用户信息不完整，请重新登录");
			return;
		}

		// The dialog is shown before the blocking network call and dismissed on both outcomes
		// below.
		startLoadingDialog("正在提交信息，请稍等...");

		CampaigReply info = new CampaigReply();
		info.GUID_ID = UUID.randomUUID().toString();
		info.AGUID_ID = mCampaigInfo.GUID_ID;
		info.IsShow = 1;
		info.Context = strReply;
		info.LOGINID = mUserInfo.LOGINID;
		info.StuGuid = mUserInfo.GUID_ID;
		info.DateTime = DateTimeUtil.getCurTimeToStringWithSecond();

		// The service returns a status string; only "1000" is treated as success.
		String state = WebServiceByRest.GetCampaignReplyState(info);

		if (state.equals("1000")) {
			stopLoadingDialog();
			initReplyView(info);
			showToast("回复成功");
		} else {
			stopLoadingDialog();
			showToast("回复失败，请重试");
		}

	}

	/**
	 * Clears the input, then appends the new reply locally only while fewer than 9 replies are
	 * held. For example, with 5 replies held it becomes the 6th row; with 9 it is not added, and
	 * it shows up only through a later load.
	 */
	@UiThread
	void initReplyView(CampaigReply info) {
		mEtReply.setText("");
		if (mReplyList.size() < 9) {
			mReplyList.add(info);
			mListView.setSelection(mListView.getCount() - 1);
			UpdateAdapter(mAdapter);
		}
	}

	/**
	 * Fetches one page on a new thread, starting at 0 for pull-down or at the current reply count
	 * for pull-up. For example, with 18 replies held a pull-up asks for replies from offset 18, 9
	 * at a time.
	 */
	void LoadMyQusFromServer(final int type) {
		new Thread() {
			@Override
			public void run() {
				super.run();

				if (bLoadingQus) {
					return;
				}
				bLoadingQus = true;

				if (mFetchedPage != null) {
					mFetchedPage.clear();
					mFetchedPage = null;
				}

				if (type == TYPE_PULLDOWN) {
					nStartPos = 0;
				} else {
					nStartPos = mReplyList.size();
				}

				mFetchedPage = WebServiceByRest.getCampaigReplyList(
						mCampaigInfo.GUID_ID, nStartPos + "", "9");

				final List<CampaigReply> page = mFetchedPage;
				LogUtil.i(TAG, "fetchedPage.size() = " + (page == null ? 0 : page.size()));

				// The adapter reads mReplyList while laying out, so the replies change on the main
				// thread, and the next load starts only after that.
				runOnUiThread(new Runnable() {
					public void run() {
						// An empty or null page never clears the list, even on pull-down.
						if (page != null && page.size() > 0) {
							if (type == TYPE_PULLDOWN) {
								mReplyList.clear();
							}
							mReplyList.addAll(page);
						}
						mAdapter.notifyDataSetChanged();
						bLoadingQus = false;
					}
				});
				// An empty or null page only tells the pull view there is no more data.
				if (page != null && page.size() > 0) {
					SetPullDataOver(mPullListView, true);
				} else {
					SetPullDataOver(mPullListView, false);
				}
			}
		}.start();
	}

	/**
	 * Ends both the pull-down and the pull-up refresh states, and records whether more data may
	 * exist. It also stamps the update time and refreshes the list.
	 */
	@UiThread
	void SetPullDataOver(PullToRefreshListView pullListView, boolean bRefreshed) {
		pullListView.onPullDownRefreshComplete();
		pullListView.onPullUpRefreshComplete();
		pullListView.setHasMoreData(bRefreshed);
		setLastUpdateTime(pullListView);
		UpdateAdapter(mAdapter);
	}

	private void setLastUpdateTime(PullToRefreshListView pullListView) {
		String text = DateTimeUtil.getCurTimeToStringWithMin();
		pullListView.setLastUpdatedLabel(text);
	}

	void UpdateAdapter(CampaigDetailAdapter adapter) {
		adapter.notifyDataSetChanged();
	}

	@UiThread
	void showToast(String string) {
		ToastUtil.showLongText(this, string);
	}

	/**
	 * The dialog and its message are set only when none exists. Because stopLoadingDialog drops
	 * the reference, each new start builds a fresh dialog with the new message.
	 */
	@UiThread
	void startLoadingDialog(String mloadingstr) {

		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this,
					R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(mloadingstr);
			loadingDialog.setCancelable(false);
		}

		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	@UiThread
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header row, so it is one more than the number of replies.
		int itemsLastIndex = view.getAdapter().getCount() - 1;// 数据集最后一项的索引

		// For example, with 10 replies the last index is 10; if rows 5 to 10 are visible,
		// visibleLastIndex is 10, and stopping the scroll triggers a pull-up load.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			Log.i("LOADMORE", "loading...");
			LoadMyQusFromServer(TYPE_PULLUP);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 5 with 6 visible rows gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Reads the enclosing activity's mReplyList directly, so its count and rows always match that
	 * list.
	 */
	class CampaigDetailAdapter extends BaseAdapter {
		public CampaigDetailAdapter(Context context, Handler mHandler) {
			this.mInflater = LayoutInflater.from(context);
			this.mHandler = mHandler;
		}

		private LayoutInflater mInflater;
		private Handler mHandler;
		private Context context;

		@Override
		public int getCount() {
			return mReplyList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mReplyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses the holder stored in its tag, which avoids repeated
			// findViewById calls.
			HolderView holder = null;

			if (convertView == null) {
				holder = new HolderView();
				convertView = mInflater.inflate(R.layout.campaign_detail_item,
						null);
				holder.tvUserName = (TextView) convertView
						.findViewById(R.id.idUserName);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.idcontent);
				holder.tvFloorCount = (TextView) convertView
						.findViewById(R.id.idfloorcount);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.idtime_tv);
				holder.tvReply = (LinearLayout) convertView
						.findViewById(R.id.idrepley_tv);
				holder.imgPho = (ImageView) convertView
						.findViewById(R.id.idimgpho);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			CampaigReply info = mReplyList.get(position);
			if (info != null) {
				holder.tvUserName.setText(info.LOGINID);
				holder.tvContent.setText(info.Context);
				holder.tvTime.setText(DateTimeUtil.getComparedTimeToString(info.DateTime));
				// Floor numbers are 1-based positions in the reply list, so the first reply is
				// floor 1.
				holder.tvFloorCount.setText((position + 1) + "楼");
				//自己的回复不显示回复按钮
				if(info.LOGINID != null && mUserInfo.LOGINID != null && info.LOGINID.equals(mUserInfo.LOGINID)){
					holder.tvReply.setVisibility(View.GONE);
				}else{
					holder.tvReply.setVisibility(View.VISIBLE);
				}
		
				// Without an avatar URL the default photo is set explicitly, so a recycled row
				// does not keep another user's avatar.
				if(info.TOUXIANG != null){
					ImageUtils.initImageLoader(CampaignDetailActivity.this);
					ImageUtils.downImage(info.TOUXIANG, holder.imgPho);
				}else{
					holder.imgPho.setImageResource(R.drawable.person_user_photodefu);
				}
				
				holder.tvReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Sends the 1-based floor number to the activity's handler, which writes
						// the reply prefix.
						CommonUtil.SendMsgwhat(mHandler, MSG_CAM_REPLAY ,position + 1);
					}
				});

			}

			return convertView;
		}

		class HolderView {
			TextView tvUserName;
			TextView tvContent;
			TextView tvFloorCount;
			LinearLayout tvReply;
			TextView tvTime;
			ImageView imgPho;
		}
	}
}
