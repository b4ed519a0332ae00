/*
 * Tests the question detail screen, QuestionDetailActivity_, opened by a question's id. It checks
 * the shown question, answer and follow-up, and sending an urge, a follow-up and a rating, both on
 * screen and in the server's stored question. Questions are created through WebServiceByRest and
 * answered through the test server, so the screen loads them as it loads live data. Native
 * graphics mode lets test images be encoded to PNG and read back pixel by pixel. open waits until
 * the title fills or the screen closes, so every test starts from a loaded or a failed screen.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.entity.Chase;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** The question detail (QuestionDetailActivity_). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionDetailTest extends AppTest {

	@Test
	public void showsQuestionAnswerAndFollowUp() throws Exception {
		loggedIn("qd1");
		// A blue image is Base64-encoded and uploaded first; the address the upload returns
		// becomes the question's picture.
		String guid = asked("qd1", "求这个圆的面积", WebServiceByRest.UpLoadFile(Base64.encode(image(Color.BLUE)), ".jpg"));
		assertTrue(server.answerQuestion(guid, "面积是4π", image(Color.RED), null, "kp1"));
		Chase chase = new Chase();
		chase.GUID_ID = UUID.randomUUID().toString();
		chase.WENTI_ID = guid;
		chase.WENTICON = "半径是多少";
		assertTrue(WebServiceByRest.addChaseToServer(chase));
		// Given after the follow-up was added, this second answer shows as the follow-up's answer.
		assertTrue(server.answerQuestion(guid, "半径是2", null, null, null));

		QuestionDetailActivity_ qd = open(guid).get();
		assertEquals("qd1", text(qd, R.id.idUserName));
		assertEquals("求这个圆的面积", text(qd, R.id.idQusTitle));
		assertEquals("面积是4π", text(qd, R.id.idAnswerTitle));
		String page = page(qd, R.id.idAnsWeb, ".kydAnswertmp.html");
		assertTrue(page, page.contains("<p>面积是4π</p><img src=\"http://" + server.question(guid).get("D_TUPIANURL").getAsString() + "\"/>"));
		assertTrue(page, page.contains("BACKGROUND-COLOR:#FFF8E1;"));
		assertEquals(View.VISIBLE, qd.findViewById(R.id.idllAddQus).getVisibility());
		assertEquals("半径是多少", text(qd, R.id.idAddQusTitle));
		assertEquals("半径是2", text(qd, R.id.idAddAnswerTitle));
		// The follow-up answer goes to a second file, .kydAnswertmp1.html, so the two pages don't
		// overwrite each other.
		assertTrue(page(qd, R.id.idAddAnsWeb, ".kydAnswertmp1.html").contains("<p>半径是2</p>"));
		ImageView picture = (ImageView) qd.findViewById(R.id.idQusPic);
		// The question picture loads asynchronously; a blue pixel shows it is the uploaded image.
		waitFor("question picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5) == Color.BLUE);
	}

	@Test
	public void urgeReachesServerAndCountdownSurvivesLeaving() throws Exception {
		loggedIn("qd2");
		String guid = asked("qd2", "还没有人回答", null);
		ActivityController<QuestionDetailActivity_> screen = open(guid);
		TextView urge = (TextView) screen.get().findViewById(R.id.idBtnUrge);
		assertEquals(View.VISIBLE, urge.getVisibility());
		urge.performClick();
		// The button hides once the server takes the urge, which sets URGE to 1.
		waitFor("urged", () -> urge.getVisibility() == View.GONE);
		assertEquals("已催促老师尽快解答", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.question(guid).get("URGE").getAsInt());
		// The urge time is kept in the "question" preferences under the question's id.
		SharedPreferences times = app.getSharedPreferences("question", Context.MODE_PRIVATE);
		long urged = times.getLong(guid, 0);
		// leaving two seconds later keeps the countdown's start, to the second: the time of leaving would restart it
		Thread.sleep(2100);
		idle(0);
		screen.pause().stop().destroy();
		assertTrue(Math.abs(times.getLong(guid, 0) - urged) < 1000);
		// A newly opened screen reads the stored time and keeps the button hidden while the
		// countdown runs.
		assertEquals(View.GONE, open(guid).get().findViewById(R.id.idBtnUrge).getVisibility());
	}

	@Test
	public void followUpReachesServerAndShows() throws Exception {
		QuestionDetailActivity_ qd = answered("qd3");
		qd.findViewById(R.id.idQusAdd).performClick();
		View form = popup().getContentView();
		form.findViewById(R.id.btn_submit).performClick();
		// An empty follow-up is refused with a toast, and the form stays open for the text set
		// next.
		assertEquals("追问内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.idAddText)).setText("能再讲一遍吗");
		form.findViewById(R.id.btn_submit).performClick();
		waitFor("follow-up shown", () -> qd.findViewById(R.id.idllAddQus).getVisibility() == View.VISIBLE);
		assertEquals("能再讲一遍吗", text(qd, R.id.idAddQusTitle));
		// Once a follow-up is shown, its add button is hidden.
		assertEquals(View.GONE, qd.findViewById(R.id.idQusAdd).getVisibility());
		// The server keeps the follow-up as a nested D_Mobi_Chase object.
		JsonObject asked = server.question(guid(qd)).getAsJsonObject("D_Mobi_Chase");
		assertEquals("能再讲一遍吗", asked.get("WENTICON").getAsString());
	}

	@Test
	public void ratingReachesServerAndShowsStars() throws Exception {
		QuestionDetailActivity_ qd = answered("qd4");
		qd.findViewById(R.id.idQusValue).performClick();
		View form = popup().getContentView();
		((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(4);
		// The tip label follows the star count as soon as the rating changes, before anything is
		// submitted.
		assertEquals("满意", text(form, R.id.idValueTip));
		form.findViewById(R.id.btn_submit).performClick();
		waitFor("stars shown", () -> qd.findViewById(R.id.idImgPingjiaState).getVisibility() == View.VISIBLE);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The star image is the resource for the given count, star4 here.
		assertEquals(R.drawable.star4, shadowOf(((ImageView) qd.findViewById(R.id.idImgPingjiaState)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, qd.findViewById(R.id.idQusValue).getVisibility());
		assertEquals(4, server.question(guid(qd)).get("D_PINGJIA").getAsInt());
	}

	@Test
	public void failedRepliesShowTheirMessages() throws Exception {
		QuestionDetailActivity_ qd = answered("qd6");
		// Deleting the question while the screen stays open makes each later request fail; each
		// failure shows its own toast and leaves its button visible for another try.
		assertTrue(WebServiceByRest.DeleteQuestionByID(guid(qd)));
		qd.findViewById(R.id.idQusCollect).performClick();
		waitFor("collect failed", () -> "收藏失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, qd.findViewById(R.id.idQusCollect).getVisibility());
		qd.findViewById(R.id.idQusValue).performClick();
		// Submitted without setting stars, so the rating form's default is sent.
		popup().getContentView().findViewById(R.id.btn_submit).performClick();
		waitFor("rating failed", () -> "评价失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, qd.findViewById(R.id.idQusValue).getVisibility());
		qd.findViewById(R.id.idQusAdd).performClick();
		((EditText) popup().getContentView().findViewById(R.id.idAddText)).setText("还在吗");
		popup().getContentView().findViewById(R.id.btn_submit).performClick();
		waitFor("follow-up failed", () -> "追问失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening the deleted question closes the screen with the fetch-failure toast.
		QuestionDetailActivity_ gone = open(guid(qd)).get();
		waitFor("closed", gone::isFinishing);
		assertEquals("获取问题失败", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the detail by the question's id, as a push message or a consume record does, and waits for it. */
	private ActivityController<QuestionDetailActivity_> open(String guid) throws Exception {
		// The id travels in the "gui_id" extra, the same one guid reads back.
		Intent intent = new Intent(app, QuestionDetailActivity_.class).putExtra("gui_id", guid);
		ActivityController<QuestionDetailActivity_> screen = track(Robolectric.buildActivity(QuestionDetailActivity_.class, intent).setup());
		// Waiting for either a title or finishing lets callers that expect a failure return too.
		waitFor("question", () -> screen.get().isFinishing() || text(screen.get(), R.id.idQusTitle).length() > 0);
		return screen;
	}

	/** The user's own question, answered by a teacher, on its detail screen. */
	private QuestionDetailActivity_ answered(String login) throws Exception {
		loggedIn(login);
		String guid = asked(login, "一道题", null);
		assertTrue(server.answerQuestion(guid, "这样解", null, null, null));
		return open(guid).get();
	}

	/** A question put to the server through the app's facade. */
	private static String asked(String login, String title, String picture) {
		Wenti w = new Wenti();
		w.GUID_ID = UUID.randomUUID().toString();
		w.TIWENREN = login;
		w.BIAOTI = title;
		w.NIANJIID = "g7";
		// Every question is filed under grade "g7" with QuestionType 5; the picture address may be
		// null.
		w.QuestionType = 5;
		w.TUPIANURL = picture;
		assertTrue(WebServiceByRest.AddQuestionToServer(w));
		return w.GUID_ID;
	}

	private static String guid(QuestionDetailActivity_ qd) {
		return qd.getIntent().getStringExtra("gui_id");
	}

	/**
	 * Makes 40-by-40 single-colour PNG bytes; PNG ignores the quality value.
	 */
	private static byte[] image(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The page a WebView of the screen was given: the file it loaded, which must be the named one. */
	private static String page(QuestionDetailActivity_ qd, int id, String name) throws Exception {
		String url = shadowOf((WebView) qd.findViewById(id)).getLastLoadedUrl();
		assertEquals("file://" + new File(qd.getCacheDir(), name).getAbsolutePath(), url);
		return new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
	}
}
