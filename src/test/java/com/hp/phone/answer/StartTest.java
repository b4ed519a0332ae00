/*
 * Checks that the manifest's launcher, started through StartApp.launch, is the login screen. It
 * also checks that the name and password fields are visible and show their hint texts.
 */
package com.hp.phone.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.hp.phone.answer.activity.LoginActivity;
import com.hp.phone.wenba.R;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsLoginScreenWithNameAndPassword() throws Exception {
		Activity activity = track(StartApp.launch()).get();

		assertTrue(activity instanceof LoginActivity);
		EditText name = (EditText) activity.findViewById(R.id.login_name_et);
		EditText password = (EditText) activity.findViewById(R.id.login_pwd_et);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, password.getVisibility());
		// getHint returns a CharSequence, so it is turned into a String before being compared.
		assertEquals("请输入用户名", name.getHint().toString());
		assertEquals("请输入密码", password.getHint().toString());
	}
}
