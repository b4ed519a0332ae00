/*
 * Downloads a zipped lesson package from the "url" extra, unpacks it into a scratch directory and
 * plays it through the record bar, stroke view and material layout. init records the display size
 * and hands off to initViewData, which shows a progress dialog, adds the scheme and downloads the
 * file to a local path derived from the URL. On success, GetAnswerVideoData builds the views on
 * the main thread and calls onPreparePlayRecord. That method unzips and parses weikes.xml in the
 * background, then reports to progressHandler. Message 1 starts the record bar; message -1 shows a
 * toast and closes the screen.
 */
package com.hp.phone.answer.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.weike.util.ActivityUtil;
import com.hp.phone.answer.weike.util.FileUtil;
import com.hp.phone.answer.weike.util.ZipFileUtil;
import com.hp.phone.answer.weike.view.FreePuzzleFrameLayout;
import com.hp.phone.answer.weike.view.StrokeView;
import com.hp.phone.answer.weike.view.WeikePlayRecordBar;
import com.hp.phone.answer.weike.xmlparser.BeanFactory;
import com.hp.phone.answer.weike.xmlparser.PullParserXml;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.zip.ZipException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Record bar state changes and stroke view callbacks both come back here and are forwarded to
 * matterParent and strokeView.
 */
@EActivity(R.layout.question_detail_video)
@NoTitle
public class QuestionVideoViewActivity extends BaseActivity implements WeikePlayRecordBar.OnMediaStateChagedListener,
StrokeView.onStrokViewCallback
{
	/**
	 * These views are injected before init runs, so no method here may touch them earlier.
	 */
	@ViewById (R.id.weike_playrecord_content_parent) FrameLayout parFrameLayout;
	@ViewById(R.id.weike_playrecord_bar) WeikePlayRecordBar mPlayRecordBar;	
	@ViewById(R.id.weike_playrecord_content) LinearLayout mStrokeViewParent;
	@ViewById(R.id.playrecord_matter_content) FreePuzzleFrameLayout matterParent;
	@ViewById(R.id.idLayoutVideo) RelativeLayout LayoutVideo;	 
	@SystemService WindowManager wm;
	    
	private StrokeView strokeView=null;
	
	/**
	 * Emptied and recreated on every load so no files from a previous package remain; it stays
	 * null when FileUtil.findPath returns null.
	 */
	private File weiTmpFile=null;//唯课解压之后的目录
	/**
	 * Written on the background thread, then handed to both matterParent and strokeView so they
	 * share the same parsed page objects.
	 */
	private List<Object> weikepageList=null;
	private Wenti wenti=new Wenti();
	private boolean bVideoExsit = false;
	private String TAG = "QuestionVideoViewActivity";
	
	/**
	 * Holds host and path without a scheme; if it is empty, initViewData finishes the activity
	 * before any dialog exists.
	 */
	@Extra("url") String videoUrlPath="";
	/**
	 * Filled from the default display size in init and passed to ActivityUtil as the video size.
	 */
	float  nVideoWidth,nVideoHeight;
	String weikePath;
	WentiAndDaan wentiAndDaan;
	@AfterViews
	void init(){
    	nVideoWidth  = 	wm.getDefaultDisplay().getWidth();
    	nVideoHeight = 	wm.getDefaultDisplay().getHeight();
        initViewData();
	}
	@UiThread
	void initViewData(){
		// Returning here leaves showDiolog null, which is why onDestroy checks it before
		// dismissing.
		if (videoUrlPath.length()==0){
			this.finish();
			return;
		}
		LogUtil.i(TAG, "video url wenti.D_VIDEOURL= ="+videoUrlPath);
		// The back key can cancel the dialog but an outside touch cannot; onLoading later replaces
		// its message with a percentage.
		showDiolog= new ProgressDialog(this);
		showDiolog.setCanceledOnTouchOutside(false);
		showDiolog.setCancelable(true);
		showDiolog.setProgressStyle(R.style.load_style);
		showDiolog.setMessage(getResources().getString(R.string.loading));
		showDiolog.show();
		
		videoUrlPath= "http://"+videoUrlPath;
		GetQusVideoByUrl();		
	}
	/*
	 * 从服务器获取过来，根据URL 得到视频名称 （下载文件）
	 */
	private void GetQusVideoByUrl() {
		
		if (videoUrlPath != null){
			FinalHttp fh = new FinalHttp();
			// GetAnswerVideoData derives the path again from the same URL instead of using the
			// downloaded File, so the two calls must give the same path.
			final String weiKePath = CommonUtil.getSdcardPathByUrl(videoUrlPath);
			LogUtil.i(TAG, "weiKePath:"+weiKePath);
			
			fh.download(videoUrlPath, weiKePath, new AjaxCallBack<File>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					LogUtil.i(TAG, "下载进度:" + current + "/" + count);
					// Integer math on longs: 512 of 2048 bytes gives 100*512/2048 = 25%.
					showDiolog.setMessage("正在加载..." +(100*current/count)+"%");
				}
				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					// The @UiThread annotation moves this setup onto the main thread, whatever
					// thread delivers the callback.
					GetAnswerVideoData();
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					// Sends -1 so the handler dismisses the dialog, shows a toast and closes the
					// activity.
					progressHandler.sendEmptyMessage(-1);
				}
			});
		}
	}
	
	@UiThread
	void GetAnswerVideoData() {
		if (videoUrlPath != null && videoUrlPath.length() != 0){
			weikePath = CommonUtil.getSdcardPathByUrl(videoUrlPath);	
        	LayoutVideo.setVisibility(View.VISIBLE);
    		ActivityUtil.setnVideoWidth((int)nVideoWidth);
    		ActivityUtil.setnVideoHeight((int)nVideoHeight);
    		bVideoExsit = true;
    		BeanFactory.load(this);   			//解析xml文件初始化
    			
    		mPlayRecordBar.setOnMediaStateChangeListener(this);
        	String root = FileUtil.findPath();
        	// Without a storage root, weiTmpFile stays null; the record bar and stroke view then
        	// receive null, and onPreparePlayRecord reports failure with -1.
        	if(root!=null){
        		weiTmpFile = new File(root+".weikeTmpFile");
        		if(weiTmpFile.exists()){
        			FileUtil.deleteDirectory(weiTmpFile);
        		}
        		FileUtil.checkExist(weiTmpFile.getAbsolutePath(), false);
        	}else{
        		ToastUtil.showMessage(this, "磁盘空间不足！");
        	}
        	mPlayRecordBar.initMyRecord(weiTmpFile);
        	// The view is added to mStrokeViewParent below, so a second run on the same view would
        	// try to add a view that already has a parent.
        	if (strokeView==null){
        		strokeView = new StrokeView(this,weiTmpFile);
        	}
            strokeView.setOnStrokViewCallbackListener(this);
        	mStrokeViewParent.addView(strokeView);

            // Unzipping and parsing run in the background; the outcome arrives only through
            // progressHandler.
            onPreparePlayRecord();   
            // Keeps the screen on during playback; VideoDestory clears the flag again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        }
		else{
			Toast.makeText(this, "无法播放视频", Toast.LENGTH_LONG).show();
			finish();
		}
    }
	private void setCustomBackgroundResource(int state) {
		parFrameLayout.setBackgroundResource(R.drawable.weike_newrecord_theme_2);
	}
	@Override
	protected void onDestroy() {		
		// The dialog is dismissed before teardown so it does not outlive the window.
		if (showDiolog != null){
			showDiolog.dismiss();
		}
		VideoDestory();
		super.onDestroy();
	}
    private void VideoDestory(){
		if(strokeView!=null){
	    	strokeView.Destroy();
	    }
		strokeView=null;
    	matterParent.Destory();
    	mPlayRecordBar.onDestory();
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    private ProgressDialog showDiolog;     
	/**
	 * Created on the main thread, so its messages run there; every message dismisses the progress
	 * dialog first.
	 */
	Handler progressHandler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(showDiolog!=null)
				showDiolog.dismiss();
			switch(msg.what){							
			
			case 1:
				print("unzip file successed!");
				// After a successful unzip and parse, 2 is passed to the record bar's state
				// callback.
				mPlayRecordBar.onMediaStateChangedCallBack(2);
				break;
			case -1:
				ToastUtil.makeToast(QuestionVideoViewActivity.this,"文件打开失败！");
				QuestionVideoViewActivity.this.finish();
    			break;
			}
		}
	};
	@Background
	void onPreparePlayRecord() {
		// Both are set in GetAnswerVideoData; a null weiTmpFile means no storage root was found.
		if(weikePath!=null && weiTmpFile!=null){
			 try {  
			 		print("source weikePath :"+weikePath); 
	                 ZipFileUtil.upZipFile(new File(weikePath), weiTmpFile.getAbsolutePath()); 

		              File weikeXmlFile=new File(weiTmpFile.getAbsolutePath()+"/weikes.xml");
		              // Pages are listed in weikes.xml at the root of the unpacked directory; a
		              // null result counts as failure.
		              weikepageList=PullParserXml.read4XmlFile(weikeXmlFile.getAbsolutePath());	
		              if(weikepageList!=null){
		            	  matterParent.setWeikePageList(weikepageList,weiTmpFile);
		            	  strokeView.setWeikePageList(weikepageList);
		            	  final Bitmap bitmap=matterParent.setWeikePageCovert(weikepageList,weiTmpFile);
			                if(bitmap!=null){
			                	// Only the background change is posted to the main thread, because
			                	// views may be changed only there.
			                	runOnUiThread(new Runnable() {
								@SuppressWarnings("deprecation")
								@Override
								public void run() {
				                	BitmapDrawable drawable=new BitmapDrawable(bitmap);		                	
				    				parFrameLayout.setBackgroundDrawable(drawable);		                
								}
			                	
			                });		                
		                }
		            	// Queued on the main looper after the runnable above, so the cover is set
		            	// before the record bar changes state.
		            	progressHandler.sendEmptyMessage(1);                  	         
				    }else{
				    	progressHandler.sendEmptyMessage(-1);
				    }
				} catch (ZipException e) {
					e.printStackTrace();
					 progressHandler.sendEmptyMessage(-1);
				} catch (Exception e) {
					e.printStackTrace();
					 progressHandler.sendEmptyMessage(-1);
				} 
		}
		else{
			progressHandler.sendEmptyMessage(-1);
		}

    }
	
	@Override
	public void onBackgroundState(int state) {
	
	}
	
	private void print(String str){
		Log.e(getClass().getSimpleName(), str);
	}
	@Override
	public void onClearImageControlView() {
		// Stroke view callback that clears the material layout's images.
		matterParent.clean(true);		
	}

	@Override
	public void onMediaStateChanged(int state) {
		// Both playback views get every state change so they stay in step with the record bar.
		matterParent.updateMediaRecordState(state);
		strokeView.updateMediaStateChanged(state);		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics session timing; onPause ends it.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
