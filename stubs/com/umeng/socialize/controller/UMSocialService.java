/*
 * Stand-in for the Umeng social SDK's controller com.umeng.socialize.controller.UMSocialService
 * (outside code; its platforms and hosts cannot be had). Sharing hands on to Android's own share
 * intent (an ACTION_SEND chooser with the text and the picture's address); where Android reports
 * the app the user chose (API 22+), the share listener gets eCode 200. Platform sign-in is a
 * service this stand-in does not rebuild: doOauthVerify answers QQ, on the main thread, with the
 * openid that the system property umeng.qq.openid names (set by a test or a run), as "openid" and
 * "uid" in a Bundle; with no such setting, or for another platform, it answers with an error.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private static final int SHARE_OK = 200;
	private static final String ACTION_CHOSEN = "com.umeng.socialize.SHARE_CHOSEN.";

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, final SnsPostListener listener) {
		String text = shareContent == null ? "" : shareContent;
		if (shareMedia != null) {
			String url = shareMedia.getUrl();
			text += " " + (url.contains("://") ? url : "http://" + url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser;
		if (listener != null && Build.VERSION.SDK_INT >= 22) {
			// Android tells which app was chosen through this one-off broadcast.
			String action = ACTION_CHOSEN + System.nanoTime();
			final Context app = activity.getApplicationContext();
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					app.unregisterReceiver(this);
					// The platform argument is always null here, while Umeng's SnsPostListener
					// gets the platform that was shared to.
					listener.onComplete(null, SHARE_OK, null);
				}
			}, new IntentFilter(action));
			PendingIntent chosen = PendingIntent.getBroadcast(activity, 0,
					new Intent(action).setPackage(activity.getPackageName()), PendingIntent.FLAG_ONE_SHOT);
			chooser = Intent.createChooser(send, null, chosen.getIntentSender());
		} else {
			chooser = Intent.createChooser(send, null);
		}
		if (listener != null) {
			listener.onStart();
		}
		activity.startActivity(chooser);
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		final String openid = platform == SHARE_MEDIA.QQ ? System.getProperty("umeng.qq.openid") : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onError(new SocializeException(platform + " sign-in is not available"), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("openid", openid);
				value.putString("uid", openid);
				// Only openid and uid are set, while a QQ sign-in through Umeng also returns an
				// access token.
				listener.onComplete(value, platform);
			}
		});
	}
}
