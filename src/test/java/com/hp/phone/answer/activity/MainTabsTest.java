/*
 * Drives MainActivity's bottom tabs and the screens they open. Each test logs a user in through
 * the base class, then reads views, toasts, dialogs and started intents back from Robolectric's
 * shadows. The helpers at the end find the one visible tab view, count a tab's pager pages, hand
 * the activity a new intent with a "main" tab extra and send back-key presses. The exit test swaps
 * the JVM's security manager for a while, so its finally block must always put it back before
 * anything else runs.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.entity.User;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The bottom tabs, the quiz tab and the me tab. */
public class MainTabsTest extends AppTest {

	/**
	 * Share text sent from the quiz tab must contain this download page link.
	 */
	private static final String APP_LINK = "http://download.example/Html/Down.html";

	@Test
	public void bottomTabsShowTheirFragmentsAndTheMainExtraSwitchesTab() throws Exception {
		loggedIn("tabuser1");
		ActivityController<MainActivity> controller = track(Robolectric.buildActivity(MainActivity.class, new Intent()).setup());
		MainActivity main = controller.get();
		// The quiz tab shows first; its view is kept so that returning to the tab can be checked
		// by identity below.
		View quiz = shown(main);
		assertNotNull(quiz.findViewById(R.id.quiz_question_edit_img));

		click(main, R.id.main_question_tv);
		// The my-questions tab has a pager of 4 pages and the help-answer tab one of 2, which is
		// how the two are told apart.
		assertEquals("my questions", 4, pages(main));
		click(main, R.id.main_circle_tv);
		assertNotNull(shown(main).findViewById(R.id.idCricleList));
		click(main, R.id.main_answer_tv);
		assertEquals("help answer", 2, pages(main));
		click(main, R.id.main_domain_tv);
		assertNotNull(shown(main).findViewById(R.id.idLogOut));
		click(main, R.id.main_quiz_tv);
		// assertSame proves the quiz tab's view is shown again rather than rebuilt.
		assertSame(quiz, shown(main));

		reopen(controller, 1);
		assertEquals(2, pages(main));
		// Extra 2 brings back the quiz tab and also starts a share chooser, read as the next
		// started activity.
		reopen(controller, 2);
		assertSame(quiz, shown(main));
		assertEquals(Intent.ACTION_CHOOSER, next(main).getAction());
	}

	@Test
	public void firstLoginAfterRegisteringShowsTheGiftCoins() throws Exception {
		register("tabuser2", "secret1", "13900000002");
		LoginActivity login = start(LoginActivity.class, new Intent());
		// The register link starts the registration screen; its request intent is answered below
		// as if that screen had finished.
		click(login, R.id.login_register_tv);
		Intent request = shadowOf(login).getNextStartedActivity();
		// REGSITER_CODE goes in as the result code, and the name extra carries the new login,
		// which the login screen takes over so only the password is typed.
		shadowOf(login).receiveResult(request, RegisterActivity.REGSITER_CODE, new Intent().putExtra("name", "tabuser2"));
		type(login, R.id.login_pwd_et, "secret1");
		click(login, R.id.login_btn);
		follow(login, MainActivity.class);

		assertEquals("欢迎加入！系统已赠送您 10 典币，可用于向老师提问。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.MydialogContent)).getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		loggedIn("tabuser3");
		MainActivity main = start(MainActivity.class, new Intent());
		// Set so the test can check below that leaving the app clears it.
		LoginActivity.isFromQQ = true;
		// System.exit would end the test JVM, so this manager turns any exit into a
		// SecurityException; checkPermission is left empty so every other check passes while it is
		// installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
			Thread.sleep(2100); // the app reads the wall clock
			// More than two seconds after the first press, this one counts as a first press again
			// and must not finish the screen.
			back(main);
			assertFalse("second press after 2 s", main.isFinishing());
			// The third press comes within two seconds of the second, so it must exit; reaching
			// fail means no exit was called.
			back(main);
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		// These run after the SecurityException, so they prove the activity was finished, the
		// process killed and isFromQQ reset before exit was called.
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(LoginActivity.isFromQQ);
	}

	@Test
	public void quizTabSignsInShowsTheChatHintTheNoticesAndShares() throws Exception {
		User user = loggedIn("tabuser4");
		// Queued before MainActivity starts, so the quiz tab has a teacher message when it loads;
		// the chat icon's animation is awaited below.
		server.teacherMessage(user.LOGINID, "王老师", "同学你好");
		MainActivity main = start(MainActivity.class, new Intent());
		View sign = main.findViewById(R.id.quiz_sign);
		waitFor("sign button", sign::isShown);
		sign.performClick();
		waitFor("signed", () -> !sign.isShown());
		assertTrue(user.Integral > 0);
		// The points in the toast equal user.Integral, so signing in updates the same User object
		// that loggedIn returned.
		assertEquals("成功签到,赠送" + user.Integral + "积分!", ShadowToast.getTextOfLatestToast());

		waitFor("chat hint", () -> main.findViewById(R.id.idMainChat).getAnimation() != null);
		waitFor("notices", () -> text(main, R.id.scrollTile_hd)
				.equals("积分商城上线：签到和完成任务赚积分，兑换典币和礼品。    欢迎使用：拍照提问，老师为你解答。"));

		click(main, R.id.btShare);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the real send intent under EXTRA_INTENT, and that intent's text
		// carries the link.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(APP_LINK));
	}

	@Test
	public void meTabShowsTheSummaryAndOpensHelpAndAbout() throws Exception {
		loggedIn("tabuser5");
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.main_domain_tv);

		// A freshly logged-in user shows 10 coins, 0 points, the default photo and the boy sex
		// icon.
		assertEquals("tabuser5", text(main, R.id.idLoginId));
		assertEquals("10典币", text(main, R.id.idCoin));
		assertEquals("0积分", text(main, R.id.idIntegral_tv));
		assertEquals(R.drawable.user_default, drawable(main, R.id.idUserPhoto));
		assertEquals(R.drawable.person_sex_boy, drawable(main, R.id.idSex));

		click(main, R.id.idHelp);
		HelpActivity help = follow(main, HelpActivity.class);
		assertNotNull(findText(help.getWindow().getDecorView(), "帮助"));
		click(main, R.id.idAbout);
		AboutActivity_ about = follow(main, AboutActivity_.class);
		assertTrue(text(about, R.id.about_version_tv).startsWith("版本 "));
	}

	@Test
	public void feedbackIsSentAndTheServerKeepsIt() throws Exception {
		loggedIn("tabuser6");
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.main_domain_tv);
		click(main, R.id.idFeedBack);
		FeedbackActivity feedback = follow(main, FeedbackActivity.class);

		type(feedback, R.id.feedback_content_et, "希望增加英语听力题");
		click(feedback, R.id.feedback_submit_btn);
		waitFor("sent", feedback::isFinishing);
		// The first feedback record the server keeps must hold the typed text under "Context" and
		// the login under "StuLoginId".
		JsonObject kept = server.feedback().get(0);
		assertEquals("希望增加英语听力题", kept.get("Context").getAsString());
		assertEquals("tabuser6", kept.get("StuLoginId").getAsString());
	}

	/** The one fragment view that the tab host shows. */
	private static View shown(MainActivity main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content_ly);
		View shown = null;
		// Only visible children count; the assert fails if two tab views are visible at once, and
		// null is returned when none is.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertTrue("one tab shown", shown == null);
				shown = content.getChildAt(i);
			}
		}
		return shown;
	}

	private static int pages(MainActivity main) {
		// Throws a NullPointerException if no tab view is visible or the shown view has no pager.
		return ((ViewPager) shown(main).findViewById(R.id.pager)).getAdapter().getCount();
	}

	/** Another screen opens MainActivity again with the "main" extra (singleTask: onNewIntent). */
	private static void reopen(ActivityController<MainActivity> controller, int tab) {
		// The platform pauses an activity before handing it a new intent and resumes it
		// afterwards, so the controller follows that order; idling the main looper then runs the
		// work the tab switch posts.
		controller.pause();
		controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("main", tab)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		controller.resume();
		ShadowLooper.idleMainLooper();
	}

	private static void back(MainActivity main) {
		// Only a key-down event is sent, so the screen has to react to back on key down for these
		// tests to pass.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static int drawable(MainActivity main, int id) {
		// Robolectric's shadow records which resource a drawable was created from; this is only
		// set for drawables loaded from resources.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
