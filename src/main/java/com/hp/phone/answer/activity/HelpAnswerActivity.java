/*
 * Shows a pageable, pull-to-refresh list of help questions in one of three modes picked by the
 * "entertype" argument: the user's own questions, unresolved ones, or solved ones. A pull, or the
 * last row coming to rest on screen, starts LoadMyQusFromServer on a worker thread. That load
 * builds filters from FragmentQuestionPager, fetches nine rows from the current offset, and passes
 * the page to mHandler, which updates mWentiList, the list the adapter reads. The unresolved and
 * solved modes also fill a campaign header. In own-questions mode a long press deletes a question
 * after confirmation, and onResume copies changes from MyApplication.helpWenTi back into the
 * matching row.
 */
package com.hp.phone.answer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.util.ArrayList;
import java.util.List;

// 帮助列表页面
public class HelpAnswerActivity extends Fragment implements
		AbsListView.OnScrollListener {

	private static final String TAG = HelpAnswerActivity.class.getSimpleName();
	private View mView;
	private int mEnterType; // 0:我的求助页面，1：未解决页面，2：已解决的页面
	public static final int TYPE_MY_HELP = 0;// 类型-我的求助
	public static final int TYPE_UNRESOLVED = 1;// 类型-未解决
	public static final int TYPE_ANSWERED = 2;// 类型-已解决
	/**
	 * Unlike the three page types, these two are load kinds passed to LoadMyQusFromServer:
	 * TYPE_INIT requests from offset 0, and TYPE_PULLREFRESH appends from the current list size.
	 */
	public static final int TYPE_INIT = 3;// 初始化数据
	public static final int TYPE_PULLREFRESH = 4;// 上拉加载
	private EachAnswerAdapter mAdapter;
	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	private LinearLayout mLyContent;

	public static HelpAnswerActivity newInstance(int entertype,
			ArrayList<Expand> selectExpands) {
		HelpAnswerActivity fragment = new HelpAnswerActivity();
		Bundle bundle = new Bundle();
		// Only entertype is stored; onCreate reads it back and falls back to TYPE_MY_HELP when it
		// is absent.
		bundle.putInt("entertype", entertype);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Filter list that initExpands rebuilds before every load and that is passed to the service
	 * call; in the shown code it is touched only on loading threads.
	 */
	private ArrayList<Expand> expands = new ArrayList<Expand>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEnterType = getArguments().getInt("entertype",
				HelpAnswerActivity.TYPE_MY_HELP);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.share_listview, container, false);
		// tvNoContent is looked up here, before any load can finish, because SetPullDataOver
		// toggles it after each load.
		tvNoContent = (TextView) mView.findViewById(R.id.ivNoContent);
		mRefreshListView = ((PullToRefreshListView) mView
				.findViewById(R.id.share_listView));
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list, including the header container, is set up before the campaign request starts,
		// since updateCampaignHeader writes into mLyContent.
		initListView();
		if (mEnterType != TYPE_MY_HELP) {
			loadCampaiginfo();
		}
	}

	private void initListView() {
		// The image loader is initialised before the adapter exists, because each row's getView
		// loads avatars and question pictures through ImageUtils.
		ImageUtils.initImageLoader(getActivity());
		mAdapter = new EachAnswerAdapter(getActivity());
		mRefreshListView.setPullLoadEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		// The header is added before setAdapter. Once it is present, list position 0 is the header
		// and question positions are one more than their mWentiList index.
		if (mEnterType != TYPE_MY_HELP) {
			initListViewHeader();
		}

		// This is safe only without a header, because DeleteClickQuestion indexes mWentiList with
		// the raw list position.
		if (mEnterType == TYPE_MY_HELP) { // 我的求助页面支持长按删除
			mListView.setOnItemLongClickListener(mOnItemLongDelListener);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);

		setLastUpdateTime(mRefreshListView);
		mListView.setOnScrollListener(this);
		mListView.setDividerHeight(0);
		mListView.setSelector(R.color.android_transparent);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mRefreshListView.doPullRefreshing(true, 800);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// A pull-down reloads from offset 0 without clearing the list first. The old rows stay
			// unless the server returns a non-empty page to replace them.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				LoadMyQusFromServer(TYPE_INIT, false);
				Log.i(TAG, "下拉刷新 ");

			}

			// A pull-up appends the next nine rows after those already held. onScrollStateChanged
			// starts the same load.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				LoadMyQusFromServer(TYPE_PULLREFRESH, false);

			}
		});

	}

	
	// 我的求助删除
	AdapterView.OnItemLongClickListener mOnItemLongDelListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Only the confirmation dialog opens here; the server request waits for the user to
			// confirm.
			DeleteClickQuestion(position);

			// Consumed, so lifting the finger does not open the row as well.
			return true;
		}
	};

	// AlertDialog
	private AlertDialog myDialog;

	// 弹出删除问题提示
	protected void DeleteClickQuestion(final int pos) {
		// The question is captured when the dialog opens, so the one deleted is the one pressed,
		// even if the list changes while the dialog is up.
		final TCH_ANSWER helpWenTi = mWentiList.get(pos);
		myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		// The custom layout is set after show(), because showing an AlertDialog installs its own
		// layout in the window, which would replace one set earlier. Its buttons are then found in
		// that window.
		myDialog.getWindow().setContentView(R.layout.my_tip_diaog);
		((TextView) myDialog.getWindow().findViewById(R.id.MydialogContent))
				.setText("是否确定删除当前问题");
		myDialog.getWindow().findViewById(R.id.MydialogEnter)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// The loading dialog stays up until MSG_QUESTION_DEL_SUCCESS or
						// MSG_QUESTION_DEL_FAIL reaches the handler.
						startLoadingDialog("删除问题中...");
						DeleteQusToServer(helpWenTi);
					}
				});
		myDialog.getWindow().findViewById(R.id.MydialogCancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();

					}
				});
	}

	// 向服务器上传删除请求
	void DeleteQusToServer(final TCH_ANSWER helpWenTi) {
		new Thread() {
			public void run() {
				super.run();
				// The question long-pressed goes back in obj, so the handler removes that one
				// wherever a refresh has moved it.
				boolean ret = WebServiceByRest.DeleteHelpWenTiByID(
						helpWenTi.GUID_ID, user.GUID_ID);
				// Both outcomes carry the same question, but only the success case in the handler
				// reads obj.
				if (ret) {
					Message msg = new Message();
					msg.what = MSG_QUESTION_DEL_SUCCESS;
					msg.obj = helpWenTi;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_QUESTION_DEL_FAIL;
					msg.obj = helpWenTi;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	private LoadingDialog loadingDialog;

	/**
	 * The message is applied only when a new dialog is built. Because stopLoadingDialog drops the
	 * reference, each delete gets a fresh dialog with its own text.
	 */
	void startLoadingDialog(String LoadingStr) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(getActivity(),
					R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}

		loadingDialog.show();

	}

	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// The field is cleared even when no dialog existed, so the next startLoadingDialog creates
		// and labels a new one.
		loadingDialog = null;
	}

	// 帮助item click 事件
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(getActivity(),
					HelpQuestionDetailActivity_.class);
			Bundle bundle = new Bundle();
			// The item is read through parent's adapter rather than mWentiList, because on header
			// pages the list wraps the adapter, and the header row's item is null.
			TCH_ANSWER wenti = (TCH_ANSWER) parent.getAdapter()
					.getItem(position);
			if (wenti != null) {
				// The whole question is kept in MyApplication.helpWenTi. When the user returns,
				// ChangeStateInfo compares it with the row to copy back a changed answer count and
				// state.
				MyApplication.getInstance().helpWenTi = (TCH_ANSWER) parent
						.getAdapter().getItem(position);
				bundle.putString("wenti_guidId", wenti.getGUID_ID());
				bundle.putString("tiWenRenName_id", wenti.TIWENREN_ID);
				bundle.putString("tiWenRenName_loginid",
						wenti.TIWENREN_LoginId);
				bundle.putString("tiWenRen_name", wenti.TIWENREN_Name);
				bundle.putString("tiWen_content", wenti.getWENTICON());
				bundle.putString("tiWen_date", wenti.getSHIJIAN());
				// The extras are display-ready strings. For example, DAAN_Count 3 gives "3回答", and
				// the subject is grade and subject joined by two spaces.
				bundle.putString("tiWen_daAnNum", wenti.DAAN_Count + "回答");
				bundle.putString("tiWen_mainPhoto", wenti.TUPIANURL);
				bundle.putString("tiWen_subject", wenti.NIANJI + "  "
						+ wenti.getXUEKE());
				bundle.putInt("wenTi_state", wenti.STATE);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	// 头部与活动有关
	void initListViewHeader() {
		// The header starts as an empty container; updateCampaignHeader fills it once
		// loadCampaiginfo returns data.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.campaign_header, null);
		mLyContent = (LinearLayout) view.findViewById(R.id.campaign_ly);
		mListView.addHeaderView(view);

	}

	// 更新活动
	void updateCampaignHeader() {
		// Each call appends one row per campaign without removing earlier rows. The index is
		// copied to the final j so each click listener opens its own campaign.
		for (int i = 0; i < mCamList.size(); i++) {
			final int j = i;
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.campaig_item, null);
			View lyContent = itemView.findViewById(R.id.campaig_content_ly);
			TextView tvName = (TextView) itemView.findViewById(R.id.tvname);
			tvName.setText(mCamList.get(i).Title);
			lyContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CampaigInfo info = mCamList.get(j);
					Intent intent = new Intent(getActivity(),
							CampaignDetailActivity_.class);
					intent.putExtra("campaiginfo", info);
					startActivity(intent);
				}
			});
			mLyContent.addView(itemView);
			mAdapter.notifyDataSetChanged();
		}

	}

	private List<CampaigInfo> mCamList = new ArrayList<CampaigInfo>();

	void loadCampaiginfo() {
		new Thread() {
			public void run() {
				// mCamList is replaced wholesale on the worker thread. The header is built only
				// for a non-null, non-empty result, through TAG_UPDATE_HEADER on the main thread.
				mCamList = WebServiceByRest.getCampaigInfoToService(2, "null",
						3);
				if (mCamList != null && mCamList.size() != 0) {
					mHandler.sendEmptyMessage(TAG_UPDATE_HEADER);

				}
			}
		}.start();
	}

	// 加载求助/已解决/未解决问题页面数据
	void LoadMyQusFromServer(final int type, final boolean isFromSelect) {
		new Thread() {
			public void run() {
				// A second pull or scroll while a load runs starts nothing: the running load
				// completes both refresh headers.
				synchronized (HelpAnswerActivity.this) {
					if (bLoadingQus)
						return;
					beforeRun();
				}
				initExpands(); // 初始化filters
				// Page offset: 0 for TYPE_INIT, otherwise the number of rows held. For example,
				// with 18 rows held the next request asks for nine rows starting at 18.
				if (type == TYPE_INIT) {
					nStartPos = 0;
				} else {
					nStartPos = mWentiList.size();
				}
				// mEnterType selects the call. Own questions are filtered by the current user's
				// id, and the other pages pass "1" for unresolved or "2" for solved. Any other
				// value leaves mFetchedPage null, as beforeRun set it.
				if (mEnterType == TYPE_MY_HELP) {
					mFetchedPage = WebServiceByRest.getHelpWenTi_byUser(
							user.GUID_ID, nStartPos + "", "9", expands);
				}
				if (mEnterType == TYPE_UNRESOLVED) {
					mFetchedPage = WebServiceByRest.getHelpWenTi("1", nStartPos
							+ "", "9", expands);
				}
				if (mEnterType == TYPE_ANSWERED) {
					mFetchedPage = WebServiceByRest.getHelpWenTi("2", nStartPos
							+ "", "9", expands);
				}
				// The page is copied to a final local because the Runnable runs later on the main
				// thread, and by then the next load's beforeRun may have nulled the field.
				final ArrayList<TCH_ANSWER> page = mFetchedPage;
				LogUtil.i(TAG, "fetchedPage.size() = " + (page == null ? 0 : page.size()));
				// The adapter reads mWentiList while laying out, so the rows change on the main
				// thread, and the next load starts only after that.
				mHandler.post(new Runnable() {
					public void run() {
						// A reload caused by a filter change empties the list even when the server
						// returns nothing, so SetPullDataOver then shows tvNoContent.
						if (type == TYPE_INIT) {
							if (isFromSelect) {
								mWentiList.clear();
							}

						}
						if (page != null && page.size() > 0) {
							if (type == TYPE_INIT) {
								mWentiList.clear();
							}
							mWentiList.addAll(page);
						}
						mAdapter.notifyDataSetChanged();
						bLoadingQus = false;
					}
				});
				// A full page of nine means more may follow, so pull-up stays enabled; a short,
				// empty or null page marks the data as over. The message is queued after the
				// Runnable, so SetPullDataOver sees the updated list.
				if (page != null && page.size() == 9) {
					mHandler.sendEmptyMessage(TAG_REFRESH_DATA_FULL);
				} else {
					mHandler.sendEmptyMessage(TAG_REFRESH_DATA_OVER);
				}
			}
		}.start();
	}

	/**
	 * The flag is set under the fragment's lock in beforeRun and cleared on the main thread in the
	 * posted Runnable. It is volatile so the next worker's check sees the clear.
	 */
	private volatile boolean bLoadingQus = false; // 是否正在Load中
	/**
	 * Read once when the fragment is built. Its GUID_ID names the owner for own-question loads and
	 * for deletes.
	 */
	private User user = MyApplication.getInstance().user;
	/**
	 * Rows the adapter shows. In this class they change on the main thread only: in the posted
	 * load Runnable, the delete handler and ChangeStateInfo.
	 */
	public ArrayList<TCH_ANSWER> mWentiList = new ArrayList<TCH_ANSWER>();
	private ArrayList<TCH_ANSWER> mFetchedPage = new ArrayList<TCH_ANSWER>();
	TextView tvNoContent;

	// 初始化filters数据
	private void initExpands() {
		expands.clear();
		if (mEnterType == TYPE_MY_HELP) { // 求助页面选择的filters
			for (int i = 0; i < FragmentQuestionPager.expands1.size(); i++) {
				Expand expand = new Expand(
						FragmentQuestionPager.expands1.get(i).Key,
						FragmentQuestionPager.expands1.get(i).Value,
						FragmentQuestionPager.expands1.get(i).Type,
						FragmentQuestionPager.expands1.get(i).Relation);
				expand.Key = expand.Key
						.replace("tch_wenti.", "");

				expands.add(expand);
			}

		} else { // 未解决、已经解决页面选择的filters
			for (int i = 0; i < FragmentQuestionPager.expands2.size(); i++) {
				Expand expand = new Expand(
						FragmentQuestionPager.expands2.get(i).Key,
						FragmentQuestionPager.expands2.get(i).Value,
						FragmentQuestionPager.expands2.get(i).Type,
						FragmentQuestionPager.expands2.get(i).Relation);
				expand.Key = expand.Key
						.replace("tch_wenti.", "");

				expands.add(expand);
			}
		}
	}

	// 在每次调用服务前，做的准备工作
	protected void beforeRun() {
		// Marks a load in progress and drops the previous page. mFetchedPage is reassigned by the
		// service call that follows, and the flag is reset when the load ends.
		if (!bLoadingQus) {
			bLoadingQus = true;
			if (mFetchedPage != null) {
				mFetchedPage.clear();
				mFetchedPage = null;
			}
		}
	}

	// loading完成
	void SetPullDataOver(PullToRefreshListView view, boolean hasMoreData) {
		if (mWentiList.size() == 0) {
			tvNoContent.setVisibility(View.VISIBLE);
		} else {
			tvNoContent.setVisibility(View.GONE);
		}
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		view.setHasMoreData(hasMoreData); // 设置是否有更多数据
		setLastUpdateTime(view); // 设置更新的时间
		UpdateAdapter(mAdapter); // 更新adapter数据
	}

	void UpdateAdapter(EachAnswerAdapter adapter) {
		adapter.notifyDataSetChanged();
	}

	private void setLastUpdateTime(PullToRefreshListView view) {
		String text = DateTimeUtil.getCurTimeToStringWithMin();
		view.setLastUpdatedLabel(text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every return to this page, such as coming back from the detail screen, the opened
		// question's changes are merged into the list.
		ChangeStateInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Handler消息类型
	private static final int MSG_QUESTION_DEL_SUCCESS = 1000;
	private static final int MSG_QUESTION_DEL_FAIL = 1001;
	private static final int TAG_REFRESH_DATA_FULL = 1;
	private static final int TAG_REFRESH_DATA_OVER = 2;
	private static final int TAG_UPDATE_ADAPTER = 3;
	private static final int TAG_UPDATE_HEADER = 4;
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment. Worker
	 * threads hand every list and view change to it.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TAG_REFRESH_DATA_FULL:
				SetPullDataOver(mRefreshListView, true);
				break;
			case TAG_REFRESH_DATA_OVER:
				SetPullDataOver(mRefreshListView, false);
				break;
			case TAG_UPDATE_ADAPTER:
				UpdateAdapter(mAdapter);
				break;
			case MSG_QUESTION_DEL_SUCCESS:
				// Removes the question captured when the delete dialog was opened, by its id, since
				// a refresh may have loaded it anew.
				for (int i = 0; i < mWentiList.size(); i++) {
					if (mWentiList.get(i).GUID_ID.equals(((TCH_ANSWER) msg.obj).GUID_ID)) {
						mWentiList.remove(i);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				ToastUtil.showShortText(getActivity(), "删除问题成功!");
				stopLoadingDialog();
				break;
			case MSG_QUESTION_DEL_FAIL:
				ToastUtil.showShortText(getActivity(), "删除问题失败!");
				stopLoadingDialog();
				break;
			case TAG_UPDATE_HEADER:
				updateCampaignHeader();
				break;
			}

		}
	};
	/**
	 * Offset of the page being requested; the loading thread writes it before each service call.
	 */
	protected int nStartPos = 0;

	// 帮助适配器
	class EachAnswerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EachAnswerAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mWentiList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWentiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view fetched below, including the visibility of the
			// answer count and the picture, is set again for each non-null question.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.help_question_item,
						null);
			}
			ImageView imgheadPhoto = CommonUtil.getViewHolder(
					convertView, R.id.question_item_ico_img);
			TextView tvName = CommonUtil.getViewHolder(convertView,
					R.id.question_item_name_tv);
			TextView tvDate = CommonUtil.getViewHolder(convertView,
					R.id.question_item_date_tv);

			TextView tvQuestionTilte = CommonUtil.getViewHolder(
					convertView, R.id.question_item_title_tv);

			TextView tvSubject = CommonUtil.getViewHolder(
					convertView, R.id.question_item_subject_tv);

			TextView tvAnswerNum = CommonUtil.getViewHolder(
					convertView, R.id.question_answer_num_tv);

			final ImageView ivQuestionPic = CommonUtil
					.getViewHolder(convertView, R.id.question_item_questionImg);

			ImageView ivState = CommonUtil.getViewHolder(
					convertView, R.id.question_item_state_tv);

			if (position <= mWentiList.size() - 1) {
				final TCH_ANSWER info = mWentiList.get(position);
				if (info != null) {
					tvName.setText(info.TIWENREN_LoginId);
					tvDate.setText(DateTimeUtil.getComparedTimeToString(info
							.getSHIJIAN()));
					tvQuestionTilte.setText("问题：" + info.getWENTICON());
					tvSubject.setText(info.NIANJI + "  " + info.getXUEKE());
					tvAnswerNum.setVisibility(View.VISIBLE);
					tvAnswerNum.setText(info.getDAAN_Count() + "回答");
					ImageUtils.downUserImage(getActivity(), info.TOUXIANG,
							imgheadPhoto);
					if (info.TUPIANURL != null && !info.TUPIANURL.equals("")) {
						ivQuestionPic.setVisibility(View.VISIBLE);
						ImageUtils.downImageWithInit(getActivity(),
								R.drawable.question_default,
								R.drawable.question_default, info.TUPIANURL,
								ivQuestionPic);
					} else {
						ivQuestionPic.setVisibility(View.GONE);
					}

					// Any state other than 1 gets the resolved badge.
					if (info.STATE == 1) { // 未解决
						ivState.setBackgroundResource(R.drawable.help_answer_state_unresolved);
					} else {
						ivState.setBackgroundResource(R.drawable.help_answer_state_resolved);
					}
				}
				// The click listener is replaced on each bind so a recycled view opens its current
				// question's picture. It opens the viewer only for a non-empty URL.
				ivQuestionPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (info.TUPIANURL != null
								&& info.TUPIANURL.length() != 0) {
							Intent intent = new Intent(getActivity(),
									QuestionPicViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", info.TUPIANURL);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});

			}

			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This is the list's own adapter, so the header counts on campaign pages. For example,
		// with nine questions and a header, itemsLastIndex is 9, and scrolling stops with
		// visibleLastIndex 9 start a load.
		int itemsLastIndex = view.getAdapter().getCount() - 1; // 数据集最后一项的索引
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			LoadMyQusFromServer(TYPE_PULLREFRESH, false);
		}
	}

	private int visibleLastIndex = 0; // 最后的可视项索引

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible item 5 with 4 rows on screen gives 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * Called on a filter or page-type change. It is ignored until initListView has built the
	 * adapter. Otherwise it switches mEnterType and reloads from offset 0 with isFromSelect true,
	 * so the list empties even when nothing matches.
	 */
	public void InitSelcetData(int type) {
		if (mAdapter != null) {
			mEnterType = type;
			LoadMyQusFromServer(TYPE_INIT, true);
		} else {
			return;
		}

	}

	/**
	 * helpWenTi must be non-null here, since the log reads its STATE first. Rows are matched by
	 * GUID_ID and take its answer count and state. On the unresolved page a match whose state is 2
	 * is removed.
	 */
	public void ChangeStateInfo() {
		Log.i("TAG", "FragmentQuestionPager.newPos:" + FragmentQuestionPager.newPos
				+ MyApplication.getInstance().helpWenTi.STATE);
		if (mAdapter == null) {
			return;
		} else {
			TCH_ANSWER tempWenTi = MyApplication.getInstance().helpWenTi;
			for (int i = 0; i < mWentiList.size(); i++) {
				if (mWentiList.get(i).GUID_ID.equals(tempWenTi.GUID_ID)) {
					if (mWentiList.get(i).DAAN_Count != tempWenTi.DAAN_Count) {
						mWentiList.get(i).DAAN_Count = tempWenTi.DAAN_Count;
					}
					if (mWentiList.get(i).STATE != tempWenTi.STATE) {
						mWentiList.get(i).STATE = tempWenTi.STATE;
					}
					// A question that now has state 2 is dropped from the unresolved list.
					if (mEnterType == TYPE_UNRESOLVED
							&& tempWenTi.STATE == 2) {
						mWentiList.remove(i);
					}
				}
			}
		}
		UpdateAdapter(mAdapter);

	}

}
