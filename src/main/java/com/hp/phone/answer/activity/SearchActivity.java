/*
 * Runs a text search against WebServiceByRest on a background AsyncTask and lists the returned
 * question stems; tapping a stem opens SearchWenTiDetailActivity with that result's HTML. Past
 * queries are kept as one comma-joined string under "history" in the "network_url" preferences.
 * savaHistory prepends each new query, and initAuotoComplete splits the string back into histories
 * and binds at most ten entries to historyList. The text watcher and the focus and click listeners
 * switch the history, result and empty-result panels as the field empties or fills. The
 * searchResults arrays exist only after a search finishes, and the result click listener indexes
 * them by list position.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.adapter.MyHistoryAdapter;
import com.hp.phone.answer.adapter.WebViewAdapter;
import com.hp.phone.answer.entity.Search_WENTI;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	private LinearLayout noContentLayout;
	private AutoCompleteTextView searchLayout;
	/**
	 * Reassigned on the background thread in doInBackground and read on the UI thread in
	 * searchThis, which runs after onPostExecute.
	 */
	ArrayList<Search_WENTI> searchArrayList = new ArrayList<Search_WENTI>();
	private String nianJi = "11";// 年级
	private String keMU = "11";// 科目
	private String key = "";
	private PopupWindow userSelectPopupWindow;
	private ListView listView;
	private Handler handler;
	private ArrayList<String> datas = new ArrayList<String>();
	private ArrayList<String> webDatas = new ArrayList<String>();
	private MyHistoryAdapter selectAdapter;
	private int popupWidth;
	private boolean popupInited = false;
	private String[] searchResultsSTEM;// 题干信息
	private String[] searchResultsHtmls;// 网页加载内容
	private SearchTask searchTask = new SearchTask();
	private ListView searchListView;
	private WebViewAdapter webViewAdpter;

	private ArrayAdapter<String> adapter;
	private Button btSearchClean;
	private AutoCompleteTextView searchEt;
	private ListView historyList;
	private LinearLayout historyLayout;
	private LinearLayout searchResultLayout;
	/**
	 * Splitting an empty stored string gives one empty element, so this array always has at least
	 * one entry; showHistory checks for that case.
	 */
	private String[] histories;
	private String[] newHistories;
	private TextView searchBtn;
	private TextView searchCloseBtn;
	private int historyLength = 0;
	private LoadingDialog loadingDialog;
	/**
	 * Filled once from histories in initHistory; handleMessage indexes this list with the
	 * positions carried in MyHistoryAdapter messages.
	 */
	private ArrayList<String> mOriginalValues = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();
	}

	/**
	 * Set true whenever the field is empty, and cleared at the start of each background search.
	 */
	protected boolean isCancel = false;

	void init() {// 初始化

		noContentLayout = (LinearLayout) this
				.findViewById(R.id.noContentLayout);

		// searchLayout and searchEt are bound to the same view; searchLayout is read only for its
		// width when the popup is built.
		searchLayout = (AutoCompleteTextView) this
				.findViewById(R.id.searchEt);
		
		searchResultLayout = (LinearLayout) this
				.findViewById(R.id.searchResultLayout);
		historyLayout = (LinearLayout) this
				.findViewById(R.id.historyLayout);
		searchListView = (ListView) this.findViewById(R.id.searchListView);
		
		historyList = (ListView) this.findViewById(R.id.historyList);
		
		btSearchClean = (Button) this.findViewById(R.id.btSearchClean);
		searchEt = (AutoCompleteTextView) this.findViewById(R.id.searchEt);
		searchBtn = (TextView) this.findViewById(R.id.searchBtn);
		searchCloseBtn = (TextView) this.findViewById(R.id.searchCloseBtn);
		searchCloseBtn.setOnClickListener(this);

		

		// 网页事件
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position lines up with searchResultsHtmls because the list rows come from
				// searchResultsSTEM, which FilterSearch fills in the same order.
				bundle.putString("htmls", searchResultsHtmls[position]);
				intent.putExtras(bundle);
				intent.setClass(SearchActivity.this,
						SearchWenTiDetailActivity.class);
				startActivity(intent);
			}
		});
		// 监听事件
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
				key = searchEt.getText().toString();
				noContentLayout.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.INVISIBLE);
				Log.i("TAG", "输入的是："+key);
				// The query is stored before the task starts, so the rebuilt history list already
				// contains it.
				savaHistory("history",searchEt);
				startLoadingDialog("正在搜索中，请稍后...");
				// A new task is built for every search because an AsyncTask instance can execute
				// only once.
				searchTask = new SearchTask();
				searchTask.execute();
			}
		});
		
		btSearchClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchEt.setText("");
			}
		});
		searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus && searchEt.length() == 0) {
					isCancel=true;
					showHistory();
					noContentLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The focus listener fires only when focus changes, so this click handler covers a tap on
		// an already focused empty field.
		searchEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (searchEt.length() == 0) {
					isCancel=true;
					showHistory();
					noContentLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches hide the result panels, so any edit hides the previous results
				// until a new search. An empty field swaps the search button for the close button
				// and brings back the history.
				if (searchEt.length() == 0) {
					isCancel=true;
					btSearchClean.setVisibility(View.INVISIBLE);
					searchCloseBtn.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.INVISIBLE);
					noContentLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.INVISIBLE);
					showHistory();
				} else {
					btSearchClean.setVisibility(View.VISIBLE);
					searchCloseBtn.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.INVISIBLE);
					historyLayout.setVisibility(View.GONE);
				}

			}
		});
		// 初始化
		initDatas();
		// Must run before showHistory and initHistory, because both read histories and
		// historyLength, which this call sets.
		initAuotoComplete("history", historyList);
		showHistory();
		initHistory();

		handler = new Handler(this);

		// Later replaced in initPopuWindow by an adapter over datas; both adapters send their
		// messages to this activity.
		selectAdapter = new MyHistoryAdapter(this, handler, mOriginalValues);

		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				//关闭软键盘
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
				TextView item = (TextView) v;
				// The query comes from the tapped row's text and is not saved again, because it
				// was read from the stored history.
				key = item.getText().toString();
				noContentLayout.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.INVISIBLE);
				startLoadingDialog("正在搜索中，请稍后...");
				historyLayout.setVisibility(View.GONE);
				// 联网请求
				searchTask = new SearchTask();
				searchTask.execute();
			}
		});
	}

	/**
	 * Always reads the "history" key. For example, a stored "c,b,a," splits into [c, b, a] because
	 * split drops trailing empty strings. Since new queries are prepended, the first ten entries
	 * are the most recent. historyLength keeps the full count even when only ten are bound.
	 */
	private void initAuotoComplete(String field, ListView listView) {
		SharedPreferences sp = getSharedPreferences("network_url",
                Context.MODE_PRIVATE);
		// 获取数据
		String longHistory = sp.getString("history", "");// 获取存放的数据
		histories = longHistory.split(",");
		historyLength = histories.length;
		// 创建数据适配器
		adapter = new ArrayAdapter<String> (this,R.layout.search_list_item, histories);
		if(histories.length>10){
			newHistories = new String[10];
			System.arraycopy(histories, 0, newHistories, 0, 10);
			adapter = new ArrayAdapter<String> (this,R.layout.search_list_item, newHistories);
		}

		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	/**
	 * A comma is put in front of the stored string so the first entry can also match as a whole
	 * word. With "b,a," stored, the text "a" is found as ",a," and skipped, while "c" turns the
	 * store into "c,b,a,".
	 */
	private void savaHistory(String field, AutoCompleteTextView autoText) {

		String text = autoText.getText().toString();

		SharedPreferences sp = getSharedPreferences("network_url",
                Context.MODE_PRIVATE);

		// 获取数据
		String longhistory = sp.getString(field, "");
		// 按整条记录判断是否已存在
		if (!("," + longhistory).contains("," + text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
		
		initAuotoComplete("history", historyList);
	}

	private void initHistory() {

		for (int i = 0; i < histories.length; i++) {
			mOriginalValues.add(histories[i]);
		}

	}

	/**
	 * Runs on the UI thread from onPostExecute. An empty result shows noContentLayout; otherwise
	 * the stems become the rows of a WebViewAdapter.
	 */
	private void searchThis() {
		if (searchArrayList.size() == 0) {
			noContentLayout.setVisibility(View.VISIBLE);
		} else {
			// 过滤题干搜索内容
			FilterSearch();
			// 初始化数据
			initWebDatas();
			
			// 设置适配器
			webViewAdpter = new WebViewAdapter(this, webDatas, handler);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.search_list_item, getData());
			adapter.notifyDataSetChanged();
			searchListView.setAdapter(webViewAdpter);
			webViewAdpter.notifyDataSetChanged();

			// 设置可见方式
			searchResultLayout.setVisibility(View.VISIBLE);
		}
	}

	// 提取题干和网页内容
	private void FilterSearch() {
		searchResultsSTEM = new String[searchArrayList.size()];
		searchResultsHtmls = new String[searchArrayList.size()];
		for (int i = 0; i < searchArrayList.size(); i++) {
			this.searchResultsSTEM[i] = searchArrayList.get(i).STEM;
			this.searchResultsHtmls[i] = searchArrayList.get(i).Htmls;

		}
	}
	
	private List<String> getData(){  
        List<String> data = new ArrayList<String>();  
        for(int i=0;i<searchResultsSTEM.length;i++){
        	  data.add(searchResultsSTEM[i]);
        }
      
        return data;  
    }  

	private void initDatas() {// 初始化数据
		datas.add("ss");
		datas.add("dd");
		datas.add("ff");

	}

	private void initWebDatas() {// 初始化数据
		// Cleared first so a second search replaces the earlier rows instead of adding to them.
		webDatas.clear();
		for (int i = 0; i < searchResultsSTEM.length; i++) {

			webDatas.add(searchResultsSTEM[i]);

		}

	}

	/** 添加autocompletetextview的点击弹窗 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The body runs only once, the first time the window gains focus. By then the layout has
		// been measured, so searchLayout.getWidth() is no longer 0.
		while (!popupInited) {
			initWedget();
			popupInited = true;
		}
	}

	private void initWedget() {// 初始化WEDGET
		// Both this handler and the one made in init send messages back to this activity's
		// handleMessage.
		handler = new Handler(this);
		popupWidth = searchLayout.getWidth();
		initPopuWindow();
	}

	// 注意要把list加载到数组
	private void initPopuWindow() {

		initDatas();
		LayoutInflater layoutInflater = getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.user_select, null);
		listView = (ListView) popupView.findViewById(R.id.list);

		selectAdapter = new MyHistoryAdapter(this, handler, datas);
		listView.setAdapter(selectAdapter);

		userSelectPopupWindow = new PopupWindow(popupView, popupWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		userSelectPopupWindow.setOutsideTouchable(true);

		// A background drawable is set so that outside touches dismiss the popup on older platform
		// versions.
		userSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	public void dismiss() {
		userSelectPopupWindow.dismiss();

	};

	/**
	 * Messages come from MyHistoryAdapter with an index in the Bundle. Type 1 copies that history
	 * entry into the field, which fires afterTextChanged. Type 2 removes the entry from the
	 * in-memory list only; the stored string is left unchanged. Returning false lets the Handler's
	 * own handleMessage run afterwards.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Bundle b = msg.getData();
		switch (msg.what) {
		case 1:// historyList点击
			int selIndex = b.getInt("selIndex");

			searchEt.setText(mOriginalValues.get(selIndex));
			break;
		case 2: // 删除Item

			int delIndex = b.getInt("delIndex");
			mOriginalValues.remove(delIndex);
			selectAdapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchCloseBtn:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	public class SearchTask extends
			AsyncTask<Void, Void, ArrayList<Search_WENTI>> {
		@Override
		protected ArrayList<Search_WENTI> doInBackground(Void... params) {
			isCancel = false;
			// Any failure of the web call gives an empty list, so searchThis shows the
			// empty-result panel instead of crashing.
			try {
				searchArrayList = WebServiceByRest.getSearchResult(nianJi,
						keMU, key);

			} catch (Exception e) {
				e.printStackTrace();
				searchArrayList = new ArrayList<Search_WENTI>();
			}

			return searchArrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<Search_WENTI> search) {
			searchTask = null;
			// Results are bound before the dialog is dismissed, so the list is filled by the time
			// the dialog disappears.
			searchThis();
			stopLoadingDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * 显示进度条
	 * 
	 * @param LoadingStr
	 */
	void startLoadingDialog(String LoadingStr) {
		// The message is set only when the dialog is created. stopLoadingDialog nulls the dialog,
		// so each search builds a new one with its own message.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this,
					R.style.LoadingCloseStyle);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	/**
	 * 停止进度条
	 */
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	


	/**
	 * This only ever shows the history panel; hiding it is left to afterTextChanged and the
	 * history item click. The check on histories[0] skips the single empty entry produced by an
	 * empty store.
	 */
	public void showHistory() {
		// 判断有没有历史记录
		if(historyLength>0 && !histories[0].equals("")){
			historyLayout.setVisibility(View.VISIBLE);
		}

	}
	  /**
	   * Every onPause is paired with the onResume below, so the analytics agent sees whole
	   * sessions.
	   */
	  protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
}
