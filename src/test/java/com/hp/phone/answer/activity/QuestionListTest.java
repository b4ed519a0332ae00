/*
 * Covers the lists on MainActivity's my-questions tab: the user's own questions, featured
 * questions and the collection. The tests cover paging, pull-to-refresh, the date, grade and
 * subject filters, the offline cache, pushed state changes and collecting from the detail screen.
 * Questions are filed straight through WebServiceByRest and answered or featured through the test
 * server. The tab is then opened and rows are awaited, since each list loads asynchronously and
 * shows newest first. The tall screen qualifier gives the list room to lay out a full page of
 * rows.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.QuestionListAdapter;
import com.hp.phone.answer.entity.Collect;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** My questions, featured questions and my collection, on the "my questions" tab. */
@Config(qualifiers = "h2000dp")
public class QuestionListTest extends AppTest {

	@Before
	public void student() {
		// Runs before every test, so stu1 is always the logged-in user.
		loggedIn("stu1");
	}

	@Test
	public void myQuestionsLoadPageByPageAndLongPressDeletes() throws Exception {
		String last = null;
		for (int i = 1; i <= 10; i++) {
			last = ask("stu1", "题目" + i, "g8", "初二", "g8-2", "数学");
		}
		openTab(R.id.main_question_tv);
		// The first page holds the nine newest of the ten questions.
		waitFor("first page", () -> rows().equals("题目10,题目9,题目8,题目7,题目6,题目5,题目4,题目3,题目2"));

		// A negative drag pulls up at the end of the list, which loads the next page.
		drag(pull(), -400);
		waitFor("second page", () -> rows().endsWith("题目2,题目1"));

		longPress(row("题目10"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除当前问题", ((TextView) dialog.findViewById(R.id.MydialogContent)).getText().toString());
		ask("stu1", "题目11", "g8", "初二", "g8-2", "数学"); // a refresh while the dialog is up moves the rows down
		drag(pull(), 400);
		waitFor("refreshed", () -> rows().startsWith("题目11,题目10,"));
		// Confirming now must delete the question that was pressed, 题目10, not the row that moved
		// into its old position.
		dialog.findViewById(R.id.MydialogEnter).performClick();
		waitFor("row removed", () -> rows().startsWith("题目11,题目9,"));
		assertEquals("删除问题成功!", ShadowToast.getTextOfLatestToast());
		// The long press must not also start the detail screen, and the deleted question must be
		// gone from the server.
		assertNull("the long press opened the row too", shadowOf(main.get()).getNextStartedActivity());
		assertNull(server.question(last));
	}

	@Test
	public void aRowRecycledForAnotherAskerDropsMyHeadPhoto() {
		// With the user marked female, the user's own row gets the girls' default head.
		MyApplication.getInstance().user.XINGBIE = "女";
		List<WentiAndDaan> list = new ArrayList<WentiAndDaan>();
		for (String asker : new String[] { "stu1", "stu2" }) {
			WentiAndDaan row = new WentiAndDaan();
			row.wenti = new Wenti();
			row.wenti.TIWENREN = asker;
			list.add(row);
		}
		QuestionListAdapter adapter = new QuestionListAdapter(app, list);
		ListView parent = new ListView(app);
		View view = adapter.getView(0, null, parent);
		ImageView head = (ImageView) view.findViewById(R.id.question_item_ico_img);
		assertEquals(R.drawable.girls_default, shadowOf(head.getDrawable()).getCreatedFromResId());
		// Reusing the same row view for another asker must replace that head with the general
		// default.
		adapter.getView(1, view, parent);
		assertEquals(R.drawable.user_default, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pullDownReloadsFromTheTopAndAShortPageEndsPaging() throws Exception {
		ask("stu1", "题目1", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		waitFor("short page", () -> rows().equals("题目1"));
		// One question is less than a page, so paging stops and the footer shows its end-of-data
		// text.
		assertTrue(findText(pull(), "没有更多数据了") != null);

		ask("stu1", "题目2", "g8", "初二", "g8-2", "数学");
		// A positive drag pulls down from the top and reloads the first page, picking up the new
		// question.
		drag(pull(), 400);
		waitFor("reloaded", () -> rows().equals("题目2,题目1"));
	}

	@Test
	public void dateSwitchShowsQuestionsOlderThanThreeMonths() throws Exception {
		for (String title : new String[] { "旧题一", "旧题二" }) {
			// Both featured questions get an old SHIJIAN on the server, so the default recent
			// range leaves them out.
			server.question(featured("stu1", title, "g8", "初二", "g8-2", "数学")).addProperty("SHIJIAN", "2020-03-01 08:00:00");
		}
		ask("stu1", "新题", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		waitFor("recent", () -> rows().equals("新题"));

		shown(R.id.lyDataSelect).performClick();
		// The date popup's date_select_out3 option switches to questions older than three months.
		popup().getContentView().findViewById(R.id.date_select_out3).performClick();
		waitFor("older", () -> rows().equals("旧题二,旧题一"));
	}

	@Test
	public void gradeAndSubjectFilterNarrowsTheList() throws Exception {
		ask("stu1", "方程", "g8", "初二", "g8-2", "数学");
		ask("stu1", "受力", "g10", "高一", "g10-4", "物理");
		openTab(R.id.main_question_tv);
		waitFor("all", () -> rows().equals("受力,方程"));

		filter("高一", "物理");
		waitFor("filtered", () -> rows().equals("受力"));
		// The first tab's label shows the chosen grade and subject joined by a space.
		assertEquals("高一 物理", ((TextView) tabs().getChildAt(0)).getText());
	}

	@Test
	public void withoutNetworkTheCachedQuestionsAndGradesShow() throws Exception {
		ask("stu1", "方程", "g8", "初二", "g8-2", "数学");
		openTab(R.id.main_question_tv);
		// The online visit caches both the rows and the grade tabs.
		waitFor("online", () -> rows().equals("方程") && tabs().getChildCount() > 0);

		offline();
		openTab(R.id.main_question_tv);
		waitFor("cached", () -> rows().equals("方程"));
		drag(pull(), 400);
		// Without network a refresh must still end, with the refreshing label gone and the cached
		// rows kept.
		waitFor("refreshed", () -> findText(pull(), "正在刷新...") == null);
		assertEquals("方程", rows());
		// The grade and subject choices also come from the cache here.
		filter("初二", "数学");
	}

	@Test
	public void newQuestionAndPushedStateChangesUpdateTheRows() throws Exception {
		openTab(R.id.main_question_tv);
		waitFor("empty list", () -> shown(R.id.ivNoContent) != null);

		String first = ask("stu1", "题一", "g8", "初二", "g8-2", "数学");
		String second = ask("stu1", "题二", "g8", "初二", "g8-2", "数学");
		for (String guid : new String[] { first, second }) {
			// The add broadcast reads its question from MyApplication.wentiAndDaan, a single
			// shared slot, so each question is stored, broadcast and idled before the next one
			// overwrites it.
			MyApplication.getInstance().wentiAndDaan = WebServiceByRest.getWentiByID(guid);
			app.sendBroadcast(new Intent("com.hp.classescom.mystudent.action.add"));
			idle(100);
		}
		waitFor("added", () -> rows().equals("题二,题一"));
		assertNull("暂无内容 over the rows", shown(R.id.ivNoContent));

		server.answerQuestion(first, "答案", null, null, null);
		// A push payload is the question id, "|" and a state code: 3, sent after a real answer,
		// shows the answered state, and 6 shows the answering state.
		push(first + "|3");
		push(second + "|6");
		waitFor("answered", () -> state("题一") == R.drawable.state_answered);
		waitFor("in review", () -> state("题二") == R.drawable.state_answering);
	}

	@Test
	public void featuredQuestionsShowByGrade() throws Exception {
		register("stu2", "secret2", "13900000002");
		featured("stu2", "浮力", "g8", "初二", "g8-4", "物理");
		featured("stu2", "电路", "g10", "高一", "g10-4", "物理");
		// A plain question, neither answered nor featured, must stay off the featured page.
		ask("stu2", "没有精选", "g8", "初二", "g8-4", "物理");
		openTab(R.id.main_question_tv);
		page("精彩问答");
		waitFor("featured", () -> rows().equals("电路,浮力"));

		// "全部" as subject keeps every subject, so only the grade narrows the list.
		filter("初二", "全部");
		waitFor("grade 8", () -> rows().equals("浮力"));
	}

	@Test
	public void questionCollectedInTheDetailScreenJoinsMyCollection() throws Exception {
		register("stu2", "secret2", "13900000002");
		String guid = featured("stu2", "浮力", "g8", "初二", "g8-4", "物理");
		openTab(R.id.main_question_tv);
		page("精彩问答");
		waitFor("featured", () -> rows().equals("浮力"));

		detail("浮力", R.id.idQusCollect, R.id.idQusCancelCollect);
		// FindCollectFromServer returns "1" once stu1 has collected the question.
		assertEquals("1", WebServiceByRest.FindCollectFromServer("stu1", guid));
		page("我的收藏");
		waitFor("collected", () -> rows().equals("浮力"));
		assertNull("暂无内容 over the rows", shown(R.id.ivNoContent));
		// A pause and resume must keep the collected row.
		main.pause().resume();
		idle(100);
		assertEquals("浮力", rows());
	}

	@Test
	public void uncollectingMyQuestionLeavesMyCollectionAndKeepsItsOfflineCopy() throws Exception {
		Collect collect = new Collect();
		collect.GUID_ID = UUID.randomUUID().toString();
		collect.WENTI_ID = ask("stu1", "方程", "g8", "初二", "g8-2", "数学");
		collect.COLLECTMAN = "stu1";
		// Collected through the facade before the tab opens, so the collection page shows it on
		// its first load.
		assertTrue(WebServiceByRest.AddCollectToServer(collect));
		openTab(R.id.main_question_tv);
		page("我的收藏");
		waitFor("collected", () -> rows().equals("方程"));
		page("老师解答");
		waitFor("mine", () -> rows().equals("方程"));

		detail("方程", R.id.idQusCancelCollect, R.id.idQusCollect);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// After uncollecting, the server answers "0", and the collection page has no rows and
		// shows the no-content image.
		assertEquals("0", WebServiceByRest.FindCollectFromServer("stu1", collect.WENTI_ID));
		page("我的收藏");
		assertEquals(0, pull().getRefreshableView().getAdapter().getCount());
		assertNotNull("no 暂无内容 on the empty list", shown(R.id.ivNoContent));
		offline();
		// Offline, the tab still shows the question from its cache.
		openTab(R.id.main_question_tv);
		waitFor("cached", () -> rows().equals("方程"));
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
		// New questions start in state 1.
		w.STATE = 1;
		assertTrue(WebServiceByRest.AddQuestionToServer(w));
		return w.GUID_ID;
	}

	private String featured(String loginId, String title, String gradeId, String grade, String subjectId, String subject) {
		String guid = ask(loginId, title, gradeId, grade, subjectId, subject);
		// The question is answered with "解答" plus its title and then marked featured.
		server.answerQuestion(guid, "解答" + title, null, null, null);
		server.feature(guid);
		return guid;
	}

	/** Opens the row in the detail screen, taps the collect or uncollect button there and comes back. */
	private void detail(String title, int button, int then) throws Exception {
		View row = row(title);
		ListView list = (ListView) row.getParent();
		// performItemClick with the row's list position acts as a tap, which starts the detail
		// screen whose intent is taken next.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// main is paused while the detail screen is up and resumed after it is destroyed, as on a
		// device; the idle then lets the list's refresh on resume run.
		main.pause();
		ActivityController<QuestionDetailActivity_> detail = track(Robolectric.buildActivity(QuestionDetailActivity_.class, intent).setup());
		detail.get().findViewById(button).performClick();
		// The other button showing means the server took the change.
		waitFor("done", () -> detail.get().findViewById(then).getVisibility() == View.VISIBLE);
		detail.pause().stop().destroy();
		main.resume();
		idle(100);
	}

	/** A push message handed to the app's own push handler. */
	private static void push(String custom) {
		UMessage msg = new UMessage();
		msg.custom = custom;
		// The custom text goes to the app's registered push message handler with the application
		// context, as a received push would.
		PushAgent.getInstance(null).getMessageHandler().dealWithCustomMessage(RuntimeEnvironment.getApplication(), msg);
	}

	private int state(String title) {
		// The state is drawn as the state view's background, so the resource it was created from
		// identifies the state.
		return shadowOf(row(title).findViewById(R.id.question_item_state_tv).getBackground()).getCreatedFromResId();
	}
}
