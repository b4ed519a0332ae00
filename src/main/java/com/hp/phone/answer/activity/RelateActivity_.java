/*
 * Subclasses RelateActivity to do its wiring. Before super.onCreate, it copies the "zhishidian"
 * extra into its field, fetches the WindowManager and drops the title bar. Every setContentView
 * then binds the list, hooks up the close button and calls init(). LoadDateFormServer runs on
 * BackgroundExecutor, while SetPullDataOver and UpdateAdapter are posted to the main thread, so
 * the background load can call them directly. IntentBuilder_ builds the matching intent.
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

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.adapter.QuestionListAdapter;
import com.hp.phone.wenba.R;

public final class RelateActivity_ extends RelateActivity {

	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra and wm are set, and the title feature requested, before the parent's onCreate
		// and before any content view.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		mRelateListListView = (PullToRefreshListView) findViewById(R.id.idRelateList);
		// The close button may be absent from the layout; when present, its taps go to the
		// parent's OnClick.
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RelateActivity_.this.OnClick(view);
				}
			});
		}
		// init() runs after every setContentView overload, with the list view already found.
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
			if (extras_.containsKey("zhishidian")) {
				try {
					// A value that is not a String throws ClassCastException here and leaves
					// zhishidian as it was.
					zhishidian = ((String) cast_(extras_.get("zhishidian")));
				} catch (ClassCastException e) {
					Log.e("RelateActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Extras are read again so zhishidian follows the new intent.
		injectExtras_();
	}

	private <T> T cast_(Object object) {
		return ((T) (object));
	}

	@Override
	public void SetPullDataOver(final PullToRefreshListView view, final boolean hasMoreData) {
		// Queued on the main thread and run after the caller returns; a RuntimeException inside is
		// logged, not thrown.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					RelateActivity_.super.SetPullDataOver(view, hasMoreData);
				} catch (RuntimeException e) {
					Log.e("RelateActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void UpdateAdapter(final QuestionListAdapter adapter) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					RelateActivity_.super.UpdateAdapter(adapter);
				} catch (RuntimeException e) {
					Log.e("RelateActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void LoadDateFormServer() {
		// The parent's load runs on a background thread and returns to the caller at once.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					RelateActivity_.super.LoadDateFormServer();
				} catch (RuntimeException e) {
					Log.e("RelateActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, RelateActivity_.class);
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

		public IntentBuilder_ zhishidian(String zhishidian) {
			// Must use the same key that injectExtras_ reads.
			intent_.putExtra("zhishidian", zhishidian);
			return this;
		}

	}

}
