/*
 * Wraps a share controller for two kinds of share. One is the app itself, with text built from the
 * app name and its download page. The other is any text with an optional picture. shareContent
 * pushes the text and picture into the controller and opens its panel. Only the app share passes a
 * post listener, which reports a completed share to the server on a new thread, away from the main
 * thread.
 */
package com.hp.phone.answer.widget;

import android.app.Activity;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

/**
 * Opens the share panel of the given controller, either for the app itself (its download page) or
 * for a text with its picture. A completed share of the app is reported to the server, which
 * gives the share credit task.
 */
public class ShareTool {

	private static final String TAG = "ShareTool";
	private static final String APP_DOWNLOAD_URL = "http://download.example/Html/Down.html";
	// eCode of a completed share
	private static final int SHARE_SUCCESS = 200;

	private Activity mActivity;
	private UMSocialService mController;
	private String mContent;
	private String mImageUrl;
	private boolean mShareApp;

	//分享应用
	public ShareTool(Activity activity, UMSocialService controller) {
		this(activity, controller, "我在用" + activity.getString(R.string.app_name) + ",快来下载吧: "
				+ APP_DOWNLOAD_URL, null);
		// Set after the delegated constructor, which leaves it false for the text-and-picture
		// form. Only this flag decides whether completion is reported.
		mShareApp = true;
	}

	//分享文字和图片
	public ShareTool(Activity activity, UMSocialService controller, String content, String imageUrl) {
		mActivity = activity;
		mController = controller;
		mContent = content;
		mImageUrl = imageUrl;
	}

	public void shareContent() {
		mController.setShareContent(mContent);
		// null clears the picture of an earlier share on the same controller
		mController.setShareMedia(mImageUrl != null && mImageUrl.length() > 0
				? new UMImage(mActivity, mImageUrl) : null);
		mController.openShare(mActivity, mShareApp ? mSharedAppListener : null);
	}

	private SnsPostListener mSharedAppListener = new SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			if (eCode == SHARE_SUCCESS) {
				// The user's id is read on the main thread, before the worker starts.
				final String guid = MyApplication.getInstance().user.GUID_ID;
				new Thread() {
					public void run() {
						LogUtil.i(TAG, "share app credit: " + WebServiceByRest.getShareAppInfoByStu(guid));
					}
				}.start();
			}
		}
	};
}
