/*
 * Runs the weike answer path end to end. A zip is built in memory from a generated weikes.xml, two
 * generated PNGs and silent AMR audio, and is attached as a teacher's answer. Its url goes to the
 * player screen, and the test watches the play button's label, the picture count and the stroke
 * pixels as playback moves. Two more tests feed the same XML straight to PullParserXml and
 * WeikeParserThread. The parser thread goes by the wall clock while the looper goes by
 * Robolectric's clock, so every wait goes through run, which advances the looper by the measured
 * lag from the origin pair that the first wait fixes.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.weike.util.MyRecorder;
import com.hp.phone.answer.weike.util.WeikeParserThread;
import com.hp.phone.answer.weike.view.WeikePlayRecordBar;
import com.hp.phone.answer.weike.xmlparser.BeanFactory;
import com.hp.phone.answer.weike.xmlparser.MyImagePath;
import com.hp.phone.answer.weike.xmlparser.MyLinePath;
import com.hp.phone.answer.weike.xmlparser.PullParserXml;
import com.hp.phone.answer.weike.xmlparser.WeikePage;
import com.hp.phone.wenba.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A teacher's recorded answer (weike) and the weike rules it rests on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeikeTest extends AppTest {

	/** One red stroke along y=100: down at 0 ms, then 500, 1000, and up at 1500 ms. */
	private static final String STROKE = "<MyLinePath xs=\"40.0,120.0,200.0,280.0\" ys=\"100.0,100.0,100.0,100.0\""
			+ " ts=\"0,500,1000,1500\" ac=\"0,2,2,1\" yl=\"1.0,1.0,1.0,1.0\" v=\"null\" tp=\"0\" id=\"1\" sy=\"-65536\""
			+ " c1=\"0\" sz=\"6\" ps=\"0\" bgstate=\"0\" LINESTATE=\"0\" ispen=\"false\" pagechangedcount=\"1\" ms=\"0\" />";

	/** Real time and the app's clock when the test first ran the looper. */
	private long realOrigin, appOrigin;

	@Before
	public void audioOfFourSeconds() {
		// Every media source reports 4000 ms, which the /00:04 time label check rests on; the AMR
		// that zip writes is 200 frames of 20 ms, also 4 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	@Test
	public void teachersWeikePlaysInStepWithItsAudioAndPauses() throws Exception {
		String url = answerWithWeike(zip(weikesXml(STROKE)));
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		QuestionVideoViewActivity_ player = start(QuestionVideoViewActivity_.class,
				new Intent(app, QuestionVideoViewActivity_.class).putExtras(bundle));
		WeikePlayRecordBar bar = (WeikePlayRecordBar) player.findViewById(R.id.weike_playrecord_bar);
		Button play = (Button) bar.findViewById(R.id.weike_play_btn);
		ViewGroup images = (ViewGroup) player.findViewById(R.id.playrecord_matter_content);

		// downloaded, unpacked and playing: the picture placed at 0 ms, the stroke's first part at 500 ms
		run("playing", () -> "暂停".equals(play.getText().toString()) && images.getChildCount() == 1);
		assertEquals(View.VISIBLE, player.findViewById(R.id.idLayoutVideo).getVisibility());
		assertTrue(((TextView) bar.findViewById(R.id.weike_play_time)).getText().toString().endsWith("/00:04"));
		// The first child of the content layer is the view that inked samples for stroke pixels.
		View strokes = ((ViewGroup) player.findViewById(R.id.weike_playrecord_content)).getChildAt(0);
		// x=80 lies between the first two points (40 and 120), so it turns red once the 500 ms
		// point has been drawn.
		run("first part of the stroke", () -> inked(strokes, 80));

		// pause: the audio stands and the stroke waits with it (its last part is due 1.5 s into the audio)
		play.performClick();
		assertEquals("播放", play.getText().toString());
		// The audio position read before and after 1.2 s of looper and real time must match, so
		// the player stood still during the pause.
		int pausedAt = audioAt(bar);
		run(1200);
		assertEquals(pausedAt, audioAt(bar));
		// x=240 lies between the 1000 ms and 1500 ms points; the pause came shortly after 500 ms,
		// so 1.2 s later this segment would already be drawn if strokes went on by the real clock
		// alone.
		assertFalse(inked(strokes, 240));

		// play on: the stroke goes on from where it stood
		play.performClick();
		assertEquals("暂停", play.getText().toString());
		run("last part of the stroke", () -> inked(strokes, 240));
		// The middle segment at x=160 (between 120 and 200) is drawn as well once the last part is
		// in.
		assertTrue(inked(strokes, 160));
		// the page ends: 200 ms after its last point the board is cleared, pictures too
		run("page cleared", () -> !inked(strokes, 80) && images.getChildCount() == 0);
	}

	@Test
	public void weikeThatCannotBeOpenedClosesThePlayerWithTheCodesMessage() throws Exception {
		// a zip without weikes.xml, and a zip the server does not have
		String noXml = answerWithWeike(zip(null));
		// The second url inserts 0 before the .zip suffix; both urls must end with the same
		// result, the player finishing and the same toast.
		for (String url : new String[] { noXml, noXml.replace(".zip", "0.zip") }) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			QuestionVideoViewActivity_ player = start(QuestionVideoViewActivity_.class,
					new Intent(app, QuestionVideoViewActivity_.class).putExtras(bundle));
			// Waits on isFinishing rather than checking it at once, because the close only happens
			// after the looper has run.
			run("closed for " + url, player::isFinishing);
			assertEquals("文件打开失败！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void weikesXmlParsesIntoPagesWithStrokesPicturesAndMatrices() throws Exception {
		// attributes match fields whatever their case (LINESTATE); elements naming no field are passed over
		BeanFactory.load(app);
		// a list of rectangles comes in the list's string form; an unset field holds the text null
		String stroke1 = STROKE.replace("yl=\"1.0,1.0,1.0,1.0\"", "yl=\"null\" rects=\"[Rect(1, 2 - 3, 4), Rect(-5, 6 - 7, 8)]\"");
		List<Object> pages = PullParserXml.readXml(new ByteArrayInputStream(
				weikesXml(stroke1 + "<Unknown a=\"1\" />").replace("<pageno>0", "<nothing>x</nothing><pageno>0").getBytes(StandardCharsets.UTF_8)));

		assertEquals(1, pages.size());
		WeikePage page = (WeikePage) pages.get(0);
		assertEquals(0, page.getPageno());
		assertEquals("cover.png", page.getCover());
		assertFalse(page.isPagingSymbol());
		MyLinePath stroke = page.getPaths().get(0);
		assertEquals(1, page.getPaths().size());
		// ts values parse as Long and ac values as Integer, in document order.
		assertEquals(List.of(0L, 500L, 1000L, 1500L), stroke.getTs());
		assertEquals(List.of(0, 2, 2, 1), stroke.getAction());
		assertEquals(List.of(40f, 120f, 200f, 280f), stroke.getXs());
		// sy holds -65536 in the XML and must read back as the int Color.RED.
		assertEquals(Color.RED, stroke.sy);
		assertEquals(6, stroke.sz);
		assertEquals(0, stroke.lineState);
		assertEquals("null", stroke.v);
		assertEquals(List.of(new Rect(1, 2, 3, 4), new Rect(-5, 6, 7, 8)), stroke.getRects());
		stroke.addYl(2f);
		// Exactly one value after a single addYl proves that the null text left the list empty,
		// not holding a parsed entry.
		assertEquals(List.of(2f), stroke.getYl());
		MyImagePath picture = page.getImagePaths().get(0);
		assertEquals("img1.png", picture.name);
		assertEquals(1, picture.linestyle);
		Matrix expected = new Matrix();
		expected.setTranslate(10, 20);
		// The one matrix in matrixs has 10 and 20 in its third column, which setTranslate(10, 20)
		// reproduces.
		assertEquals(expected, picture.getMatrixs().get(0));
	}

	@Test
	public void everyStrokePointArrivesAtItsTimeNoneEarlyNoneLost() throws Exception {
		// a dense stroke, a point each millisecond from 0 to 300 (x = its time)
		StringBuilder xs = new StringBuilder("0.0"), ts = new StringBuilder("0"), ac = new StringBuilder("0"),
				yl = new StringBuilder("1.0");
		// Builds 301 points with x = y = t for t from 0 to 300; the actions follow STROKE's
		// pattern, 0 for the first point, 1 for the last and 2 between.
		for (int t = 1; t <= 300; t++) {
			xs.append(",").append(t).append(".0");
			ts.append(",").append(t);
			ac.append(t == 300 ? ",1" : ",2");
			yl.append(",1.0");
		}
		BeanFactory.load(app);
		List<Object> pages = PullParserXml.readXml(new ByteArrayInputStream(weikesXml(STROKE
				.replace("40.0,120.0,200.0,280.0", xs).replace("100.0,100.0,100.0,100.0", xs).replace("0,500,1000,1500", ts)
				.replace("0,2,2,1", ac).replace("1.0,1.0,1.0,1.0", yl)).getBytes(StandardCharsets.UTF_8)));
		List<Integer> arrived = new ArrayList<>();
		long[] start = new long[1];
		// A what-0 message carries a list whose second element is the point's MotionEvent; its x
		// equals the point's due time in ms, so arrival before start + x fails as early.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					int x = (int) ((MotionEvent) ((List<?>) msg.obj).get(1)).getX();
					assertTrue("point " + x + " came early", System.currentTimeMillis() - start[0] >= x);
					arrived.add(x);
				}
			}
		};
		WeikeParserThread parser = new WeikeParserThread(app, handler, pages, 1);
		start[0] = System.currentTimeMillis();
		// The parser measures point times from this wall-clock start; media state 2 is set before
		// start and set back to 0 after the wait.
		parser.setThreadStartTime(start[0]);
		parser.setCurrentMediaState(2);
		parser.start();
		// until the last point is in (they come in order), or long past its time
		long cap = System.currentTimeMillis() + 5000;
		// The 5 s cap stays under run's own 10 s limit, so a missing point is reported by the loop
		// below rather than as a timeout.
		run("", () -> arrived.contains(300) || System.currentTimeMillis() > cap);
		parser.setCurrentMediaState(0);
		for (int x = 0; x <= 300; x++) {
			assertTrue("point " + x + " lost", arrived.contains(x));
		}
	}

	/** A student's question answered by the teacher with the weike zip; the url the detail screen hands on. */
	private String answerWithWeike(byte[] zip) {
		// A random login name on each call keeps the users of different tests apart.
		User user = loggedIn("weike" + UUID.randomUUID().toString().substring(0, 6));
		Wenti question = new Wenti();
		question.GUID_ID = UUID.randomUUID().toString();
		question.TIWENREN = user.LOGINID;
		question.BIAOTI = "三角形内角和是多少？";
		question.NIANJIID = "g7";
		question.QuestionType = 5;
		assertTrue(WebServiceByRest.AddQuestionToServer(question));
		assertTrue(server.answerQuestion(question.GUID_ID, "请看微课", null, zip, null));
		// D_VIDEOURL of the answered question is the url the player screen downloads the zip from.
		String url = WebServiceByRest.getWentiByID(question.GUID_ID).wenti.D_VIDEOURL;
		assertNotNull(url);
		return url;
	}

	/** weikes.xml as the teacher's program writes it: one page with the given paths and one picture at 0 ms. */
	private static String weikesXml(String paths) {
		// The paths text is inserted as given, so callers can add extra elements, as the parse
		// test does with Unknown.
		return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<weikes version=\"1.0\">\n<WeikePage>\n"
				+ "<backgroundIndex>0</backgroundIndex>\n<pageno>0</pageno>\n<cover>cover.png</cover>\n"
				+ "<pageChangedCount>0</pageChangedCount>\n<paths>\n" + paths + "\n</paths>\n<imagepaths>\n"
				+ "<MyImagePath tag=\"0\" ts=\"0\" ac=\"0\" name=\"img1.png\" order=\"0\" pageindex=\"0\" linestyle=\"1\""
				+ " matrixs=\"[Matrix{[1.0, 0.0, 10.0][0.0, 1.0, 20.0][0.0, 0.0, 1.0]}]\" />\n</imagepaths>\n"
				+ "<isClonePage>false</isClonePage>\n<isPagingSymbol>false</isPagingSymbol>\n"
				+ "<mWidth>950</mWidth>\n<mHeight>540</mHeight>\n</WeikePage>\n</weikes>\n";
	}

	/** The weike zip: weikes.xml (if any), a cover and a picture (generated PNGs), and the audio. */
	private static byte[] zip(String xml) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// A null xml leaves weikes.xml out of the zip, the case the failure test opens.
			if (xml != null) {
				entry(zip, "weikes.xml", xml.getBytes(StandardCharsets.UTF_8));
			}
			entry(zip, "cover.png", png(Color.WHITE, 320, 240));
			entry(zip, "img1.png", png(Color.BLUE, 40, 30));
			// AMR-NB: the header, then 200 silent 20 ms frames (mode 7: a frame header and 31 bytes)
			ByteArrayOutputStream amr = new ByteArrayOutputStream();
			amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			for (int i = 0; i < 200; i++) {
				amr.write(0x3C);
				amr.write(new byte[31]);
			}
			entry(zip, "record.amr", amr.toByteArray());
		}
		return out.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private static byte[] png(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Whether the stroke layer shows ink at (x, 100). */
	private static boolean inked(View strokes, int x) {
		// A 320 by 200 bitmap covers the stroke's x range up to 280 and its row y=100; only the
		// pixel at (x, 100) is read.
		Bitmap shot = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		strokes.draw(new Canvas(shot));
		int pixel = shot.getPixel(x, 100);
		// Alpha and red both above 200 mark the red ink; an empty, transparent pixel fails the
		// alpha test.
		return Color.alpha(pixel) > 200 && Color.red(pixel) > 200;
	}

	/** Where the player's audio is, in ms. */
	private static int audioAt(WeikePlayRecordBar bar) throws Exception {
		// Reads the private mMyRecorder field by reflection, so renaming that field breaks this
		// helper at run time.
		Field recorder = WeikePlayRecordBar.class.getDeclaredField("mMyRecorder");
		recorder.setAccessible(true);
		return ((MyRecorder) recorder.get(bar)).getMediaPlayCurrentPosition();
	}

	/**
	 * How far the app's clock (the media player's) trails the real one (the weike parser's) right now:
	 * by the real time that the looper's last tasks took.
	 */
	private long lag() {
		// For example, if 3000 ms of real time have passed since realOrigin while uptime moved
		// only 2800 ms, the lag is 200.
		return System.currentTimeMillis() - realOrigin - (SystemClock.uptimeMillis() - appOrigin);
	}

	private void run(long ms) throws Exception {
		// Both the end and the check use wall time, so each pass of run advances the looper by the
		// lag until ms of real time have gone.
		long end = System.currentTimeMillis() + ms;
		run("", () -> System.currentTimeMillis() >= end);
	}

	/**
	 * Runs the main looper until the condition holds, the app's clock (media player, delayed messages)
	 * kept level with the real one that the weike parser threads go by, also over the real time that
	 * the looper's own tasks take.
	 */
	private void run(String what, Callable<Boolean> condition) throws Exception {
		// Every wait is capped at ten seconds of wall time.
		long end = System.currentTimeMillis() + 10000;
		// The origins are fixed once per test instance, at its first wait; JUnit makes a new
		// instance for each test, so each test measures from its own first wait.
		if (realOrigin == 0) {
			realOrigin = System.currentTimeMillis();
			appOrigin = SystemClock.uptimeMillis();
		}
		while (true) {
			// Idling three times catches up on the real time that the idling itself took: each
			// pass fires delayed messages, and that time shows up in the next lag call.
			for (int i = 0; i < 3; i++) {
				// A negative lag is clamped to 0, so the looper never idles for a negative span.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(lag(), 0)));
			}
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The short sleep lets the parser thread run and the wall clock move before the next
			// pass.
			Thread.sleep(5);
		}
	}
}
