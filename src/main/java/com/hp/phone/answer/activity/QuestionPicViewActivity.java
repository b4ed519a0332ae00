/*
 * Shows one picture full screen with no title bar. The window is set up before super.onCreate,
 * ImageUtils then loads the "url" extra into the view, and a tap on the picture finishes the
 * activity.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.wenba.R;

/**
 * 看大图: shows the picture of the bundle String "url" full screen; a tap closes it.
 */
public class QuestionPicViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and the full-screen flag have to be set before any content view is
		// added, so they come ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_pic_view);
		ImageView ivPic = (ImageView) findViewById(R.id.pic_view_iv);
		// Expects the intent to carry extras; question_default shows while loading and ic_error if
		// the load fails.
		ImageUtils.downImageWithInit(this, R.drawable.question_default, R.drawable.ic_error,
				getIntent().getExtras().getString("url"), ivPic);
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
