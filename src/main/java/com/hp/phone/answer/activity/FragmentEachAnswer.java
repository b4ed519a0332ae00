/*
 * Shows one tab of questions with answers (my questions, wonderful answers or collections, picked
 * by the entertype argument) in a pull-to-refresh list whose adapter reads mWentiList. Each load
 * runs LoadMyQusFromServer on a worker thread that fetches a page of up to 9 items. It then posts
 * a Runnable to mHandler that merges the page into mWentiList on the main thread and clears
 * bLoadingQus. A following message 1 or 2 ends the pull animation and records whether more pages
 * may exist. In my-question mode, fetched items are mirrored into the local TABLE_WENTI, which is
 * read back when there is no network at start. Long-press deletion, the collect-flag sync on
 * resume and the broadcast receiver all change mWentiList and then ask mHandler to redraw.
 */
package com.hp.phone.answer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.TextView;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.QuestionListAdapter;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

/**
 * Acts as its own scroll listener so that reaching the last row while idle starts the same paged
 * load as a pull-up.
 */
public class FragmentEachAnswer extends Fragment implements AbsListView.OnScrollListener{
	/** 获取和删除我的提问 */
	public static final int TYPE_MY_QUESTION 	= 1;
	/** 获取精彩回答 */
	public static final int TYPE_WONDERFUL = 2;
	/** 获取收藏 */
	public static final int TYPE_COLLECTION = 3;
	/** PullToRefresh刷新事件 */
	private static final int TYPE_PULLDOWN = 4;
	/** PullToRefresh刷新事件 */
	private static final int TYPE_PULLUP = 5;
	
	/**
	 * Handler code that re-evaluates the empty view and notifies the adapter; codes 1 and 2 are
	 * separate and end a pull with or without more data.
	 */
	private static final int MSG_REFRESH_DAPTER = 100;
	/**删除问题成功**/
	private static final int MSG_QUESTION_DEL_SUCCESS = 101;
	/**删除问题失败**/
	private static final int MSG_QUESTION_DEL_FAIL = 102;
	private static final String TAG = FragmentEachAnswer.class.getSimpleName();
	
	/**
	 * Made visible by UpdateAdapter whenever mWentiList is empty, and hidden otherwise.
	 */
	TextView tvNoContent;
	private View mView;
	/** 具体页界面类型 1:我的提问，2:精彩回答，3:收藏 */ 
	private int mEnterType;
	/** 是否正在加载网络问题列表 */
	private volatile boolean bLoadingQus = false;
	/** 列表控件 */
	private PullToRefreshListView mRefreshListView;
	/** 列表Adapter */
	private QuestionListAdapter mAdapter;
	
	private ListView mListView;
	
	private LoadingDialog loadingDialog;
	/**当前登录用户*/
	private User user = MyApplication.getInstance().user;
	/** 问题列表 */ 
	public ArrayList<WentiAndDaan> mWentiList = new ArrayList<WentiAndDaan>();
	
	/**
	 * Latest page returned by the web service; each load clears it and sets it to null before
	 * fetching, so the posted merge reads only its own final copy.
	 */
	private ArrayList<WentiAndDaan> mFetchedPage = new ArrayList<WentiAndDaan>();
	
	/**
	 * Written by onScroll and compared with the adapter's last index in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;//最后的可视条目的索引  
	
	/**
	 * Filter list sent with every request; initExpands rebuilds it before each load.
	 */
	private ArrayList<Expand> expands = new ArrayList<Expand>();
	
	private AlertDialog myDialog;
	/**
	 * True while the list holds rows read from the local table because the device was offline; the
	 * first merge made while online clears the list and resets this.
	 */
	private boolean isLoadLocalCache = false;
	/**
	 * Copies each entry of FragmentQuestionPager.expands1 into a new Expand, so prefixing Key
	 * leaves the shared entries untouched; for example a Key of abc becomes tch_wenti.abc, while a
	 * Key already containing tch_wenti. is kept as is.
	 */
	private void initExpands()
    {
    	expands.clear();
		for (int i = 0; i < FragmentQuestionPager.expands1.size(); i++) {
			Expand expand = new Expand(FragmentQuestionPager.expands1.get(i).Key,
					  FragmentQuestionPager.expands1.get(i).Value,
					  FragmentQuestionPager.expands1.get(i).Type,
					  FragmentQuestionPager.expands1.get(i).Relation);
			if(!expand.Key.contains("tch_wenti.")){
				expand.Key="tch_wenti."+expand.Key;
			}
			expands.add(expand);
		}
    }
	
	/**
	 * 获取实例.
	 */
	public static FragmentEachAnswer newInstance(int entertype) {
		// The type travels in the arguments Bundle, so onCreate can read it back even when the
		// framework recreates the fragment.
		FragmentEachAnswer fragment = new FragmentEachAnswer();
		Bundle bundle = new Bundle();
		bundle.putInt("entertype", entertype);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments give 0, which matches no type, so LoadDateFormServer then does
		// nothing.
		mEnterType = getArguments().getInt("entertype", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.share_listview,container, false);
		tvNoContent = (TextView) mView.findViewById(R.id.ivNoContent);
		mRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.share_listView);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because the adapter needs getActivity() and the
		// list view must already be inflated.
		initListView();
	}
	
	private void initListView() {
		mAdapter = new QuestionListAdapter(getActivity(),mWentiList);
		
		mRefreshListView.setPullLoadEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		
		setLastUpdateTime(mRefreshListView);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(mOnItemClickListener);
		if(mEnterType == TYPE_MY_QUESTION){
			// Deletion by long press is offered only in the my-question tab.
			mListView.setOnItemLongClickListener(mOnItemLongDelListener);
		}
		
		mListView.setDividerHeight(0);
		mListView.setSelector(R.color.android_transparent);
		if (NetUtil.checkNet(getActivity())) {
			mRefreshListView.doPullRefreshing(true, 500L);
		}
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadDateFormServer(TYPE_PULLDOWN);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadDateFormServer(TYPE_PULLUP);
			}
		});
		
		// Offline in the my-question tab: shows the current user's cached rows whose STATE is not
		// '0', and marks the list as cache so the next online merge replaces it.
		if (!NetUtil.checkNet(getActivity()) && mEnterType==TYPE_MY_QUESTION) {
			isLoadLocalCache = true;
			String WentiSql = "SELECT * FROM TABLE_WENTI WHERE STATE!='0' AND USER=?";	
			mWentiList.clear();
			mWentiList.addAll(DatabaseSQLite.getWentiQueryList(WentiSql, new String[]{String.valueOf(MyApplication.getInstance().user.LOGINID)}));
			mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
		}
	}

	/**
	 * All three types share one loader, which branches on mEnterType itself; any other type loads
	 * nothing.
	 */
	private void LoadDateFormServer(int type) {
		switch (mEnterType) {
		case TYPE_MY_QUESTION:
			LoadMyQusFromServer(type, false);
			break;
		case TYPE_WONDERFUL:
			LoadMyQusFromServer(type, false);
			break;
		case TYPE_COLLECTION:
			LoadMyQusFromServer(type, false);
			break;
		default:
			break;
		}
		
	}

	/**
	 * isFromSelect makes the merge clear the list first, whatever the type, so a new selection
	 * fully replaces the current rows.
	 */
	void LoadMyQusFromServer(final int type, final boolean isFromSelect)
	{
		new Thread(){
			public void run() {
				super.run();
				// Only one load at a time: the flag is cleared in the posted merge on the main
				// thread, so a new load starts only after the previous page is shown.
				if (bLoadingQus ) return ;
				bLoadingQus = true;
				if (mFetchedPage != null){
					mFetchedPage.clear();
					mFetchedPage = null;
				}
				
				initExpands();
				// Pull-down restarts from offset 0; any other load continues after the rows
				// already shown, e.g. 18 rows means a request for 9 items starting at 18.
				int nStartPos = 0;
				if (type == TYPE_PULLDOWN){//下拉刷新
					nStartPos = 0;
				}else
					nStartPos = mWentiList.size();
				
				if (mEnterType == TYPE_MY_QUESTION){
					if (FragmentQuestionPager.MY_QUESTION_ISIN_3MONTH)
					{
						// MY_QUESTION_ISIN_3MONTH picks which service variant supplies my
						// questions (recent or older); deletion uses the same switch.
						mFetchedPage = WebServiceByRest.getWenTiAndDaan(user.LOGINID, nStartPos, 9,expands);
					}else{
						mFetchedPage = WebServiceByRest.getWenTiAndDaan_before90days(user.LOGINID, nStartPos, 9,expands);
					}
					// Mirrors every fetched question into TABLE_WENTI: a row for this user and
					// GUID_ID with STATE not '0' is updated, otherwise a new row is inserted.
					String WentiSql = "SELECT * FROM TABLE_WENTI WHERE STATE !='0' AND USER=? AND GUID_ID=?";	
					String loginId = String.valueOf(MyApplication.getInstance().user.LOGINID);
					for (int i = 0; i < mFetchedPage.size(); i++) {
						Wenti wenti = mFetchedPage.get(i).wenti;
						ArrayList<WentiAndDaan> wentiList = DatabaseSQLite.getWentiQueryList(WentiSql, new String[]{loginId, String.valueOf(wenti.GUID_ID)});
						if (wentiList.size()!=0) {
							DatabaseSQLite.updateTABLE_WENTI(wenti);
						}else {
							DatabaseSQLite.insertTABLE_WENTI(wenti);
						}
					}
				}else if(mEnterType == TYPE_COLLECTION){
					mFetchedPage = WebServiceByRest.FindCollectByUserName(user.LOGINID, nStartPos, 9, expands);
				} else if (mEnterType == TYPE_WONDERFUL){
					mFetchedPage = WebServiceByRest.FindJingCaiByNianJi(null, nStartPos, 9, expands);
				}
				// Final local copy, so the Runnable and the size check keep this page even if a
				// later load replaces mFetchedPage.
				final ArrayList<WentiAndDaan> page = mFetchedPage;
				Log.i("TAG", "mFetchedPage.size() = "
						+ page.size());
				// The adapter reads mWentiList while laying out: the rows change on the main thread,
				// and the next load starts only after that.
				mHandler.post(new Runnable() {
					public void run() {
						//逻辑说明：从底层数据库加载完数据，如果用户此时有网络，则需要清空本地缓存，并根据服务器端返回的数据，重新显示。
						if (isLoadLocalCache && NetUtil.checkNet(MyApplication.getInstance())) {
							mWentiList.clear();
							isLoadLocalCache = false;
						}
						//如果其他地方调用了此接口加载网络数据，则清空现有列表。
						if (isFromSelect ) {
							mWentiList.clear();
						}
						//如果有数据，则加载到mWentiList里
						if (page != null && page.size() > 0) {
							if (type == TYPE_PULLDOWN){//下拉刷新
								mWentiList.clear();
							}
							// In the collection tab, a page added to existing rows only appends
							// items the list does not already contain, judged by equals; after a
							// pull-down the list was just cleared, so the whole page is appended.
							if (mWentiList.size() > 0 && mEnterType == TYPE_COLLECTION)
							{
								for (int i=0;i<page.size();i++)
								{
									if (!mWentiList.contains(page.get(i)))
										mWentiList.add(page.get(i));	
								}
							}
							else
								mWentiList.addAll(page);
						}
						// Notifies here as well as through message 1 or 2, which is queued after
						// this Runnable and also toggles the empty view.
						mAdapter.notifyDataSetChanged();
						bLoadingQus = false;
					}
				});
				// A full page of 9 means more may follow, so pull-up stays enabled; e.g. a page of
				// 4 sends 2 and marks the end of the data.
				if (page.size() == 9)
					mHandler.sendEmptyMessage(1);
				else
					mHandler.sendEmptyMessage(2);
			};
		}.start();
	}
	/**
	 * The owner registers this receiver with a Context and must call unRegisterReceiver with the
	 * same one.
	 */
	MessageBroadcastReceiver receiver;
	public void registerReceiver(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hp.classescom.mystudent.action.change");	
		filter.addAction("com.hp.classescom.mystudent.action.add");	
		receiver = new MessageBroadcastReceiver();
		context.registerReceiver(receiver, filter);
	}
	public void unRegisterReceiver(Context context){
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Created without a Looper, so it binds to the thread that constructs the fragment; every list
	 * change it makes runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SetPullDataOver(mRefreshListView,true);
				break;
			case 2:
				SetPullDataOver(mRefreshListView,false);
				break;
			case MSG_REFRESH_DAPTER:
				UpdateAdapter(mAdapter);
				break;
			case MSG_QUESTION_DEL_SUCCESS:
				// Removes the exact object captured at the long press, so rows moved by a refresh
				// do not change which one is removed.
				mWentiList.remove(msg.obj);
				UpdateAdapter(mAdapter);
				ToastUtil.showShortText(getActivity(), "删除问题成功!");
				stopLoadingDialog();
				break;
			case MSG_QUESTION_DEL_FAIL:
				ToastUtil.showShortText(getActivity(), "删除问题失败!");
				stopLoadingDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Completes both pull directions, because the caller does not track which gesture started the
	 * load.
	 */
	void SetPullDataOver(PullToRefreshListView view,boolean hasMoreData)
	{
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		view.setHasMoreData(hasMoreData);
		setLastUpdateTime(view);
		UpdateAdapter(mAdapter);
	}
	
	/**
	 * Toggles the empty-content view before notifying, so an empty list shows the placeholder
	 * instead of a blank list.
	 */
	void UpdateAdapter(QuestionListAdapter adapter)
	{
		if (mWentiList.size() == 0)
		{
			tvNoContent.setVisibility(View.VISIBLE);
		}
		else
			tvNoContent.setVisibility(View.GONE);
		
		adapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemLongClickListener mOnItemLongDelListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
			// Returning true consumes the long press, so the item click does not also open the
			// detail screen.
			DeleteClickQuestion(position);
			return true;
		}
		
	};
	
	private void setLastUpdateTime(PullToRefreshListView view) {
		String text = DateTimeUtil.getCurTimeToStringWithMin();
		view.setLastUpdatedLabel(text);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Syncs the collect flag when returning from the detail screen opened by
		// mOnItemClickListener.
		ChangeCollectWenti();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Compares the shown question's IsCollect with the value recorded when it was opened; if it
	 * changed to 0, the first row with the same GUID_ID is removed, and otherwise the question is
	 * put at the top unless already present.
	 */
	public void ChangeCollectInfo()
	{
		if (mAdapter != null){
			WentiAndDaan collect;
			int nCurCollect = MyApplication.getInstance().wentiAndDaan.wenti.IsCollect;
			if (FragmentQuestionPager.isCollect != nCurCollect)
			{
				if (nCurCollect == 0)
				{
					for (int i=0;i<mWentiList.size();i++)
					{
						collect = mWentiList.get(i);
						if (collect.wenti.GUID_ID.equals(MyApplication.getInstance().wentiAndDaan.wenti.GUID_ID))
						{
							mWentiList.remove(i);
							break;
						}
					}
				}
				else if (!mWentiList.contains(MyApplication.getInstance().wentiAndDaan))
				{
					mWentiList.add(0,MyApplication.getInstance().wentiAndDaan);
				}
				mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
			}
		}
	}
	
	/**
	 * Same comparison as ChangeCollectInfo, but keeps the row and only updates its flag in memory
	 * and in TABLE_WENTI; e.g. opened with 0 and now 1, the matching row gets IsCollect 1.
	 */
	public void ChangeCollectWenti()
	{
		if (mAdapter == null) return ;
		WentiAndDaan wentiAndDaan;
		int nCurCollect = MyApplication.getInstance().wentiAndDaan.wenti.IsCollect;
		if (FragmentQuestionPager.isCollect != nCurCollect)
		{
			if (nCurCollect == 0)
			{
				for (int i=0;i<mWentiList.size();i++)
				{
					wentiAndDaan = mWentiList.get(i);
					if (wentiAndDaan.wenti.GUID_ID.equals(MyApplication.getInstance().wentiAndDaan.wenti.GUID_ID))
					{
						wentiAndDaan.wenti.IsCollect = 0;	
						DatabaseSQLite.updateTABLE_WENTI_IsCollect(wentiAndDaan.wenti.GUID_ID, wentiAndDaan.wenti.IsCollect);
						break;
					}
				}
			}
			else
			{
				for (int i=0;i<mWentiList.size();i++)
				{
					wentiAndDaan = mWentiList.get(i);
					if (wentiAndDaan.wenti.GUID_ID.equals(MyApplication.getInstance().wentiAndDaan.wenti.GUID_ID))
					{
						wentiAndDaan.wenti.IsCollect = 1;
						DatabaseSQLite.updateTABLE_WENTI_IsCollect(wentiAndDaan.wenti.GUID_ID, wentiAndDaan.wenti.IsCollect);
						break;
					}
				}
			}
			mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
		}
	}
	/** 当有新问题添加时，增加到list中显示	 */
	public void setAddQuestionChange()
	{
		// Adds the application's current question at the top; does nothing before initListView has
		// created the adapter.
		if (mWentiList != null && mAdapter != null)
		{
			mWentiList.add(0,MyApplication.getInstance().wentiAndDaan);
			mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
		}
	}
	
	/**
	 * Applies a label, a text colour resolved from a resource id, and a background resource to one
	 * TextView.
	 */
	private void setMarkText(TextView imgMark,String title,int colorid,int bgId)
	{
		imgMark.setText(title);
		imgMark.setTextColor(getResources().getColor(colorid));
		imgMark.setBackgroundResource(bgId);
	}
	
	//实现滚动到底实现数据加载  
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
		// With 18 items the last index is 17; a load starts only when scrolling stops with row 17
		// visible last, and bLoadingQus blocks repeats.
		int itemsLastIndex = view.getAdapter().getCount() -1; //数据集最后一项的索引  
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex ) {  
	        Log.i("LOADMORE","loading...");	  
	        LoadDateFormServer(TYPE_PULLUP);
		}  
	}  
	
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,  
	     int visibleItemCount, int totalItemCount) {  
		// E.g. first visible row 10 and 8 visible rows give a last visible index of 17.
		visibleLastIndex = firstVisibleItem + visibleItemCount -1;  
	}
	
	/**
	 * Switches the tab type and reloads from offset 0, clearing the list; ignored until
	 * initListView has created the adapter.
	 */
	public void InitSelcetData(ArrayList<Expand> expands2, int type)
	{
		if (mAdapter != null){
			mEnterType = type;
			LoadMyQusFromServer(TYPE_PULLDOWN, true);//全局更新，所以使用下拉刷新
		}
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the selection in the application and records its IsCollect, which
			// ChangeCollectWenti compares against on resume.
			MyApplication.getInstance().wentiAndDaan = mWentiList.get(position);
			FragmentQuestionPager.isCollect =MyApplication.getInstance().wentiAndDaan.wenti.IsCollect;
			Intent intent = new Intent(getActivity(), QuestionDetailActivity_.class);
			startActivity(intent);
		}
	};
	/** 删除问题工作线程	 */ 
	void DeleteQusToServer(final WentiAndDaan wentiAndDaan)
	{
		// The server call runs off the main thread; the result reaches the UI only through
		// mHandler.
		new Thread(){
			public void run() {
				boolean isSuccess = false;
				if (FragmentQuestionPager.MY_QUESTION_ISIN_3MONTH)
				{
					isSuccess = WebServiceByRest.DeleteQuestionByID(wentiAndDaan.wenti.GUID_ID);
				}else{
					isSuccess = WebServiceByRest.DeleteQuestionByID_before90days(wentiAndDaan.wenti.GUID_ID);
				}
				if (isSuccess)
				{
					// The local row is deleted only after the server confirms, and the removal
					// message carries the same object for mWentiList.remove.
					DatabaseSQLite.delTABLE_WENTI(wentiAndDaan.wenti.GUID_ID);
					mHandler.obtainMessage(MSG_QUESTION_DEL_SUCCESS,wentiAndDaan).sendToTarget();
				}
				else
					mHandler.sendEmptyMessage(MSG_QUESTION_DEL_FAIL);
			};
		}.start();
	}
	/** 确认删除问题 */ 
	protected void DeleteClickQuestion(final int pos) {
		// Taken at the long press, so the delete reaches this question wherever a refresh moves it.
		final WentiAndDaan wentiAndDaan = mWentiList.get(pos);
		myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.my_tip_diaog);
		TextView mTxt =(TextView)myDialog.getWindow().findViewById(R.id.MydialogContent);
		mTxt.setText("是否确定删除当前问题");
		
		myDialog.getWindow().findViewById(R.id.MydialogEnter).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						startLoadingDialog("删除问题中...");
						DeleteQusToServer(wentiAndDaan);
					}
				});
		myDialog.getWindow().findViewById(R.id.MydialogCancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}
	
	/**
	 * The message is set only when a dialog is created; stopLoadingDialog drops the instance, so
	 * the next call builds a new dialog with the new text.
	 */
	void startLoadingDialog(String LoadingStr)
	{
		if (loadingDialog == null)
		{
			loadingDialog = LoadingDialog.createDialog(getActivity(),R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}
	
	void stopLoadingDialog()
	{
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
	}
	/**
	 * Handles two broadcasts: one that changes the state of a shown question and one that adds a
	 * new question.
	 */
	class MessageBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//接收状态变更消息
			if("com.hp.classescom.mystudent.action.change".equals(intent.getAction())){
				// Runs on a worker thread because code 3 fetches the question again from the
				// server.
				new Thread(){
					@Override
					public void run() {
						Bundle bundle = intent.getExtras();
						if(bundle != null){
							String msg = bundle.getString("msg");
							LogUtil.i(TAG, "onReceive msg = "+msg);
							// msg is GUID|code: code 3 replaces the row with a fresh copy from the
							// server, code 6 sets STATE to 2, and any other code keeps the row but
							// still redraws; e.g. abc|6 marks the row with GUID_ID abc.
							String[] tip = msg.split("\\|");
							if(tip.length == 0){
								return;
							}
							if(mWentiList == null || mWentiList.size() == 0 || mAdapter == null){
								return;
							}
							for (int i = 0; i < mWentiList.size(); i++) {
								WentiAndDaan wentiAndDaan = mWentiList.get(i);
								if(wentiAndDaan.wenti != null && wentiAndDaan.wenti.GUID_ID.equals(tip[0])){
									if(tip[1].equals("3")){
										wentiAndDaan = WebServiceByRest.getWentiByID(tip[0]);
										LogUtil.i(TAG, "xxx- umeng push:"+wentiAndDaan.wenti.NIANJI);								
									}else if(tip[1].equals("6")) {
										wentiAndDaan.wenti.STATE = 2;
									}
									mWentiList.set(i, wentiAndDaan);
									mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
									break;
								}
							}
						}
					}
				}.start();
			}
			//接收新增消息
			else if("com.hp.classescom.mystudent.action.add".equals(intent.getAction())){
				// Adds the application's current question to the top of the list.
				setAddQuestionChange();
			}
		}
		
	}

}
