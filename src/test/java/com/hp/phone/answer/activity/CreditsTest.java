package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CreditsTest extends AppTest {

	@Test
	public void coinBalanceAndTopUpRecordsShow() throws Exception {
		User user = loggedIn("coin1");
		assertTrue(server.payOrder(order(user, "c2")));
		CardProductActivity_ card = start(CardProductActivity_.class, null);
		card.mViewPager.setCurrentItem(1);
		ListView records = (ListView) card.findViewById(R.id.idListCharge);
		waitFor("the records", () -> records.getVisibility() == View.VISIBLE && records.getCount() == 1);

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
		cards.performItemClick(null, 1, 1);
		card.findViewById(R.id.btn_buy).performClick();
		waitFor("the payment", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("未支付"));

		List<PayRec> orders = WebServiceByRest.PayRecFindList(user.LOGINID, 0, 9);
		assertEquals(1, orders.size());
		assertEquals("c2|1|30.0", orders.get(0).PGUID_ID + "|" + orders.get(0).Status + "|" + orders.get(0).Cost);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(orders.get(0).OrderCode));
		StuCoin coin = WebServiceByRest.FindStuCoin(user.LOGINID);
		assertEquals("0.0|10", coin.Coin + "|" + coin.GiveCoin);
		CardProductActivity_ again = start(CardProductActivity_.class, null);
		ListView records = (ListView) again.findViewById(R.id.idListCharge);
		waitFor("the records", () -> records.getCount() == 1);
		assertNotNull(findText(records.getAdapter().getView(0, null, records), "待支付"));
		assertEquals("10", text(again, R.id.idGiveCoin));
	}

	@Test
	public void consumeRecordOpensItsQuestion() throws Exception {
		User user = loggedIn("coin3");
		Wenti question = new Wenti();
		question.GUID_ID = UUID.randomUUID().toString();
		question.TIWENREN = user.LOGINID;
		question.NIANJIID = "g7";
		question.QuestionType = 5;
		question.BIAOTI = "三角形内角和";
		assertEquals("1000", WebServiceByRest.AddQuestionToServerForCost(question));
		CardProductActivity_ card = start(CardProductActivity_.class, null);
		card.mViewPager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		ListView records = (ListView) card.findViewById(R.id.idListConsume);
		waitFor("the records", () -> records.getVisibility() == View.VISIBLE && records.getCount() == 1);

		View row = records.getAdapter().getView(0, null, records);
		assertNotNull(findText(row, "-2典币"));
		records.performItemClick(row, 0, 0);
		Intent opened = shadowOf(card).getNextStartedActivity();
		assertEquals(QuestionDetailActivity_.class.getName(), opened.getComponent().getClassName());
		assertEquals(question.GUID_ID, opened.getStringExtra("gui_id"));
	}

	@Test
	public void enoughCreditsExchangeForCoins() throws Exception {
		server.awardCredits(loggedIn("credit1").LOGINID, 60);
		User user = login("credit1");
		CreditsActivity_ shop = start(CreditsActivity_.class, null);
		GridView goods = (GridView) shop.findViewById(R.id.switchGridView);
		waitFor("the goods", () -> goods.getCount() == 2);

		Button exchange = open(goods, 0);
		assertEquals("立即兑换", exchange.getText().toString());
		exchange.performClick();
		waitFor("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		User saved = login("credit1");
		assertEquals("10|5", saved.Integral + "|" + saved.Coin);
		assertEquals("10|5", user.Integral + "|" + user.Coin);
		Button tooFew = open(goods, 1);
		assertEquals("积分不足", tooFew.getText().toString());
		assertFalse(tooFew.isEnabled());
	}

	@Test
	public void exchangeRecordsPageByNine() throws Exception {
		User user = loggedIn("credit2");
		server.awardCredits(user.LOGINID, 500);
		for (int i = 0; i < 10; i++) {
			SwitchInfo info = new SwitchInfo();
			info.stuGuid = user.GUID_ID;
			info.storeGuid = "s1";
			info.Extends = "";
			assertEquals("1000|兑换成功", WebServiceByRest.SwitchGoods_byUser(info));
		}
		CreditsActivity_ shop = start(CreditsActivity_.class, null);
		shop.findViewById(R.id.idMyGoods).performClick();
		CreditsConsumeActivity_ records = start(CreditsConsumeActivity_.class, shadowOf(shop).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = records.mRefreshListView.getRefreshableView();
		waitFor("the first page", () -> list.getCount() == 9);

		assertNotNull(findText(list.getAdapter().getView(0, null, list), "-50积分"));
		list.setSelection(8);
		ShadowLooper.idleMainLooper();
		drag(records.mRefreshListView, -400);
		waitFor("the next page", () -> list.getCount() == 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(10, list.getCount());
	}

	@Test
	public void realGoodsAndTheCreditGate() throws Exception {
		server.awardCredits(loggedIn("credit3").LOGINID, 250);
		User user = login("credit3");
		CreditsActivity_ shop = start(CreditsActivity_.class, null);
		GridView real = (GridView) shop.findViewById(R.id.switchRealGridView);
		waitFor("the real goods", () -> real.getCount() == 2);
		assertNotNull(findText(real.getAdapter().getView(0, null, real), "笔记本"));

		assertFalse(open(real, 1).isEnabled());
		Button exchange = open(real, 0);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRemark)).setText("湖北武汉");
		exchange.performClick();
		waitFor("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		SwitchRecorder record = WebServiceByRest.CreditsConsumeRecFindList(user.GUID_ID, "0", "9").get(0);
		assertEquals("笔记本|湖北武汉|50", record.Name + "|" + record.Extends + "|" + login("credit3").Integral);

		// spent elsewhere: the screen's cached credits let the button on, the server refuses
		SwitchInfo elsewhere = new SwitchInfo();
		elsewhere.stuGuid = user.GUID_ID;
		elsewhere.storeGuid = "s1";
		WebServiceByRest.SwitchGoods_byUser(elsewhere);
		MyApplication.getInstance().user = user;
		open((GridView) shop.findViewById(R.id.switchGridView), 0).performClick();
		waitFor("the refusal", () -> "用户积分不足,请确认！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, user.Integral);
		assertEquals(0, login("credit3").Integral);
	}

	/** Opens an item's exchange dialog from its grid; returns the dialog's button. */
	private static Button open(GridView grid, int position) {
		grid.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		return (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnSwitch);
	}

	/** A finger drag on the view by dy pixels. */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Logs in again through the facade, as the login screen does, and keeps the user as the app's. */
	private User login(String name) {
		User user = (User) WebServiceByRest.attmptLoginServer(name, CommonUtil.stringToMD5("secret1"), DeviceInfo.getDeviceInfo(app));
		MyApplication.getInstance().user = user;
		return user;
	}

	/** An order for a card, as FragmentCardProduct sends it; returns its order code. */
	private static String order(User user, String card) {
		PayRec rec = new PayRec();
		rec.GUID_ID = UUID.randomUUID().toString();
		rec.PayType = 3;
		rec.PGUID_ID = card;
		rec.Stu = user.LOGINID;
		rec.Status = 1;
		rec.OrderCode = String.valueOf(System.nanoTime());
		rec.AppToken = CommonUtil.stringToMD5(rec.Stu + rec.PGUID_ID + rec.OrderCode);
		assertTrue(WebServiceByRest.AddPayRecToServer(rec).startsWith("1000|"));
		return rec.OrderCode;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
