/*
 * Loads two lists of Nianji records, nianjilist and xuekeList, from the local database, or from
 * the web service when the database holds none, and builds a two-column ViewMiddle selector inside
 * an ExpandTabView from them. LoadNianAndSubjectData runs the loading and filtering on a
 * background thread, then posts to the handler so the view is built on the thread that created
 * this object. Each selection rebuilds a list of Expand filters and sends it to the caller's
 * handler as Dictionary.MSG_UPDATE. The three public static lists and the static expands list are
 * shared by all instances.
 */
package com.hp.phone.answer.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.ExpandTabView;
import com.hp.phone.answer.widget.ViewMiddle;

import java.util.ArrayList;
import java.util.LinkedList;

public class ViewMiddleLoadData {

	private Context context;

	private ExpandTabView expandTabView;

	private ViewMiddle viewMiddle;

	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * Holds the xuekeList entries whose FIRSTCODE equals the GUID_ID of the selected nianjilist
	 * entry; searchHelpWenTiBySelect indexes it by the right column's position.
	 */
	public static ArrayList<Nianji> xuekeListByNianji = new ArrayList<Nianji>();
	public static ArrayList<Nianji> xuekeList = new ArrayList<Nianji>();
	public static ArrayList<Nianji> nianjilist = new ArrayList<Nianji>();
	private ArrayList<String> GradeList = new ArrayList<String>();
	/**
	 * Keyed by position in GradeList; each value holds the names of the matching xuekeList entries
	 * followed by a trailing "全部".
	 */
	private SparseArray<LinkedList<String>> subjectList = new SparseArray<LinkedList<String>>();
	private Handler mHandler;
	private static ArrayList<Expand> expands = new ArrayList<Expand>();
	private Expand gradeExpand;
	private Expand subjectexpand;
	/**
	 * Holds ten names, one for each synthetic entry AddXueKeForAllNianJi creates, and that loop's
	 * bound of 10 depends on this length.
	 */
	String[] xuekeNames= {"语文","数学","英语","生物","物理","化学","历史","地理","政治"
		,"其它"};
	public static class PassValue{
		/**年级*/
		public String xuetangGradeName;
		/**学科*/
		public String xuetangSubjectName;
		/**
		 * Read only when either name is missing or empty: true makes the tab title "全部 全部" instead
		 * of the user's NIANJINAME followed by "全部".
		 */
		public boolean isneedAllSubjec;
		public PassValue(String xuetangGradeName,String xuetangSubjectName,boolean isneedAllSubjec){
			this.xuetangGradeName = xuetangGradeName;
			this.xuetangSubjectName = xuetangSubjectName;
			this.isneedAllSubjec = isneedAllSubjec;
		}
	}
	private PassValue value;
	/**
	 * Captures the user object current at construction, so reassigning MyApplication's user
	 * afterwards does not affect this instance.
	 */
	private User user = MyApplication.getInstance().user;
	public ViewMiddleLoadData(Context context, ExpandTabView expandTabView,
			Handler handler,PassValue value) {
		this.expandTabView = expandTabView;
		this.context = context;
		this.mHandler = handler;
		this.value = value;
	}
	/** 加载学科和年级数据*/
	public void LoadNianAndSubjectData(){
		new Thread() {
			public void run() {
				// A zero count triggers a web fetch whose result is stored; otherwise rows with
				// ISFIRST '0' are read, the same ISFIRST value the synthetic xuekeList entries
				// use.
				if (DatabaseSQLite.getxuekeCount() == 0) {
					// 请求
					xuekeList = WebServiceByRest.getSubject();
					DatabaseSQLite.insertTABLE_GRADE(xuekeList);
					
				} else {
					// 查询
					xuekeList = DatabaseSQLite.getNianjiList(
							"SELECT * FROM TABLE_GRADE WHERE ISFIRST='0'", new String[0]);
				}

				// The same pattern for nianjilist, which uses rows with ISFIRST '1'.
				if (DatabaseSQLite.getnianjiCount() == 0) {
					// 请求
					nianjilist = WebServiceByRest.getNianji();
					DatabaseSQLite.insertTABLE_GRADE(nianjilist);
					
				} else {
					nianjilist = DatabaseSQLite.getNianjiList(
							"SELECT * FROM TABLE_GRADE WHERE ISFIRST='1'", new String[0]);
				}
			        // The order matters. The "全部" entry and the synthetic xuekeList entries with
			        // FIRSTCODE "allnianji" must exist before the filters run. The removal must
			        // happen before FilterGradeDate, so GradeList positions line up with
			        // nianjilist positions, which FilterSubjectDate and every later lookup by
			        // selected position depend on.
			        AddNianjiAll();
			        AddXueKeForAllNianJi();
					RemoveGradeErrorData();
					FilterGradeDate();
					FilterSubjectDate();
					InitExptandListView();
				}
		}.start();
	}
	
	/**
	 * Appended after the loaded entries, so it becomes the last item of nianjilist and GradeList;
	 * searchHelpWenTiBySelect checks its GUID_ID "allnianji" to leave out the NIANJIID filter.
	 */
	private void AddNianjiAll() {
		Nianji  allNianji=new Nianji();
		allNianji.GUID_ID="allnianji";
		allNianji.ISFIRST="1";
		allNianji.FIRSTCODE="nianji";
		allNianji.NIANJINAME="全部";
		allNianji.STATE="1";
		nianjilist.add(allNianji);
	}
	/**
	 * 过滤学科数据
	 */
	private void FilterSubjectDate() {
		// Index i is used on both GradeList and nianjilist. Example: if position 2 has GUID_ID
		// "g3" and two xuekeList entries have FIRSTCODE "g3", subjectList gets their two names and
		// then "全部" at key 2.
		for (int i = 0; i < GradeList.size(); i++) {
			LinkedList<String> childrenlList=new LinkedList<String>();
			for (int j=0; j<xuekeList.size();j++) {
				if (xuekeList.get(j).FIRSTCODE.equals(
						nianjilist.get(i).GUID_ID)) {
					childrenlList.add(xuekeList.get(j).getNIANJINAME());
					}
				}
			// The list is stored before "全部" is appended, but because the same object is stored,
			// the appended item still shows up in subjectList.
			subjectList.put(i, childrenlList);
			//给学科框添加全部选项
			childrenlList.add("全部");
		}
	}
	
	private void AddXueKeForAllNianJi() {
		for (int i=0;i<10;i++) {
			Nianji tempNianji=new Nianji();
			tempNianji.GUID_ID="nianjiforall_"+i;
			tempNianji.ISFIRST="0";
			tempNianji.STATE="1";
			tempNianji.FIRSTCODE="allnianji";
			tempNianji.NIANJINAME=xuekeNames[i];
			xuekeList.add(tempNianji);
		}
	}
	/**
	 * 过滤掉六年级（五四制）数据
	 */
	private void RemoveGradeErrorData() {
		// Only the first entry whose name equals this string exactly is removed, and then the loop
		// stops.
		String errorString="六年级（五四制）";
		for (int i=0;i<nianjilist.size();i++) {
			if (nianjilist.get(i).NIANJINAME.equals(errorString)) {
				nianjilist.remove(i);
				break;
			}
		}
	}
	void InitExptandListView(){
		// Sends what 1, the only case the handler acts on, so the view is built on the handler's
		// thread rather than the loading thread.
		handler.sendEmptyMessage(1);																																												
	}																																																																																																																																							
	
	private void FilterGradeDate() {

		for (int i = 0; i < nianjilist.size(); i++) {
			// Names are appended in nianjilist order, so GradeList position i refers to nianjilist
			// entry i.
			GradeList.add(nianjilist.get(i).NIANJINAME);

			if (user.NIANJI != null) {
				if (user.NIANJI.equals(nianjilist.get(i).GUID_ID)) {

				}
			}
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initView();
				break;
			default:
				break;
			}
		};
	};
	private void initView() {
		// Does nothing when no Context was given. Both stored names must be non-empty to be shown;
		// otherwise the user's NIANJINAME and "全部" are shown.
		if (context != null) {
			viewMiddle = new ViewMiddle(context, GradeList, subjectList);
			if (value != null && value.xuetangGradeName!= null && value.xuetangGradeName.length() !=0 && value.xuetangSubjectName!= null && value.xuetangSubjectName.length() !=0) {
				viewMiddle.updateShowText( value.xuetangGradeName, value.xuetangSubjectName);
				
			}else{
				viewMiddle.updateShowText( user.NIANJINAME, "全部");
			}
			initVaule();
			initListener();
		}
	}

	/** 初始化控件选项的值 */
	private void initVaule() {
		mViewArray.add(viewMiddle);
		ArrayList<String> mTextArray = new ArrayList<String>();
		// Uses the same condition as initView, and the tab title here is the two names joined
		// directly.
		if (value != null&& value.xuetangGradeName!= null && value.xuetangGradeName.length() !=0 && value.xuetangSubjectName!= null && value.xuetangSubjectName.length() !=0) {
			mTextArray.add( value.xuetangGradeName+value.xuetangSubjectName);
			
			
		}else{
			if (value != null && value.isneedAllSubjec) {
				mTextArray.add("全部 全部");
			}	else {
				mTextArray.add(user.NIANJINAME + " " + "全部");
			}	
		}

		expandTabView.setValue(mTextArray, mViewArray);
		// Cleared because the list is static and may still hold entries left by an earlier
		// instance.
		if (xuekeListByNianji.size()>0) {
			xuekeListByNianji.clear();
		}

		// Filled for the left column's current position, so a search can index it by the right
		// column's position before any selection change.
		for (int i=0;i<xuekeList.size();i++) {
			if (xuekeList.get(i).FIRSTCODE.equals(nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID)) {
		xuekeListByNianji.add(xuekeList.get(i));
		}}
		}

	/** 初始化监听器 */
	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) {

		// The title is the selected GradeList name, a space, and the text passed in by the
		// listener.
		String title = GradeList.get(viewMiddle.GetLeftSelectPostion()) + " " + showText;
		expandTabView.onPressBack();
		int position = getPositon(view);
		// The filtered list is rebuilt only when the title changes; the search below runs either
		// way with the current xuekeListByNianji.
		if (position >= 0
				&& !expandTabView.getTitle(position).equals(title)) {
			expandTabView.setTitle(title, position);
			xuekeListByNianji.clear();
			for (int i=0;i<xuekeList.size();i++) {
				if (xuekeList.get(i).FIRSTCODE.equals(nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID)) {
			xuekeListByNianji.add(xuekeList.get(i));
			}}
			
		}
		searchHelpWenTiBySelect();
	}
	
	private void searchHelpWenTiBySelect() {
		expands.clear();
		String nianjiID = nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID;
		
        // Selecting the "allnianji" entry adds no NIANJIID filter.
        if (!nianjiID.equals("allnianji")) {
        	 gradeExpand = new Expand("NIANJIID",
     				nianjiID, 1, "And");
     		expands.add(gradeExpand);
		}
       
        // xuekeListByNianji has the same entries in the same order as the right column, minus the
        // trailing "全部". For a column with three subjects, "全部" sits at position 3, equal to the
        // size, so no subject filter is added.
        if (viewMiddle.GetRightSelectPostion()<xuekeListByNianji.size()) {
        	String subjectString=xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).GUID_ID;
        	// Synthetic entries from AddXueKeForAllNianJi are matched by their XUEKE name, while
        	// loaded entries are matched by XUEKEID.
        	if (subjectString.contains("nianjiforall_")) {
        		subjectexpand = new Expand("XUEKE",
         				xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).NIANJINAME, 1, "And");
			}else{
				subjectexpand = new Expand("XUEKEID",
         				subjectString, 1, "And");
			}
		
		expands.add(subjectexpand);
	}

		// expands is static and cleared on the next search, so the receiver must not keep it.
		CommonUtil.SendMsg(mHandler, Dictionary.MSG_UPDATE, expands);
	}
	/**
	 * 获得位置
	 * 
	 * @param tView
	 * @return
	 */
	private int getPositon(View tView) {
		// Compares by reference and returns -1 when the view is absent; viewMiddle is the first
		// view initVaule adds, so it resolves to 0.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
}
