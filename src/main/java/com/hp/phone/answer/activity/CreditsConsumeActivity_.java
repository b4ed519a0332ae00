/*
 * Shows the credit spending records without a title bar. activity_credits_consume is inflated, the
 * pull-to-refresh list and empty-state layout are bound, the close button is routed to Onclick and
 * init is called. LoadRecordsFromServer runs on a BackgroundExecutor thread, while SetPullDataOver
 * is posted back to the main thread with the list view and hasMoreData.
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
import android.widget.LinearLayout;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.wenba.R;

public final class CreditsConsumeActivity_ extends CreditsConsumeActivity {

	/**
	 * Created on the main thread, so it carries posted work there.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_consume);
	}

	private void init_(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.idListCreditsConsume);
		llNoContent = (LinearLayout) findViewById(R.id.idNoContent);
		// The close button has no field of its own; it is only looked up to attach the listener,
		// which calls Onclick (lower-case c).
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CreditsConsumeActivity_.this.Onclick(view);
				}
			});
		}
		// init runs after the list and empty-state fields are bound.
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
	public void SetPullDataOver(final PullToRefreshListView view, final boolean hasMoreData) {
		// view and hasMoreData are captured at the call; the base method runs later on the main
		// thread, and a RuntimeException there is only logged.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CreditsConsumeActivity_.super.SetPullDataOver(view, hasMoreData);
				} catch (RuntimeException e) {
					Log.e("CreditsConsumeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void LoadRecordsFromServer() {
		// The caller returns before any records arrive; a RuntimeException is logged, not passed
		// back.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CreditsConsumeActivity_.super.LoadRecordsFromServer();
				} catch (RuntimeException e) {
					Log.e("CreditsConsumeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, CreditsConsumeActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		public IntentBuilder_ flags(int flags) {
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// requestCode only matters when context_ is an Activity.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

	}

}
