/*
 * Hosts a tabbed pager of question lists: four pages when entered with type 0 and two pages
 * otherwise, with the length of mListFragment acting as the mode flag everywhere after onCreate. A
 * title-bar filter (grade plus subject) is filled on a background thread from the local database
 * or the web service, then built on the main thread. Picking a filter rebuilds the static expands
 * list and sends message 3 to mHandler, which copies the filter and tells each child page to
 * reload. In four-page mode a date popup toggles the static three-month flag and reloads page 0.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.ExpandTabView;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.answer.widget.ViewMiddle;
import com.hp.phone.wenba.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;

public class FragmentQuestionPager extends Fragment
{
    public static final int INT_MYQUESTION = 0;
    public static final int INT_MYANSWER = 1;
    private static final String TAG = FragmentQuestionPager.class
	    .getSimpleName();
    /**
     * Static, so the chosen date range outlives this fragment and is shared by every instance; the
     * popup reads it to decide which tick to show.
     */
    public static boolean MY_QUESTION_ISIN_3MONTH = true;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private String[] mTitle = null;
    private Fragment[] mListFragment;
    private int mEnterType = 0;
    /**
     * Filter conditions built by searchHelpWenTiBySelect; expands1 and expands2 receive per-mode
     * copies in addExpans.
     */
    public static ArrayList<Expand> expands = new ArrayList<Expand>();
    public static ArrayList<Expand> expands1 = new ArrayList<Expand>();
    public static ArrayList<Expand> expands2 = new ArrayList<Expand>();
    public static int isCollect;
    /**
     * Index of the page last selected in the pager, written by onPageSelected.
     */
    public static int newPos = 0;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// getArguments() is non-null only when the fragment comes from newInstance.
	mEnterType = getArguments().getInt("enterType");
	if (mEnterType == 0) {
	    // Array size fixes the mode: 4 slots for type 0, 2 for any other type; the slots are
	    // filled in onActivityCreated.
	    mListFragment = new Fragment[4];
	} else {
	    mListFragment = new Fragment[2];
	}

    }

    public static FragmentQuestionPager newInstance(int enterType)
    {
	FragmentQuestionPager fg = new FragmentQuestionPager();
	Bundle bundle = new Bundle();
	bundle.putInt("enterType", enterType);
	fg.setArguments(bundle);
	return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState)
    {
	Log.i("TAG", "onCreateView");
	// Inflates mView, which the lines below read, so it must run first.
	initBar(inflater, container);
	// Title count must equal mListFragment length, because the adapter counts pages by mTitle but
	// fetches them from mListFragment.
	if (mEnterType == 0) {
	    mTitle = new String[] { getString(R.string.question_teacher_answer),
	            getString(R.string.question_each_answer),
	            getString(R.string.question_splendid_answer),
	            getString(R.string.question_mycollect) };
	} else {
	    mTitle = new String[] {
	            getString(R.string.all_question_unresolved),
	            getString(R.string.all_question_answered) };
	}
	mViewPager = (ViewPager) mView.findViewById(R.id.pager);
	mIndicator = (TabPageIndicator) mView.findViewById(R.id.indicator);

	return mView;
    }

    private TitleBar bar;
    private RelativeLayout lyDataSelect;
    private ExpandTabView expandTabView;

    private void initBar(LayoutInflater inflater, ViewGroup container)
    {
	mView = inflater.inflate(R.layout.question_pager, container, false);
	bar = new TitleBar(getActivity(), mView);
	bar.enableBack(false);
	bar.setHelpQuestionTitle();
	// Depends on onCreate having sized mListFragment; the date chip is shown only in four-page
	// mode.
	if (mListFragment.length == 4) {
	    bar.setDateVisible(true);
	} else {
	    bar.setDateVisible(false);
	}

	expandTabView = bar.getHelpQuestionTitle();
	lyDataSelect = bar.getDateIN3Title();
	tvDate = bar.getDate_tvDate();
	ivDateDropDown = bar.getDate_tvDate_dropDown();
	// Null grade and subject with the flag true make initVaule label the tab with the catch-all
	// text for both grade and subject.
	PassValue value = new PassValue(null, null, true);
	ViewMiddleLoadData viewMiddleLoadData = new ViewMiddleLoadData(
	        getActivity(), expandTabView, mHandler, value);
	// Returns at once; loading runs on a worker thread and the filter view appears later.
	viewMiddleLoadData.LoadNianAndSubjectData();
	lyDataSelect.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		// The date popup opens only when onPressBack reports it had nothing open to close, so one
		// tap first closes an open filter dropdown.
		if (!expandTabView.onPressBack()) {
		    popuDateSelecetWindow();
		}

	    }
	});

    }

    TextView tvDate;
    ImageView ivDateDropDown;
    Handler mHandler = new Handler()//更新数据
    {

	@Override
	public void handleMessage(Message msg)
	{
	    switch (msg.what)
	    {
	    // Sent by searchHelpWenTiBySelect after expands has been rebuilt.
	    case 3:
		reloadDataFromSelect();
		break;

	    default:
		break;
	    }
	}
    };
    private PopupWindow popupWindow;

    private void popuDateSelecetWindow()
    {
	View view = LayoutInflater.from(getActivity()).inflate(R.layout.question_date_select, null);
	TextView date_select_in3 = (TextView) view.findViewById(R.id.date_select_in3);
	TextView date_select_out3 = (TextView) view.findViewById(R.id.date_select_out3);

	ImageView iv_select_in3 = (ImageView) view.findViewById(R.id.iv_select_in3);
	ImageView iv_select_out3 = (ImageView) view.findViewById(R.id.iv_select_out3);
	// Ticks the option matching the current static flag.
	if (MY_QUESTION_ISIN_3MONTH) {
	    iv_select_in3.setVisibility(View.VISIBLE);
	    iv_select_out3.setVisibility(View.INVISIBLE);
	} else {
	    iv_select_in3.setVisibility(View.INVISIBLE);
	    iv_select_out3.setVisibility(View.VISIBLE);
	}
	date_select_out3.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		MY_QUESTION_ISIN_3MONTH = false;
		dismiss();

		// Only reachable in four-page mode, where slot 0 holds a FragmentEachAnswer.
		FragmentEachAnswer f0 = (FragmentEachAnswer) mListFragment[0];
		f0.InitSelcetData(FragmentQuestionPager.expands, FragmentEachAnswer.TYPE_MY_QUESTION);

	    }
	});
	date_select_in3.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		MY_QUESTION_ISIN_3MONTH = true;
		dismiss();
		FragmentEachAnswer f0 = (FragmentEachAnswer) mListFragment[0];
		f0.InitSelcetData(FragmentQuestionPager.expands, FragmentEachAnswer.TYPE_MY_QUESTION);

	    }
	});

	// A new popup is built on each tap; popupWindow holds the latest one for dismiss.
	popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	popupWindow.setFocusable(true);
	// 设置允许在外点击消失
	popupWindow.setOutsideTouchable(true);

	// 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
	popupWindow.setBackgroundDrawable(new BitmapDrawable());

	popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
	{

	    @Override
	    public void onDismiss()
	    {

	    }
	});
	// Anchored under the date text, shifted left by the dropdown icon's width and 15 pixels down.
	popupWindow.showAsDropDown(tvDate, -ivDateDropDown.getWidth(), 15);

    }

    /**
     * Requires popupWindow to have been created by popuDateSelecetWindow.
     */
    public void dismiss()
    {
	popupWindow.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	super.onActivityCreated(savedInstanceState);
	// Pages are created here, after onCreateView has found mViewPager and mIndicator.
	if (mEnterType == 0) {
	    mListFragment[0] = FragmentEachAnswer.newInstance(FragmentEachAnswer.TYPE_MY_QUESTION);
	    FragmentEachAnswer answer = (FragmentEachAnswer) mListFragment[0];
	    // Paired with unRegisterReceiver in onDestroy.
	    answer.registerReceiver(getActivity());
	    mListFragment[1] = HelpAnswerActivity.newInstance(HelpAnswerActivity.TYPE_MY_HELP, expands);
	    mListFragment[2] = FragmentEachAnswer.newInstance(FragmentEachAnswer.TYPE_WONDERFUL);
	    mListFragment[3] = FragmentEachAnswer.newInstance(FragmentEachAnswer.TYPE_COLLECTION);
	} else {
	    mListFragment[0] = HelpAnswerActivity.newInstance(HelpAnswerActivity.TYPE_UNRESOLVED, expands);
	    mListFragment[1] = HelpAnswerActivity.newInstance(HelpAnswerActivity.TYPE_ANSWERED, expands);
	}

	// Child fragment manager, since the pages are nested inside this fragment.
	QuestionAdapter adapter = new QuestionAdapter(getChildFragmentManager());
	mViewPager.setAdapter(adapter);
	mIndicator.setViewPager(mViewPager);

	mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	{
	    // Per-listener memory of the previous page, starting at 0 to match the pager's first page.
	    int oldPos = 0;

	    @Override
	    public void onPageScrollStateChanged(int state)
	    {

	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	    {

	    }

	    // Pauses the previously shown page and resumes the newly selected one
	    @Override
	    public void onPageSelected(int position)
	    {
		Log.i("onPageSelected：", "position");
		try {
		    newPos = position;
		    // Example: moving from page 0 to page 2 hides and pauses page 0, then shows and
		    // resumes page 2, and oldPos becomes 2; reselecting the same page only resumes it.
		    if (newPos != oldPos) {
			mListFragment[oldPos].setUserVisibleHint(false);
			mListFragment[oldPos].onPause();
		    }
		    mListFragment[newPos].setUserVisibleHint(true);
		    mListFragment[newPos].onResume();
		    oldPos = newPos;
		} catch (NullPointerException e) {
		    Log.i("fault", "npe", e);
		}

		Log.i("TAG", "onPageSelected:" + newPos + "mListFragment.length:"
		        + mListFragment.length);

		// The date chip stays visible only on page 0 in four-page mode.
		if (newPos == 0 && mListFragment.length == 4) {
		    bar.setDateVisible(true);
		} else {
		    bar.setDateVisible(false);
		}

	    }
	});

    }

    @Override
    public void onResume()
    {
	super.onResume();
	// In four-page mode slot 3 is the collection page; its data is refreshed whenever this
	// fragment resumes.
	if (mListFragment.length >= 4) {
	    FragmentEachAnswer f = (FragmentEachAnswer) mListFragment[3];
	    if (f != null) {
		f.ChangeCollectInfo();
	    }
	}

    }

    class QuestionAdapter extends FragmentStatePagerAdapter
    {
	public QuestionAdapter(FragmentManager fm)
	{
	    super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
	    return mListFragment[position];
	}

	@Override
	public int getCount()
	{
	    return mTitle.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
	    // The modulo keeps the index inside mTitle even if position exceeds it.
	    return mTitle[position % mTitle.length].toUpperCase();
	}
    }

    /**
     * Carries a preset grade and subject name into ViewMiddleLoadData; when either is null or
     * empty the user's own grade or the catch-all label is used instead.
     */
    public static class PassValue
    {
	public String xuetangGradeName;
	public String xuetangSubjectName;
	public boolean isneedAllSubjec;

	public PassValue( String xuetangGradeName,
	        String xuetangSubjectName, boolean isneedAllSubjec )
	{
	    this.xuetangGradeName = xuetangGradeName;
	    this.xuetangSubjectName = xuetangSubjectName;
	    this.isneedAllSubjec = isneedAllSubjec;
	}

    }

    /**
     * Loads grade (nianjilist) and subject (xuekeList) rows, derives the two-column data for
     * ViewMiddle, and turns selections into Expand filters. Index i in GradeList, subjectList and
     * nianjilist refers to the same grade, which the selection code relies on.
     */
    public class ViewMiddleLoadData
    {

	private ViewMiddle viewMiddle;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	public ArrayList<Nianji> xuekeListByNianji = new ArrayList<Nianji>();
	public ArrayList<Nianji> xuekeList = new ArrayList<Nianji>();
	public ArrayList<Nianji> nianjilist = new ArrayList<Nianji>();
	private ArrayList<String> GradeList = new ArrayList<String>();
	/**
	 * Key is a grade index; value is that grade's subject names followed by the catch-all label.
	 */
	private SparseArray<LinkedList<String>> subjectList = new SparseArray<LinkedList<String>>();
	String[] xuekeNames = { "语文", "数学", "英语", "生物", "物理", "化学", "历史",
		"地理", "政治", "其它" };
	/**
	 * Read once when the loader is built; NIANJI and NIANJINAME supply the default grade.
	 */
	private User user = MyApplication.getInstance().user;
	private Expand gradeExpand, subjectexpand;
	private ExpandTabView expandTabView;
	private Context context;
	private Handler mHandler;
	private PassValue value;

	public ViewMiddleLoadData( Context context, ExpandTabView expandTabView,
	        Handler mHandler, PassValue value )
	{
	    this.expandTabView = expandTabView;
	    this.context = context;
	    this.mHandler = mHandler;
	    this.value = value;

	}

	public void LoadNianAndSubjectData()
	{
	    new Thread()
	    {
		@Override
		public void run()
		{
		    // Grades and subjects share TABLE_GRADE: ISFIRST '0' marks subjects and '1' marks
		    // grades. Each list is fetched from the web service and cached only when its count in
		    // the local database is 0.
		    if (DatabaseSQLite.getxuekeCount() == 0) {
			xuekeList = WebServiceByRest.getSubject();
			DatabaseSQLite.insertTABLE_GRADE(xuekeList);

		    } else {
			xuekeList = DatabaseSQLite.getNianjiList(
			        "SELECT * FROM TABLE_GRADE WHERE ISFIRST='0'",
			        new String[] {});

		    }
		    if (DatabaseSQLite.getnianjiCount() == 0) {
			nianjilist = WebServiceByRest.getNianji();
			DatabaseSQLite.insertTABLE_GRADE(nianjilist);
		    } else {
			nianjilist = DatabaseSQLite.getNianjiList(
			        "SELECT * FROM TABLE_GRADE WHERE ISFIRST='1'",
			        new String[] {});
		    }

		    // Order matters: the catch-all grade and its synthetic subjects must exist, and the
		    // filtered grade removed, before the index-aligned lists are built.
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
	 * The catch-all grade's GUID "allnianji" is what searchHelpWenTiBySelect checks to skip the
	 * grade condition.
	 */
	private void AddNianjiAll()
	{
	    //插入全部年级	
	    Nianji allNianji = new Nianji();
	    allNianji.GUID_ID = "allnianji";
	    allNianji.ISFIRST = "1";
	    allNianji.FIRSTCODE = "nianji";
	    allNianji.NIANJINAME = "全部";
	    allNianji.STATE = "1";
	    nianjilist.add(allNianji);
	}

	/**
	 * Example: a grade whose GUID matches the FIRSTCODE of 3 subjects gets a list of those 3 names
	 * plus the catch-all label at index 3. The label is added after put, but the same list object
	 * is stored, so it still appears.
	 */
	private void FilterSubjectDate()
	{
	    for (int i = 0; i < GradeList.size(); i++) {
		LinkedList<String> childrenlList = new LinkedList<String>();
		for (int j = 0; j < xuekeList.size(); j++) {
		    if (xuekeList.get(j).FIRSTCODE.equals(nianjilist.get(i).GUID_ID)) {
			childrenlList.add(xuekeList.get(j).getNIANJINAME());
		    }
		}
		subjectList.put(i, childrenlList);
		childrenlList.add("全部");
	    }
	}

	/**
	 * Synthetic subjects take FIRSTCODE "allnianji", so they appear under the catch-all grade;
	 * their GUID prefix "nianjiforall_" later switches the filter to match by name.
	 */
	private void AddXueKeForAllNianJi()
	{
	    // The loop count of 10 matches the length of xuekeNames.
	    for (int i = 0; i < 10; i++) {
		Nianji tempNianji = new Nianji();
		tempNianji.GUID_ID = "nianjiforall_" + i;
		tempNianji.ISFIRST = "0";
		tempNianji.STATE = "1";
		tempNianji.FIRSTCODE = "allnianji";
		tempNianji.NIANJINAME = xuekeNames[i];
		xuekeList.add(tempNianji);

	    }
	}

	/**
	 * Only the first matching grade is removed; the break also stops the loop before removal
	 * shifts later indexes.
	 */
	private void RemoveGradeErrorData()
	{
	    String errorString = "六年级（五四制）";
	    for (int i = 0; i < nianjilist.size(); i++) {
		if (nianjilist.get(i).NIANJINAME.equals(errorString)) {
		    nianjilist.remove(i);
		    break;

		}
	    }

	}

	void InitExptandListView()
	{
	    // The worker thread cannot touch views, so it hands off to handler, which was created with
	    // this loader on the main thread.
	    handler.sendEmptyMessage(1);
	}

	private void FilterGradeDate()

	{
	    // GradeList copies grade names in nianjilist order, keeping the indexes aligned.
	    for (int i = 0; i < nianjilist.size(); i++) {
		GradeList.add(nianjilist.get(i).NIANJINAME);
		if (user.NIANJI != null) {
		    if (user.NIANJI.equals(nianjilist.get(i).GUID_ID)) {
		    }
		}

	    }
	}

	Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
		switch (msg.what) {
		case 1:
		    initView();
		    break;
		default:
		    break;
		}
	    }
	};

	private void initView()
	{
	    // Skips building the view when no context was passed.
	    if (context != null) {
		viewMiddle = new ViewMiddle(context, GradeList, subjectList);
		if (value == null
		        || (value.xuetangGradeName == null
		                || value.xuetangGradeName.length() == 0 || value.xuetangSubjectName == null || value.xuetangSubjectName.length() == 0)) {
		    viewMiddle
			    .updateShowText(user.NIANJINAME, "全部");
		} else {
		    viewMiddle.updateShowText(value.xuetangGradeName,
			    value.xuetangSubjectName);

		}

		initVaule();
		initListener();
	    }
	}

	private void initVaule()
	{
	    // The ViewMiddle is the only entry in mViewArray, so getPositon returns 0 for it.
	    mViewArray.add(viewMiddle);
	    ArrayList<String> mTextArray = new ArrayList<String>();
	    if (value == null
		    || (value.xuetangGradeName == null
		            || value.xuetangGradeName.length() == 0 || value.xuetangSubjectName == null || value.xuetangSubjectName.length() == 0)) {
		if (value.isneedAllSubjec) {
		    mTextArray.add("全部 全部");
		} else {
		    mTextArray.add(user.NIANJINAME + " 全部");
		}

	    } else {
		mTextArray
		        .add(value.xuetangGradeName + value.xuetangSubjectName);
	    }

	    expandTabView.setValue(mTextArray, mViewArray);
	    // Rebuilds the subjects of the selected grade, in the order FilterSubjectDate used, so a
	    // right-column index maps to a subject row.
	    if (xuekeListByNianji.size() > 0) {
		xuekeListByNianji.clear();
	    }
	    for (int i = 0; i < xuekeList.size(); i++) {
		if (xuekeList.get(i).FIRSTCODE.equals(nianjilist.get(viewMiddle
		        .GetLeftSelectPostion()).GUID_ID)) {
		    xuekeListByNianji.add(xuekeList.get(i));
		}
	    }

	}

	private void initListener()
	{
	    viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener()
	    {

		@Override
		public void getValue(String showText)
		{
		    onRefresh(viewMiddle, showText);
		}
	    });
	}

	/**
	 * Called by the ViewMiddle listener; the tab title becomes the grade name, a space, and the
	 * chosen text.
	 */
	private void onRefresh(View view, String showText)
	{
	    String title = GradeList.get(viewMiddle.GetLeftSelectPostion())
		    + " "
		    + showText;
	    expandTabView.onPressBack();
	    int position = getPositon(view);
	    // Title and subject list are refreshed only when the title changed, but the search runs on
	    // every selection.
	    if (position >= 0 && !expandTabView.getTitle(position).equals(title)) {
		expandTabView.setTitle(title, position);
		xuekeListByNianji.clear();
		for (int i = 0; i < xuekeList.size(); i++) {
		    if (xuekeList.get(i).FIRSTCODE.equals(nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID)) {
			xuekeListByNianji.add(xuekeList.get(i));
		    }
		}
		
	    }

	    searchHelpWenTiBySelect();

	}

	/**
	 * Clears the shared static expands before rebuilding it, so the children see only the latest
	 * conditions.
	 */
	private void searchHelpWenTiBySelect()
	{
	    expands.clear();
	    String gradeId = nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID;
	    if (!gradeId.equals("allnianji")) {
		gradeExpand = new Expand("NIANJIID", gradeId, 1, "And");
		expands.add(gradeExpand);
	    }

	    String subjectId;
	    // The trailing catch-all label sits at index size(), so picking it fails this check and
	    // adds no subject condition. Example: 3 subjects plus the label; index 3 is not below 3.
	    if (viewMiddle.GetRightSelectPostion() < xuekeListByNianji.size()) {
		subjectId = xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).GUID_ID;
		if (subjectId.contains("nianjiforall_")) {
		    subjectexpand = new Expand("XUEKE", xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).NIANJINAME, 1, "And");
		} else {
		    subjectexpand = new Expand("XUEKEID", subjectId, 1, "And");
		}
		expands.add(subjectexpand);
	    }
	    mHandler.sendEmptyMessage(3);

	}

	private int getPositon(View tView)
	{
	    // Matches by reference, not equals; -1 means the view is not one of this loader's tabs.
	    for (int i = 0; i < mViewArray.size(); i++) {
		if (mViewArray.get(i) == tView) {
		    return i;
		}

	    }
	    return -1;
	}

    }
    

    /**
     * Handles message 3: snapshots the filter first, then asks every created page of the current
     * mode to reload; empty slots are skipped.
     */
    protected void reloadDataFromSelect()
    {
	Log.i("TAG", "mListFragment.length--->" + mListFragment.length);
	
	addExpans();
	if (mListFragment.length == 4)
	{
	    FragmentEachAnswer f0 = (FragmentEachAnswer) mListFragment[0];
	    HelpAnswerActivity f1 = (HelpAnswerActivity) mListFragment[1];
	    FragmentEachAnswer f2 = (FragmentEachAnswer) mListFragment[2];//精彩解答
	    FragmentEachAnswer f3 = (FragmentEachAnswer) mListFragment[3];//我的收藏

	    if (f0 != null) {
		f0.InitSelcetData(expands, FragmentEachAnswer.TYPE_MY_QUESTION);
	    }

	    if (f1 != null) {
		f1.InitSelcetData(HelpAnswerActivity.TYPE_MY_HELP);
	    }

	    if (f2 != null) {
		f2.InitSelcetData(expands, FragmentEachAnswer.TYPE_WONDERFUL);
	    }
	    if (f3 != null) {
		f3.InitSelcetData(expands, FragmentEachAnswer.TYPE_COLLECTION);
	    }

	}

	if (mListFragment.length == 2) {

	    HelpAnswerActivity f = (HelpAnswerActivity) mListFragment[0];
	    if (f != null) {
		f.InitSelcetData(HelpAnswerActivity.TYPE_UNRESOLVED);
	    }

	    HelpAnswerActivity f1 = (HelpAnswerActivity) mListFragment[1];
	    if (f1 != null) {
		f1.InitSelcetData(HelpAnswerActivity.TYPE_ANSWERED);
	    }

	}

    }
    
    /**
     * Copies each Expand field by field, so later clearing and rebuilding of expands does not
     * alter the snapshot: expands1 for four-page mode, expands2 for two-page mode.
     */
    private void addExpans(){
    	int i;
    	if(mListFragment.length == 4){
    		expands1.clear();
    		for(i=0;i<expands.size();i++){
    			Expand expand = new Expand(expands.get(i).Key, expands.get(i).Value, expands.get(i).Type, expands.get(i).Relation);
    			expands1.add(expand);
    		}
    	}
    	if(mListFragment.length==2){
    		expands2.clear();
    		for(i=0;i<expands.size();i++){
    			Expand expand = new Expand(expands.get(i).Key, expands.get(i).Value, expands.get(i).Type, expands.get(i).Relation);
    			expands2.add(expand);
    		}
    	}
    }

    @Override
    public void onDestroy()
    {
	super.onDestroy();
	// Unregisters only in four-page mode, matching the registration in onActivityCreated.
	if (mListFragment.length >= 4 && mListFragment[0] instanceof FragmentEachAnswer) {
	    FragmentEachAnswer answer = (FragmentEachAnswer) mListFragment[0];
	    if (answer != null) {
		answer.unRegisterReceiver(getActivity());
	    }
	}
    }
}
