/*
 * Drives the coin card shop, the credits shop and the credit task screens against the test server
 * that AppTest supplies, and checks both the screens and the stored records. Each test logs in a
 * fresh user, often seeds state directly through WebServiceByRest or the server helper, then
 * starts an activity and polls with waitFor until its background loads land in the views. Balances
 * are checked twice: on the user object the app holds, and on a fresh copy from the server, so
 * cached and stored values can be told apart. The private helpers build requests the same way the
 * screens do.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.answer.entity.StuCoin;
import com.hp.phone.answer.entity.SwitchInfo;
import com.hp.phone.answer.entity.SwitchRecorder;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class CreditsTest extends AppTest {

	@Test
	public void coinBalanceAndTopUpRecordsShow() throws Exception {
		User user = loggedIn("coin1");
		order(user, "c2", "20240901001");
		// Paying the order makes the top-up count, so the balances below include card c2's coins.
		assertTrue(server.payOrder("20240901001"));
		CardProductActivity_ card = start(CardProductActivity_.class, null);
		// Page 1 of the pager holds the top-up records, which load only once that page is shown.
		card.mViewPager.setCurrentItem(1);
		ListView records = (ListView) card.findViewById(R.id.idListCharge);
		waitFor("the records", () -> records.getVisibility() == View.VISIBLE && records.getCount() == 1);

		// Paid coins 30 plus given coins 13 make the 43 that the user object must also hold after
		// the screen refreshes it.
		assertEquals("30", text(card, R.id.idCoin));
		assertEquals("13", text(card, R.id.idGiveCoin));
		View row = records.getAdapter().getView(0, null, records);
		assertNotNull(findText(row, "充值成功"));
		assertNotNull(findText(row, "30.0元"));
		assertEquals(43, user.Coin + user.GiveCoin);
	}

	@Test
	public void boughtCardStaysUnpaid() throws Exception {
		User user = loggedIn("coin2");
		CardProductActivity_ card = start(CardProductActivity_.class, null);
		GridView cards = (GridView) card.findViewById(R.id.lv_card);
		waitFor("the cards", () -> cards.getCount() == 4);
		// Position 1 of the card grid is card c2, as the stored order below confirms.
		cards.performItemClick(null, 1, 1);
		card.findViewById(R.id.btn_buy).performClick();
		// The toast ends in 未支付 when the order is stored but no payment completed.
		waitFor("the payment", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("未支付"));

		List<PayRec> orders = WebServiceByRest.PayRecFindList(user.LOGINID, 0, 9);
		assertEquals(1, orders.size());
		// Status 1 is the same unpaid status that the order helper sends, and 30.0 is the card's
		// price.
		assertEquals("c2|1|30.0", orders.get(0).PGUID_ID + "|" + orders.get(0).Status + "|" + orders.get(0).Cost);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(orders.get(0).OrderCode));
		StuCoin coin = WebServiceByRest.FindStuCoin(user.LOGINID);
		// An unpaid order adds nothing: the coins stay at 0.0 and the given coins stay at the
		// starting 10.
		assertEquals("0.0|10", coin.Coin + "|" + coin.GiveCoin);
		// A second screen reloads the records, which list the unpaid order as 待支付.
		CardProductActivity_ again = start(CardProductActivity_.class, null);
		ListView records = (ListView) again.findViewById(R.id.idListCharge);
		waitFor("the records", () -> records.getCount() == 1);
		assertNotNull(findText(records.getAdapter().getView(0, null, records), "待支付"));
		assertEquals("10", text(again, R.id.idGiveCoin));
	}

	@Test
	public void replyNotSignedForThisOrderStartsNoPayment() throws Exception {
		User user = loggedIn("coin4");
		CardProductActivity_ card = start(CardProductActivity_.class, null);
		GridView cards = (GridView) card.findViewById(R.id.lv_card);
		waitFor("the cards", () -> cards.getCount() == 4);
		// a server in between replays the signed reply of another order
		byte[] replayed = ("\"" + order(user, "c1", "20240901002") + "\"").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which getAddress reports after binding.
		HttpServer between = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same reply, a JSON string quoting the other order's full "1000|..."
		// reply.
		between.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, replayed.length);
			exchange.getResponseBody().write(replayed);
			exchange.close();
		});
		between.start();
		System.setProperty("wenba.server", "http://127.0.0.1:" + between.getAddress().getPort() + "/MobiMain.svc/");
		try {
			card.findViewById(R.id.btn_buy).performClick();
			// The reply was signed for card c1 and code 20240901002, not for the order the button
			// sent, so the screen must reject it.
			waitFor("the check", () -> "请求充值数据错误,无法充值".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			between.stop(0);
		}
		// Only the error toast was shown, so no payment step followed the rejected reply.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void consumeRecordOpensItsQuestion() throws Exception {
		User user = loggedIn("coin3");
		Wenti question = question(user);
		// A paid question costs 2 coins, and that cost shows up as the consume record checked
		// below.
		assertEquals("1000", WebServiceByRest.AddQuestionToServerForCost(question));
		CardProductActivity_ card = start(CardProductActivity_.class, null);
		// Page 2 holds the consume records; idling the looper lets the page switch start their
		// load.
		card.mViewPager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		ListView records = (ListView) card.findViewById(R.id.idListConsume);
		waitFor("the records", () -> records.getVisibility() == View.VISIBLE && records.getCount() == 1);

		View row = records.getAdapter().getView(0, null, records);
		assertNotNull(findText(row, "-2典币"));
		// Tapping a consume record opens the question it paid for, passing its GUID as gui_id.
		records.performItemClick(row, 0, 0);
		Intent opened = shadowOf(card).getNextStartedActivity();
		assertEquals(QuestionDetailActivity_.class.getName(), opened.getComponent().getClassName());
		assertEquals(question.GUID_ID, opened.getStringExtra("gui_id"));
	}

	@Test
	public void enoughCreditsExchangeForCoins() throws Exception {
		// Credits are awarded on the server after the account exists, so a second login is needed
		// to load them into the app's user.
		server.awardCredits(loggedIn("credit1").LOGINID, 60);
		User user = login("credit1");
		CreditsActivity_ shop = start(CreditsActivity_.class, null);
		GridView goods = (GridView) shop.findViewById(R.id.switchGridView);
		waitFor("the goods", () -> goods.getCount() == 2);

		Button exchange = open(goods, 0);
		assertEquals("立即兑换", exchange.getText().toString());
		exchange.performClick();
		waitFor("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		User saved = fromServer("credit1");
		// 60 credits minus the first good's 50 leave 10, and the exchange adds 5 coins, both on
		// the server and in the cached user.
		assertEquals("10|5", saved.Integral + "|" + saved.Coin);
		assertEquals("10|5", user.Integral + "|" + user.Coin);
		// With 10 credits left, the second good's button says 积分不足 and is disabled.
		Button tooFew = open(goods, 1);
		assertEquals("积分不足", tooFew.getText().toString());
		assertFalse(tooFew.isEnabled());
	}

	@Test
	public void exchangeRecordsPageByNine() throws Exception {
		User user = loggedIn("credit2");
		// 550 credits cover ten exchanges of 50 each, leaving 50 for the one made later.
		server.awardCredits(user.LOGINID, 550);
		for (int i = 0; i < 10; i++) {
			assertEquals("1000|兑换成功", WebServiceByRest.SwitchGoods_byUser(info(user)));
		}
		CreditsActivity_ shop = start(CreditsActivity_.class, null);
		shop.findViewById(R.id.idMyGoods).performClick();
		CreditsConsumeActivity_ records = start(CreditsConsumeActivity_.class, shadowOf(shop).getNextStartedActivity());
		idle(1000);
		ListView list = records.mRefreshListView.getRefreshableView();
		// Only the first 9 records load, although 10 exist.
		waitFor("the first page", () -> list.getCount() == 9);

		assertNotNull(findText(list.getAdapter().getView(0, null, list), "-50积分"));
		list.setSelection(8);
		ShadowLooper.idleMainLooper();
		// Dragging up at the last row loads the next page, which holds just the tenth record.
		drag(records.mRefreshListView, -400);
		waitFor("the next page", () -> list.getCount() == 10);
		idle(1000);
		assertEquals(10, list.getCount());

		// a pull-down reloads the first page from the top
		assertEquals("1000|兑换成功", WebServiceByRest.SwitchGoods_byUser(info(user)));
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// With 11 records stored, the pull-down drops the loaded pages and shows only the first 9
		// again.
		drag(records.mRefreshListView, 400);
		waitFor("the reload", () -> list.getCount() == 9);
	}

	/**
	 * Builds a request to exchange good s1 for the user; each exchange made this way costs 50
	 * credits.
	 */
	private static SwitchInfo info(User user) {
		SwitchInfo info = new SwitchInfo();
		info.stuGuid = user.GUID_ID;
		info.storeGuid = "s1";
		info.Extends = "";
		return info;
	}

	@Test
	public void realGoodsAndTheCreditGate() throws Exception {
		// 250 credits less the notebook's 200 leave the 50 that are checked below.
		server.awardCredits(loggedIn("credit3").LOGINID, 250);
		User user = login("credit3");
		CreditsActivity_ shop = start(CreditsActivity_.class, null);
		GridView real = (GridView) shop.findViewById(R.id.switchRealGridView);
		waitFor("the real goods", () -> real.getCount() == 2);
		assertNotNull(findText(real.getAdapter().getView(0, null, real), "笔记本"));

		// The second real good costs more than the credits held, so its button is disabled.
		assertFalse(open(real, 1).isEnabled());
		// Opening the item shows a dialog whose remark field carries the delivery address into the
		// record's Extends.
		Button exchange = open(real, 0);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRemark)).setText("湖北武汉");
		exchange.performClick();
		waitFor("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		SwitchRecorder record = WebServiceByRest.CreditsConsumeRecFindList(user.GUID_ID, "0", "9").get(0);
		assertEquals("笔记本|湖北武汉|50", record.Name + "|" + record.Extends + "|" + fromServer("credit3").Integral);

		// spent on another phone: the cached credits still allow it, the server refuses
		SwitchInfo elsewhere = new SwitchInfo();
		elsewhere.stuGuid = user.GUID_ID;
		elsewhere.storeGuid = "s1";
		// This exchange goes straight to the server and spends the last 50 credits without the
		// app's user knowing.
		WebServiceByRest.SwitchGoods_byUser(elsewhere);
		open((GridView) shop.findViewById(R.id.switchGridView), 0).performClick();
		waitFor("the refusal", () -> "用户积分不足,请确认！".equals(ShadowToast.getTextOfLatestToast()));
		// The cached 50 still enable the button, but the server refuses, and the cached value is
		// left as it was.
		assertEquals(50, user.Integral);
		assertEquals(0, fromServer("credit3").Integral);
	}

	@Test
	public void dailySignInAndTasksThatSwitchTheTab() throws Exception {
		User user = loggedIn("task1");
		// MainActivity is built first so that the intent sent by a task can be handed to it
		// through newIntent.
		ActivityController<MainActivity> main = track(Robolectric.buildActivity(MainActivity.class).setup());
		CreditTaskActivity_ tasks = start(CreditTaskActivity_.class, null);
		View root = tasks.getWindow().getDecorView();
		waitFor("the daily tasks", () -> findText(root, "每日签到") != null);

		TextView sign = task(root, "每日签到", R.id.credittask_state_tv);
		assertEquals("去完成", sign.getText().toString());
		sign.performClick();
		waitFor("the sign-in", () -> "已完成".equals(task(root, "每日签到", R.id.credittask_state_tv).getText().toString()));
		assertEquals("签到成功,赠送5积分!", ShadowToast.getTextOfLatestToast());
		// The sign-in adds 5 credits, both to the cached user and on the server.
		assertEquals("5|5", user.Integral + "|" + fromServer("task1").Integral);
		// The 提问 task closes the task screen and sends the main screen an intent that selects the
		// answer tab.
		task(root, "提问", R.id.credittask_state_tv).performClick();
		assertTrue(tasks.isFinishing());
		main.newIntent(shadowOf(tasks).getNextStartedActivity());
		ImageView answerTab = (ImageView) main.get().findViewById(R.id.main_answer_tv);
		// The pressed drawable on the answer tab shows which tab was selected.
		assertEquals(R.drawable.btn_answer_press, shadowOf(answerTab.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void signInCountsOnceADay() throws Exception {
		User user = loggedIn("task2");
		// Two screens load the task list before either one signs in, so the second still offers
		// the sign-in.
		CreditTaskActivity_ first = start(CreditTaskActivity_.class, null), second = start(CreditTaskActivity_.class, null);
		View one = first.getWindow().getDecorView(), two = second.getWindow().getDecorView();
		waitFor("both lists", () -> findText(one, "每日签到") != null && findText(two, "每日签到") != null);
		task(one, "每日签到", R.id.credittask_state_tv).performClick();
		waitFor("the sign-in", () -> user.Integral == 5);

		// The server refuses a second sign-in on the same day, and the credits stay at 5.
		task(two, "每日签到", R.id.credittask_state_tv).performClick();
		waitFor("the refusal", () -> "用户今日已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5|5", user.Integral + "|" + fromServer("task2").Integral);
		View again = start(CreditTaskActivity_.class, null).getWindow().getDecorView();
		waitFor("the list", () -> findText(again, "每日签到") != null);
		assertEquals("已完成", task(again, "每日签到", R.id.credittask_state_tv).getText().toString());
		// A fresh list shows the sign-in as done and leaves the row without a click listener.
		assertFalse(task(again, "每日签到", R.id.credittask_state_tv).hasOnClickListeners());
	}

	@Test
	public void advancedTasksShowStagesAndOpenTheProfile() throws Exception {
		loggedIn("task3");
		CreditTaskActivity_ tasks = start(CreditTaskActivity_.class, null);
		tasks.mViewPager.setCurrentItem(1);
		View root = tasks.getWindow().getDecorView();
		waitFor("the advanced tasks", () -> findText(root, "勤学好问") != null);

		// With no questions asked, the first stage reads 0 of 10 asked and offers 10 credits.
		assertEquals("0/10|+10", task(root, "勤学好问", R.id.credittask_count_tv).getText() + "|" + task(root, "勤学好问", R.id.credittask_score_tv).getText());
		// The state view stays invisible until a stage is reached.
		assertEquals(View.INVISIBLE, task(root, "勤学好问", R.id.credittask_state_tv).getVisibility());
		// 完善资料 opens the profile screen and closes the task screen.
		task(root, "完善资料", R.id.credittask_state_tv).performClick();
		assertEquals(PersonalInfoActivity_.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tasks.isFinishing());
	}

	@Test
	public void questionStagesPayTheirRewards() throws Exception {
		User user = loggedIn("task4");
		// 50 questions complete the last stage that the row shows.
		for (int i = 0; i < 50; i++) {
			assertTrue(WebServiceByRest.AddQuestionToServer(question(user)));
		}
		CreditTaskActivity_ tasks = start(CreditTaskActivity_.class, null);
		tasks.mViewPager.setCurrentItem(1);
		View root = tasks.getWindow().getDecorView();
		waitFor("the advanced tasks", () -> findText(root, "勤学好问") != null);
		// After 50 questions the row reads 50/50 with +60 and 已完成, and the server holds 62
		// credits.
		assertEquals("50/50|+60|已完成|62", task(root, "勤学好问", R.id.credittask_count_tv).getText() + "|"
				+ task(root, "勤学好问", R.id.credittask_score_tv).getText() + "|"
				+ task(root, "勤学好问", R.id.credittask_state_tv).getText() + "|" + fromServer(user.LOGINID).Integral);
	}

	/** A view of a task's row, found by the task's name. */
	private static TextView task(View root, String name, int id) {
		// The task's name and the views of its row share one parent, so the lookup climbs from the
		// found name to that parent.
		return (TextView) ((View) findText(root, name).getParent()).findViewById(id);
	}

	/**
	 * Builds a question for grade g7 with QuestionType 5 and a random GUID, so that repeated calls
	 * never collide.
	 */
	private static Wenti question(User user) {
		Wenti question = new Wenti();
		question.GUID_ID = UUID.randomUUID().toString();
		question.TIWENREN = user.LOGINID;
		question.NIANJIID = "g7";
		question.QuestionType = 5;
		question.BIAOTI = "三角形内角和";
		return question;
	}

	/** Opens an item's exchange dialog from its grid; returns the dialog's button. */
	private static Button open(GridView grid, int position) {
		// The item click opens the exchange dialog after a posted step, so the looper is idled
		// before the dialog is read.
		grid.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		return (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnSwitch);
	}

	/** Logs in again, as the login screen does, and keeps the user as the app's. */
	private User login(String name) {
		// Assigning the fresh server copy makes later changes by the screens visible through the
		// returned object.
		return MyApplication.getInstance().user = fromServer(name);
	}

	/** An order for a card, as FragmentCardProduct sends it; returns the server's signed reply. */
	private static String order(User user, String card, String code) {
		// Fills in PayType 3, status 1 and the order code for the given card and user.
		PayRec rec = new PayRec();
		rec.GUID_ID = UUID.randomUUID().toString();
		rec.PayType = 3;
		rec.PGUID_ID = card;
		rec.Stu = user.LOGINID;
		rec.Status = 1;
		rec.OrderCode = code;
		// The token is the MD5 of the student, card and order code joined in that order, matching
		// what the server signs.
		rec.AppToken = CommonUtil.stringToMD5(rec.Stu + rec.PGUID_ID + rec.OrderCode);
		String reply = WebServiceByRest.AddPayRecToServer(rec);
		// Replies that start with 1000| mean success; the whole reply is returned so a test can
		// replay it.
		assertTrue(reply.startsWith("1000|"));
		return reply;
	}
}
