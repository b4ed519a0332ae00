/*
 * Shows one question with its answer, follow-up question and follow-up answer, and lets the asker
 * urge, rate, add a follow-up or collect it. Data comes either from the shared wentiAndDaan in
 * MyApplication or, when a gui_id extra is given, from a background fetch that then hands off to
 * initViewData on the UI thread. initViewData calls initInfo and initAddInfo, which set views by
 * the question's STATE, QuestionType and asker identity. Server actions run in @Background methods
 * and post UI updates back, always closing the loading dialog. An urge countdown is kept across
 * sessions in the "question" SharedPreferences, and a rightward swipe in the left half of the
 * screen closes the activity.
 */
package com.hp.phone.answer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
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
import com.googlecode.androidannotations.annotations.res.StringArrayRes;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.Chase;
import com.hp.phone.answer.entity.Collect;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.ActivityUtil;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@EActivity(R.layout.activity_question_detail)
@NoTitle
public class QuestionDetailActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	private final String TAG = QuestionDetailActivity.class.getSimpleName();
		
	private Wenti wenti;
	private Chase chase;
	/**
	 * Both are read from the application once, when the activity is constructed;
	 * GetWenTiDataWithGuid replaces wentiAndDaan, but user is never refreshed here.
	 */
	private WentiAndDaan wentiAndDaan = MyApplication.getInstance().wentiAndDaan;
    private User user = MyApplication.getInstance().user;
    /**
     * The pairs below are search/replace strings applied to server HTML in initAnswerInfo and
     * initAddAnswerInfo; matching is case-sensitive, so only upper-case HEAD and BODY tags are
     * rewritten.
     */
    private String javaOldPath  = "../Math/MathJax.js";   
	private String javaNewPath = "/Math/MathJax.js"; 
	private String javaOldHead  = "<HEAD>";
	private String javaNewHead = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" ;
	private String javaoldWord = "<BODY";
	private String javanewWord = "<BODY STYLE=\"BACKGROUND-COLOR:#";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * An empty id means the caller already put the data into MyApplication.wentiAndDaan.
	 */
	@Extra("gui_id")
	String wenti_id = "";
	
	
	//for gesture
    private GestureDetector mGestureDetector;
    /**
     * Screen width in pixels, set by initGesture and used by onFling for the left-half test and
     * the swipe distance.
     */
    private int WindowWidth;
    /**
     * Overwritten with WindowWidth/6 on every fling, so the 300 here is never used for the test.
     */
    private int verticalMinDistance = 300;
    /**
     * With 0, any fling whose horizontal velocity is nonzero passes the velocity check.
     */
    private int minVelocity = 0;
    /**
     * Shared by the pre-draw listener in initAnswerInfo: the WebView height is fixed once, after
     * more than five pre-draw passes with a positive height.
     */
    private boolean mHasMesured = false;
    private int preDrawCount = 0;
    

	@SystemService
	WindowManager wm;
	
	@ViewById(R.id.idBtnjumpCoin)
	TextView mBtnJumpCoin;
	
    @ViewById(R.id.orc_prompt_tv)
    TextView tvOcrPrompt;
    
	@ViewById(R.id.idUserName)
	TextView tvUserName;
	
	@ViewById(R.id.idUserPhoto)
	ImageView imgPhoto;
	
	@ViewById(R.id.idQusTitle)
	TextView tvQusTitle;
	
	@ViewById(R.id.idQusPic)
	ImageView ivQusPic;
	
	@ViewById(R.id.idflAnsVideo)
	FrameLayout flAnsVideo;
	
	@ViewById(R.id.idAnsVideo)
	ImageView ivAnsVideo;
	
	@ViewById(R.id.idflAddAnsVideo)
	FrameLayout flAddAnsVideo;
	
	@ViewById(R.id.idAddAnsVideo)
	ImageView ivAddAnsVideo;

	@ViewById(R.id.idllAnswer)
	LinearLayout llAnswer;
	
	@ViewById(R.id.idllAddAnswer)
	LinearLayout llAddAnswer;
	
	@ViewById(R.id.idAnswerTitle)
	TextView tvAnsTitle;
	
	@ViewById(R.id.idAnsWeb)
	WebView wvAnsWeb;
	
	@ViewById(R.id.idllAddQus)
	LinearLayout llAddQus;
	
	@ViewById(R.id.idAddQusTitle)
	TextView tvAddQusTitle;
	
	@ViewById(R.id.idUserphoto_add)
	ImageView imgPhotoadd;
	
	@ViewById(R.id.idAddAnswerTitle)
	TextView tvAddAnsTitle;
	
	@ViewById(R.id.idAddAnsWeb)
	WebView wvAddAnsWeb;
	
	@ViewById(R.id.idBtnUrge)
	TextView btnUrge;
	
	@ViewById(R.id.idBtnRelate)
	TextView btnRelate;
	
	
	@ViewById(R.id.idCollectTip)
	TextView tvCollectTip;
	
	@ViewById(R.id.idQusAdd)
	TextView btnQusAdd;
	
	@ViewById(R.id.idQusValue)
	TextView btnQusValue;
	
	@ViewById(R.id.idQusCollect)
	TextView btnCollectAdd;
	
	@ViewById(R.id.idQusCancelCollect)
	TextView btnCollectCancel;
	
	//将分数值定为数组方便修改，0位让给控件
	@StringArrayRes(R.array.detail_value_string)
	String ValueStrArray[];
	
	
	@ViewById(R.id.idImgPingjiaState)
	ImageView imPingJia;
	@ViewById(R.id.idPingjiaState)
	TextView pingJiaTextView;
	
	private PopupWindow popupWindow;
	
	private LoadingDialog loadingDialog;
	
	//催促倒计时
    private final int nUrgeTime = 10*60;
    /**
     * Seconds left in the urge countdown; 0 means the urge button may be shown. Set from
     * preferences, by a successful urge and decremented once per second by mHandler.
     */
    private int nUrgeLast = 0;
    protected UrgeTimerTask UrgeTask;
    protected ToolbarTimerTask ToolTask;
    protected Timer mTimer = new Timer();
	
    
	@AfterViews
	void init(){
		// Image options shared by every imageLoader.displayImage call; images are cached both in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.anim.loading_anim).showImageForEmptyUri(R.drawable.ic_empty)
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.question_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
		initGesture();
		LogUtil.i(TAG, "问题id 查看 id= " +wenti_id);
		// A non-empty id triggers a network fetch; the dialog is closed by initViewData in both
		// branches.
		if (wenti_id.length() != 0) {
			startLoadingDialog("问题加载中,请耐心等待...");
			GetWenTiDataWithGuid();
		}
		else
		{
			initViewData();
		}		
	}
	@UiThread
	void startLoadingDialog(String LoadingStr)
	{
		// The message is only applied when a dialog is created; stopLoadingDialog nulls the field
		// so the next call creates a new dialog with its own message.
		if (loadingDialog == null)
		{
			loadingDialog = LoadingDialog.createDialog(this,R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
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
		loadingDialog = null;
	}
	
    @Background
	void GetWenTiDataWithGuid()
	{
		// Runs off the UI thread; the result is also stored in the application so other screens
		// see the same data, and initViewData is @UiThread so its view work is posted to the main
		// thread.
		wentiAndDaan = WebServiceByRest.getWentiByID(wenti_id);
		MyApplication.getInstance().wentiAndDaan = wentiAndDaan;
		initViewData();
	}
	
    @UiThread
	void initViewData(){
		stopLoadingDialog();
		// A null result closes the screen without a message; a result with no question or question
		// id shows a toast first.
		if (wentiAndDaan == null)
		{
			finish();
			return;
		}
		wenti = wentiAndDaan.wenti;
		if (wenti == null || wenti.GUID_ID == null)
		{
			ToastUtil.showLongText(this, "获取问题失败");
			finish();
			return;
		}
		chase = wentiAndDaan.chase;
		LogUtil.i(TAG, "wenti.GUID_ID = " + wenti.GUID_ID);
		LogUtil.i(TAG, "wenti="+wenti.toString());
		LogUtil.i(TAG, "wenti content:" + wenti.D_CONTENTS);
		initInfo();
		initAddInfo();
	}
	//nRelate为true表示是从相关题过来。不需要重复显示从相关题判断。
	@Extra("relate")
	int nRelate = 0;
	protected boolean bShowToolBar = true;
	protected boolean bCollectState = false;
	
	
	
	/**
	 * A rating of 1 to 5 picks the matching star drawable; higher values still show the rating
	 * views but keep the current image. With no rating, only the asker gets the rate button, and
	 * the follow-up button is shown unless QuestionType is 7.
	 */
	private void initPingJiaState() {
		if(wenti.D_PINGJIA >= 1 ) {
			switch (wenti.D_PINGJIA) {
			case 1:
				imPingJia.setImageResource(R.drawable.star1);
				break;
			case 2:
				imPingJia.setImageResource(R.drawable.star2);
				break;
			case 3:
				imPingJia.setImageResource(R.drawable.star3);
				break;
			case 4:
				imPingJia.setImageResource(R.drawable.star4);
				break;
			case 5:
				imPingJia.setImageResource(R.drawable.star5);
				break;
			default:
				break;
			}
			pingJiaTextView.setVisibility(View.VISIBLE);
			imPingJia.setVisibility(View.VISIBLE);
			btnQusValue.setVisibility(View.GONE);
			btnQusAdd.setVisibility(View.GONE);
		}
		else {
			pingJiaTextView.setVisibility(View.GONE);
			imPingJia.setVisibility(View.GONE);
			if (wenti.TIWENREN.equals(user.LOGINID)) {
				btnQusValue.setVisibility(View.VISIBLE);
				if (wenti.QuestionType == 7) {
					btnQusAdd.setVisibility(View.GONE);
				}
				else {
					btnQusAdd.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Any STATE other than 3 hides the answer block and may start the urge bar; only STATE 3 fills
	 * the answer, related button, rating and collect state.
	 */
	private void initInfo()
	{
		initQuestionInfo();
		if (wenti.STATE != 3 ) { 
            //询问状态
			llAnswer.setVisibility(View.GONE);
			initUrgeInfo();  //显示 橙色条   催促和 相关问题按钮
        }else {
        	initAnswerInfo();
        	initReleateInfo();
        	initPingJiaState();
        	initCollectState();
		}
		
		if (wenti.QuestionType == 7) {//ocr状态，需要找答案提问状态
			tvOcrPrompt.setVisibility(View.VISIBLE);
			mBtnJumpCoin.setVisibility(View.VISIBLE);
		}
		else {
			tvOcrPrompt.setVisibility(View.GONE);
			mBtnJumpCoin.setVisibility(View.GONE);
		}
		
	}

	/**
	 * IsCollect of 1 shows only the cancel button, any other value only the add button.
	 */
	private void initCollectState() {
		
        if (wenti.IsCollect == 1)
        {
        	btnCollectAdd.setVisibility(View.GONE);
        	btnCollectCancel.setVisibility(View.VISIBLE);
        }else
        {
           	btnCollectAdd.setVisibility(View.VISIBLE);
        	btnCollectCancel.setVisibility(View.GONE);
        }
	}
	/**
	 * A chase with no GUID_ID is treated as no follow-up. Showing it also hides the follow-up
	 * button, since only one follow-up is offered; the follow-up answer block stays hidden unless
	 * chase.STATE is 3.
	 */
	private void initAddInfo()
	{
		if (chase.GUID_ID == null)
		{
			llAddQus.setVisibility(View.GONE);
			llAddAnswer.setVisibility(View.GONE);
			
		}else
		{
			llAddQus.setVisibility(View.VISIBLE);
			llAddAnswer.setVisibility(View.VISIBLE);
			btnQusAdd.setVisibility(View.GONE); //如果有追加提问，
			tvAddQusTitle.setText(chase.WENTICON);
			if (chase.STATE != 3)
			{
				llAddAnswer.setVisibility(View.GONE);
			}else {
				initAddAnswerInfo();
			}
			// Only the asker's own avatar can be shown, as the user object here is the logged-in
			// user.
			if (user.LOGINID.equals(wenti.TIWENREN))
			{
				if (user.TOUXIANG.length()>0)
				{
					ImageUtils.downImageWithInit(this, R.drawable.user_default, R.drawable.user_default, user.TOUXIANG, imgPhotoadd);
				}else
				{
					if (user.XINGBIE.equals("女"))
					{
						imgPhotoadd.setImageResource(R.drawable.girls_default);
					}
					else
					{
						imgPhotoadd.setImageResource(R.drawable.user_default);
					}
				}
 			}
		}
	}
	
	private void initReleateInfo()
	{
		// The related button replaces the urge button only when this screen was not opened from
		// the related list (nRelate 0) and the question has a D_ZHISHIDIAN other than null or "0".
		if ((nRelate == 0)&&(wenti.D_ZHISHIDIAN != null)&&(!wenti.D_ZHISHIDIAN.equals("0")))
		{
			btnUrge.setVisibility(View.GONE);
			btnRelate.setVisibility(View.VISIBLE);
		}
	}
	
	private void initUrgeInfo()
	{
		// Only the asker sees urge controls. A countdown still running from an earlier urge hides
		// the button and restarts the one-second tick; otherwise the button is shown enabled.
		if (wenti.TIWENREN.equals(user.LOGINID))
			{ 
			    //是提问人，显示橙色条
				getQuestionUregTime(); //通过获得SheardPreface 的存储时间
				if (nUrgeLast != 0)
				{
					btnUrge.setVisibility(View.GONE);
					UrgeTask = new UrgeTimerTask();
					mTimer.schedule(UrgeTask, 0, 1000);
				}else
				{
					btnUrge.setVisibility(View.VISIBLE);
					btnUrge.setEnabled(true);
				}
				//额外处理魔镜问题
				if (wenti.QuestionType == 7) { //显示询问状态的橙色条，不允许催促魔镜问题
					btnUrge.setVisibility(View.GONE);
				}
			}
	}
	
	private void  saveQuestionUregTime()
	{
		// Example: with 400 seconds left, the stored start is now minus 200 s, so
		// getQuestionUregTime on the next open again finds 400 seconds left, less the time spent
		// away.
		if ((wenti != null) && (nUrgeLast != 0) )
		{
			SharedPreferences  sPreferences = getSharedPreferences("question",MODE_PRIVATE);
			SharedPreferences.Editor edit = sPreferences.edit();
			// the countdown's start: nUrgeLast seconds of it are left
			edit.putLong(wenti.GUID_ID, System.currentTimeMillis() - (nUrgeTime - nUrgeLast) * 1000L);
			edit.commit();
		}
	}
	
	/**
	 * Reads the countdown start keyed by question id; with no entry the default 0 makes the
	 * elapsed time huge, giving nUrgeLast 0. Example: a start stored 200 s ago gives nTime 200 and
	 * nUrgeLast 600 - 200 = 400.
	 */
	private void getQuestionUregTime() {
		
		SharedPreferences  sPreferences = getSharedPreferences("question", MODE_PRIVATE);
		Long lastUrgeTime = sPreferences.getLong(wenti.GUID_ID, 0);
		
		int nTime = (int)((System.currentTimeMillis() - lastUrgeTime)/1000);
    	if (nTime <= nUrgeTime)
    	{
    		nUrgeLast = nUrgeTime - nTime;
    	}else {
    		 nUrgeLast = 0;
		}
	}

    /**
     * Returns the root that precedes "/Math/MathJax.js": a local folder holding Math is preferred,
     * so "/hpdata" yields "/hpdata/Math/MathJax.js"; only when neither folder exists does it fall
     * back to the remote host.
     */
    private String getJsScriptPath() {
    	
    	File mathJaxFile = new File("/hpdata/Math");
    	File mathJaxFileSd = new File("/mnt/sdcard/Math");
    	if(mathJaxFile.exists()) {
    		return "/hpdata";
    	}
    	else if(mathJaxFileSd.exists()) {
    		return "/mnt/sdcard";
    	}
    	else {
    		return "http://onlineqa.example";
    	}
    }
    
    
	private void initAnswerInfo()
	{ 
		tvAnsTitle.setText(wenti.D_DAANCON);
		if (wenti.D_CONTENTS != null)
		{   
			String urlContent;
			// The relative script path is made absolute, and the whole HEAD tag is replaced by a
			// UTF-8 meta tag so the page text decodes correctly from the file.
			urlContent = wenti.D_CONTENTS.replace( javaOldPath , getJsScriptPath() + javaNewPath); 
			urlContent = urlContent.replace( javaOldHead , javaNewHead); 
            
            
			WebSettings set = wvAnsWeb.getSettings();
			set.setJavaScriptEnabled(true); //用于数学公式 
            set.setSupportZoom(true);
            int nColor = getResources().getColor(R.color.detail_teacher_bg);
            // Only the first "<BODY" gets an inline background colour; the colour resource is
            // masked to its low 24 bits, so 0xFFF5E6CC becomes "F5E6CC". replaceFirst takes a
            // regex, and this pattern contains no special characters.
            urlContent = urlContent.replaceFirst(javaoldWord, javanewWord+String.format("%06X", nColor & 0xFFFFFF)+";\"");
            // The HTML goes to a fixed cache file and is loaded by file URL, so the rewritten
            // local script paths resolve; each call overwrites the previous page.
            File answerFile = new File(getCacheDir(), ".kydAnswertmp.html");
            CommonUtil.WriteFileFromBytes(urlContent, answerFile.getAbsolutePath());
            wvAnsWeb.getSettings().setJavaScriptEnabled(true);
            wvAnsWeb.getSettings().setLoadWithOverviewMode(true);
            wvAnsWeb.getSettings().setDefaultFontSize(10);
            
            wvAnsWeb.setBackgroundResource(R.drawable.detail_teacher_webview_bg);
            wvAnsWeb.loadUrl("file://" + answerFile.getAbsolutePath());
            //魔镜问题：页面加载完成后，按测得的高度固定webview
            if(wenti.QuestionType == 7) {
	            wvAnsWeb.setWebChromeClient(new WebChromeClient() {
	            	public void onProgressChanged(WebView view, int newProgress) {
	            		// The listener is attached only once the page reports full progress, and
	            		// it returns true so drawing is never cancelled.
	            		if(newProgress == 100) {
	            			ViewTreeObserver vto = wvAnsWeb.getViewTreeObserver();
	            			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
								
								@Override
								public boolean onPreDraw() {
									if(!mHasMesured) {
										int height = wvAnsWeb.getMeasuredHeight();
										if(height > 0) {
											preDrawCount++;
											if(preDrawCount > 5) {
												mHasMesured = true;
												wvAnsWeb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
												LogUtil.i(TAG, "webview height:"+wvAnsWeb.getMeasuredHeight()+"   "+wvAnsWeb.getMeasuredWidth());
											}
										}
									}
									
									return true;
								}
							});
	            		}
	            		super.onProgressChanged(view, newProgress);
	            	}
				});
            }
            
		}else
		{
			wvAnsWeb.setVisibility(View.GONE);
		}
		
		if((wenti.D_VIDEOURL == null) || (wenti.D_VIDEOURL.length() == 0)) {
			flAnsVideo.setVisibility(View.GONE);
		} else {
				if(wenti.TUPIANURL != null) {
					ivAnsVideo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageLoader.displayImage("http://"+ wenti.TUPIANURL, ivAnsVideo, options);
				}
		}		
		
	}
	
	private void initAddAnswerInfo()
	{
		tvAddAnsTitle.setText(chase.D_DAANCON);
		// Same rewrite as initAnswerInfo, written to a second cache file so the two WebViews do
		// not overwrite each other's page.
		if (chase.D_CONTENTS != null)
		{ 
			String urlContent;
			urlContent = chase.D_CONTENTS.replace( javaOldPath , getJsScriptPath() + javaNewPath); 
			urlContent = urlContent.replace( javaOldHead , javaNewHead); 
			
			WebSettings set = wvAddAnsWeb.getSettings();
			set.setJavaScriptEnabled(true); //用于数学公式 
            set.setSupportZoom(true);
            int nColor = getResources().getColor(R.color.detail_teacher_bg);
            urlContent = urlContent.replaceFirst(javaoldWord, javanewWord+String.format("%06X", nColor & 0xFFFFFF)+";\"");
            File addAnswerFile = new File(getCacheDir(), ".kydAnswertmp1.html");
            CommonUtil.WriteFileFromBytes(urlContent, addAnswerFile.getAbsolutePath());
            wvAddAnsWeb.getSettings().setDefaultFontSize(10);
            wvAddAnsWeb.setBackgroundResource(R.drawable.detail_teacher_webview_bg);
            wvAddAnsWeb.loadUrl("file://" + addAnswerFile.getAbsolutePath());
            
		}else
		{
			wvAddAnsWeb.setVisibility(View.GONE);
		}
		
		if((chase.D_VIDEOURL == null) || (chase.D_VIDEOURL.length() == 0)) {
			flAddAnsVideo.setVisibility(View.GONE);
		} else {
				if(wenti.TUPIANURL != null) {
					ivAddAnsVideo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageLoader.displayImage("http://"+ wenti.TUPIANURL, ivAddAnsVideo, options);
				}
		}		
	}
	
	/**
	 * Sets the asker name, title and picture; with no picture URL the picture view is hidden, and
	 * the avatar is only loaded when the viewer is the asker.
	 */
	private void initQuestionInfo()
	{
		tvUserName.setText(wenti.TIWENREN);
		tvQusTitle.setText(wenti.BIAOTI);
		if (wenti.TUPIANURL != null)
		{
			ivQusPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageLoader.displayImage("http://"+ wenti.TUPIANURL, ivQusPic, options);
		}else
		{
			ivQusPic.setVisibility(View.GONE);
		}
		
		if(wenti.D_VIDEOURL != null) {
			flAnsVideo.setVisibility(View.VISIBLE);
		}
		
		if (user.LOGINID.equals(wenti.TIWENREN))
		{
			if (user.TOUXIANG.length()>0)
			{
				ImageUtils.downImageWithInit(this, R.drawable.user_default, R.drawable.user_default, user.TOUXIANG, imgPhoto);
			}else
			{
				// Without an avatar URL, a default image is chosen by comparing XINGBIE to the
				// literal "女", and it is set on both the question and follow-up photos.
				if (user.XINGBIE.equals("女"))
				{
					imgPhoto.setImageResource(R.drawable.girls_default);
					imgPhotoadd.setImageResource(R.drawable.girls_default);
				}
				else
				{
					imgPhoto.setImageResource(R.drawable.user_default);
					imgPhotoadd.setImageResource(R.drawable.user_default);
				}
			}
 		}
	}
	
	/**
	 * Shows the rating popup centred on the rate button; the popup is kept in popupWindow so the
	 * submit handler can close it.
	 */
	private void PopupQuestionValueWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.question_detail_value, null);
		final RatingBar ratingBar = (RatingBar)popupView.findViewById(R.id.ratingBar1);
		final TextView tvValueTip = (TextView)popupView.findViewById(R.id.idValueTip);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is truncated, so 3.5 stars reads ValueStrArray[3]; zero stars leaves
				// the tip unchanged because index 0 holds no tip.
				int nStar = (int)rating;
				if (nStar >=1)
				{
					tvValueTip.setText(ValueStrArray[nStar]);
				}
			}
		});
		
		
		TextView tvSubmit = (TextView)popupView.findViewById(R.id.btn_submit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int nStar  = (int)ratingBar.getRating();
				// The rating is written to the question before the server call so initPingJiaState
				// can show it on success; on failure AddQuestionValue sets it back to -1.
				wenti.D_PINGJIA = nStar;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				startLoadingDialog("正在提交信息,请稍等...");
				AddQuestionValue(wenti.GUID_ID, ""+nStar);
			}
		});
		TextView tvCancel = (TextView)popupView.findViewById(R.id.btn_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// The sizes given here are replaced at once by WRAP_CONTENT; a background drawable is set
		// so that, being focusable, the popup can be dismissed by touches outside it.
		popupWindow = new PopupWindow(popupView,500,200);
		popupWindow.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);  
		popupWindow.showAtLocation(btnQusValue, Gravity.CENTER, 0, 0);
	}
	
	@Background
	void AddQuestionValue(String wentiId,String strValue)
	{
		// The result is posted to the UI thread; only on success is the rating view refreshed,
		// hiding the rate and follow-up buttons.
		if (WebServiceByRest.addQuestionPingjia(wentiId,strValue)){
			//提交成功
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_value_succes);
					stopLoadingDialog();
					initPingJiaState();
				}
			});
		}else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_value_fail);
					stopLoadingDialog();
					wenti.D_PINGJIA = -1;
				}
			});
		}
	}
	
	/**
	 * Shows the follow-up popup at 90% of the display width, e.g. 972 px on a 1080 px display.
	 */
	private void PopupQuestionAddWindow() {
		
		final View popupView = LayoutInflater.from(this).inflate(R.layout.question_detail_add, null);
		int width = ActivityUtil.getDisplayWidth(this);
		popupWindow = new  PopupWindow(popupView, width*90/100,  
                 ViewGroup.LayoutParams.WRAP_CONTENT);  
		popupWindow.setInputMethodMode(32); 
		
		TextView tvSubmit = (TextView)popupView.findViewById(R.id.btn_submit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText AddText  = (EditText)popupView.findViewById(R.id.idAddText);
				// Empty text only shows a toast and keeps the popup open. Otherwise the shared
				// chase is filled with a new random id and the question id before sending, and
				// that id is what later makes initAddInfo show the follow-up block.
				if (AddText.length() != 0) {
					chase.GUID_ID = UUID.randomUUID().toString();
					chase.WENTI_ID = wentiAndDaan.wenti.GUID_ID;
					chase.WENTICON = AddText.getText().toString();
					if (popupWindow != null)
					{
						popupWindow.dismiss();
					}
					startLoadingDialog("正在提交问题，请稍等...");
					AddChaseToserver(chase);
				}else {
					ToastUtil.showShortText(QuestionDetailActivity.this, R.string.question_addtional_text_empty);
				}
				
			}
		});
		TextView tvCancel = (TextView)popupView.findViewById(R.id.btn_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);  
		popupWindow.showAtLocation(btnQusAdd, Gravity.CENTER, 0, 0);
	}
	
	@Background
	void addCollectToServer() {
		// startLoadingDialog is @UiThread, so calling it from this background method posts it to
		// the main thread.
		startLoadingDialog("正在添加收藏");
		Collect collect = new Collect();
		collect.GUID_ID = UUID.randomUUID().toString();
		collect.WENTI_ID = wenti.GUID_ID;
		collect.COLLECTMAN = user.LOGINID;
		// On success the buttons flip and IsCollect is updated so the question passed to other
		// screens carries the new state; on failure the add button stays visible.
		if (WebServiceByRest.AddCollectToServer(collect)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					stopLoadingDialog();
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_collect_success);
					btnCollectAdd.setVisibility(View.GONE);
					btnCollectCancel.setVisibility(View.VISIBLE);
					bCollectState = true;
					wenti.IsCollect = 1;
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					stopLoadingDialog();
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_collect_fail);
					btnCollectCancel.setVisibility(View.GONE);
					btnCollectAdd.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	@Background
	void CancelCollectToServer()
	{
		startLoadingDialog("正在取消收藏");
		// Mirrors addCollectToServer: success shows the add button and clears IsCollect, failure
		// keeps the cancel button visible.
		if (WebServiceByRest.CancelCollectToServer(user.LOGINID, wenti.GUID_ID)){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					stopLoadingDialog();
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_cancel_collect_success);
					btnCollectAdd.setVisibility(View.VISIBLE);
					btnCollectCancel.setVisibility(View.GONE);
					bCollectState = false;
					wenti.IsCollect = 0;
				}
			});
		}else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					stopLoadingDialog();
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_cancel_collect_fail);
					btnCollectAdd.setVisibility(View.GONE);
					btnCollectCancel.setVisibility(View.VISIBLE);
				}
			});		}
	}
	
	@Background
	void AddChaseToserver(Chase chase)
	{
		
		// On success initAddInfo re-reads the chase, whose GUID_ID is now set, and shows the
		// follow-up question.
		if (WebServiceByRest.addChaseToServer(chase)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_addtional_succes);
					stopLoadingDialog();
					initAddInfo();
					btnQusAdd.setVisibility(View.GONE);
				}
			});				
		}else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showLongText(QuestionDetailActivity.this, R.string.question_addtional_fail);
					stopLoadingDialog();
				}
			});
				
		}
	}
	
	
	@Click({R.id.idBtnClose,R.id.idflAnsVideo,R.id.idAnsPlay,R.id.idQusPic,R.id.idBtnRelate,
		    R.id.idBtnUrge,R.id.idQusAdd,R.id.idQusValue,R.id.idQusCollect,R.id.idQusCancelCollect,R.id.idBtnjumpCoin})
	void OnClick(View v) {
		switch (v.getId()) {
		case R.id.idBtnClose:
			finish();
			break;
        case R.id.idBtnjumpCoin:
        	// Passes the whole question as an extra, so Wenti must stay serializable or parcelable
        	// for putExtra to accept it.
        	Intent askIntent = new Intent(this, AskActivity_.class);
			askIntent.putExtra("wentiInfo", wenti);
			askIntent.putExtra("ocr", "not_daan_ocr");
			startActivity(askIntent);
            break;			
		case R.id.idQusCollect:
			addCollectToServer();
			break;
		case R.id.idQusCancelCollect:
			CancelCollectToServer();
			break;
		case R.id.idQusValue:
			PopupQuestionValueWindow();
			break;
		case R.id.idQusAdd:
			PopupQuestionAddWindow();
			break;
		case R.id.idBtnUrge:
			UrgeQuestionToServer();
			break;
		case R.id.idBtnRelate:
			Intent intent = new Intent(this,RelateActivity_.class);
			Bundle bundle = new Bundle();
			bundle.putString("zhishidian", wenti.D_ZHISHIDIAN);
			intent.putExtras(bundle);
			// CLEAR_TOP reuses an existing instance of the related list in the task instead of
			// stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.idQusPic:
			if ((wenti.TUPIANURL != null) && (wenti.TUPIANURL.length() != 0)) {
				Intent intentPic = new Intent(this,QuestionPicViewActivity.class);
				Bundle bundlePic = new Bundle();
				bundlePic.putString("url", wenti.TUPIANURL);
				intentPic.putExtras(bundlePic);
				startActivity(intentPic);
			}
			break;
		// The frame and the play button open the same player with the answer's video URL.
		case R.id.idflAnsVideo:  //有播放键的FrameLayout 和播放键触发同样的事件
		case R.id.idAnsPlay:
			Intent intentVideo = new Intent(this, QuestionVideoViewActivity_.class);
			Bundle bundleVideo = new Bundle();
			bundleVideo.putString("url", wenti.D_VIDEOURL);
			intentVideo.putExtras(bundleVideo);
			startActivity(intentVideo);
			break;
		default:
			break;
		}
	}
	
	
	@Background
	void UrgeQuestionToServer()
	{
		// On success the countdown restarts at the full 600 seconds; its start is saved at once so
		// it survives the activity being killed before onDestroy.
		if (WebServiceByRest.pushQuestionByGuid(wenti.GUID_ID))
		{
			nUrgeLast = nUrgeTime;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showLongText(QuestionDetailActivity.this,R.string.urge_succe);
					saveQuestionUregTime();
					btnUrge.setEnabled(false);
					btnUrge.setVisibility(View.GONE);
					UrgeTask = new UrgeTimerTask();
					mTimer.schedule(UrgeTask, 0,1000);
				}
			});
		}else
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showLongText(QuestionDetailActivity.this,R.string.urge_faile);
				}
			});
		}
	}

	
	/**
	 * Runs on the Timer thread, so it only posts a message; the decrement and view changes happen
	 * in mHandler on the main thread.
	 */
	class UrgeTimerTask extends TimerTask
	{

		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_TIME_URGE;
			mHandler.sendMessage(message);
		}
		
	}
	
    /**
     * Posts MSG_TIME_TOOLBAR to mHandler from the Timer thread; the handler's default branch takes
     * no action for it.
     */
    class ToolbarTimerTask extends TimerTask
	{

	@Override
	public void run() {
		Message message = new Message();
		message.what = MSG_TIME_TOOLBAR;
		mHandler.sendMessage(message);
	}
	
    }
    
    public final int MSG_TIME_TOOLBAR = 1;
    public final int MSG_TIME_URGE = 2;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main looper and may touch views.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_URGE:
				// One tick per second; at zero or below the task is cancelled and the urge button
				// comes back enabled.
				nUrgeLast--;
				if (nUrgeLast <= 0)
				{
					UrgeTask.cancel();
					btnUrge.setVisibility(View.VISIBLE);
					btnUrge.setEnabled(true);
				}
				break;
			default:
			break;
			}
		}
    };
	
    
    private void initGesture()
    {
    	// The activity acts as its own gesture listener; only onFling does any work.
    	mGestureDetector = new GestureDetector(this);
        WindowWidth = wm.getDefaultDisplay().getWidth();
    }
    
  
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector before normal dispatch, so a swipe is seen even over
        // child views such as the WebViews that consume touches.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Both the start and end of the fling must lie in the left half of the screen.
		if(e1.getX() > WindowWidth / 2)
           return false;
		
		if(e2.getX() > WindowWidth / 2)
           return false;
		
		// The swipe must cover a sixth of the width. Example: on a 1080 px screen the half is 540
		// and the distance 180, so a fling from x=100 to x=400 closes the screen, while one ending
		// at x=600 is ignored.
		verticalMinDistance = WindowWidth/6;
		//右向左滑，不处理
		if ((e1.getX() - e2.getX() > verticalMinDistance) 
				&&(Math.abs(velocityX) > minVelocity)) {
		} else if ((e2.getX() - e1.getX() > verticalMinDistance) 
				&&(Math.abs(velocityX) > minVelocity)) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		
		// Returning false leaves the event to normal dispatch as well.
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
	
	//end gesture

	@Override
	protected void onDestroy() {
		// Stores the remaining countdown so the next open of this question resumes it.
		saveQuestionUregTime();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics agent can measure time on this screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
