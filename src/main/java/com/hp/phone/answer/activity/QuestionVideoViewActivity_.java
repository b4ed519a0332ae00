/*
 * Subclasses QuestionVideoViewActivity to do its wiring. Before super.onCreate, it copies the
 * "url" extra into videoUrlPath, fetches the WindowManager and drops the title bar. Every
 * setContentView then binds the views and calls init(). Three of the parent's methods are
 * rerouted: initViewData and GetAnswerVideoData are posted to the main thread and
 * onPreparePlayRecord runs on BackgroundExecutor, so callers on any thread return at once.
 * IntentBuilder_ builds the matching intent, and its "url" key must stay the same as the one
 * injectExtras_ reads.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.answer.weike.view.FreePuzzleFrameLayout;
import com.hp.phone.answer.weike.view.WeikePlayRecordBar;
import com.hp.phone.wenba.R;

public final class QuestionVideoViewActivity_ extends QuestionVideoViewActivity {

	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ runs before super.onCreate so videoUrlPath and wm are already set when the
		// parent's onCreate runs, and the title feature is requested before any content view
		// exists.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_video);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Runs after every setContentView overload, so init() always sees the views found here, and it
	 * runs again if the layout is ever replaced.
	 */
	private void afterSetContentView_() {
		parFrameLayout = (FrameLayout) findViewById(R.id.weike_playrecord_content_parent);
		mPlayRecordBar = (WeikePlayRecordBar) findViewById(R.id.weike_playrecord_bar);
		mStrokeViewParent = (LinearLayout) findViewById(R.id.weike_playrecord_content);
		matterParent = (FreePuzzleFrameLayout) findViewById(R.id.playrecord_matter_content);
		LayoutVideo = (RelativeLayout) findViewById(R.id.idLayoutVideo);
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

	private void injectExtras_() {
		Intent intent_ = getIntent();
		Bundle extras_ = intent_.getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("url")) {
				try {
					// A value of another type throws ClassCastException at this assignment, not
					// inside cast_, and videoUrlPath keeps its old value.
					videoUrlPath = ((String) cast_(extras_.get("url")));
				} catch (ClassCastException e) {
					Log.e("QuestionVideoViewActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Extras are read again so videoUrlPath follows the new intent.
		super.setIntent(newIntent);
		injectExtras_();
	}

	private <T> T cast_(Object object) {
		return ((T) (object));
	}

	@Override
	public void initViewData() {
		// The parent's work is queued on the main thread and runs after the caller returns; a
		// RuntimeException inside it is logged, not thrown.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionVideoViewActivity_.super.initViewData();
				} catch (RuntimeException e) {
					Log.e("QuestionVideoViewActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void GetAnswerVideoData() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionVideoViewActivity_.super.GetAnswerVideoData();
				} catch (RuntimeException e) {
					Log.e("QuestionVideoViewActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void onPreparePlayRecord() {
		// The parent's work runs on a background thread, so any view changes it makes have to go
		// back to the main thread, for example through the posted methods above.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionVideoViewActivity_.super.onPreparePlayRecord();
				} catch (RuntimeException e) {
					Log.e("QuestionVideoViewActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, QuestionVideoViewActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		public IntentBuilder_ flags(int flags) {
			// setFlags replaces any flags set before.
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// Only an Activity can receive a result; any other Context starts the screen plainly
			// and the requestCode is dropped.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

		public IntentBuilder_ videoUrlPath(String videoUrlPath) {
			intent_.putExtra("url", videoUrlPath);
			return this;
		}

	}

}
