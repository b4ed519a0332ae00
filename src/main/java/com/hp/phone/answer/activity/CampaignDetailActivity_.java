/*
 * Launching this subclass makes onCreate read the "campaiginfo" extra before super.onCreate and
 * set the campaign_detail layout. Each setContentView then binds the pull-to-refresh list, the
 * reply field and the submit button, wires close and submit to OnClick and calls Init last.
 * initReplyView, SetPullDataOver, showToast and the dialog methods are queued on the main-thread
 * handler, while campaignReplySubmit runs on BackgroundExecutor. Code on the worker thread can
 * therefore call those queued methods.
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
import android.widget.Button;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CampaigReply;
import com.hp.phone.wenba.R;

/**
 * Subclass of CampaignDetailActivity that fills its views, extras and click handlers, and moves the
 * overridden methods onto the main thread or a background pool. The base class has no @NoTitle,
 * so no window feature is requested here.
 */
public final class CampaignDetailActivity_ extends CampaignDetailActivity {

	/**
	 * Created on the main thread with the activity, so every posted runnable runs there.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign_detail);
	}

	private void init_(Bundle savedInstanceState) {
		// Runs before super.onCreate, so mCampaigInfo is already set when the base onCreate and
		// Init run.
		injectExtras_();
	}

	private void afterSetContentView_() {
		// The cast holds only if the layout declares a PullToRefreshListView at this id.
		mPullListView = (PullToRefreshListView) findViewById(R.id.idUnResolvedQuestionList);
		mEtReply = (EditText) findViewById(R.id.huiFuEt);
		mBtnSubmit = (Button) findViewById(R.id.submit);
		View view = findViewById(R.id.idBtnClose);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CampaignDetailActivity_.this.OnClick(view);
				}
			});
		}
		// The same submit view is bound to mBtnSubmit above and also gets the OnClick listener
		// here.
		view = findViewById(R.id.submit);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CampaignDetailActivity_.this.OnClick(view);
				}
			});
		}
		// Init runs after the three fields and both listeners exist.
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
		if (extras_ != null) {
			if (extras_.containsKey("campaiginfo")) {
				try {
					// Reads back what IntentBuilder_.mCampaigInfo stored under this key. A wrong
					// type is logged and leaves the field unchanged.
					mCampaigInfo = cast_(extras_.get("campaiginfo"));
				} catch (ClassCastException e) {
					Log.e("CampaignDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Reads the extra again from the new Intent. If the key is missing, the previous value
		// stays.
		injectExtras_();
	}

	private <T> T cast_(Object object) {
		return ((T) (object));
	}

	@Override
	public void initReplyView(final CampaigReply info) {
		// Posted, so the caller returns before the reply view changes. Android requires view
		// changes to happen on the main thread.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CampaignDetailActivity_.super.initReplyView(info);
				} catch (RuntimeException e) {
					Log.e("CampaignDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void SetPullDataOver(final PullToRefreshListView pullListView, final boolean bRefreshed) {
		// pullListView and bRefreshed are captured as finals, so the values passed now are the
		// ones used when the runnable runs later.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CampaignDetailActivity_.super.SetPullDataOver(pullListView, bRefreshed);
				} catch (RuntimeException e) {
					Log.e("CampaignDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void showToast(final String string) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CampaignDetailActivity_.super.showToast(string);
				} catch (RuntimeException e) {
					Log.e("CampaignDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void startLoadingDialog(final String mloadingstr) {
		// Runs on the same handler as stopLoadingDialog, so posted start and stop calls keep their
		// order.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CampaignDetailActivity_.super.startLoadingDialog(mloadingstr);
				} catch (RuntimeException e) {
					Log.e("CampaignDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
					CampaignDetailActivity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("CampaignDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void campaignReplySubmit() {
		// Returns immediately while the base submit runs on a BackgroundExecutor thread. A
		// RuntimeException there is logged and never reaches the caller.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CampaignDetailActivity_.super.campaignReplySubmit();
				} catch (RuntimeException e) {
					Log.e("CampaignDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, CampaignDetailActivity_.class);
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
			// Only an Activity can receive a result. From another Context requestCode is dropped.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

		public IntentBuilder_ mCampaigInfo(CampaigInfo mCampaigInfo) {
			// This compiles only because CampaigInfo fits one of Intent.putExtra's object
			// overloads. The key matches the one injectExtras_ reads.
			intent_.putExtra("campaiginfo", mCampaigInfo);
			return this;
		}

	}

}
