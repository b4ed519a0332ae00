/*
 * Runs the circle topic detail screen with no title bar. After inflating campaign_detail it binds
 * the reply list, reply box and three buttons, sends close, take-photo and submit clicks to
 * OnClick and calls init. initReplyView and the loading-dialog methods are redirected through a
 * main-thread Handler, so they can be called from worker threads and run later. Results for
 * request code 2 reach onCameraResult after the base handler.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.entity.CircleReply;
import com.hp.phone.wenba.R;

/**
 * Subclass of CircleTopicDetailActivity that fills its views and click handlers, posts the
 * UI-thread methods and hands the camera result on. The topic comes from
 * MyApplication.circleTopic, so there are no extras.
 */
public final class CircleTopicDetailActivity_ extends CircleTopicDetailActivity {

	/**
	 * Bound to the main looper because the activity is created there; every posted call below runs
	 * on it in posting order.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title request has to come before super.onCreate and setContentView.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign_detail);
	}

	private void init_(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		// btClose and the close listener both come from idBtnClose; a missing id leaves the field
		// null and skips its listener.
		CircleDetailListView = (PullToRefreshListView) findViewById(R.id.idUnResolvedQuestionList);
		etHuiFu = (EditText) findViewById(R.id.huiFuEt);
		btTakePhoto = (Button) findViewById(R.id.takePhoto);
		btSubmit = (Button) findViewById(R.id.submit);
		btClose = (Button) findViewById(R.id.idBtnClose);
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleTopicDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.takePhoto);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleTopicDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.submit);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleTopicDetailActivity_.this.OnClick(view);
				}
			});
		}
		// init is called only once fields and listeners are set, and again on any later
		// setContentView call.
		init();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		afterSetContentView_();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		afterSetContentView_();
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void initReplyView(final CircleReply info) {
		// info is captured and the base method runs later on the main thread, so the caller must
		// not expect the view to be updated on return.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CircleTopicDetailActivity_.super.initReplyView(info);
				} catch (RuntimeException e) {
					Log.e("CircleTopicDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void startLoadingDialog(final String LoadingStr) {
		// A RuntimeException in the dialog code is logged and dropped.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CircleTopicDetailActivity_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("CircleTopicDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void stopLoadingDialog() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CircleTopicDetailActivity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("CircleTopicDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	/**
	 * Code 2 goes to onCameraResult. resultCode is not checked, so cancelled results are passed on
	 * too.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class always sees the result first, before the camera code.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				onCameraResult(data);
				break;
		}
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, CircleTopicDetailActivity_.class);
		}

		/**
		 * Returns the live Intent, so builder calls made afterwards still change it.
		 */
		public Intent get() {
			return intent_;
		}

		/**
		 * Replaces any earlier flags.
		 */
		public IntentBuilder_ flags(int flags) {
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// Without an Activity context the launch still happens, but no result will come back
			// for requestCode.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

	}

}
