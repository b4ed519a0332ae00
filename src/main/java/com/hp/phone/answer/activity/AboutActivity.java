/*
 * Sets the screen title from a string resource and shows the version name read through DeviceInfo.
 * init relies on tvVersion already being bound, which happens when content is set, before init is
 * called.
 */
package com.hp.phone.answer.activity;

import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;

/**
 * 关于: the app name and its version; the title bar's back closes it.
 */
@EActivity(R.layout.activity_about)
@NoTitle
public class AboutActivity extends BaseActivity {

	@ViewById(R.id.about_version_tv)
	TextView tvVersion;

	@AfterViews
	void init() {
		TitleBar bar = new TitleBar(this);
		bar.setTitle(getString(R.string.about_title));
		tvVersion.setText("版本 " + DeviceInfo.GetVersionName(this));
	}
}
