/*
 * Exercises the circle tab end to end: circle and campaign lists, topic lists and their two sort
 * orders, my topics and my replies, posting with a photo, replying to topics and floors,
 * long-press deletion, campaign replies and sharing. Test data are written straight through
 * WebServiceByRest by topic, reply and campaignReply, whose explicit timestamps fix the sort
 * order, and topicsOf and repliesOf read the stored records back to check what the screens sent.
 * Screens are started as their callers start them, and the tests wait for their asynchronous pages
 * before asserting. rows() keeps only CircleTopic items, so header rows never count, while row()
 * and assertRow address raw list positions, where position 0 is a header. The photo path runs
 * through pickPhoto and jpeg, and fetch reads uploaded files back so they can be compared byte for
 * byte.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CampaigReply;
import com.hp.phone.answer.entity.CircleReply;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CircleTest extends AppTest {

	// ---- what a user does ------------------------------------------------------------------

	@Test
	public void circleTabShowsVisibleCirclesWithTopicCountsUnderThreeNewestCampaigns() throws Exception {
		User me = loggedIn("stu1");
		// Two topics in q2 make its count 2 while the other listed circles stay at 0.
		topic(me, "q2", "三角形内角和怎么证？", "2024-10-01 09:00:00");
		topic(me, "q2", "勾股定理有几种证法？", "2024-10-01 10:00:00");
		MainActivity main = circleTab();
		ListView circles = (ListView) main.findViewById(R.id.idCricleList);

		ViewGroup campaigns = (ViewGroup) main.findViewById(R.id.campaign_ly);
		// Exactly three campaigns are shown, in the order asserted below.
		assertEquals(3, campaigns.getChildCount());
		assertNotNull(findText(campaigns.getChildAt(0), "英语朗读比赛"));
		assertNotNull(findText(campaigns.getChildAt(1), "读书月"));
		assertNotNull(findText(campaigns.getChildAt(2), "每周一题"));
		// Circle rows start at position 1, and 旧版公告 must not be listed.
		assertRow(circles, 1, "学习交流", "帖子数:0");
		assertRow(circles, 2, "数学天地", "帖子数:2");
		assertRow(circles, 3, "英语角", "帖子数:0");
		assertNull(findText(circles, "旧版公告"));

		// Clicking a circle starts its topic list with the circle key as "type" and its name as
		// "circle_name".
		circles.performItemClick(circles.getChildAt(2), 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CircleTopicActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals("q2", open.getStringExtra("type"));
		assertEquals("数学天地", open.getStringExtra("circle_name"));
	}

	@Test
	public void circleTopicsSortByNewestPostOrNewestReplyAndLoadMore() throws Exception {
		User other = loggedIn("stu2");
		// Nineteen q2 topics one minute apart: one more than the 18-row first page. The q1 topic
		// must never appear in the q2 list.
		for (int i = 1; i <= 19; i++) {
			topic(other, "q2", "帖子" + i, String.format("2024-10-01 10:%02d:00", i));
		}
		topic(other, "q1", "别的圈子", "2024-10-03 10:00:00");
		User me = loggedIn("stu1");
		// topicsOf lists newest first, so index 18 is 帖子1, the oldest. My reply to it makes it the
		// most recently replied topic.
		reply(me, topicsOf("q2").get(18).GUID_ID, "顶", "2024-10-02 08:00:00");
		CircleTopicActivity_ list = topics("q2", "数学天地", 18);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.idCircleTopicList);

		// The default sort is by newest post, so 帖子19 leads, and the campaign header (读书月) shows
		// above the rows.
		assertEquals("最新发布", ((TextView) list.findViewById(R.id.tvDate)).getText().toString());
		assertEquals(18, rows(pull).size());
		assertEquals("帖子19", rows(pull).get(0).Context);
		assertNotNull(findText(pull, "读书月"));

		// The pull-up adds the nineteenth row, the oldest topic 帖子1.
		pull(pull, false);
		settle("next page", () -> rows(pull).size() == 19);
		assertEquals("帖子1", rows(pull).get(18).Context);

		// Choosing layout1 in the sort popup reloads the first page by newest reply: 帖子1 comes
		// first with a reply count of 1, then 帖子19, again 18 rows, and the label changes to match.
		click(list.findViewById(R.id.tvDate));
		click(popup().getContentView().findViewById(R.id.layout1));
		settle("newest reply first", () -> rows(pull).get(0).Context.equals("帖子1"));
		assertEquals(18, rows(pull).size());
		assertEquals("帖子19", rows(pull).get(1).Context);
		assertEquals("最新回复", ((TextView) list.findViewById(R.id.tvDate)).getText().toString());
		assertRow(pull.getRefreshableView(), 1, "帖子1", "1");
	}

	@Test
	public void myTopicsAndMyRepliesOpenFromTheCircleTab() throws Exception {
		User other = loggedIn("stu2");
		// stu2 posts two q3 topics and stu1 replies only to the first, so "my replies" must list
		// that one alone; stu1's own two topics differ in timestamp, the later one first.
		CircleTopic others = topic(other, "q3", "英语作文求批改", "2024-10-01 09:00:00");
		topic(other, "q3", "没人回复的帖子", "2024-10-01 11:00:00");
		User me = loggedIn("stu1");
		topic(me, "q1", "我的学习计划", "2024-10-01 10:00:00");
		topic(me, "q2", "我的数学题", "2024-10-01 12:00:00");
		reply(me, others.GUID_ID, "我帮你看看", "2024-10-02 08:00:00");
		MainActivity main = circleTab();

		// The btMyTopic popup offers myTopic and myReply, and each starts the topic list screen in
		// a mode of its own.
		click(main.findViewById(R.id.btMyTopic));
		click(popup().getContentView().findViewById(R.id.myTopic));
		CircleTopicActivity_ mine = follow(main, CircleTopicActivity_.class);
		idle(800);
		PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.idCircleTopicList);
		settle("my topics", () -> rows(pull).size() == 2);
		assertEquals("我的数学题", rows(pull).get(0).Context);
		assertEquals("我的学习计划", rows(pull).get(1).Context);
		// In my-topics mode the title reads 我的帖子 and both the sort label and the add button are
		// hidden.
		assertEquals("我的帖子", ((TextView) mine.findViewById(R.id.idBtnClose)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.tvDate).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.idAddTopic).getVisibility());

		click(main.findViewById(R.id.btMyTopic));
		click(popup().getContentView().findViewById(R.id.myReply));
		CircleTopicActivity_ replies = follow(main, CircleTopicActivity_.class);
		idle(800);
		PullToRefreshListView replied = (PullToRefreshListView) replies.findViewById(R.id.idCircleTopicList);
		settle("my replies", () -> rows(replied).size() == 1);
		assertEquals("英语作文求批改", rows(replied).get(0).Context);
	}

	@Test
	public void postTopicWithTextAndPhotoAndRefuseAnEmptyOne() throws Exception {
		User me = loggedIn("stu1");
		CircleTopicActivity_ list = topics("q1", "学习交流", 0);
		click(list.findViewById(R.id.idAddTopic));
		AddCircleTopicActicity_ add = follow(list, AddCircleTopicActicity_.class);

		// Submitting with neither text nor picture is refused with a toast, and nothing is stored.
		click(add.findViewById(R.id.AskSubmit));
		assertEquals("问题简述和图片不能同时为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(topicsOf("q1").isEmpty());

		((EditText) add.findViewById(R.id.idQuestionTitle)).setText("每天背20个单词有用吗？");
		// takePhoto starts the camera screen for a result; pickPhoto answers it, after which the
		// preview image must be visible.
		click(add.findViewById(R.id.takePhoto));
		byte[] photo = pickPhoto(add);
		assertEquals(View.VISIBLE, add.findViewById(R.id.idQusetionPic).getVisibility());
		click(add.findViewById(R.id.AskSubmit));
		// On success the screen toasts and finishes; the stored topic has my GUID and an image
		// whose bytes equal the picked photo.
		waitFor("posted", () -> "发帖成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());

		CircleTopic posted = topicsOf("q1").get(0);
		assertEquals("每天背20个单词有用吗？", posted.Context);
		assertEquals(me.GUID_ID, posted.StuGuid);
		assertArrayEquals(photo, fetch(posted.Img));
	}

	@Test
	public void readTopicWithRepliesThenReplyWithPhotoAndToAFloor() throws Exception {
		User other = loggedIn("stu2");
		CircleTopic asked = topic(other, "q2", "这道几何题怎么做？", "2024-10-01 09:00:00");
		reply(other, asked.GUID_ID, "补充：是等腰三角形", "2024-10-01 09:05:00");
		User me = loggedIn("stu1");
		CircleTopicActivity_ list = topics("q2", "数学天地", 1);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.idCircleTopicList)).getRefreshableView();
		// Position 0 is a header, so the only topic sits at position 1.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		CircleTopicDetailActivity_ detail = follow(list, CircleTopicDetailActivity_.class);
		idle(500);
		ListView replies = ((PullToRefreshListView) detail.findViewById(R.id.idUnResolvedQuestionList)).getRefreshableView();
		// The detail list holds the topic itself as row 0 plus stu2's one reply as floor 1, and
		// the reply count reads "1".
		settle("replies", () -> replies.getCount() == 2);
		assertNotNull(findText(replies, "这道几何题怎么做？"));
		assertNotNull(findText(replies, "stu2"));
		assertEquals("1", ((TextView) detail.findViewById(R.id.campaign_reply_count_tv)).getText().toString());
		assertRow(replies, 1, "补充：是等腰三角形", "1楼");

		EditText box = (EditText) detail.findViewById(R.id.huiFuEt);
		// Tapping a floor's reply control prefills "回复1楼:"; that prefix alone counts as empty and
		// is refused.
		click(row(replies, 1).findViewById(R.id.idrepley_tv));
		assertEquals("回复1楼:", box.getText().toString());
		click(detail.findViewById(R.id.submit));
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
		// Appending text to the prefix stores "回复1楼:我也觉得" as the second reply, with no image.
		box.append("我也觉得");
		click(detail.findViewById(R.id.submit));
		settle("floor reply", () -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("回复1楼:我也觉得", repliesOf(asked.GUID_ID).get(1).Context);
		assertNull(repliesOf(asked.GUID_ID).get(1).Img);

		// Clears the toast history so the next wait cannot pass on the earlier "回复成功！".
		ShadowToast.reset();
		box.setText("先画辅助线");
		click(detail.findViewById(R.id.takePhoto));
		byte[] photo = pickPhoto(detail);
		click(detail.findViewById(R.id.submit));
		settle("reply", () -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The count is now 3 (stu2's reply, the floor reply and this one), row 3 shows floor 3,
		// the input is cleared and the third stored reply is mine with the photo's bytes.
		assertEquals("3", ((TextView) detail.findViewById(R.id.campaign_reply_count_tv)).getText().toString());
		assertRow(replies, 3, "先画辅助线", "3楼");
		assertEquals("", box.getText().toString());
		List<CircleReply> stored = repliesOf(asked.GUID_ID);
		assertEquals(me.GUID_ID, stored.get(2).StuGuid);
		assertArrayEquals(photo, fetch(stored.get(2).Img));
	}

	@Test
	public void longPressDeletesMyOwnTopicWithoutOpeningIt() throws Exception {
		User me = loggedIn("stu1");
		topic(me, "q1", "要删掉的帖子", "2024-10-01 09:00:00");
		topic(me, "q2", "留着的帖子", "2024-10-01 08:00:00");
		// Passing my own GUID as "type" opens the my-topics mode, with both of my topics, the q1
		// one newer.
		CircleTopicActivity_ mine = topics(me.GUID_ID, "我的帖子", 2);
		ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.idCircleTopicList)).getRefreshableView();

		View header = row(rows, 0);
		// A long press near the bottom of the campaign header must not open a delete dialog.
		longPress(rows, header.getLeft() + 100, header.getBottom() - 4);
		assertNull("the campaign header is no topic", ShadowDialog.getLatestDialog());
		View row = row(rows, 1);
		// A long press 25 px into row 1, the newest topic 要删掉的帖子, asks for confirmation.
		longPress(rows, row.getLeft() + 100, row.getTop() + 25);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(findText(ask.getWindow().getDecorView(), "是否确定删除当前帖子"));
		// A refresh while the dialog is open puts a newer topic above the pressed one. Confirming
		// must still delete 要删掉的帖子, not whatever now sits at its old position, and must not also
		// open the topic.
		topic(me, "q3", "新的帖子", "2024-10-02 09:00:00"); // a refresh while the dialog is up moves the rows down
		pull((PullToRefreshListView) mine.findViewById(R.id.idCircleTopicList), true);
		waitFor("refreshed", () -> rows(rows).size() == 3);
		click(ask.findViewById(R.id.MydialogEnter));
		settle("deleted", () -> "删除帖子成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull("the long press opened the topic too", shadowOf(mine).getNextStartedActivity());
		assertEquals(2, rows(rows).size());
		assertEquals("新的帖子", rows(rows).get(0).Context);
		assertEquals("留着的帖子", rows(rows).get(1).Context);
		assertTrue(topicsOf("q1").isEmpty());
	}

	@Test
	public void campaignShowsTextPictureAndRepliesAndIsJoinedByReplying() throws Exception {
		// An 8×6 JPEG becomes campaign a4's picture on the server, and stu2 joins a4 with one
		// reply before stu1 opens it.
		byte[] picture = jpeg(new File(app.getCacheDir(), "campaign.jpg"));
		assertTrue(server.campaignPicture("a4", picture));
		User other = loggedIn("stu2");
		campaignReply(other, "a4", "我在读《草房子》");
		User me = loggedIn("stu1");
		MainActivity main = circleTab();
		// The second campaign entry on the circle tab opens the campaign detail.
		click(((ViewGroup) main.findViewById(R.id.campaign_ly)).getChildAt(1).findViewById(R.id.campaig_content_ly));
		CampaignDetailActivity_ campaign = follow(main, CampaignDetailActivity_.class);
		idle(500);
		ListView replies = ((PullToRefreshListView) campaign.findViewById(R.id.idUnResolvedQuestionList)).getRefreshableView();
		// Row 0 holds the campaign's text and row 1 stu2's reply as floor 1.
		settle("replies", () -> replies.getCount() == 2);

		assertNotNull(findText(replies, "晒出你本月读的书。"));
		assertEquals("1", ((TextView) campaign.findViewById(R.id.campaign_reply_count_tv)).getText().toString());
		assertRow(replies, 1, "stu2", "我在读《草房子》", "1楼");
		// Tapping the campaign picture starts the picture screen with a URL whose served bytes
		// equal the uploaded JPEG.
		click(campaign.findViewById(R.id.campaign_ico_img));
		Intent view = shadowOf(campaign).getNextStartedActivity();
		assertEquals(QuestionPicViewActivity.class.getName(), view.getComponent().getClassName());
		assertArrayEquals(picture, fetch(view.getStringExtra("url")));

		((EditText) campaign.findViewById(R.id.huiFuEt)).setText("我参加：读《西游记》");
		click(campaign.findViewById(R.id.submit));
		// A campaign reply toasts "回复成功" without the exclamation mark that topic replies use,
		// appears as floor 2 and is stored with my GUID as the second of two.
		settle("joined", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertRow(replies, 2, "stu1", "我参加：读《西游记》", "2楼");
		List<CampaigReply> stored = WebServiceByRest.getCampaigReplyList("a4", "0", "9");
		assertEquals(2, stored.size());
		assertEquals(me.GUID_ID, stored.get(1).StuGuid);
	}

	@Test
	public void shareTopicFromListAndDetailAndShareCampaignThroughTheChooser() throws Exception {
		User other = loggedIn("stu2");
		CircleTopic shared = topic(other, "q2", "分享一个解题技巧", "2024-10-01 09:00:00");
		loggedIn("stu1");
		CircleTopicActivity_ list = topics("q2", "数学天地", 1);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.idCircleTopicList)).getRefreshableView();
		// Tapping a row's subject area shares straight from the list; the chooser's text is the
		// topic's text.
		click(rows.getChildAt(1).findViewById(R.id.question_item_subject_ly));
		assertEquals("分享一个解题技巧", sharedText(list));

		rows.performItemClick(rows.getChildAt(1), 1, 0);
		CircleTopicDetailActivity_ detail = follow(list, CircleTopicDetailActivity_.class);
		click(detail.findViewById(R.id.campaign_share_content_ly));
		assertEquals(shared.Context, sharedText(detail));

		// Index 2 of this campaign list is the campaign whose description the share must carry.
		CampaigInfo info = WebServiceByRest.getCampaigInfoToService(4, "null", 3).get(2);
		CampaignDetailActivity_ campaign = start(CampaignDetailActivity_.class,
				new Intent(app, CampaignDetailActivity_.class).putExtra("campaiginfo", info));
		click(campaign.findViewById(R.id.campaign_share_ly));
		assertEquals("本周题目：证明三角形内角和为180度。", sharedText(campaign));
	}

	// ---- the rules these rest on ------------------------------------------------------------

	@Test
	public void repliesPageByNinePullUpLoadsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
		User me = loggedIn("stu1");
		CircleTopic asked = topic(me, "q1", "接龙", "2024-10-01 09:00:00");
		for (int i = 1; i <= 12; i++) {
			reply(me, asked.GUID_ID, "第" + i + "条", String.format("2024-10-01 10:%02d:00", i));
		}
		// The detail reads its topic from the application singleton, so it is set there before
		// starting with an empty intent.
		MyApplication.getInstance().circleTopic = topicsOf("q1").get(0);
		CircleTopicDetailActivity_ detail = start(CircleTopicDetailActivity_.class, new Intent());
		idle(500);
		PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.idUnResolvedQuestionList);
		// Replies come nine per page: the pull-up brings 12, and the pull-down reloads only the
		// first nine, starting from the first reply at floor 1.
		settle("first page", () -> detail.mReplyList.size() == 9);

		pull(pull, false);
		settle("second page", () -> detail.mReplyList.size() == 12);
		assertEquals("第12条", detail.mReplyList.get(11).Context);

		pull(pull, true);
		settle("first page again", () -> detail.mReplyList.size() == 9);
		assertEquals("第1条", detail.mReplyList.get(0).Context);
		assertRow(pull.getRefreshableView(), 1, "第1条", "1楼");
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** MainActivity with its circle tab chosen, once the circles and the campaigns are in. */
	private MainActivity circleTab() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		// Chooses the circle tab and waits until the circle list has more than one item and at
		// least one campaign is shown.
		click(main.findViewById(R.id.main_circle_tv));
		ListView circles = (ListView) main.findViewById(R.id.idCricleList);
		ViewGroup campaigns = (ViewGroup) main.findViewById(R.id.campaign_ly);
		settle("circles", () -> circles.getCount() > 1 && campaigns.getChildCount() > 0);
		return main;
	}

	/** A circle's topic list (or 我的帖子/我的回复) as FragmentCircle starts it, once the first page is in. */
	private CircleTopicActivity_ topics(String type, String name, int rows) throws Exception {
		// Waits until exactly rows CircleTopic items are listed, header rows not counted.
		CircleTopicActivity_ list = start(CircleTopicActivity_.class, new Intent(app, CircleTopicActivity_.class)
				.putExtra("type", type).putExtra("circle_name", name));
		idle(800);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.idCircleTopicList);
		settle("topics", () -> rows(pull).size() == rows);
		return list;
	}

	private static List<CircleTopic> rows(PullToRefreshListView pull) {
		return rows(pull.getRefreshableView());
	}

	private static List<CircleTopic> rows(ListView list) {
		// Keeps only CircleTopic items, so campaign headers and other rows are skipped; an index
		// here is therefore one less than the list position of the same topic.
		List<CircleTopic> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CircleTopic) {
				rows.add((CircleTopic) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	private static void assertRow(ListView list, int position, String... texts) {
		View row = row(list, position);
		for (String text : texts) {
			// Each text doubles as the failure message, so a missing one is named.
			assertNotNull(text, findText(row, text));
		}
	}

	/** The row at a list position, scrolled into view. */
	private static View row(ListView list, int position) {
		// Selects the position and idles so layout runs; a ListView has children only for visible
		// rows, so the child index is the position minus the first visible position.
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Answers the camera screen the activity started, as CameraPickActiviy does: "picfile" = a JPEG. */
	private byte[] pickPhoto(Activity activity) throws Exception {
		// The activity must have started the camera screen for a result; the reply carries the
		// path of a freshly written JPEG as "picfile".
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CameraPickActiviy_.class.getName(), camera.intent.getComponent().getClassName());
		File file = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
		byte[] photo = jpeg(file);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("picfile", file.getPath()));
		// Runs the main looper so the activity handles the result before the caller asserts.
		ShadowLooper.idleMainLooper();
		return photo;
	}

	private static byte[] jpeg(File file) throws Exception {
		// An 8×6 RGB image with one pixel coloured, so the JPEG is small but not uniform; the file
		// and the returned array hold the same bytes.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		image.setRGB(2, 3, 0x3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		Files.write(file.toPath(), out.toByteArray());
		return out.toByteArray();
	}

	/** The bytes the backend serves for an uploaded file's address, as the app's image loader asks for it. */
	private static byte[] fetch(String address) throws Exception {
		try (InputStream in = new URL(address.contains("://") ? address : "http://" + address).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The text of the share chooser the activity opened. */
	private static String sharedText(Activity activity) {
		// The chooser wraps the SEND intent in EXTRA_INTENT, and its EXTRA_TEXT is the shared
		// text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** A finger pulling the list down from its top, or up from its end, far enough to refresh. */
	private void pull(PullToRefreshListView pull, boolean down) {
		ListView list = pull.getRefreshableView();
		// Scrolls to the top for a pull down (+400) or to the end for a pull up (-400), and idles
		// so the drag starts from that edge.
		list.setSelection(down ? 0 : list.getCount() - 1);
		idle(100);
		drag(pull, down ? 400 : -400);
	}

	/** Adds a topic through the app's facade, as another session of the app would. */
	private static CircleTopic topic(User by, String circle, String text, String time) {
		// The topic is visible (IsShow 1), belongs to the given circle key, has a random GUID and
		// is stored with the given timestamp; the add must succeed, and the object is returned so
		// tests can use its GUID and text.
		CircleTopic t = new CircleTopic();
		t.GUID_ID = UUID.randomUUID().toString();
		t.CGUID_ID = circle;
		t.StuGuid = by.GUID_ID;
		t.StuLoginId = by.LOGINID;
		t.IsShow = 1;
		t.Context = text;
		t.DateTime = time;
		assertTrue(WebServiceByRest.AddCircleTopic(t));
		return t;
	}

	private static void reply(User by, String topic, String text, String time) {
		// The reply points at the topic through CIRGUID_ID, is visible and stored with the given
		// timestamp; the add must succeed.
		CircleReply r = new CircleReply();
		r.GUID_ID = UUID.randomUUID().toString();
		r.CIRGUID_ID = topic;
		r.StuGuid = by.GUID_ID;
		r.StuLoginId = by.LOGINID;
		r.IsShow = 1;
		r.Context = text;
		r.DateTime = time;
		assertTrue(WebServiceByRest.AddRepaly_CircleTopic(r));
	}

	private static void campaignReply(User by, String campaign, String text) {
		CampaigReply r = new CampaigReply();
		r.GUID_ID = UUID.randomUUID().toString();
		r.AGUID_ID = campaign;
		r.IsShow = 1;
		r.Context = text;
		r.LOGINID = by.LOGINID;
		r.StuGuid = by.GUID_ID;
		// The service must answer "1000" for the reply to be stored; no timestamp is set.
		assertEquals("1000", WebServiceByRest.GetCampaignReplyState(r));
	}

	private static List<CircleTopic> topicsOf(String circle) {
		// The service returns this circle's topics, newest first, from offset 0 with up to 50
		// items.
		return WebServiceByRest.GetCircleList_byBanKuai(circle, "2", "0", "50");
	}

	private static List<CircleReply> repliesOf(String topic) {
		// The service returns this topic's replies in floor order, from offset 0 with up to 50
		// items.
		return WebServiceByRest.GetCircleTopicRepaly_byTopic(topic, "0", "50");
	}

}
