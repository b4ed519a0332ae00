/*
 * Drives the circle topic list screen. It reads the circle name and type from the launching
 * Intent, hides the title bar and inflates activity_circle_topic. It then binds the list, grid,
 * date label and buttons, wires three click targets to OnClick and calls init. Loading-dialog
 * calls are posted to the main thread, while campaign and topic loading run on BackgroundExecutor
 * threads, so callers of those four methods return at once. IntentBuilder_ writes the same extra
 * keys that injectExtras_ reads.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.wenba.R;

/**
 * Subclass of CircleTopicActivity that fills its views, extras and click handlers, and moves the
 * overridden methods onto the main thread or a background pool.
 */
public final class CircleTopicActivity_ extends CircleTopicActivity {

	/**
	 * Created with the activity on the main thread, so its posts run on the main looper.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras and the window service are set before super.onCreate, so the base onCreate
		// already sees mCircleName, mCurrenttype and wm. The title feature must also come before
		// any content.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_topic);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		mTvClose = (TextView) findViewById(R.id.idBtnClose);
		btnAddTopic = (Button) findViewById(R.id.idAddTopic);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.idCircleTopicList);
		tvDate = (TextView) findViewById(R.id.tvDate);
		mCampaigGridView = (GridView) findViewById(R.id.campaig_grid);
		// Each listener is added only if the layout holds that id, and all three pass the clicked
		// view to the same OnClick.
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleTopicActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.tvDate);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleTopicActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idAddTopic);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleTopicActivity_.this.OnClick(view);
				}
			});
		}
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

	/**
	 * A missing bundle or key leaves the field as it was; a value of the wrong type is logged and
	 * skipped instead of crashing.
	 */
	private void injectExtras_() {
		Intent intent_ = getIntent();
		Bundle extras_ = intent_.getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("circle_name")) {
				try {
					// cast_ is unchecked, so the ClassCastException comes when the value is stored
					// into the field's type, which still happens inside this try.
					mCircleName = cast_(extras_.get("circle_name"));
				} catch (ClassCastException e) {
					Log.e("CircleTopicActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
			if (extras_.containsKey("type")) {
				try {
					mCurrenttype = cast_(extras_.get("type"));
				} catch (ClassCastException e) {
					Log.e("CircleTopicActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Re-reading the extras keeps the two fields in step with whichever Intent was set last.
		super.setIntent(newIntent);
		injectExtras_();
	}

	private <T> T cast_(Object object) {
		return ((T) (object));
	}

	@Override
	public void startLoadingDialog(final String LoadingStr) {
		// Posting defers the dialog even when called from the main thread, and a RuntimeException
		// is logged rather than reaching the caller.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CircleTopicActivity_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("CircleTopicActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
					CircleTopicActivity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("CircleTopicActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void loadCampaiginfo() {
		// Runs the base load on a background thread and returns at once; its failures are only
		// logged.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CircleTopicActivity_.super.loadCampaiginfo();
				} catch (RuntimeException e) {
					Log.e("CircleTopicActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void LoadDateFormServer(final boolean isReload, final String type) {
		// isReload and type are captured as final, so the background task sees the values from the
		// moment of the call.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CircleTopicActivity_.super.LoadDateFormServer(isReload, type);
				} catch (RuntimeException e) {
					Log.e("CircleTopicActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, CircleTopicActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		/**
		 * setFlags replaces all earlier flags rather than adding to them.
		 */
		public IntentBuilder_ flags(int flags) {
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// A non-Activity context cannot receive results, so it falls back to a plain start and
			// requestCode is dropped.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

		public IntentBuilder_ mCircleName(String mCircleName) {
			// This key must match the one injectExtras_ reads, or the extra is silently ignored.
			intent_.putExtra("circle_name", mCircleName);
			return this;
		}

		public IntentBuilder_ mCurrenttype(String mCurrenttype) {
			intent_.putExtra("type", mCurrenttype);
			return this;
		}

	}

}
