/*
 * Covers asking a question and the photo picker under native graphics, so generated pictures are
 * real JPEGs that recognition and cropping can read. A test logs a user in and may seed server
 * questions with asked. It then opens AskActivity_ through ask and attaches a picture, either with
 * pick, which fakes the picker's result, or through the real CameraPickActiviy_. After typing a
 * title it submits with choose, which taps one answer mode in the popup. Outcomes are checked on
 * toasts, on the question the server stored and on coin balances. The Before hook clears
 * ShadowCamera's static camera infos, so one test's back camera does not carry into the next.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.entity.StuCoin;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/** Asking (AskActivity_) and the photo picker (CameraPickActiviy_). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskTest extends AppTest {

	/** Recognition runs tesseract, which takes its time on a slow machine. */
	private static final long OCR_WAIT = 60000;

	@Before
	public void reset() {
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void askTeacherWithPhotoAndTextShowsOnTopOfMyQuestions() throws Exception {
		User user = loggedIn("ask1");
		// An unpaid question seeded before the tab opens gives the list an older row, which the
		// new question must land above.
		asked("ask1", "更早的问题", 5, false);
		MainActivity main = openTab(R.id.main_question_tv);
		waitFor("my questions", () -> findText(main.getWindow().getDecorView(), "问题:更早的问题") != null);
		AskActivity_ ask = ask();
		assertEquals("10", text(ask, R.id.idCoin));
		// A submit with neither title nor picture is refused before any answer-mode popup.
		ask.findViewById(R.id.AskSubmit).performClick();
		assertEquals("问题简述和图片不能同时为空！", ShadowToast.getTextOfLatestToast());

		pick(ask, picture("ABC"));
		title(ask, "三角形内角和是多少");
		choose(ask, R.id.TeacherTypeLayout);
		// The popup lists the mode prices. The teacher question costs 2, so the balance goes from
		// 10 to 8 below.
		assertEquals("2典币 5典币", text(popup().getContentView(), R.id.normalAskPayCost) + " " + text(popup().getContentView(), R.id.fastAskPayCost));
		waitFor("question sent", ask::isFinishing);
		assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());
		waitFor("row in my questions", () -> findText(main.getWindow().getDecorView(), "问题:三角形内角和是多少") != null);
		View row = findText(main.getWindow().getDecorView(), "问题:三角形内角和是多少"), list = row;
		// Climbs from the row's text view to the enclosing ListView, so the row's position can be
		// checked as 0, the top.
		while (!(list instanceof ListView)) {
			list = (View) list.getParent();
		}
		assertEquals(0, ((ListView) list).getPositionForView(row));
		JsonObject q = server.question(MyApplication.getInstance().wentiAndDaan.wenti.GUID_ID);
		assertEquals("初一 数学 5", q.get("NIANJI").getAsString() + " " + q.get("XUEKE").getAsString() + " " + q.get("QuestionType"));
		assertTrue(q.get("TUPIANURL").getAsString().contains("/files/"));
		// 10 − 2 = 8, both on the local user object and on the server.
		assertEquals(8, user.GiveCoin);
		assertEquals(8, WebServiceByRest.FindStuCoin("ask1").GiveCoin);
	}

	@Test
	public void askClassmatesReachesTheHelpList() throws Exception {
		User user = loggedIn("ask2");
		AskActivity_ ask = ask();
		title(ask, "这道阅读题怎么理解");
		choose(ask, R.id.eachTypeLayout);
		waitFor("question sent", ask::isFinishing);
		assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());
		TCH_ANSWER help = WebServiceByRest.getHelpWenTi_byUser(user.GUID_ID, "0", "9", null).get(0);
		assertEquals("这道阅读题怎么理解 初一 数学", help.WENTICON + " " + help.NIANJI + " " + help.XUEKE);
		// The classmates mode charges nothing, so the balance stays at 10.
		assertEquals(10, user.GiveCoin);
	}

	@Test
	public void smartAnswerSendsTheRecognisedTextAsStem() throws Exception {
		loggedIn("ask3");
		AskActivity_ ask = ask();
		pick(ask, picture("PHOTOSYNTHESIS", "WATER"));
		choose(ask, R.id.ocrTypeLayout);
		// Recognition gets the longer OCR_WAIT.
		waitFor("question sent", OCR_WAIT, ask::isFinishing);
		JsonObject q = server.question(MyApplication.getInstance().wentiAndDaan.wenti.GUID_ID);
		// The stem is the failure message, so a wrong recognition shows what was read.
		assertTrue(q.get("Stem").getAsString(), q.get("Stem").getAsString().contains("PHOTOSYNTHESIS"));
		assertEquals(7, q.get("QuestionType").getAsInt());
	}

	@Test
	public void smartAnswerNeedsAReadablePicture() throws Exception {
		loggedIn("ask4");
		AskActivity_ ask = ask();
		// A title alone is refused for smart answering, which needs a picture.
		title(ask, "没有图片");
		choose(ask, R.id.ocrTypeLayout);
		assertEquals("智能解答只支持图片解答，建议横屏拍摄图片", ShadowToast.getTextOfLatestToast());
		File notPicture = new File(app.getCacheDir(), "note.txt");
		// A text file handed back as the picture makes image loading fail.
		CommonUtil.WriteFileFromBytes("not a picture", notPicture.getPath());
		pick(ask, notPicture.getPath());
		choose(ask, R.id.ocrTypeLayout);
		assertEquals("智能获取图片失败，建议横屏拍摄图片", ShadowToast.getTextOfLatestToast());
		// A blank page decodes, but recognition finds nothing readable in it.
		pick(ask, picture());
		choose(ask, R.id.ocrTypeLayout);
		waitFor("too blurred", OCR_WAIT, () -> "图片信息太模糊，建议横屏拍摄图片".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());
		// None of the refusals stored a question.
		assertTrue(WebServiceByRest.getWenTiAndDaan("ask4", 0, 9, null).isEmpty());
	}

	@Test
	public void shortOfCoinsOpensCardScreenAndReadsBalanceAgain() throws Exception {
		loggedIn("ask5");
		asked("ask5", "名师题", 6, true);
		// The two paid questions take 7 of the 10 coins, leaving the 3 the screen shows.
		asked("ask5", "普通题", 5, true);
		// The seeds went straight to the server, so the local user is replaced by the server's
		// copy; otherwise it would still hold 10.
		User user = MyApplication.getInstance().user = fromServer("ask5");
		AskActivity_ ask = ask();
		assertEquals("3", text(ask, R.id.idCoin));
		title(ask, "求名师讲解");
		choose(ask, R.id.fastTypeLayout);
		// The fast mode costs more than the 3 left, so the pay dialog appears instead of sending.
		View pay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("当前账户典币不足,是否充值?", text(pay, R.id.MydialogContent));
		pay.findViewById(R.id.MydialogEnter).performClick();
		IntentForResult cards = shadowOf(ask).getNextStartedActivityForResult();
		assertEquals(1, cards.requestCode);
		CardProductActivity_ card = start(CardProductActivity_.class, cards.intent);
		waitFor("cards", () -> ((GridView) card.findViewById(R.id.lv_card)).getCount() > 0);
		card.findViewById(R.id.btn_buy).performClick();
		waitFor("order", () -> !WebServiceByRest.PayRecFindList("ask5", 0, 9).isEmpty());
		// Marks the first recorded order as paid on the server. The cancelled result below still
		// makes the asking screen read the balance again.
		assertTrue(server.payOrder(WebServiceByRest.PayRecFindList("ask5", 0, 9).get(0).OrderCode));
		card.finish();
		shadowOf(ask).receiveResult(cards.intent, Activity.RESULT_CANCELED, null);
		waitFor("balance read again", () -> "9".equals(text(ask, R.id.idCoin)));

		choose(ask, R.id.fastTypeLayout);
		waitFor("question sent", ask::isFinishing);
		StuCoin coin = WebServiceByRest.FindStuCoin("ask5");
		// The 9 is 3 gift coins plus 6 bought ones. The fast question's 5 takes the 3 gift coins
		// and 2 bought ones, leaving 0 and 4.
		assertEquals("0 4", user.GiveCoin + " " + user.Coin);
		// Coin is cast so it prints as 4 without a fraction.
		assertEquals("0 4", coin.GiveCoin + " " + (int) coin.Coin);
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void photoPickerTakesOrPicksAndCropsAndHandsBackPicfile() throws Exception {
		loggedIn("ask6");
		AskActivity_ ask = ask();
		ask.findViewById(R.id.idQusetionPic).performClick();
		IntentForResult picker = shadowOf(ask).getNextStartedActivityForResult();
		CameraPickActiviy_ cam = start(CameraPickActiviy_.class, picker.intent);
		// Tapped before any camera is registered.
		cam.findViewById(R.id.btnCameraMark).performClick();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera at id 0, then a surface, lets the screen open the camera; not finishing
		// shows it found one.
		ShadowCamera.addCameraInfo(0, back);
		surfaceCreated(cam);
		assertFalse(cam.isFinishing());
		// The flash button is pressed on a camera whose parameters have no flash-mode.
		cam.findViewById(R.id.btnFlashLight).performClick();

		// Set before the shutter; the field is static because Robolectric creates the shadow
		// instance.
		DeviceCamera.jpeg = jpeg(picture("PHOTO"));
		cam.findViewById(R.id.btnPhoto).performClick();
		waitFor("photo in crop view", () -> cam.findViewById(R.id.btnCameraMark).getVisibility() == View.VISIBLE);
		cam.findViewById(R.id.btnCameraMark).performClick();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.btnCaptureOK).getVisibility());
		// Retaking goes back to the shutter button.
		cam.findViewById(R.id.btnReCapture).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.btnPhoto).getVisibility());

		cam.findViewById(R.id.btnGallery).performClick();
		IntentForResult gallery = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData()); // the user's photos
		// The gallery result is a file Uri of a generated picture.
		shadowOf(cam).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("GALLERY")))));
		surfaceCreated(cam);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.btnCaptureOK).getVisibility());
		cam.findViewById(R.id.btnCaptureOK).performClick();
		waitFor("crop saved", cam::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		// picfile is the path of the saved crop, which must not be empty.
		String picfile = shadowOf(cam).getResultIntent().getStringExtra("picfile");
		assertTrue(new File(picfile).length() > 0);

		shadowOf(ask).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
		ImageView shown = (ImageView) ask.findViewById(R.id.idQusetionPic);
		// The picture counts as shown once the image view holds a BitmapDrawable.
		waitFor("picture on the asking screen", () -> shown.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void serverRepliesShowTheirMessages() throws Exception {
		User user = loggedIn("ask7");
		asked("ask7", "名师题", 6, true);
		asked("ask7", "普通题", 5, true);
		AskActivity_ ask = ask();
		title(ask, "余额已在别处用完");
		choose(ask, R.id.fastTypeLayout);
		// The seeds spent the balance on the server while the local user still holds 10. So the
		// screen lets the fast mode through, and the server refuses it.
		waitFor("refused", () -> "账号典币不足,请确定".equals(ShadowToast.getTextOfLatestToast()));
		// The file is never written, so the upload fails.
		pick(ask, new File(app.getCacheDir(), "gone.jpg").getPath());
		choose(ask, R.id.TeacherTypeLayout);
		waitFor("upload failed", () -> "图片上传失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		pick(ask, "");
		System.setProperty("wenba.server", unreachableServer());
		choose(ask, R.id.TeacherTypeLayout);
		waitFor("no server", () -> "服务器或者网络异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());
		// None of the refusals charged the local balance.
		assertEquals(10, user.GiveCoin);
	}

	@Test
	public void gradeDropdownClosesOnBackAndEachVisitSendsItsOwnSubject() throws Exception {
		User user = loggedIn("ask8");
		AskActivity_ first = ask();
		ViewGroup tabs = (ViewGroup) first.findViewById(R.id.expandtab_view);
		tabs.getChildAt(0).performClick();
		PopupWindow dropdown = popup();
		ViewGroup grades = (ViewGroup) dropdown.getContentView();
		// Back, as a down and an up event, closes the dropdown but not the activity.
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dropdown.isShowing());
		assertFalse(first.isFinishing());
		tabs.getChildAt(0).performClick();
		((ListView) grades.getChildAt(0)).performItemClick(null, 1, 1);
		((ListView) grades.getChildAt(1)).performItemClick(null, 3, 3);
		assertEquals("初二 物理", ((TextView) tabs.getChildAt(0)).getText().toString());
		title(first, "第一次");
		choose(first, R.id.eachTypeLayout);
		waitFor("first sent", first::isFinishing);

		AskActivity_ second = ask();
		title(second, "第二次");
		choose(second, R.id.eachTypeLayout);
		waitFor("second sent", second::isFinishing);
		ArrayList<TCH_ANSWER> helps = WebServiceByRest.getHelpWenTi_byUser(user.GUID_ID, "0", "9", null);
		// The newest question comes first. The second visit sends its own default subject, not the
		// first visit's choice.
		assertEquals("第二次 g7-2", helps.get(0).WENTICON + " " + helps.get(0).XUEKEID);
		assertEquals("第一次 g8-4", helps.get(1).WENTICON + " " + helps.get(1).XUEKEID);
	}

	/** The device's camera, one without flash: Robolectric's shadow, whose shutter hands over a real JPEG. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		static byte[] jpeg;

		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			// Removing flash-mode makes the camera report that it has no flash.
			parameters.remove("flash-mode");
			return parameters;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
			// Skips the shutter and raw callbacks and hands the prepared JPEG straight to the
			// picture callback.
			picture.onPictureTaken(jpeg, null);
		}
	}

	private static void surfaceCreated(CameraPickActiviy_ cam) {
		// Idling first lets the surface view register its callbacks. Each one then gets
		// surfaceCreated with the view's real holder, and a second idle runs what they post.
		ShadowLooper.idleMainLooper();
		SurfaceHolder holder = cam.mySurfaceView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(cam.mySurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		ShadowLooper.idleMainLooper();
	}

	/** A question put straight to the server through the app's facade, as another device would. */
	private static void asked(String login, String title, int type, boolean paid) {
		Wenti w = new Wenti();
		w.GUID_ID = UUID.randomUUID().toString();
		w.TIWENREN = login;
		w.BIAOTI = title;
		w.NIANJIID = "g7";
		w.QuestionType = type;
		// A paid seed goes through AddQuestionToServerForCost, whose reply must equal the string
		// compared here. An unpaid seed uses AddQuestionToServer's boolean.
		assertTrue(paid ? "1000".equals(WebServiceByRest.AddQuestionToServerForCost(w)) : WebServiceByRest.AddQuestionToServer(w));
	}

	/** A JPEG of the given lines in black on white; no lines gives a blank page. */
	private String picture(String... lines) throws Exception {
		// The height grows 100 px per line, with baselines at 130, 230, and so on. Two lines give
		// 900×320; no lines give a blank 900×120 page.
		Bitmap bitmap = Bitmap.createBitmap(900, 120 + 100 * lines.length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(72);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 40, 130 + 100 * i, paint);
		}
		// A random name makes every picture a separate file in the cache directory.
		File file = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}

	private static byte[] jpeg(String path) throws Exception {
		return java.nio.file.Files.readAllBytes(new File(path).toPath());
	}

	/** Opens the asking screen and waits for the grade and subject lists from the server. */
	private AskActivity_ ask() throws Exception {
		AskActivity_ ask = start(AskActivity_.class, new Intent(app, AskActivity_.class));
		// The tab view gets children only after the grade and subject lists arrive.
		waitFor("grades", () -> ((ViewGroup) ask.findViewById(R.id.expandtab_view)).getChildCount() > 0);
		return ask;
	}

	/** Taps the picture and hands back a file as the photo picker does. */
	private static void pick(AskActivity_ ask, String picfile) {
		ask.findViewById(R.id.idQusetionPic).performClick();
		IntentForResult picker = shadowOf(ask).getNextStartedActivityForResult();
		// Checks that the tap targets CameraPickActiviy_, then skips that screen by returning the
		// file directly.
		assertEquals(CameraPickActiviy_.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(ask).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("picfile", picfile));
	}

	private static void title(AskActivity_ ask, String title) {
		((TextView) ask.findViewById(R.id.idQuestionTitle)).setText(title);
	}

	/** Submits and picks an answer mode in the popup that opens. */
	private void choose(AskActivity_ ask, int mode) throws Exception {
		ask.findViewById(R.id.AskSubmit).performClick();
		// popup() is read again on every check, because it is null until the popup is shown and
		// the mode's view must be inside it.
		waitFor("answer modes", () -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(mode) != null);
		popup().getContentView().findViewById(mode).performClick();
		// Runs what the mode tap posted before the caller waits or asserts.
		ShadowLooper.idleMainLooper();
	}
}
