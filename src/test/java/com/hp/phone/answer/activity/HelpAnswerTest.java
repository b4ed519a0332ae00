/*
 * Exercises the help question flow through MainActivity and HelpQuestionDetailActivity_: listing
 * and paging help questions, filtering by grade, answering with text, a photo and replies,
 * adopting an answer, re-asking a teacher and deleting by long press. Questions and answers are
 * seeded directly through WebServiceByRest by help and answer, and the screens are then driven
 * through the main controller kept by AppTest. open and back move between the main screen and a
 * detail screen, pausing and resuming main as a real switch would. The tall screen qualifier lets
 * the lists lay out more rows at once.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.HelpDaAn;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Students' help questions, answering and adopting them, re-asking and deleting. */
@Config(qualifiers = "h2000dp")
public class HelpAnswerTest extends AppTest {

	/**
	 * Holds the detail screen that open started, so that back can take it through pause, stop and
	 * destroy.
	 */
	private ActivityController<HelpQuestionDetailActivity_> detail;

	@Test
	public void helpListsPageAndShowTheCampaignHeader() throws Exception {
		User stu2 = loggedIn("stu2");
		// The solved question is asked by stu2, so it appears in stu1's lists only through the
		// answer that stu1 gives below.
		String solved = help(stu2, "已解", "g8", "初二");
		for (int i = 1; i <= 10; i++) {
			help(stu2, "求助" + i, "g8", "初二");
		}
		User me = loggedIn("stu1");
		// Adopting stu1's answer moves the question out of the unresolved list and into 已解决.
		assertTrue(WebServiceByRest.caiNaHelpWenTi_byDaAn(answer(me, solved, "解法")));
		help(me, "我的求助", "g8", "初二");

		openTab(R.id.main_answer_tv);
		// The list holds 11 unresolved questions, newest first, and only 9 load: 我的求助 down to 求助3.
		waitFor("unresolved", () -> rows().equals("我的求助,求助10,求助9,求助8,求助7,求助6,求助5,求助4,求助3"));
		// Dragging up loads the next page, whose rows follow 求助3.
		drag(pull(), -400);
		waitFor("next page", () -> rows().endsWith("求助3,求助2,求助1"));
		((View) findText(pull(), "互助达人评选").getParent()).performClick();
		assertEquals("互助达人评选", ((CampaigInfo) shadowOf(main.get()).getNextStartedActivity()
				.getSerializableExtra("campaiginfo")).Title);
		page("已解决");
		waitFor("resolved", () -> rows().equals("已解"));

		// Switching to the question tab and its 互帮互答 page shows only the asker's own help
		// questions.
		main.get().findViewById(R.id.main_question_tv).performClick();
		idle(1000);
		page("互帮互答");
		waitFor("mine", () -> rows().equals("我的求助"));
	}

	@Test
	public void helpListsFollowTheGradeFilter() throws Exception {
		User stu2 = loggedIn("stu2");
		help(stu2, "方程", "g8", "初二");
		help(stu2, "受力", "g10", "高一");
		loggedIn("stu1");
		openTab(R.id.main_answer_tv);
		waitFor("all", () -> rows().equals("受力,方程"));

		// Picking 初二 under the 全部 filter leaves only the grade 8 question.
		filter("初二", "全部");
		waitFor("grade 8", () -> rows().equals("方程"));
	}

	@Test
	public void answeringAClassmateWithTextPhotoAndAReplyEarnsCredits() throws Exception {
		User stu3 = loggedIn("stu3");
		String guid = help(loggedIn("stu2"), "求助", "g8", "初二");
		// stu3 answers before stu1 opens the question, so stu1 sees an answer from someone else.
		answer(stu3, guid, "先画图");
		loggedIn("stu1");
		openTab(R.id.main_answer_tv);
		waitFor("list", () -> rows().equals("求助"));
		Activity d = open("求助");
		waitFor("answers", () -> rows(d).equals("求助,先画图"));
		// stu1 did not ask this question, so the re-ask button and the adopt control are absent.
		assertEquals(View.GONE, d.findViewById(R.id.idBtnjumpCoin).getVisibility());
		assertNull(findText(d.getWindow().getDecorView(), "采纳"));

		d.findViewById(R.id.takePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(d).getNextStartedActivityForResult();
		File picture = new File(app.getCacheDir(), "answer.jpg");
		// Writes a small JPEG, then hands its path back as the camera result's picfile extra.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(d).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("picfile", picture.getPath()));
		submit(d, "设未知数");
		// Tapping reply on a row fills the input with 回复 plus the answerer's login and a colon.
		row(d, "先画图").findViewById(R.id.idrepley_tv).performClick();
		assertEquals("回复stu3:", ((EditText) d.findViewById(R.id.huiFuEt)).getText().toString());
		submit(d, "回复stu3:为什么");
		submit(d, "列方程");
		// the reward's check runs on its own thread: its message may come before the last "回复成功！"
		waitFor("credits", () -> ShadowToast.showedToast("回答3次任务已完成，赠送5积分"));
		// Three answers complete the task, which awards 5 credits.
		assertEquals(5, MyApplication.getInstance().user.Integral);
		assertEquals("求助,列方程,回复stu3:为什么,设未知数,先画图", rows(d));

		List<HelpDaAn> stored = WebServiceByRest.getHelpDaAn(guid, "0", "9");
		// Index 2 on the server is 设未知数, the answer that carried the photo, which is stored under
		// /files/.
		assertEquals("设未知数", stored.get(2).DAANCON);
		assertTrue(stored.get(2).TUPIANURL.contains("/files/"));
		back();
		// The returned list row counts all four answers.
		assertTrue(findText(row("求助"), "4回答") != null);
	}

	@Test
	public void askerAdoptsTheBestAnswerAndTheListsShowItResolved() throws Exception {
		User stu2 = loggedIn("stu2");
		String guid = help(loggedIn("stu1"), "求助", "g8", "初二");
		answer(stu2, guid, "解法");
		openTab(R.id.main_answer_tv);
		waitFor("unresolved", () -> rows().equals("求助"));
		main.get().findViewById(R.id.main_question_tv).performClick();
		idle(1000);
		page("互帮互答");
		waitFor("mine", () -> rows().equals("求助"));
		Activity d = open("求助");
		waitFor("answers", () -> rows(d).equals("求助,解法"));

		row(d, "解法").findViewById(R.id.idrepley_tv).performClick();
		submit(d, "回复stu2:谢谢");
		// The asker's own reply carries the 楼主 mark, and its adopt control has no text.
		assertEquals(View.VISIBLE, row(d, "回复stu2:谢谢").findViewById(R.id.question_item_louzhu).getVisibility());
		assertEquals("", adopt(d, "回复stu2:谢谢").getText().toString());
		// Adopting moves 解法 up under the question and marks it as the best answer.
		adopt(d, "解法").performClick();
		waitFor("adopted", () -> "采纳成功！".equals(ShadowToast.getTextOfLatestToast()) && rows(d).equals("求助,解法,回复stu2:谢谢"));
		assertEquals(View.VISIBLE, row(d, "解法").findViewById(R.id.best_answer_layout).getVisibility());
		assertEquals("", adopt(d, "解法").getText().toString());

		back();
		assertEquals(R.drawable.help_answer_state_resolved,
				shadowOf(row("求助").findViewById(R.id.question_item_state_tv).getBackground()).getCreatedFromResId());
		main.get().findViewById(R.id.main_answer_tv).performClick();
		idle(1000);
		// The question is resolved, so the unresolved list is empty, while 已解决 shows it after a
		// pull-down.
		assertEquals("", rows());
		page("已解决");
		drag(pull(), 400);
		waitFor("resolved", () -> rows().equals("求助"));
	}

	@Test
	public void reAskingSendsTheHelpQuestionToATeacher() throws Exception {
		help(loggedIn("stu1"), "求助", "g8", "初二");
		openTab(R.id.main_question_tv);
		page("互帮互答");
		waitFor("mine", () -> rows().equals("求助"));
		Activity d = open("求助");
		// Re-asking starts the ask screen with ocr set to not_daan_ocr, which carries the question
		// over.
		d.findViewById(R.id.idBtnjumpCoin).performClick();

		Intent intent = shadowOf(d).getNextStartedActivity();
		assertEquals("not_daan_ocr", intent.getStringExtra("ocr"));
		Activity ask = start(AskActivity_.class, intent);
		waitFor("teacher choice", () -> popup() != null);
		// Choosing the teacher type in the popup submits the question and closes the ask screen.
		popup().getContentView().findViewById(R.id.TeacherTypeLayout).performClick();
		waitFor("asked", ask::isFinishing);
		Wenti asked = WebServiceByRest.getWenTiAndDaan("stu1", 0, 9, new ArrayList<Expand>()).get(0).wenti;
		assertEquals("求助", asked.BIAOTI);
		assertEquals("g8", asked.NIANJIID);
		// The re-asked question keeps the help question's title and grade, and QuestionType 5.
		assertEquals(5, asked.QuestionType);
	}

	@Test
	public void longPressDeletesMyHelpQuestion() throws Exception {
		User me = loggedIn("stu1");
		help(me, "求助", "g8", "初二");
		help(me, "另一个", "g8", "初二");
		openTab(R.id.main_question_tv);
		page("互帮互答");
		waitFor("mine", () -> rows().equals("另一个,求助"));

		// The long press opens a delete dialog for 求助 while its row is still the second one.
		longPress(row("求助"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		help(me, "第三个", "g8", "初二"); // a refresh while the dialog is up moves the rows down
		drag(pull(), 400);
		waitFor("refreshed", () -> rows().equals("第三个,另一个,求助"));
		// Confirming after the refresh still deletes 求助, not whichever question now sits at the
		// old position.
		dialog.findViewById(R.id.MydialogEnter).performClick();
		waitFor("deleted", () -> rows().equals("第三个,另一个"));
		assertEquals("删除问题成功!", ShadowToast.getTextOfLatestToast());
		// The long press must not also open the row's detail screen.
		assertNull("the long press opened the row too", shadowOf(main.get()).getNextStartedActivity());
		assertEquals(2, WebServiceByRest.getHelpWenTi_byUser(me.GUID_ID, "0", "9", new ArrayList<Expand>()).size());
	}

	private String help(User asker, String text, String gradeId, String grade) {
		TCH_ANSWER h = new TCH_ANSWER();
		h.GUID_ID = UUID.randomUUID().toString();
		h.TIWENREN_ID = asker.GUID_ID;
		h.TIWENREN_Name = asker.LOGINID;
		h.WENTICON = text;
		h.NIANJIID = gradeId;
		h.NIANJI = grade;
		// The subject ID is derived from the grade, so grade g8 gives g8-2.
		h.XUEKEID = gradeId + "-2";
		h.XUEKE = "数学";
		h.IsShow = 1;
		// A 1000 reply means stored; the returned GUID is what answer and the tests link to.
		assertEquals("1000", WebServiceByRest.addHelpWenTi(h));
		return h.GUID_ID;
	}

	private String answer(User who, String guid, String text) {
		HelpDaAn d = new HelpDaAn();
		d.GUID_ID = UUID.randomUUID().toString();
		d.AGUID_ID = guid;
		d.BACK_ID = who.GUID_ID;
		d.BACK_LOGINID = who.LOGINID;
		d.DAANCON = text;
		// AGUID_ID ties the answer to its help question, and the returned GUID is what adoption
		// takes.
		assertEquals("1000", WebServiceByRest.addHelpWenTiDaAn(d));
		return d.GUID_ID;
	}

	/** Taps the row on the main screen and shows the help question's detail screen it starts. */
	private Activity open(String title) {
		View row = row(title);
		ListView list = (ListView) row.getParent();
		// The row's parent list supplies the position that the item click needs.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Pausing main before the detail screen starts matches the order of a real screen switch.
		main.pause();
		detail = track(Robolectric.buildActivity(HelpQuestionDetailActivity_.class, intent).setup());
		idle(1000);
		return detail.get();
	}

	private void back() {
		detail.pause().stop().destroy();
		// Resuming main lets the list refresh with the changes made on the detail screen.
		main.resume();
		idle(100);
	}

	private static void submit(Activity d, String text) throws Exception {
		EditText input = (EditText) d.findViewById(R.id.huiFuEt);
		input.setText(text);
		d.findViewById(R.id.submit).performClick();
		// The input is cleared once the server accepts the text, and that is the sign the submit
		// finished.
		waitFor("sent " + text, () -> input.getText().length() == 0);
		idle(100);
	}

	private static TextView adopt(Activity d, String title) {
		// The adopt control sits inside the row that shows the given text.
		return (TextView) row(d, title).findViewById(R.id.question_daan_item_caina_iv);
	}
}
