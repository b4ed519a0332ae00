/*
 * Shows the static help layout under a TitleBar titled from help_title.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;

/**
 * 帮助: a static page on how to use the app; the title bar's back closes it.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		TitleBar bar = new TitleBar(this);
		// The title comes from string resources, so it can be localized.
		bar.setTitle(getString(R.string.help_title));
	}
}
