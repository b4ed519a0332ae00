package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.ExpandTabView;
import com.hp.phone.wenba.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Jobs 1-3: my questions, featured questions and my collection, on the "my questions" tab. */
@Config(qualifiers = "h2000dp")
public class QuestionListTest extends AppTest {

	private User me;
	private ActivityController<MainActivity> main;

	@Before
	public void resetLists() {
		FragmentQuestionPager.MY_QUESTION_ISIN_3MONTH = true;
		FragmentQuestionPager.expands.clear();
		FragmentQuestionPager.expands1.clear();
		FragmentQuestionPager.expands2.clear();
		FragmentQuestionPager.isCollect = 0;
		FragmentQuestionPager.newPos = 0;
		me = loggedIn("stu1");
	}

	@Test
	public void myQuestionsLoadPageByPageAndLongPressDeletes() throws Exception {
		String last = null;
		for (int i = 1; i <= 10; i++) {
			last = ask("stu1", "题目" + i, "g8", "初二", "g8-2", "数学");
		}
		openTab(R.id.main_question_tv);
		waitFor("first page", () -> rows().equals("题目10,题目9,题目8,题目7,题目6,题目5,题目4,题目3,题目2"));

		drag(pull(), -400);
		waitFor("second page", () -> rows().endsWith("题目2,题目1"));

		longPress(row("题目10"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除当前问题", ((TextView) dialog.findViewById(R.id.MydialogContent)).getText().toString());
		dialog.findViewById(R.id.MydialogEnter).performClick();
		waitFor("row removed", () -> rows().startsWith("题目9,"));
		assertEquals("删除问题成功!", ShadowToast.getTextOfLatestToast());
		assertNull("the long press opened the row too", shadowOf(main.get()).getNextStartedActivity());
		assertNull(server.question(last));
	}

	@Test
	public void pullDownReloadsFromTheTopAndAShortPageEndsPaging() throws Exception {
		ask("stu1", "题目1", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		waitFor("short page", () -> rows().equals("题目1"));
		assertTrue(findText(pull(), "没有更多数据了") != null);

		ask("stu1", "题目2", "g8", "初二", "g8-2", "数学");
		drag(pull(), 400);
		waitFor("reloaded", () -> rows().equals("题目2,题目1"));
	}

	@Test
	public void dateSwitchShowsQuestionsOlderThanThreeMonths() throws Exception {
		String old = ask("stu1", "旧题", "g8", "初二", "g8-2", "数学");
		server.question(old).addProperty("SHIJIAN", "2020-03-01 08:00:00");
		ask("stu1", "新题", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		waitFor("recent", () -> rows().equals("新题"));

		main.get().findViewById(R.id.lyDataSelect).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.date_select_out3).performClick();
		waitFor("older", () -> rows().equals("旧题"));
	}

	@Test
	public void gradeAndSubjectFilterNarrowsTheList() throws Exception {
		ask("stu1", "方程", "g8", "初二", "g8-2", "数学");
		ask("stu1", "受力", "g10", "高一", "g10-4", "物理");
		openTab(R.id.main_question_tv);
		waitFor("all", () -> rows().equals("受力,方程"));

		filter("高一", "物理");
		waitFor("filtered", () -> rows().equals("受力"));
		assertEquals("高一 物理", ((TextView) ((ViewGroup) main.get().findViewById(R.id.expandtab_view)).getChildAt(0)).getText());
	}

	@Test
	public void withoutNetworkTheCachedQuestionsAndGradesShow() throws Exception {
		ask("stu1", "方程", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		waitFor("online", () -> rows().equals("方程") && tabs().getChildCount() > 0);

		offline();
		openTab(R.id.main_question_tv);
		waitFor("cached", () -> rows().equals("方程"));
		drag(pull(), 400);
		idle(1000);
		waitFor("still cached", () -> rows().equals("方程"));
		filter("初二", "数学");
	}

	@Test
	public void newQuestionAndPushedStateChangesUpdateTheRows() throws Exception {
		String first = ask("stu1", "题一", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		waitFor("list", () -> rows().equals("题一"));

		String second = ask("stu1", "题二", "g8", "初二", "g8-2", "数学");
		MyApplication.getInstance().wentiAndDaan = WebServiceByRest.getWentiByID(second);
		app.sendBroadcast(new Intent("com.hp.classescom.mystudent.action.add"));
		waitFor("added", () -> rows().equals("题二,题一"));

		server.answerQuestion(first, "答案", null, null, null);
		push(first + "|3");
		push(second + "|6");
		waitFor("answered", () -> state("题一") == R.drawable.state_answered);
		waitFor("in review", () -> state("题二") == R.drawable.state_answering);
	}

	private String ask(String loginId, String title, String gradeId, String grade, String subjectId, String subject) {
		Wenti w = new Wenti();
		w.GUID_ID = UUID.randomUUID().toString();
		w.TIWENREN = loginId;
		w.BIAOTI = title;
		w.NIANJIID = gradeId;
		w.NIANJI = grade;
		w.XUEKEID = subjectId;
		w.XUEKE = subject;
		w.STATE = 1;
		assertTrue(WebServiceByRest.AddQuestionToServer(w));
		return w.GUID_ID;
	}

	private ExpandTabView tabs() {
		return (ExpandTabView) main.get().findViewById(R.id.expandtab_view);
	}

	/** Opens the grade and subject drop-down and picks a grade, then one of its subjects. */
	private void filter(String grade, String subject) throws Exception {
		waitFor("grades", () -> tabs().getChildCount() > 0);
		tabs().getChildAt(0).performClick();
		ViewGroup middle = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		pick((ListView) middle.getChildAt(0), grade);
		pick((ListView) middle.getChildAt(1), subject);
		idle(100);
	}

	private static void pick(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private void offline() {
		System.setProperty("wenba.server", "http://127.0.0.1:1/MobiMain.svc/");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A push message handed to the app's own push handler. */
	private void push(String custom) {
		UMessage msg = new UMessage();
		msg.custom = custom;
		PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
	}

	private int state(String title) {
		return shadowOf(row(title).findViewById(R.id.question_item_state_tv).getBackground()).getCreatedFromResId();
	}

	private MainActivity openTab(int tab) {
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		main.get().findViewById(tab).performClick();
		idle(1000);
		return main.get();
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The pull-to-refresh list on screen. */
	private PullToRefreshListView pull() {
		return (PullToRefreshListView) shown(main.get().getWindow().getDecorView());
	}

	private static View shown(View v) {
		if (v instanceof PullToRefreshListView && v.getGlobalVisibleRect(new Rect())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles of the rows on screen, without the "问题:" prefix. */
	private String rows() {
		ListView list = pull().getRefreshableView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.question_item_title_tv);
			if (title != null) {
				sb.append(sb.length() == 0 ? "" : ",").append(title.getText().toString().substring(3));
			}
		}
		return sb.toString();
	}

	private View row(String title) {
		ListView list = pull().getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.question_item_title_tv);
			if (t != null && t.getText().toString().endsWith(":" + title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title + " in " + rows());
	}

	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void longPress(View row) {
		ListView list = (ListView) row.getParent();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}
}
