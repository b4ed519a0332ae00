/*
 * Extends QuestionDetailActivity to fill in its fields and thread its calls. Before super.onCreate
 * runs, init_ reads a string array, copies intent extras into nRelate and wenti_id, and removes
 * the title. Every setContentView overload then binds the view fields, routes the clicks of eleven
 * views to the parent's OnClick and calls init(). Methods that update the screen are posted to
 * handler_, which runs them on the main thread, while the server calls run on BackgroundExecutor;
 * in both, a RuntimeException is logged instead of thrown. IntentBuilder_ builds the launching
 * Intent with the same extra keys that injectExtras_ reads.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.answer.entity.Chase;
import com.hp.phone.wenba.R;

public final class QuestionDetailActivity_ extends QuestionDetailActivity {

	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper, the main
	 * thread for activities; posts from background work therefore reach the UI thread.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the extras and the string array are set before the
		// parent's onCreate uses them, and so requestWindowFeature comes before any content is
		// set, as Android requires.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
	}

	private void init_(Bundle savedInstanceState) {
		ValueStrArray = getResources().getStringArray(R.array.detail_value_string);
		injectExtras_();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Each lookup returns null if the current layout lacks that id; the field then stays null, and
	 * a listener is attached only to views that were found.
	 */
	private void afterSetContentView_() {
		tvUserName = (TextView) findViewById(R.id.idUserName);
		pingJiaTextView = (TextView) findViewById(R.id.idPingjiaState);
		tvQusTitle = (TextView) findViewById(R.id.idQusTitle);
		btnCollectAdd = (TextView) findViewById(R.id.idQusCollect);
		imgPhoto = (ImageView) findViewById(R.id.idUserPhoto);
		tvAddAnsTitle = (TextView) findViewById(R.id.idAddAnswerTitle);
		imPingJia = (ImageView) findViewById(R.id.idImgPingjiaState);
		ivAnsVideo = (ImageView) findViewById(R.id.idAnsVideo);
		btnRelate = (TextView) findViewById(R.id.idBtnRelate);
		wvAnsWeb = (WebView) findViewById(R.id.idAnsWeb);
		tvAddQusTitle = (TextView) findViewById(R.id.idAddQusTitle);
		ivQusPic = (ImageView) findViewById(R.id.idQusPic);
		wvAddAnsWeb = (WebView) findViewById(R.id.idAddAnsWeb);
		ivAddAnsVideo = (ImageView) findViewById(R.id.idAddAnsVideo);
		btnUrge = (TextView) findViewById(R.id.idBtnUrge);
		llAddQus = (LinearLayout) findViewById(R.id.idllAddQus);
		tvAnsTitle = (TextView) findViewById(R.id.idAnswerTitle);
		btnCollectCancel = (TextView) findViewById(R.id.idQusCancelCollect);
		llAddAnswer = (LinearLayout) findViewById(R.id.idllAddAnswer);
		flAddAnsVideo = (FrameLayout) findViewById(R.id.idflAddAnsVideo);
		mBtnJumpCoin = (TextView) findViewById(R.id.idBtnjumpCoin);
		imgPhotoadd = (ImageView) findViewById(R.id.idUserphoto_add);
		tvCollectTip = (TextView) findViewById(R.id.idCollectTip);
		flAnsVideo = (FrameLayout) findViewById(R.id.idflAnsVideo);
		btnQusValue = (TextView) findViewById(R.id.idQusValue);
		llAnswer = (LinearLayout) findViewById(R.id.idllAnswer);
		tvOcrPrompt = (TextView) findViewById(R.id.orc_prompt_tv);
		btnQusAdd = (TextView) findViewById(R.id.idQusAdd);
		// All listeners forward to the same OnClick, which has to tell the views apart by the view
		// passed in.
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idBtnUrge);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idBtnRelate);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idflAnsVideo);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idAnsPlay);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idQusValue);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idQusAdd);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idQusCollect);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idQusCancelCollect);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idQusPic);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		view = findViewById(R.id.idBtnjumpCoin);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QuestionDetailActivity_.this.OnClick(view);
				}
			});
		}
		// init() runs only after every field is bound and every listener is set, so it can rely on
		// them; it runs again on each setContentView call.
		init();
	}

	/**
	 * Each overload binds after the superclass has installed the layout, because findViewById only
	 * sees the new content after that.
	 */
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
	 * A null extras bundle or a missing key leaves nRelate and wenti_id at their current values. A
	 * value of the wrong type is logged and likewise left unset.
	 */
	private void injectExtras_() {
		Intent intent_ = getIntent();
		Bundle extras_ = intent_.getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("relate")) {
				try {
					nRelate = ((Integer) extras_.get("relate"));
				} catch (ClassCastException e) {
					Log.e("QuestionDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
			if (extras_.containsKey("gui_id")) {
				try {
					wenti_id = ((String) cast_(extras_.get("gui_id")));
				} catch (ClassCastException e) {
					Log.e("QuestionDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	/**
	 * Unchecked cast: the real type check happens at the caller's (String) cast, which is where a
	 * ClassCastException arises.
	 */
	private <T> T cast_(Object object) {
		return ((T) (object));
	}

	@Override
	public void initViewData() {
		// Posting means the parent method runs on the main thread after the current message
		// finishes, even when called from the main thread, so it never runs synchronously here.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.initViewData();
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
					QuestionDetailActivity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void startLoadingDialog(final String LoadingStr) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void addCollectToServer() {
		// The parent method runs on a BackgroundExecutor thread and this call returns at once, so
		// slow work there does not hold the UI thread; a RuntimeException from it is logged and
		// never reaches the caller.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.addCollectToServer();
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void AddChaseToserver(final Chase chase) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.AddChaseToserver(chase);
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void CancelCollectToServer() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.CancelCollectToServer();
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void AddQuestionValue(final String wentiId, final String strValue) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.AddQuestionValue(wentiId, strValue);
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void UrgeQuestionToServer() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.UrgeQuestionToServer();
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void GetWenTiDataWithGuid() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QuestionDetailActivity_.super.GetWenTiDataWithGuid();
				} catch (RuntimeException e) {
					Log.e("QuestionDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	/**
	 * Example: intent(ctx).wenti_id("abc").nRelate(2).start() puts "gui_id" and "relate" extras,
	 * which injectExtras_ reads back into wenti_id and nRelate.
	 */
	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, QuestionDetailActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		public IntentBuilder_ flags(int flags) {
			// setFlags replaces any flags already on the intent rather than adding to them.
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// A non-Activity context has no activity to receive a result, so this falls back to a
			// plain start and the request code is unused.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

		public IntentBuilder_ nRelate(int nRelate) {
			intent_.putExtra("relate", nRelate);
			return this;
		}

		public IntentBuilder_ wenti_id(String wenti_id) {
			intent_.putExtra("gui_id", wenti_id);
			return this;
		}

	}

}
