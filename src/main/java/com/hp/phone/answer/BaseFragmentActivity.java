/*
 * Gives support-library FragmentActivity subclasses the same lifecycle hooks as BaseActivity: each
 * instance passes itself to ScreenManager's pushActivity in onCreate, then to popActivity and
 * clearCurrentActvitiy in onDestroy.
 */
package com.hp.phone.answer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hp.phone.answer.util.ScreenManager;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ScreenManager.getInstance().popActivity(this);
		ScreenManager.getInstance().clearCurrentActvitiy(this);
	}
	
}
