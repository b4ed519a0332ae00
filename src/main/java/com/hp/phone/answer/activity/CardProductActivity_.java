/*
 * Opens the card product screen without a title bar, inflates question_pager, binds the ViewPager
 * and TabPageIndicator into the base class fields and then calls Init. onCreate requests the
 * window feature first, then runs the base onCreate, then sets the layout. Every setContentView
 * overload goes through the same binding step. IntentBuilder_ wraps an explicit Intent to this
 * class.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hp.phone.wenba.R;
import com.viewpagerindicator.TabPageIndicator;

public final class CardProductActivity_ extends CardProductActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the window feature is requested before any content exists,
		// since Android rejects requestWindowFeature once content is set.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_pager);
	}

	private void init_(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void afterSetContentView_() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Init runs only after both lookups, so it sees the fields bound, or null if the layout
		// lacks those ids.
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

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, CardProductActivity_.class);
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
			// A non-Activity context cannot get results, so it falls back to a plain start and
			// requestCode is dropped.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

	}

}
