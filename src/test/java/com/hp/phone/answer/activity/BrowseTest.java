/*
 * Drives the app's browsing screens end to end under Robolectric with native graphics: related
 * questions, the full-screen picture, search, teacher chat and the famous-teacher grid. Each test
 * seeds accounts, questions or chat messages through WebServiceByRest and the server field, then
 * starts the activity with the intent its caller would build. It waits for the asynchronous loads
 * before checking views, started intents, toasts and what the service reports back. The loop
 * helper advances the main looper's clock while background threads run, and pullUp relies on it to
 * scroll a list to its end before dragging. Random suffixes and phone numbers keep account names
 * different between runs.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.ChatMsgEntity;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.kobjects.base64.Base64;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Related questions, the full-screen picture, search, chat with the teachers, famous teachers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends AppTest {

	@Test
	public void relatedQuestionsComeInPagesOfNineAndOpenInTheDetail() throws Exception {
		// A second account is the asker of every seeded question, while the logged-in student only
		// browses them.
		loggedIn("rel" + suffix());
		String asker = register("ask" + suffix(), "secret1", phone());
		// Ten questions share one knowledge point, one more than the nine-row first page, so the
		// pull-up must add exactly one row; the eleventh question has another point and must not
		// appear at all.
		for (int i = 1; i <= 10; i++) {
			answered(asker, "勾股定理第" + i + "题", "kp-勾股", null);
		}
		answered(asker, "别的知识点", "kp-函数", null);
		// as the detail screen starts it
		Bundle bundle = new Bundle();
		// The "zhishidian" extra carries the knowledge point that selects which questions the
		// screen requests.
		bundle.putString("zhishidian", "kp-勾股");
		RelateActivity_ related = start(RelateActivity_.class, new Intent(app, RelateActivity_.class).putExtras(bundle)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) related.findViewById(R.id.idRelateList);
		ListView list = pull.getRefreshableView();
		View screen = related.getWindow().getDecorView();

		// Lets the activity's first load get going before its row count is polled.
		idle(500);
		// The first page holds nine rows even though ten questions match, and the tenth question
		// is among them.
		settle("first page", () -> list.getCount() == 9);
		assertNotNull(findText(screen, "问题:勾股定理第10题"));
		assertNotNull(findText(pull, "上拉可以加载更多"));
		// After the pull-up, 9 + 1 = 10 rows, and the footer switches from the load-more hint to
		// the no-more-data text.
		pullUp(pull);
		settle("second page", () -> list.getCount() == 10);
		assertNotNull(findText(pull, "没有更多数据了"));
		assertNull(findText(screen, "问题:别的知识点"));

		// Row 0 is the tenth question, the last one added; clicking it starts the detail with
		// "relate" = 1 and stores the chosen question on the application singleton.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(related).getNextStartedActivity();
		assertEquals(QuestionDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("relate", 0));
		assertEquals("勾股定理第10题", MyApplication.getInstance().wentiAndDaan.wenti.BIAOTI);
	}

	@Test
	public void questionPictureOpensFullScreenAndClosesOnTap() throws Exception {
		loggedIn("pic" + suffix());
		String asker = register("ask" + suffix(), "secret1", phone());
		// A 90×70 solid green bitmap is JPEG-encoded, base64-encoded and uploaded, and the
		// returned URL becomes the question's picture.
		Bitmap green = Bitmap.createBitmap(90, 70, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		green.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String url = WebServiceByRest.UpLoadFile(Base64.encode(jpeg.toByteArray()), ".jpg");
		answered(asker, "看图题", "kp-图", url);
		Bundle bundle = new Bundle();
		bundle.putString("zhishidian", "kp-图");
		RelateActivity_ related = start(RelateActivity_.class, new Intent(app, RelateActivity_.class).putExtras(bundle));
		ListView list = ((PullToRefreshBase<ListView>) related.findViewById(R.id.idRelateList)).getRefreshableView();
		idle(500);
		// Only one question carries this knowledge point, so the list settles at a single row.
		settle("the question", () -> list.getCount() == 1);

		// the question's thumbnail opens the picture screen
		list.getChildAt(0).findViewById(R.id.question_item_questionImg).performClick();
		// Robolectric records started activities without launching them, so the recorded intent is
		// started by hand; its "url" extra must be the uploaded address.
		Intent intent = shadowOf(related).getNextStartedActivity();
		assertEquals(url, intent.getStringExtra("url"));
		QuestionPicViewActivity picture = start(QuestionPicViewActivity.class, intent);
		ImageView view = (ImageView) picture.findViewById(R.id.pic_view_iv);
		// The picture loads asynchronously, so the wait holds until a bitmap of the uploaded width
		// (90) is set; a drawable of any other size does not pass.
		loop("the picture", () -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 90);
		// The centre pixel (45, 35) is checked against thresholds rather than an exact colour,
		// because JPEG compression shifts the green slightly; the hex value is the failure
		// message.
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(45, 35);
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
		// A tap on the picture must finish the screen.
		view.performClick();
		assertTrue(picture.isFinishing());
	}

	@Test
	public void searchFindsAnsweredQuestionsKeepsHistoryAndOpensTheSolution() throws Exception {
		loggedIn("sea" + suffix());
		String asker = register("ask" + suffix(), "secret1", phone());
		// With no knowledge point and no picture, these two questions can only be found by their
		// titles.
		answered(asker, "勾股定理的证明方法", null, null);
		answered(asker, "一元二次方程求根", null, null);
		SearchActivity search = start(SearchActivity.class, new Intent(app, SearchActivity.class));
		View screen = search.getWindow().getDecorView();
		// With no earlier search stored, the history panel starts hidden.
		assertEquals(View.GONE, search.findViewById(R.id.historyLayout).getVisibility());

		// two words, as a user types them
		((EditText) search.findViewById(R.id.searchEt)).setText("勾股 证明");
		// The query holds two space-separated words; only the first seeded title contains them,
		// and exactly one result row must come back.
		search.findViewById(R.id.searchBtn).performClick();
		ListView results = (ListView) search.findViewById(R.id.searchListView);
		loop("results", () -> results.getChildCount() == 1);
		// Result rows prefix the title with its number, here "1.".
		assertNotNull(findText(screen, "1.勾股定理的证明方法"));

		// the key is kept: the next visit lists it, and a tap searches it again
		SearchActivity again = start(SearchActivity.class, new Intent(app, SearchActivity.class));
		ListView history = (ListView) again.findViewById(R.id.historyList);
		assertEquals(View.VISIBLE, again.findViewById(R.id.historyLayout).getVisibility());
		assertEquals("勾股 证明", ((TextView) history.getChildAt(0)).getText().toString());
		history.performItemClick(history.getChildAt(0), 0, 0);
		ListView found = (ListView) again.findViewById(R.id.searchListView);
		loop("results again", () -> found.getChildCount() == 1);

		// a tap on the stem opens the worked solution
		TextView stem = (TextView) found.getChildAt(0).findViewById(R.id.webViewItem1);
		// The stem is triggered by a synthetic ACTION_UP at (5, 5) dispatched straight to the
		// view, and the resulting intent is started by hand.
		stem.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent intent = shadowOf(again).getNextStartedActivity();
		SearchWenTiDetailActivity detail = start(SearchWenTiDetailActivity.class, intent);
		// The detail renders HTML through loadDataWithBaseURL; the shadow keeps the last data,
		// which must contain the answer text that answered wrote (title + "的解答").
		String html = shadowOf((WebView) detail.findViewById(R.id.wenTiDetail)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("勾股定理的证明方法的解答"));
		assertNotNull(findText(detail.getWindow().getDecorView(), "问题详情"));

		// no match: the empty view
		((EditText) again.findViewById(R.id.searchEt)).setText("没有这样的题");
		// A key that matches nothing must show noContentLayout instead of rows.
		again.findViewById(R.id.searchBtn).performClick();
		loop("nothing found", () -> again.findViewById(R.id.noContentLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void chatWithTheTeachersSendsListsCopiesAndDeletes() throws Exception {
		User user = loggedIn("chat" + suffix());
		// The teacher message is seeded for this login before the screen opens, so the first load
		// shows one row with its text and the teacher's name.
		server.teacherMessage(user.LOGINID, "王老师", "有不会的题随时问我");
		ChatActivity_ chat = start(ChatActivity_.class, new Intent(app, ChatActivity_.class));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		settle("the teacher's message", () -> list.getCount() == 1);
		assertNotNull(findText(list, "有不会的题随时问我"));
		assertNotNull(findText(list, "王老师"));

		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("老师，这道题怎么做？");
		chat.findViewById(R.id.btn_send).performClick();
		// A send both appends a second row and clears the input, and the service then lists two
		// messages for the login.
		settle("my message", () -> list.getCount() == 2 && input.length() == 0);
		assertNotNull(findText(list.getChildAt(1), "老师，这道题怎么做？"));
		assertEquals(2, WebServiceByRest.MSG_FindList(user.LOGINID, 0, 10).size());

		// the teacher's message: copy only
		list.getChildAt(0).performLongClick();
		// Runs the posted popup work before the popup is read.
		idle(0);
		View menu = popup().getContentView();
		assertNull(findText(menu, "删除"));
		findText(menu, "复制").performClick();
		assertEquals("有不会的题随时问我",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// my message: delete, on the server too
		list.getChildAt(1).performLongClick();
		idle(0);
		findText(popup().getContentView(), "删除").performClick();
		settle("deleted", () -> list.getCount() == 1);
		List<ChatMsgEntity> left = WebServiceByRest.MSG_FindList(user.LOGINID, 0, 10);
		assertEquals(1, left.size());
		assertEquals("有不会的题随时问我", left.get(0).getText());
	}

	@Test
	public void deleteThatTheServerRefusesKeepsTheMessageAndSaysSo() throws Exception {
		User user = loggedIn("chat" + suffix());
		ChatActivity_ chat = start(ChatActivity_.class, new Intent(app, ChatActivity_.class));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("这条在别处删掉了");
		chat.findViewById(R.id.btn_send).performClick();
		settle("my message", () -> list.getCount() == 1);
		// deleted on another device meanwhile: the server no longer has it
		loop("on the server", () -> WebServiceByRest.MSG_FindList(user.LOGINID, 0, 10).size() == 1);
		assertTrue(WebServiceByRest.MSG_Delete(WebServiceByRest.MSG_FindList(user.LOGINID, 0, 10).get(0).GUID_ID));

		// The app's own delete of the same message now fails: it toasts the failure and the row
		// stays.
		list.getChildAt(0).performLongClick();
		idle(0);
		findText(popup().getContentView(), "删除").performClick();
		settle("the refusal", () -> "删除消息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getChildCount());

		// the server gone: a message not delivered says so, and a history that can't load leaves no loading dialog
		System.setProperty("wenba.server", unreachableServer());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("这条发不出去");
		// With "wenba.server" pointing at an unreachable address, the send fails with its own
		// toast.
		chat.findViewById(R.id.btn_send).performClick();
		settle("the failure", () -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// A new chat screen whose history cannot load must not leave the loading dialog
		// Robolectric last recorded showing.
		start(ChatActivity_.class, new Intent(app, ChatActivity_.class));
		settle("no loading dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void famousTeachersComeInPagesOfEighteenAndShowTheirProfile() throws Exception {
		loggedIn("tea" + suffix());
		TeacherActivity teachers = start(TeacherActivity.class, new Intent(app, TeacherActivity.class));
		PullToRefreshBase<AbsListView> pull = (PullToRefreshBase<AbsListView>) teachers.findViewById(R.id.idTeacherList);
		AbsListView grid = pull.getRefreshableView();
		idle(500);
		// The backend holds 20 teachers: 18 on the first page, 2 more after the pull-up, then the
		// no-more-data footer.
		settle("first page", () -> grid.getCount() == 18);
		assertNotNull(findText(grid, "王老师"));
		assertNotNull(findText(pull, "上拉可以加载更多"));
		pullUp(pull);
		settle("second page", () -> grid.getCount() == 20);
		assertNotNull(findText(pull, "没有更多数据了"));

		// Scrolls back to the top so the first cell, 王老师, is laid out before it is clicked; the
		// click opens a dialog with the name, school and the intro, which starts with two spaces.
		grid.setSelection(0);
		loop("top", () -> findText(grid, "王老师") != null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		View profile = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(findText(profile, "王老师"));
		assertNotNull(findText(profile, "第一中学"));
		assertNotNull(findText(profile, "  从教十五年，擅长几何与函数。"));
	}

	/** A question asked by the student and answered by the teacher, with a knowledge point and picture. */
	private void answered(String asker, String title, String knowledgePoint, String pictureUrl) {
		// Builds a question with a random GUID, grade g7 and type 5 and adds it through the
		// service. The server then answers it with title + "的解答" under the given knowledge point,
		// and both calls must succeed; a null point or picture leaves that field unset.
		Wenti question = new Wenti();
		question.GUID_ID = UUID.randomUUID().toString();
		question.TIWENREN = asker;
		question.BIAOTI = title;
		question.NIANJIID = "g7";
		question.NIANJI = "初一";
		question.QuestionType = 5;
		question.TUPIANURL = pictureUrl;
		assertTrue(WebServiceByRest.AddQuestionToServer(question));
		assertTrue(server.answerQuestion(question.GUID_ID, title + "的解答", null, null, knowledgePoint));
	}

	private static String suffix() {
		// The first six characters of a random UUID are hex digits.
		return UUID.randomUUID().toString().substring(0, 6);
	}

	private static String phone() {
		// "139" followed by the first eight decimal digits of the absolute value of a random
		// UUID's high 64 bits gives an 11-digit number.
		return "139" + String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())).substring(0, 8);
	}

	/** A finger pulling the list up and letting go, the list scrolled to its end first. */
	private void pullUp(PullToRefreshBase<? extends AbsListView> pull) throws Exception {
		AbsListView list = pull.getRefreshableView();
		// Selects the last item and waits until it is really the last visible one, so the drag of
		// -400, pulling upward, starts from the list's end.
		list.setSelection(list.getCount() - 1);
		loop("at the end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(pull, -400);
	}

	/** Runs the main looper, its clock going on, until the condition holds, while the app's threads work. */
	private static void loop(String what, Callable<Boolean> condition) throws Exception {
		// A ten-second wall-clock deadline applies; when it passes, an AssertionError names what
		// was awaited.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Each pass sleeps 10 ms of real time so the app's background threads can finish, then
			// advances the paused main looper by 50 ms so posted and delayed callbacks run.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
