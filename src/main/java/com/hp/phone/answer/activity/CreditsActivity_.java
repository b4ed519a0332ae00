/*
 * Subclass of CreditsActivity that puts its annotations into effect. onCreate requests a window
 * with no title before the layout is set, then sets the layout. Every setContentView overload then
 * looks up the views, attaches the click handlers and calls init. Methods marked for the UI thread
 * are posted through a Handler, and background methods through BackgroundExecutor. Any
 * RuntimeException in those bodies is logged, not rethrown. IntentBuilder_ builds and starts an
 * Intent aimed at this class.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.wenba.R;

public final class CreditsActivity_
		extends
			CreditsActivity {

	/**
	 * A Handler built without a Looper binds to the thread that constructs it, which for an
	 * activity is the main thread, so posted bodies run on the UI thread.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, because window features must be requested
		// before content is added.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
	}
	private void init_(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 * Runs after each setContentView, so fields are bound before init() uses them; the views are
	 * looked up in the layout that was just set.
	 */
	private void afterSetContentView_() {
		switchRealGridView = (GridView) findViewById(R.id.switchRealGridView);
		MyRealGoodsLy = (LinearLayout) findViewById(R.id.idMyRealGoodsLy);
{
			creditsOne = (TextView) findViewById(R.id.creditsOne);
		}
		switchGridView = (GridView) findViewById(R.id.switchGridView);
{
			View view_idMyGoods = findViewById(R.id.idMyGoods);
			// Listeners are attached only when the layout has a view with that id, so a layout
			// without the button doesn't fail here.
			if (view_idMyGoods!= null) {
				view_idMyGoods.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CreditsActivity_.this.OnClick(view);
					}
				});
			}
		}
{
			View view_idBtnClose = findViewById(R.id.idBtnClose);
			if (view_idBtnClose!= null) {
				view_idBtnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CreditsActivity_.this.OnClick(view);
					}
				});
			}
		}
		// Called last so that init sees every view field already assigned.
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
	public void updateAdapter(final CreditsSwitchListAdapter adapter) {
		// Always posts, even on the main thread, so the refresh happens after the current UI work
		// finishes rather than inline.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				// A RuntimeException from the body is only logged, so callers never learn that the
				// refresh failed.
				try {
					CreditsActivity_.super.updateAdapter(adapter);
				} catch (RuntimeException e) {
					Log.e("CreditsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
					CreditsActivity_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("CreditsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
					CreditsActivity_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("CreditsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void setbac(final Bitmap cacheBitmaps, final ImageView imgs) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					CreditsActivity_.super.setbac(cacheBitmaps, imgs);
				} catch (RuntimeException e) {
					Log.e("CreditsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void addSwitchToServer(final int position) {
		// Queues the body on BackgroundExecutor, so the blocking network call in the superclass
		// never runs on the UI thread.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CreditsActivity_.super.addSwitchToServer(position);
				} catch (RuntimeException e) {
					Log.e("CreditsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void getSwitchList() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CreditsActivity_.super.getSwitchList();
				} catch (RuntimeException e) {
					Log.e("CreditsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, CreditsActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		public IntentBuilder_ flags(int flags) {
			// setFlags replaces any flags already on the Intent rather than adding to them.
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// Results need an Activity; from any other Context this falls back to a plain start,
			// and no result is delivered.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

	}

}
