package com.hp.phone.answer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.phone.answer.db.DatabaseHelper;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.webservice.WebServiceByRest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import onlineqa.OnlineQaServer;

/**
 * Base of the app's tests: a fresh backend replacement on loopback for each test with the app pointed
 * at it, a fresh app database, and helpers to wait for the app's background work and to find views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected OnlineQaServer server;
	protected Application app;
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = new OnlineQaServer();
		System.setProperty("wenba.server", server.start(0));
		app = RuntimeEnvironment.getApplication();
		resetDatabase();
	}

	/**
	 * Destroys the activities this test started, so that their worker threads and timers end; the app
	 * code never stops some of them, and a late message to a live window would lay it out during the next
	 * test's set-up.
	 */
	@After
	public void stopServer() {
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished or destroyed by the test itself
			}
		}
		started.clear();
		server.stop();
	}

	/**
	 * DatabaseSQLite opens its connection once per class loader, and Robolectric keeps the class loader
	 * from test to test while each test gets a new application: point it at this test's application.
	 */
	private void resetDatabase() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(app, "MyAnswer", 1);
		setStatic(DatabaseSQLite.class, "dbHelper", helper);
		setStatic(DatabaseSQLite.class, "sqliteDatabaseWritable", helper.getWritableDatabase());
		setStatic(DatabaseSQLite.class, "sqliteDatabaseReadable", helper.getReadableDatabase());
		setStatic(DatabaseSQLite.class, "sharedPreferences", app.getSharedPreferences("MySP", Context.MODE_PRIVATE));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Registers an account through the app's own facade, as RegisterActivity does, and returns its name. */
	protected String register(String name, String password, String phone) {
		User user = new User();
		user.LOGINID = name;
		user.LOGINPWD = password;
		user.Phone = phone;
		user.AppID = DeviceInfo.getDeviceInfo(app);
		user.MachineInfo = SystemProperties.getInstance().getProductModel();
		user.AppToken = CommonUtil.stringToMD5(user.LOGINID + user.MachineInfo + user.AppID);
		Object result = WebServiceByRest.RegisterStuForSimple(user);
		assertTrue("register " + name + ": " + result, Boolean.TRUE.equals(result));
		return name;
	}

	/** Registers and logs in an account through the facade, and keeps it as the app's user. */
	protected User loggedIn(String name) {
		register(name, "secret1", "138" + String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())).substring(0, 8));
		Object result = WebServiceByRest.attmptLoginServer(name, CommonUtil.stringToMD5("secret1"), DeviceInfo.getDeviceInfo(app));
		assertTrue("login " + name + ": " + result, result instanceof User);
		MyApplication.getInstance().user = (User) result;
		return (User) result;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The first visible TextView under root whose text is exactly the given text, or null. */
	protected static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
