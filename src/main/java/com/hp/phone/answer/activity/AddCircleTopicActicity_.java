/*
 * Launching this subclass makes onCreate read the "type" and "currentCount" extras before
 * super.onCreate, then bind the title field, the picture and the submit button. It attaches the
 * same OnClick to four views and only then calls Init. IntentBuilder_ writes the same two keys
 * that injectExtras_ reads. Callers of the dialog and upload methods get an immediate return,
 * because the work is queued.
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
import android.widget.ImageView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.wenba.R;

/**
 * Subclass of AddCircleTopicActicity that fills its views, extras and click handlers, and moves the
 * overridden methods onto the main thread or a background pool. The base class's @Click gives its
 * four click ids as raw numbers, which public.xml pins to those R.id names; they are bound here.
 */
public final class AddCircleTopicActicity_ extends AddCircleTopicActicity {

	/**
	 * Built while the activity is constructed on the main thread, so every runnable posted to it
	 * runs there.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcircletopic);
	}

	private void init_(Bundle savedInstanceState) {
		// Read before super.onCreate, so the base onCreate and Init already see mCurrenttype and
		// mCurrentCount.
		injectExtras_();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		etTitle = (EditText) findViewById(R.id.idQuestionTitle);
		ivQusPic = (ImageView) findViewById(R.id.idQusetionPic);
		mBtnSubmit = (Button) findViewById(R.id.AskSubmit);
		View view = findViewById(R.id.idBtnClose);
		// A layout without this id leaves the view without a listener instead of failing.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// All four listeners call the same base OnClick with the clicked view.
					AddCircleTopicActicity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.layout2);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AddCircleTopicActicity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.AskSubmit);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AddCircleTopicActicity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.takePhoto);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AddCircleTopicActicity_.this.OnClick(view);
				}
			});
		}
		// Init runs last, after every field and listener is in place.
		Init();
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
		// With no extras at all, both fields keep their current values.
		if (extras_ != null) {
			if (extras_.containsKey("type")) {
				try {
					// cast_ is unchecked, so the type check happens at this assignment. A wrong
					// type throws ClassCastException, which is logged while the field is left
					// unchanged.
					mCurrenttype = cast_(extras_.get("type"));
				} catch (ClassCastException e) {
					Log.e("AddCircleTopicActicity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
			if (extras_.containsKey("currentCount")) {
				try {
					mCurrentCount = cast_(extras_.get("currentCount"));
				} catch (ClassCastException e) {
					Log.e("AddCircleTopicActicity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Extras are read again from the new Intent. Keys missing from it leave the earlier
		// values.
		injectExtras_();
	}

	private <T> T cast_(Object object) {
		return ((T) (object));
	}

	@Override
	public void startLoadingDialog(final String LoadingStr) {
		// Returns at once. The dialog appears later on the main thread, and a RuntimeException
		// there is logged instead of crashing.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					AddCircleTopicActicity_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("AddCircleTopicActicity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void stopLoadingDialog() {
		// Posted to the same handler as startLoadingDialog, so a start posted earlier runs before
		// this stop.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					AddCircleTopicActicity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("AddCircleTopicActicity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void addTopicToServer() {
		// Returns immediately while the base upload runs on a BackgroundExecutor thread. A
		// RuntimeException there is logged and never reaches the caller.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AddCircleTopicActicity_.super.addTopicToServer();
				} catch (RuntimeException e) {
					Log.e("AddCircleTopicActicity_", "A runtime exception was thrown while executing code in a runnable", e);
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
		// super runs first for every request code, so the base class also sees code 2 before
		// onCameraResult does.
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
			intent_ = new Intent(context, AddCircleTopicActicity_.class);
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
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

		public IntentBuilder_ mCurrenttype(String mCurrenttype) {
			// Must use the key injectExtras_ reads. Both setters store Strings.
			intent_.putExtra("type", mCurrenttype);
			return this;
		}

		public IntentBuilder_ mCurrentCount(String mCurrentCount) {
			intent_.putExtra("currentCount", mCurrentCount);
			return this;
		}

	}

}
