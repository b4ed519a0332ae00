/*
 * Base Activity that reports its lifecycle to the ScreenManager singleton: it calls pushActivity
 * after creation, then popActivity and clearCurrentActvitiy after destruction, each time passing
 * itself.
 */
package com.hp.phone.answer;

import android.app.Activity;
import android.os.Bundle;

import com.hp.phone.answer.util.ScreenManager;

public class BaseActivity extends Activity {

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
