/*
 * Subclass of FragmentCardProduct that handles the AndroidAnnotations wiring. It inflates
 * activity_cardproduct, binds the GridView and the button listeners once the view exists, and then
 * calls init. Methods marked @UiThread are posted to handler_, and @Background methods are queued
 * on BackgroundExecutor; each is wrapped so that a RuntimeException is logged instead of thrown.
 * builder() creates an instance with an empty arguments Bundle.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.wenba.R;

public final class FragmentCardProduct_ extends FragmentCardProduct {

	private View contentView_;

	/**
	 * Created with the fragment, so it posts to the looper of the constructing thread; the
	 * overrides below run the parent methods there, after the current call returns.
	 */
	private Handler handler_ = new Handler();

	private void init_(Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ has no body; it runs before the parent's onCreate, whose startLoadingDialog call
		// is deferred through handler_.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void afterSetContentView_() {
		// findViewById here searches contentView_, so this must run after onCreateView has stored
		// it, which onViewCreated ensures.
		CardProductListView = ((GridView) findViewById(R.id.lv_card));
		View buyView = findViewById(R.id.btn_buy);
		// The null checks let the layout leave out either button without failing.
		if (buyView != null) {
			buyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FragmentCardProduct_.this.OnClick(view);
				}
			});
		}
		View closeView = findViewById(R.id.idBtnClose);
		if (closeView != null) {
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FragmentCardProduct_.this.OnClick(view);
				}
			});
		}
		// init runs last, so the GridView field is set before it receives an adapter.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// FragmentCardProduct does not override onCreateView, so super returns Fragment's default
		// null and the layout is inflated here.
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.activity_cardproduct,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterSetContentView_();
	}

	public View findViewById(int id) {
		// Returns null until onCreateView has stored the content view.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void stopLoadingDialog() {
		// Posting means the dismiss happens later on handler_'s thread, even when this is called
		// from that same thread.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentCardProduct_.super.stopLoadingDialog();
				} catch (RuntimeException e) {
					Log.e("FragmentCardProduct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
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
					FragmentCardProduct_.super.startLoadingDialog(LoadingStr);
				} catch (RuntimeException e) {
					Log.e("FragmentCardProduct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void InfoToast(final String StrMessage) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentCardProduct_.super.InfoToast(StrMessage);
				} catch (RuntimeException e) {
					Log.e("FragmentCardProduct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void GetPayInfoFormServer() {
		// Runs the server request off the calling thread; a RuntimeException is logged and ends
		// the request.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentCardProduct_.super.GetPayInfoFormServer();
				} catch (RuntimeException e) {
					Log.e("FragmentCardProduct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void LoadCardProductInfo() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentCardProduct_.super.LoadCardProductInfo();
				} catch (RuntimeException e) {
					Log.e("FragmentCardProduct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	public static class FragmentBuilder_ {

		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		/**
		 * Every fragment built from one builder gets the same Bundle instance.
		 */
		public FragmentCardProduct build() {
			FragmentCardProduct_ fragment_ = new FragmentCardProduct_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}
}
