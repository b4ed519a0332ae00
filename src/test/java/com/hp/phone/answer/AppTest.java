/*
 * Base for the app's Robolectric tests. Before each test it starts a new OnlineQaServer on a free
 * port and points the app at it through the wenba.server system property. It also rebinds the
 * database and picture loader to the new application and resets static fields. After each test it
 * destroys every activity started through start, track or openTab, stops the server and clears the
 * card folders. The helpers drive the main looper by hand while the app's worker threads run in
 * real time. They send synthetic touches and find views by id, text or type among what is actually
 * visible.
 */
package com.hp.phone.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.activity.FragmentQuestionPager;
import com.hp.phone.answer.activity.LoginActivity;
import com.hp.phone.answer.activity.MainActivity;
import com.hp.phone.answer.db.DatabaseHelper;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.ExpandTabView;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import onlineqa.OnlineQaServer;

/**
 * Base of the app's tests: a fresh backend replacement on loopback for each test with the app pointed
 * at it, a fresh app database, the app's static state and device card reset, and helpers to wait for the
 * app's background work, to find views and to work the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Replaced for each test. Its monitor is also the lock that drag holds.
	 */
	protected OnlineQaServer server;
	protected Application app;
	/** The main screen that openTab started in this test. */
	protected ActivityController<MainActivity> main;
	/**
	 * Static so the static start and track helpers can add to it. It is emptied after each test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = new OnlineQaServer();
		// Port 0 lets the system pick a free port. The address start returns is what the app
		// calls.
		System.setProperty("wenba.server", server.start(0));
		app = RuntimeEnvironment.getApplication();
		resetDatabase();
		resetStatics();
	}

	/** Static fields of the app's classes survive from test to test: each test starts with their first values. */
	private void resetStatics() {
		LoginActivity.isFromQQ = false;
		LoginActivity.isQQLogining = false;
		MainActivity.isShare = false;
		FragmentQuestionPager.MY_QUESTION_ISIN_3MONTH = true;
		FragmentQuestionPager.expands.clear();
		FragmentQuestionPager.expands1.clear();
		FragmentQuestionPager.expands2.clear();
		FragmentQuestionPager.isCollect = 0;
		FragmentQuestionPager.newPos = 0;
		// the picture loader is a singleton: bind it to this test's application
		ImageLoader.getInstance().destroy();
		MyApplication.initImageLoader(app);
	}

	/**
	 * Destroys the activities this test started, so that their worker threads and timers end; the app
	 * code never stops some of them, and a late message to a live window would lay it out during the next
	 * test's set-up. Then deletes what the app left on the device's card.
	 */
	@After
	public void stopServer() {
		for (ActivityController<?> controller : started) {
			try {
				// Runs the lifecycle in order. A controller whose activity the test already ended
				// may throw, and that is ignored.
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished or destroyed by the test itself
			}
		}
		// Cleared so the next test does not destroy these activities again.
		started.clear();
		server.stop();
		delete(new File("/mnt/sdcard/.kydAnswer"));
		delete(new File("/mnt/sdcard/.weikeTmpFile"));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * DatabaseSQLite opens its connection once per class loader, and Robolectric keeps the class loader
	 * from test to test while each test gets a new application: point it at this test's application.
	 */
	private void resetDatabase() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(app, "MyAnswer", 1);
		// Both connections come from the same new helper, so reads see what writes stored in this
		// test's database.
		setStatic(DatabaseSQLite.class, "dbHelper", helper);
		setStatic(DatabaseSQLite.class, "sqliteDatabaseWritable", helper.getWritableDatabase());
		setStatic(DatabaseSQLite.class, "sqliteDatabaseReadable", helper.getReadableDatabase());
		setStatic(DatabaseSQLite.class, "sharedPreferences", app.getSharedPreferences("MySP", Context.MODE_PRIVATE));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Works on private fields too. For a static field the null receiver is ignored.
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
		// The phone is 138 followed by the first eight digits of a random number, so accounts in
		// one test differ. Every account made here uses the password secret1.
		register(name, "secret1", "138" + String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())).substring(0, 8));
		// The password is sent as its MD5 hash, together with the device id.
		Object result = WebServiceByRest.attmptLoginServer(name, CommonUtil.stringToMD5("secret1"), DeviceInfo.getDeviceInfo(app));
		assertTrue("login " + name + ": " + result, result instanceof User);
		MyApplication.getInstance().user = (User) result;
		return (User) result;
	}

	/** The account as the server holds it, read through the facade's login. */
	protected User fromServer(String name) {
		// Works only for accounts whose password is secret1, as loggedIn makes them.
		return (User) WebServiceByRest.attmptLoginServer(name, CommonUtil.stringToMD5("secret1"), DeviceInfo.getDeviceInfo(app));
	}

	/** The service's address on a loopback port where nothing listens. */
	protected static String unreachableServer() throws IOException {
		// The socket takes a free port and is closed on return, so nothing listens on that port
		// afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/MobiMain.svc/";
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup carries the activity through create, start, resume and visible. Idling the looper
		// then runs what the screen posted while starting.
		ActivityController<T> controller = track(Robolectric.buildActivity(type, intent).setup());
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Keeps a controller that the test built itself, so that its activity is destroyed after the test. */
	protected static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
		started.add(controller);
		return controller;
	}

	/** Waits until the context has started a screen and gives its intent, leaving it to follow. */
	protected static Intent next(ContextWrapper from) throws Exception {
		// peek leaves the intent queued, so follow can still take it with getNextStartedActivity.
		waitFor("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Waits for the screen that the context starts next, checks its class and starts it. */
	protected static <T extends Activity> T follow(ContextWrapper from, Class<T> type) throws Exception {
		next(from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when the app opens a different screen from the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 10000, condition);
	}

	protected static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Each round runs the looper's due tasks, so results that workers posted are handled
			// before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The real sleep gives the worker threads time to run. The timeout is wall-clock time,
			// 10 seconds by default.
			Thread.sleep(20);
		}
	}

	/**
	 * Waits as waitFor does, the main looper's clock standing, then lets the screen lay out: the app's
	 * threads change a list's rows before they tell its adapter, so no layout pass may fall in between.
	 */
	protected static void settle(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, condition);
		// Another 300 ms on the looper's clock, for the layout and delayed posts that the change
		// asked for.
		idle(300);
	}

	/** Lets the main looper's clock run on: delayed posts, layout, animation. */
	protected static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		// Fails when no click listener ran. The looper then runs what the click posted.
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** The text of the view with this id in an activity or under a view. */
	protected static String text(Object root, int id) {
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	protected static PopupWindow popup() {
		// The popup most recently shown in this application, as Robolectric records it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * A finger drag down (or up) by dy pixels from the view's middle, and the screen laid out after it.
	 * A pull on a list starts a load whose thread changes the list's rows before it tells the adapter, so
	 * no layout may fall in between: the backend replacement answers under its own lock, held here until
	 * the layout that the gesture asked for is done.
	 */
	protected void drag(View view, int dy) {
		synchronized (server) {
			long t = SystemClock.uptimeMillis();
			float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Ten moves 10 ms apart spread the distance evenly. Example: dy 300 moves 30 px per
			// step.
			for (int i = 1; i <= 10; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
			// Runs the requested layout while the lock still holds back any answer to the load the
			// pull started.
			ShadowLooper.idleMainLooper();
		}
	}

	/** A finger held on the list past the long-press time, then lifted. */
	protected static void longPress(ListView list, float x, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the looper's clock past the long-press timeout, so the list's pending long-press
		// check fires before the lift.
		idle(ViewConfiguration.getLongPressTimeout() + 300);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	protected static void longPress(View row) {
		// The row's coordinates are relative to the list, which is the frame the list's own touch
		// events use.
		longPress((ListView) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	/** The first visible TextView under root whose text is exactly the given text, or null. */
	protected static TextView findText(View root, String text) {
		// A hidden view is skipped with all its children. The search is depth-first in child
		// order.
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

	// ---- the main screen's question lists ------------------------------------------------------

	/** Starts the main screen and taps one of its bottom tabs. */
	protected MainActivity openTab(int tab) {
		main = track(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup());
		// The bottom tab is clicked directly, and the looper is then given 1 s for the tab's
		// content to appear.
		main.get().findViewById(tab).performClick();
		idle(1000);
		return main.get();
	}

	/** Taps a page title of the pager. */
	protected void page(String title) throws Exception {
		findText(main.get().getWindow().getDecorView(), title).performClick();
		idle(1000);
		// the pager's scroll moves on as it is drawn
		ViewPager pager = (ViewPager) shown(R.id.pager);
		// Waits until the scroll offset equals the page index times the width, meaning the page
		// sits fully in place. Example: page 2 of a 480 px pager ends at scrollX 960.
		waitFor("page " + title, () -> {
			pager.computeScroll();
			return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
		});
		idle(1000);
	}

	protected ExpandTabView tabs() {
		return (ExpandTabView) shown(R.id.expandtab_view);
	}

	/** Opens the grade and subject drop-down and picks a grade, then one of its subjects. */
	protected void filter(String grade, String subject) throws Exception {
		// Waits until the tab row has been built.
		waitFor("grades", () -> tabs().getChildCount() > 0);
		tabs().getChildAt(0).performClick();
		// The drop-down content is read as two lists: groups first, then the children of the
		// tapped group.
		ViewGroup middle = (ViewGroup) popup().getContentView();
		pick((ListView) middle.getChildAt(0), grade);
		pick((ListView) middle.getChildAt(1), subject);
		idle(100);
	}

	private static void pick(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				// performItemClick needs the row view, found by the item's index minus the first
				// visible index. The row must therefore be on screen.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** No network, and the service's address unreachable. */
	protected static void offline() throws IOException {
		System.setProperty("wenba.server", unreachableServer());
		// A null active network makes connectivity checks report no network, on top of the
		// unreachable address.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The pull-to-refresh list on screen. */
	protected PullToRefreshListView pull() {
		return pull(main.get());
	}

	protected static PullToRefreshListView pull(Activity a) {
		return (PullToRefreshListView) shown(a.getWindow().getDecorView(), 0);
	}

	/** The first view on screen (neither hidden nor scrolled away) with this id, or a pull-to-refresh list for id 0. */
	protected static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// getGlobalVisibleRect is false for a view scrolled outside its parents' bounds, such as a
		// pager page not on view.
		if ((id == 0 ? v instanceof PullToRefreshListView : v.getId() == id) && v.getGlobalVisibleRect(new Rect())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected View shown(int id) {
		return shown(main.get().getWindow().getDecorView(), id);
	}

	/** The titles of the rows on screen, without the "问题:" prefix. */
	protected String rows() {
		return rows(main.get());
	}

	protected static String rows(Activity a) {
		ListView list = pull(a).getRefreshableView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.question_item_title_tv);
			if (title != null) {
				// The text is split at the first ASCII or full-width colon, and the part after it
				// is the title. A title text without a colon makes the index 1 lookup fail.
				sb.append(sb.length() == 0 ? "" : ",").append(title.getText().toString().split("[:：]", 2)[1]);
			}
		}
		return sb.toString();
	}

	protected View row(String title) {
		return row(main.get(), title);
	}

	protected static View row(Activity a, String title) {
		ListView list = pull(a).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.question_item_title_tv);
			if (t != null && t.getText().toString().split("[:：]", 2)[1].equals(title)) {
				return list.getChildAt(i);
			}
		}
		// The message lists the visible titles, to show what was on screen instead.
		throw new AssertionError("no row " + title + " in " + rows(a));
	}
}
