/*
 * Runs the help question detail screen without a title bar. After activity_helpquestion_detail is
 * inflated, six views are bound, four of them forward clicks to OnClick, and init is called. The
 * loading dialog is started and stopped through a main-thread Handler, while caiNaDaAn and
 * getAnswerCount run the base logic on BackgroundExecutor threads, so all four return before their
 * work is done. Request code 2 results go to onCameraResult after the base class sees them.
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
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.wenba.R;

/**
 * Subclass of HelpQuestionDetailActivity that fills its views and click handlers, moves the
 * overridden methods onto the main thread or a background pool and hands the camera result on.
 * The base class reads its bundle itself, so there are no extras here.
 */
public final class HelpQuestionDetailActivity_ extends HelpQuestionDetailActivity {

	/**
	 * Bound to the main looper when the activity is constructed, so posted dialog calls always run
	 * on the UI thread.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No-title must be requested before super.onCreate or any setContentView runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpquestion_detail);
	}

	private void init_(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		btClose = (Button) findViewById(R.id.idBtnClose);
		etHuiFu = (EditText) findViewById(R.id.huiFuEt);
		btSubmit = (Button) findViewById(R.id.submit);
		helpWenTiDetailListView = (PullToRefreshListView) findViewById(R.id.question_answer_listView);
		// mBtnJumpCoin is a TextView and btTakePhoto an ImageView here, so the ids must point at
		// those view kinds or the casts fail with ClassCastException.
		mBtnJumpCoin = (TextView) findViewById(R.id.idBtnjumpCoin);
		btTakePhoto = (ImageView) findViewById(R.id.takePhoto);
		// Listeners are set only for ids the layout contains; all four pass the clicked view to
		// the one OnClick.
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HelpQuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idBtnjumpCoin);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HelpQuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.takePhoto);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HelpQuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.submit);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HelpQuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		// init comes after every field and listener, and a later setContentView call repeats the
		// whole binding.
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
	public void startLoadingDialog(final String LoadingStr) {
		// Even from the main thread this runs later, after the current message; a RuntimeException
		// is logged, not rethrown.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					HelpQuestionDetailActivity_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("HelpQuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
					HelpQuestionDetailActivity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("HelpQuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void caiNaDaAn(final int position, final TextView view) {
		// position and the TextView are captured and handed to the base method on a background
		// thread; the caller gets no result or error back.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HelpQuestionDetailActivity_.super.caiNaDaAn(position, view);
				} catch (RuntimeException e) {
					Log.e("HelpQuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void getAnswerCount() {
		// Returns immediately while the base method runs on a worker thread; failures are only
		// logged.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HelpQuestionDetailActivity_.super.getAnswerCount();
				} catch (RuntimeException e) {
					Log.e("HelpQuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
		// super comes first, so the base class handles every code before the camera branch.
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
			intent_ = new Intent(context, HelpQuestionDetailActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		/**
		 * Replaces all earlier flags on the Intent.
		 */
		public IntentBuilder_ flags(int flags) {
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// A non-Activity context gets a plain start, so requestCode and the result are lost.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

	}

}
