/*
 * Lets a student compose a question (a title, a picture or both), pick a grade and subject, choose
 * how it is answered, and submit it to the server. On start it loads grades and subjects (from the
 * local database, or from the web service on first run) and the per-grade price plans on a
 * background thread, then builds the grade/subject selector on the UI thread. Submitting opens a
 * popup of answer options. Each option either checks the coin balance and posts a paid question,
 * posts a help question, or runs on-device recognition on the picture and posts the recognised
 * text. Server result codes are mapped to toast messages by two static tables. When started with
 * the "ocr" extra, the activity instead prices and posts the question passed in as "wentiInfo",
 * and any dismissal of the popup closes the activity.
 */
package com.hp.phone.answer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.PayCoinWenti;
import com.hp.phone.answer.entity.StuCoin;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.orc.ORCJNI;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.ExpandTabView;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.answer.widget.ViewMiddle;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.kobjects.base64.Base64;

@EActivity(R.layout.activity_question_edit)
@NoTitle
public class AskActivity extends BaseActivity {
	private final String TAG = AskActivity.class.getSimpleName();
	/**
	 * Type codes matched against PayCoinWenti.Type when looking up a grade's price.
	 */
	private final int QUESTION_TYPE_NORMAL = 1;
	private final int QUESTION_TYPE_EXPENSIVE = 2;
	private ViewMiddle viewMiddle;
	ExpandTabView expandTabView;
	@ViewById(R.id.idQusetionPic)
	ImageView ivQusPic;
	@ViewById(R.id.idQuestionTitle)
	EditText etTitle;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Path of a picture handed in by the caller; copied into strPicPath in Init, which is the
	 * field every upload and recognition step reads.
	 */
	@Extra("xuetangUrl")
	String picPath;
	/**
	 * Non-null switches the activity into the mode that submits wentiInfo; Init opens the price
	 * popup only when the value equals "not_daan_ocr".
	 */
	@Extra("ocr")
	String mOcrNotAnswer;
	/**
	 * One byte of grey level per pixel, row by row, mWidth * mHeight long, filled by getImgByte
	 * before recognition.
	 */
	private byte[] mGrayPixels;
	private int mWidth;
	private int mHeight;
	/**
	 * Empty means no picture is attached; submitQuestion rejects a question only when both this
	 * and the title are empty.
	 */
	private String strPicPath = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private User user = MyApplication.getInstance().user;
	/**
	 * Index in nianjilist of the grade whose GUID matches the user's NIANJI; stays 0 when none
	 * matches.
	 */
	private int nGradeSelect = 0;
	private AlertDialog myDialog;
	/**
	 * Subjects of the currently selected grade, in xuekeList order; GetRightSelectPostion indexes
	 * into it, so it must be rebuilt whenever the grade selection changes.
	 */
	public static ArrayList<Nianji> xuekeListByNianji = new ArrayList<Nianji>();
	public static ArrayList<Nianji> xuekeList = new ArrayList<Nianji>();
	public static ArrayList<Nianji> nianjilist = new ArrayList<Nianji>();
	private ArrayList<String> GradeList = new ArrayList<String>();
	/**
	 * Subject names keyed by grade position, so key i belongs to GradeList.get(i) and
	 * nianjilist.get(i).
	 */
	private SparseArray<LinkedList<String>> subjectList = new SparseArray<LinkedList<String>>();
	@ViewById(R.id.AskSubmit)
	Button mBtnSubmit;
	private PopupWindow  popupWindow;
	
	/**
	 * Price plans from the server; filled once by GetPayCoinWentiList and searched by
	 * GetPayCoinWentiByGrade.
	 */
	private ArrayList<PayCoinWenti> PayCoinWentiList = new ArrayList<PayCoinWenti>();
	/**
	 * Price of the normal and expensive answer types for the selected grade; -1 means no matching
	 * plan, which getCost shows as 0.
	 */
	private int iCurWentiCost = -1;
	private int mExpensiveCost = -1;
	private static HashMap<String, String> sResultStatus = new HashMap<String, String>();
	private static HashMap<String, String> mORCResultStatus = new HashMap<String, String>();
	private StuCoin stuCoin;
	
	@ViewById(R.id.idCoin)
	TextView tvCoin;
	
	@Extra("wentiInfo")
	Wenti wentiInfo;
	
	@AfterViews
	void Init()
	{
		// RGB_565 uses two bytes per pixel for the preview instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.anim.loading_anim)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.ic_error)
		.considerExifParams(true)
		.build();
		TitleBar titleBar = new TitleBar(this);
		titleBar.setHelpQuestionTitle();
		expandTabView = titleBar.getHelpQuestionTitle();
		// Shows the combined balance; for example Coin 10 and GiveCoin 5 shows "15", because the
		// sum is computed before the string is appended.
		tvCoin.setText(user.Coin + user.GiveCoin + "");
		// Runs on a background thread and returns at once; the grade selector and price plans
		// arrive later.
		LoadNianAndSubjectData();
		if(null!=picPath && picPath.length()!=0)
		{
			strPicPath = picPath;
			imageLoader.displayImage("file://" + strPicPath, ivQusPic, options);
		}
		if(mOcrNotAnswer!=null && mOcrNotAnswer.equals("not_daan_ocr"))
		{
			 // Usually still empty here, because the price plans are fetched at the end of the
			 // background load; bLoadQuestion tells GetPayCoinWentiList to open the popup once
			 // they arrive.
			 if(PayCoinWentiList.size()==0)
			 {
				 bLoadQuestion = true;
				 startLoadingDialog("加载信息中,请耐心等待...");
			 }
			 else {
				 iCurWentiCost = GetPayCoinWentiByGrade(QUESTION_TYPE_NORMAL, wentiInfo.NIANJIID);
				 mExpensiveCost = GetPayCoinWentiByGrade(QUESTION_TYPE_EXPENSIVE, wentiInfo.NIANJIID);
					
					 PopupWindowTeachInfo();
			}
			
		}
	}
	
	@Click({R.id.AskSubmit,R.id.idQusetionPic})
	void OnClick(View v)
	{
		switch (v.getId()) {
		case R.id.AskSubmit:
			submitQuestion();
			break;
		case R.id.idQusetionPic:
		{
		   // Request code 2 routes the chosen picture back to onCameraResult.
		   CameraPickActiviy_.intent(this).startForResult(2);
		}
			break;
		default:
			break;
		}
	}
	
	
	@Background
	void LoadNianAndSubjectData()
	{
		String SqlNianji = "SELECT * FROM TABLE_GRADE WHERE ISFIRST=1";
		String SqlSubject = "SELECT * FROM TABLE_GRADE WHERE ISFIRST=0";
		// A zero count means the local table has never been filled, so the web service is queried
		// once and its rows cached; later starts read the cache.
		if(DatabaseSQLite.getxuekeCount() == 0)
		{
			xuekeList = WebServiceByRest.getSubject();
			DatabaseSQLite.insertTABLE_GRADE(xuekeList);
		}
		else {
			xuekeList=DatabaseSQLite.getNianjiList(SqlSubject,new String[]{});
		}
		
		if(DatabaseSQLite.getnianjiCount() == 0)
		{
			nianjilist = WebServiceByRest.getNianji();
			DatabaseSQLite.insertTABLE_GRADE(nianjilist);
		}
		else {
			nianjilist = DatabaseSQLite.getNianjiList(SqlNianji, new String[] {});
		}
		// The removal must come before FilterGradeDate and FilterSubjectDate, which pair
		// GradeList, subjectList and nianjilist by position.
		RemoveGradeErrorData();
		FilterGradeDate();
		FilterSubjectDate();
		// Posted to the UI thread because it creates views; GetPayCoinWentiList then continues on
		// this background thread.
		InitExptandListView();
		 GetPayCoinWentiList();
	}
	
	private void RemoveGradeErrorData()
	{
		String errorString = "六年级（五四制）";
		// Removes only the first grade with this exact name and stops, so a duplicate entry would
		// remain.
		for(int i = 0;i < nianjilist.size();i++)
		{
			if(nianjilist.get(i).NIANJINAME.equals(errorString))
			{
				nianjilist.remove(i);
				break;
			}
		}
	}
	
	@UiThread
	void InitExptandListView()
	{
		initView();
		initVaule();
		initListener();
	}
	
	private void FilterGradeDate()
	{
		for(int i = 0;i < nianjilist.size();i++)
		{
			GradeList.add(nianjilist.get(i).NIANJINAME);
			if(null!=user.NIANJI && user.NIANJI.equals(nianjilist.get(i).GUID_ID))
			nGradeSelect = i;
		}
	}
	
	
	private void initView()
	{
		// The selector shows GradeList on the left and, for the chosen grade, the subject names
		// stored under the same position in subjectList.
		viewMiddle = new ViewMiddle(this,GradeList,subjectList);
		viewMiddle.updateShowText(user.NIANJINAME, "数学");
	}
	
	private void initVaule() 
	{
		mViewArray.add(viewMiddle);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(user.NIANJINAME+" "+"数学");
		expandTabView.setValue(mTextArray, mViewArray);
		// Subject rows belong to a grade when their FIRSTCODE equals the grade's GUID_ID; the same
		// test builds subjectList, so the order here matches the right-hand pane.
		xuekeListByNianji.clear();
		for(int i = 0;i < xuekeList.size();i++)
		  if(xuekeList.get(i).FIRSTCODE.equals(nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID))
				  xuekeListByNianji.add(xuekeList.get(i));
	}

	private void initListener()
	{
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) 
	{
		// Tab title is the grade name plus the chosen subject, e.g. a grade name followed by a
		// space and the subject name.
		String title = GradeList.get(viewMiddle.GetLeftSelectPostion())+" "+showText;
		expandTabView.onPressBack();
		int position = getPositon(view);
		// The subject list is rebuilt only when the title actually changes; position is -1 when
		// the view is not one of the tabs.
		if (position >= 0 && !expandTabView.getTitle(position).equals(title)) 
		{
			expandTabView.setTitle(title, position);
			xuekeListByNianji.clear();
			for(int i = 0;i < xuekeList.size();i++)
				  if(xuekeList.get(i).FIRSTCODE.equals(nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID))
						  xuekeListByNianji.add(xuekeList.get(i));
		}
	}

	private int getPositon(View tView) 
	{
		// Compares by identity, so only the exact view instance added in initVaule is found.
		for (int i = 0; i < mViewArray.size(); i++) 
			if (mViewArray.get(i) == tView)
				return i;
		return -1;
	}

	@Override
	public void onBackPressed() 
	{
		// The tab view's onPressBack result decides whether the back press was consumed; the
		// activity finishes only when it returns false.
		if (!expandTabView.onPressBack())
				finish();
	}
	
	private void FilterSubjectDate()
	{
		for(int i = 0;i < GradeList.size();i++)
		{
			LinkedList<String> childrenlList = new LinkedList<String>();
			for(int j = 0;j < xuekeList.size();j++)
			{
				if(xuekeList.get(j).FIRSTCODE.equals(nianjilist.get(i).GUID_ID))
					childrenlList.add(xuekeList.get(j).getNIANJINAME());
			}
			subjectList.put(i, childrenlList);
		}
	}

	private void submitQuestion() {
		 String strEditTitle = etTitle.getText().toString();
		// Checks run in order: content, then whether grades have loaded, then whether the selected
		// grade has any subjects, and only then price plans.
		if(0==strEditTitle.length() && 0==strPicPath.length())
		{
			 runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(AskActivity.this, "问题简述和图片不能同时为空！", Toast.LENGTH_LONG).show();
						
					}
				});
			
		}else if(0==nianjilist.size() || null==viewMiddle){

			  runOnUiThread(new Runnable() {
					@Override
					public void run() {
					  ToastUtil.showShortText(AskActivity.this, "正在获取年级学科中,请稍候提交...");
					}});
			}else if(0==xuekeListByNianji.size()){
				ToastUtil.showShortText(AskActivity.this, "该年级暂无学科,请选择其他年级");
			}
			else
			{
				// If the plans are not loaded yet, a single fetch is started; bLoadQuestion blocks
				// repeat fetches from further taps until the first one reports back.
				if(PayCoinWentiList.size()==0)
				{
					 if(!bLoadQuestion)
					 {
						 startLoadingDialog("加载收费方案,请耐心等待...");
						 bLoadQuestion = true;
						 GetPayCoinWentiList();
					 }
				}
				else
				{
					// Prices are looked up for the grade selected on the left; in the "ocr" mode
					// the grade comes from wentiInfo instead.
					String nianId = nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID;
					iCurWentiCost = GetPayCoinWentiByGrade(QUESTION_TYPE_NORMAL, nianId);
					mExpensiveCost = GetPayCoinWentiByGrade(QUESTION_TYPE_EXPENSIVE, nianId); 
					 PopupWindowTeachInfo();
				}
			}
	}
	
	/**
	 * Request code 1 is used when the recharge screen is opened from AskForPay, so the balance is
	 * refreshed on return.
	 */
	@OnActivityResult(1)
    void CheckPayResult()
    {
		GetUserCoin();
    }
	
	@Background
	void GetUserCoin()
	{
		// Network call on a background thread; the UI update is posted back because views may only
		// be touched on the UI thread.
		stuCoin = WebServiceByRest.FindStuCoin(user.LOGINID);
		LogUtil.i(TAG, "stuCoin"+stuCoin);
		if(null!=stuCoin)
			LogUtil.i(TAG, "stuCoin"+stuCoin.Coin);
		 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null!=stuCoin)
		  	 {
					// The server's Coin is narrowed to int; GiveCoin is copied as it is.
					user.Coin = (int) stuCoin.Coin;
					user.GiveCoin = stuCoin.GiveCoin;
		  		 tvCoin.setText(user.Coin+user.GiveCoin+"");
		  	 }
			}
		});
	}
	
	
	private void ShowTypeDlg()
	{
		if(iCurWentiCost!=-1)
		{
			String strCoin = iCurWentiCost +"" + "典币";
		}
		
	}
	
	private String getCost(int cost)
	{
		String strCoin;
		// -1 is the not-found value from GetPayCoinWentiByGrade, so a grade without a plan is
		// displayed as costing 0.
		if(cost != -1)
		{
		 strCoin = cost +"" + "典币";
		}
		else
		{
			strCoin = "0" + "典币";
		}
		return strCoin;
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The fast and teacher options go through the balance check with their own price; the
			// other two dismiss the popup first and submit without a price.
			case R.id.fastTypeLayout:
				AddQuestionToServer(6, mExpensiveCost);
				break;
			case R.id.TeacherTypeLayout:
				AddQuestionToServer(5, iCurWentiCost);
				break;
			case R.id.eachTypeLayout:
				dismissPop();
				addHelpWenTiToServer();
				break;
			case R.id.ocrTypeLayout:
				dismissPop();
				addOrcpWenTiToServer();
				break;
			default:
				break;
			}
			
			
		}
	};
	
	//问题收费展示:选择问题解答方式
	@UiThread
	public void PopupWindowTeachInfo()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.question_commit_option, null, false);
		View layout = view.findViewById(R.id.question_commit_layout);
		RelativeLayout lyOcrAnswer = (RelativeLayout) view.findViewById(R.id.ocrTypeLayout);
		RelativeLayout lyEachAnswer = (RelativeLayout) view.findViewById(R.id.eachTypeLayout);
		RelativeLayout lyTeacherAnswer = (RelativeLayout) view.findViewById(R.id.TeacherTypeLayout);
		RelativeLayout lyFastAnswer = (RelativeLayout) view.findViewById(R.id.fastTypeLayout);
		TextView tvNormalCost = (TextView) view.findViewById(R.id.normalAskPayCost);
		TextView tvFastCost = (TextView) view.findViewById(R.id.fastAskPayCost);
		
		tvNormalCost.setText(getCost(iCurWentiCost));
		tvFastCost.setText(getCost(mExpensiveCost));
		
		lyOcrAnswer.setOnClickListener(mOnClickListener);
		lyEachAnswer.setOnClickListener(mOnClickListener);
		lyTeacherAnswer.setOnClickListener(mOnClickListener);
		lyFastAnswer.setOnClickListener(mOnClickListener);
		
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Outside the "ocr" mode a tap on the backdrop closes the popup; in that mode the two free
		// options are hidden and the popup can only close through back or a submit.
		if(mOcrNotAnswer == null)
		{
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(null!=popupWindow)
					{
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
		}else
		{
			lyOcrAnswer.setVisibility(View.GONE);
			lyEachAnswer.setVisibility(View.GONE);
			
		}
		
		
		popupWindow.setFocusable(true);
		if(mOcrNotAnswer == null)
		{
			popupWindow.setOutsideTouchable(true);
		}
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Clearing popupWindow marks it gone so later dismiss calls skip it; in the "ocr"
				// mode closing the popup also closes the activity.
				if(null!=popupWindow)
				{
					popupWindow.dismiss();
					popupWindow = null;
					if(mOcrNotAnswer != null)
					{
						finish();
					}
				}
				
			}
		});
		if (!popupWindow.isShowing())
		{
			popupWindow.showAtLocation(mBtnSubmit, Gravity.CENTER, 0, 0);
		}
		
	}
	
	private void AddQuestionToServer(int questionType, int cost) {
		// Compares against Coin plus GiveCoin; for example Coin 3, GiveCoin 2 and cost 6 opens the
		// recharge prompt instead of submitting.
		if(user.Coin + user.GiveCoin < cost)
		{
			AskForPay();
		}
		else {
			startLoadingDialog("问题提交中,请耐心等待...");
			AddQuestionToServerForCost(questionType, cost);
			dismissPop();
		}
	}
	
	private void dismissPop(){
		// In the "ocr" mode the popup is left open, because its dismiss listener would finish the
		// activity before the background submit reports its result.
		if(mOcrNotAnswer == null)
		{
			popupWindow.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		 if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				// Nulling the field before the key is handled lets the dismiss listener see null
				// and skip its finish call.
				if(null!=popupWindow)
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * True while price plans are being loaded for a popup that should open as soon as they arrive.
	 */
	private boolean bLoadQuestion = false;
	
	//充值提示
	private void AskForPay()
	{
		// The dialog is shown before its content view is replaced, and the buttons are then looked
		// up in the dialog's window.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.my_tip_diaog);
		TextView tvTitle = (TextView)myDialog.getWindow().findViewById(R.id.MydialogContent);
		tvTitle.setText("当前账户典币不足,是否充值?");
		myDialog.getWindow().findViewById(R.id.MydialogEnter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				 myDialog.dismiss();
				 CardProductActivity_.intent(AskActivity.this).startForResult(1);
			}
		});
		myDialog.getWindow().findViewById(R.id.MydialogCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
				 myDialog.dismiss();
			}
		});
	}
	
	@Background
	void GetPayCoinWentiList()
	{
		ArrayList<PayCoinWenti> listtemp = new ArrayList<PayCoinWenti>();
		listtemp = WebServiceByRest.PayCoinWentiFindList();
		// Plans are appended, never cleared; a null or empty reply counts as a failure and in the
		// "ocr" mode closes the activity.
		if(null != listtemp && listtemp.size() > 0)
		{
			PayCoinWentiList.addAll(listtemp);
			 if(bLoadQuestion)
			 {
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs only when a caller asked for the popup; reset here so the next
						// submit can fetch again if needed.
						bLoadQuestion = false;
						stopLoadingDialog();
						String nianId;

						if (mOcrNotAnswer != null) {
							nianId = wentiInfo.NIANJIID;
						} else {
							nianId = nianjilist.get(viewMiddle
									.GetLeftSelectPostion()).GUID_ID;
						}
						iCurWentiCost = GetPayCoinWentiByGrade(
								QUESTION_TYPE_NORMAL, nianId);
						mExpensiveCost = GetPayCoinWentiByGrade(
								QUESTION_TYPE_EXPENSIVE, nianId);
						Log.i(TAG, "xxx-GetPayCoinWentiList");
						PopupWindowTeachInfo();
					}
				});
			 }
		}
		else
		{
			 bLoadQuestion = false;
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					stopLoadingDialog();
					ToastUtil.showLongText(AskActivity.this, "服务器或者网络异常,请稍后重试");
					if(mOcrNotAnswer != null)
					{
						finish();
					}
				}
			});
		}
	}

	private int GetPayCoinWentiByGrade(int type,String nianid)
	{
		// Returns the first plan whose grade and type both match; for example plans (gradeA, 1, 5)
		// and (gradeA, 2, 12) give 12 for type 2, and a grade with no plans gives -1.
		for(int i=0;i<PayCoinWentiList.size();i++)
		{
			PayCoinWenti coinWenti = PayCoinWentiList.get(i);
			if(coinWenti.NIANJIID.equals(nianid) && coinWenti.Type==type)
				return coinWenti.Coin;
		}
		return -1;
	}
	
	private LoadingDialog loadingDialog;
	@UiThread
	void startLoadingDialog(String LoadingStr)
	{
		// An existing dialog is reused and keeps its old message; only a newly created one gets
		// LoadingStr.
		if (loadingDialog == null)
		{
			loadingDialog = LoadingDialog.createDialog(this,R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
			loadingDialog.setCancelable(false);
		}

		loadingDialog.show();
	}
	
	@UiThread
	void stopLoadingDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		// Cleared so the next startLoadingDialog creates a fresh dialog with its new message.
		loadingDialog = null;
	}
	@Background
	void addHelpWenTiToServer()
	{
		// Grade and subject are read by selector position, so nianjilist and xuekeListByNianji
		// must match the selector's current state.
		startLoadingDialog("问题提交中,请耐心等待...");
			TCH_ANSWER helpWnTi = new TCH_ANSWER();
			helpWnTi.GUID_ID = UUID.randomUUID().toString();
			helpWnTi.TIWENREN_ID = user.GUID_ID;
			helpWnTi.TIWENREN_Name = user.LOGINID;
			helpWnTi.NIANJI = nianjilist.get(viewMiddle.GetLeftSelectPostion()).NIANJINAME;
			helpWnTi.NIANJIID = nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID;
			helpWnTi.XUEKE = xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).NIANJINAME;
			helpWnTi.XUEKEID = xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).GUID_ID;
			helpWnTi.WENTICON = etTitle.getText().toString();
			String resultCode = "";
			if(null!=strPicPath && strPicPath.length()!=0)
			{
			  String UploadPicPath = UploadPic(strPicPath);
				 if(UploadPicPath != null)
				 {
					    helpWnTi.TUPIANURL = UploadPicPath;
						 resultCode = WebServiceByRest.addHelpWenTi(helpWnTi);
				 }else
				 {
					    // "1111" is the local code for a failed picture upload; the status table
					    // turns it into its toast.
					    resultCode =   "1111"; 
				 }
			}
			else
			{
				 resultCode = WebServiceByRest.addHelpWenTi(helpWnTi);
			}
			if(sResultStatus.containsKey(resultCode))
			{
				final String s = resultCode;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String toastText = sResultStatus.get(s);
						stopLoadingDialog();
						ToastUtil.showLongText(AskActivity.this, toastText);
					}
				});
			}
			// "1000" is the success code in the status table; only then is the activity closed.
			if(resultCode.equals("1000"))
				finish();
	}

	@UiThread
	void showToast(String content){
		ToastUtil.showLongText(AskActivity.this, content);
	}

	@Background
	void AddQuestionToServerForCost(int questionType, int coin)
	{

		Wenti wenti;
		// The "ocr" mode resubmits the question passed in by the caller; otherwise a new question
		// is built from the form.
		if (mOcrNotAnswer != null) {
			wenti = getWentiInfo(questionType);
		} else {
			wenti = getWentiInfo(null, questionType);
		}
		String bReturnStr = "";
		if(null!=strPicPath && strPicPath.length()!=0)
		{
		 String UploadPicPath = UploadPic(strPicPath);
		 if(UploadPicPath != null)
		 {
			 wenti.TUPIANURL = UploadPicPath;
			 bReturnStr = WebServiceByRest.AddQuestionToServerForCost(wenti);
		 }else
		 {
			    bReturnStr = "1111";   
		 }
		}
		else
		{
			 bReturnStr = WebServiceByRest.AddQuestionToServerForCost(wenti);   
		}
		if(sResultStatus.containsKey(bReturnStr))
		{
			final String s = bReturnStr;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String nToastStr = sResultStatus.get(s);
					stopLoadingDialog();
					ToastUtil.showLongText(AskActivity.this, nToastStr);
				}
			});
		}
		if(bReturnStr.equals("1000"))
		{
			BroadcastQuestionStateChange(wenti);
			// Deducts the price locally from gift coins first and takes any shortfall from Coin;
			// for example GiveCoin 3, Coin 10 and price 5 give GiveCoin -2, then Coin 8 and
			// GiveCoin 0.
			user.GiveCoin = user.GiveCoin - coin;
			if(user.GiveCoin < 0)
			{
				int nCoin = user.GiveCoin;
				user.Coin = user.Coin + nCoin;
				user.GiveCoin = 0;
			}
			finish();
		}
					
	}
	
	/**
	 * Modifies the passed-in question in place, giving it a new GUID on every call, and returns
	 * it; it returns null if no question was passed in.
	 */
	private Wenti getWentiInfo(int questionType) {
		if (wentiInfo != null) {
			wentiInfo.GUID_ID = UUID.randomUUID().toString();
			wentiInfo.CITY = user.CITY;
			wentiInfo.CITYNAME = user.CITYNAME;
			wentiInfo.SHENG = user.SHENG;
			wentiInfo.SHENGNAME = user.SHENGNAME;
			wentiInfo.TIWENREN = user.LOGINID;
			wentiInfo.STATE = 1;
			wentiInfo.XIANSHISTATE = 2;
			//手机
			String model = SystemProperties.getInstance().getProductModel();
			
			if(null!=model && model.length()>30)
			{
				// A model name longer than 30 characters keeps its first 29; one of exactly 30 is
				// kept whole.
				wentiInfo.MachineInfo = model.substring(0, 29);
			}
			else
			{
				wentiInfo.MachineInfo = SystemProperties.getInstance().getProductModel();
			}
			LogUtil.i(TAG, "ask info AppInfo = " + DeviceInfo.getDeviceInfo(this));
			wentiInfo.AppInfo = DeviceInfo.getDeviceInfo(this);
			wentiInfo.AppVersion = DeviceInfo.GetVersionName(this);
			wentiInfo.TIWENREN = user.LOGINID;
			
			wentiInfo.QuestionType = questionType;
		}
		return wentiInfo;
	}
	
	/**
	 * Builds a new question from the title, the selected grade and subject, and device details;
	 * Stem holds recognised text and stays unset when result is null.
	 */
	private Wenti getWentiInfo(String result, int questionType) {
		Wenti wenti = new Wenti();
		wenti.GUID_ID = UUID.randomUUID().toString();
		wenti.BIAOTI = etTitle.getText().toString();
		wenti.SHIJIAN = DateTimeUtil.getCurTimeToStringWithSecond();
		wenti.CITY = user.CITY;
		wenti.CITYNAME = user.CITYNAME;
		wenti.SHENG = user.SHENG;
		wenti.SHENGNAME = user.SHENGNAME;
		
		wenti.STATE = 1;
		wenti.XIANSHISTATE = 2;
		wenti.TIWENREN = user.LOGINID;
		wenti.NIANJI = nianjilist.get(viewMiddle.GetLeftSelectPostion()).NIANJINAME;
		wenti.NIANJIID = nianjilist.get(viewMiddle.GetLeftSelectPostion()).GUID_ID;
		wenti.XUEKE = xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).NIANJINAME;
		wenti.XUEKEID = xuekeListByNianji.get(viewMiddle.GetRightSelectPostion()).GUID_ID;
		//手机
		String model = SystemProperties.getInstance().getProductModel();
		
		if(null!=model && model.length()>30)
		{
			wenti.MachineInfo = model.substring(0, 29);
		}
		else
		{
			wenti.MachineInfo = SystemProperties.getInstance().getProductModel();
		}
		LogUtil.i(TAG, "ask info AppInfo = " + DeviceInfo.getDeviceInfo(this));
		wenti.AppInfo = DeviceInfo.getDeviceInfo(this);
		wenti.AppVersion = DeviceInfo.GetVersionName(this);
		wenti.TIWENREN = user.LOGINID;
		wenti.QuestionType = questionType;
		
		if(result != null)
			wenti.Stem = result;
		return wenti;
	}
	
	 /**
	  * Runs on the calling thread, which is the recognition thread, so its network calls stay off
	  * the UI thread; unlike the paid path it changes no coin balance.
	  */
	 void AddORCQuestionToServer(String result, int questionType)
    {
		 Wenti wenti = getWentiInfo(result, questionType);
    	String resultCode = "";
		if(null!=strPicPath && strPicPath.length()!=0)
		{
		 String UploadPicPath = UploadPic(strPicPath);
		 if(UploadPicPath != null)
		 {
			 wenti.TUPIANURL = UploadPicPath;
			 resultCode = WebServiceByRest.AddORCQuestionToServer(wenti);
		 }else
		 {
			    resultCode = "1111";   
		 }
		}
		else
		{
			 resultCode = WebServiceByRest.AddORCQuestionToServer(wenti);   
		}
    	 // Uses the recognition status table, whose "1001" message differs from the paid-question
    	 // table.
    	 if(mORCResultStatus.containsKey(resultCode))
    	 {
    		 final String s = resultCode;
    		 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String toastText = mORCResultStatus.get(s);
						stopLoadingDialog();
						ToastUtil.showLongText(AskActivity.this, toastText);
					}
				});
    	 }
    	 if(resultCode.equals("1000"))
 		 {
 			BroadcastQuestionStateChange(wenti);
 			finish();
 		 }
    }
	 
	 private void BroadcastQuestionStateChange(Wenti wenti)
	{
			Intent intent = new Intent();
			WentiAndDaan da = new WentiAndDaan();
			da.wenti = wenti;
			// The question is handed over through the application object; the broadcast itself
			// carries no extras, so receivers read it from there.
			MyApplication.getInstance().wentiAndDaan = da;
			intent.setAction("com.hp.classescom.mystudent.action.add");
			sendBroadcast(intent);
	 }
	
	private String UploadPic(String picPath)
	{	
		 String encoded;
		 LogUtil.i(TAG, "上传转化流开始");
	     try
	     {
	        // Reads the whole file into memory and Base64-encodes it before uploading it with a
	        // ".jpg" suffix.
	        FileInputStream picstream = new FileInputStream(picPath); 
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	    	int count = 0;
	    	while ((count = picstream.read(buffer)) >= 0)
	    	{
	    		baos.write(buffer, 0, count);
	    	}
            encoded = Base64.encode(baos.toByteArray());
            picstream.close();
            
	     }
	     catch(Exception e)
	     {
	        e.printStackTrace();
	        return null;
	     }
	     LogUtil.i(TAG, "上传转化流结束");
	     String picurl = null;
	     if(encoded!=null)
	     {
	    	 LogUtil.i(TAG, "上传服务器开始");
	    	 picurl  = WebServiceByRest.UpLoadFile(encoded, ".jpg");
	    	 LogUtil.i(TAG, "上传服务器结束");
	    	 LogUtil.i(TAG, "上传服务器地址：" + picurl);
	    	// An empty URL is turned into null so callers treat it as a failed upload and use code
	    	// "1111".
	    	if(picurl==null || picurl.length()==0)
	 		{
	     		picurl = null;
	 		}
	     }
		
	     return picurl;
	}
	/**
	 * Called from the popup click on the UI thread, so file reading and grey conversion happen
	 * there; only recognition and submission run on the new thread.
	 */
	private void addOrcpWenTiToServer() {
		startLoadingDialog("问题提交中,请耐心等待...");
		if(null!=strPicPath && strPicPath.length()!=0)
		{
			
			boolean decoded = getImgByte(strPicPath);
			if(!decoded){

				ToastUtil.showLongText(AskActivity.this, "智能获取图片失败，建议横屏拍摄图片");
				stopLoadingDialog();
			}else
			{
				Thread ocrThread = new Thread()
				{
					@Override
					public void run()
					{
					 // Output buffer of 20 * 4096 = 81920 bytes; itemnum[0] receives the number of
					 // bytes written and result > 0 marks success.
					 byte[] rst = new byte[20*4096];
					 int[] itemnum = new int[1];
					 int result = ORCJNI.recoTextAndFormula(mWidth, mHeight, mGrayPixels,
							 MainActivity.mDBPaht, rst, itemnum);
					
					 String text = null;
					 if(result > 0)
					 {
						 
						 try {
							 // The bytes are decoded with Java's "utf-16" charset, then line
							 // breaks are stripped and the text is trimmed; text that ends up
							 // empty is treated as a blurred picture.
							 text = new String(rst,0, itemnum[0], "utf-16");
							 text = text.replace("\r", "");
							 text = text.replace("\n", "");
							 text = text.trim();
							if(null != text && text.length() > 0)
							{
								 // Type code 7 marks a recognised-text question; the call runs on
								 // this thread and may finish the activity.
								 AddORCQuestionToServer(text, 7);
								
							}
							else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										stopLoadingDialog();
										ToastUtil.showLongText(AskActivity.this, "图片信息太模糊，建议横屏拍摄图片");
										
									}
								});
							}
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							
						}
					 }
					 else 
					 {
						 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									stopLoadingDialog();
									ToastUtil.showLongText(AskActivity.this, "图片信息太模糊，建议横屏拍摄图片");
								}
						   });
					 }
					 if(text != null)
					 Log.i("","xxx-result:"+ text +"   resule.leng"+text.length()+" state:"+result);
					}
				   };
				   ocrThread.start();
				}
		}
		else 
		{
			  ToastUtil.showLongText(AskActivity.this, "智能解答只支持图片解答，建议横屏拍摄图片");
			  stopLoadingDialog();
		}
		
	}
	
	 /**
	  * Fills mWidth, mHeight and mGrayPixels for recognition. Any exception, including a file
	  * that does not decode to a bitmap, returns false.
	  */
	 private boolean getImgByte(String picPath)
	 {
		 try
	     {
	    	 FileInputStream picstream = new FileInputStream(picPath); 
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	    	int count = 0;
	    	while ((count = picstream.read(buffer)) >= 0)
	    	{
	    		baos.write(buffer, 0, count);
	    	}
	        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.toByteArray().length);
	        mWidth = bitmap.getWidth(); //*图片的宽度。 
	        mHeight = bitmap.getHeight();// *图片的高度。 
	         int[] picArray = new int[mWidth*mHeight]; 
	         bitmap.getPixels(picArray, 0, mWidth, 0, 0, mWidth, mHeight);
               mGrayPixels = new byte[mWidth*mHeight];  //转为灰度
	         for (int i = 0; i < picArray.length; i++) {  
	            // Weighted sum 0.3 R + 0.59 G + 0.11 B per pixel; for example pure red 0xFFFF0000
	            // gives 0.3 * 255 = 76.5, stored as 76.
	            mGrayPixels[i]= (byte) (0.3 * ((picArray[i] >>16) & 0xFF) + 0.59 * ((picArray[i] >> 8) & 0xFF) + 0.11 * (picArray[i] & 0xFF)); } 
	         picstream.close();
	         return true;
	        
	     }
	     catch(Exception e)
	     {
	        e.printStackTrace();
	        return false;
	     }
	    
	 }
	 
	@OnActivityResult(2)
	void onCameraResult(Intent data) {
		if (null != data) {
			Bundle extras = data.getExtras();
			// A non-null result replaces any earlier picture, including the one passed in through
			// picPath.
			strPicPath = extras.getString("picfile");
			if (0 != strPicPath.length())
				imageLoader.displayImage("file://" + strPicPath, ivQusPic,
						options);
		}
	}

	
	static {
		// Server result codes mapped to toasts for paid and help questions; the "" entry covers an
		// empty reply.
		sResultStatus.put("1000", "问题提交成功");
		sResultStatus.put("1001", "该问题扣费方案不存在");
		sResultStatus.put("1002", "用户不存在,请确定");
		sResultStatus.put("1003", "账号典币不足,请确定");
		sResultStatus.put("1004", "提交问题失败，请稍候重试");
		sResultStatus.put("1005", "典币已过期，过期典币已经清0");
		sResultStatus.put("1009", "其他未知错误");
		sResultStatus.put("1111", "图片上传失败,请稍后重试");
		sResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	static {
		// Result codes mapped to toasts for recognised-text questions, including the local "1111"
		// upload failure.
		mORCResultStatus.put("1000", "问题提交成功");
		mORCResultStatus.put("1001", "智能获取图片失败，请重新拍摄图片");
		mORCResultStatus.put("1004", "提交问题失败，请稍候重试");
		mORCResultStatus.put("1009", "其他未知错误");
		mORCResultStatus.put("1111", "图片上传失败,请稍后重试");
		mORCResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics library can time the visit to this screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
