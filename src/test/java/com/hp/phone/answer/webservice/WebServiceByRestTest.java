/*
 * Calls WebServiceByRest's static methods against the backend that AppTest exposes as server, with
 * one test per feature area: accounts, questions, help questions, circles, campaigns, coins,
 * credits, chat and uploads. These are followed by the reply codes, an unreachable service, paging
 * with filters, and the "1000|n" replies. Users come from the inherited loggedIn, and entities are
 * built by the helper factories at the end with random UUIDs, so tests do not share rows. The
 * server object also plays the other side: it answers, features, pays orders, sends teacher
 * messages, and reads or edits stored questions. The code-to-text maps are read by reflection from
 * each screen's static fields, so the assertions check the text a user would see.
 */
package com.hp.phone.answer.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.hp.phone.answer.webservice.WebServiceByRest.*;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.activity.AskActivity;
import com.hp.phone.answer.activity.CreditsActivity;
import com.hp.phone.answer.activity.FragmenQuiz;
import com.hp.phone.answer.activity.FragmentCardProduct;
import com.hp.phone.answer.activity.RegisterActivity;
import com.hp.phone.answer.entity.Area;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CampaigReply;
import com.hp.phone.answer.entity.Chase;
import com.hp.phone.answer.entity.ChatMsgEntity;
import com.hp.phone.answer.entity.Circle;
import com.hp.phone.answer.entity.CircleReply;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.entity.Collect;
import com.hp.phone.answer.entity.ConsumeRec;
import com.hp.phone.answer.entity.CreditTaskInfo;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.HelpDaAn;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.PayCardProduct;
import com.hp.phone.answer.entity.PayCoinWenti;
import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.answer.entity.SwitchInfo;
import com.hp.phone.answer.entity.SwitchRecorder;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.SystemProperties;

import org.junit.Test;
import org.kobjects.base64.Base64;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The app's web service calls through its own WebServiceByRest facade against the backend
 * replacement: one test per group of calls, then the rules the client rests on.
 */
public class WebServiceByRestTest extends AppTest {

	/**
	 * An empty Expand list, meaning no filter, shared by every list call that needs one.
	 */
	private static final ArrayList<Expand> NO_FILTER = new ArrayList<Expand>();

	@Test
	public void accountRegisterLoginUpdatePasswordAndSignIn() throws Exception {
		// IsUserHere is true before the name is registered and false after it.
		assertTrue(IsUserHere("xiaoming"));
		String code = PhoneSendCode("13800000001");
		assertEquals(server.smsCode("13800000001"), code);
		register("xiaoming", "secret1", "13800000001");
		assertFalse(IsUserHere("xiaoming"));
		// 1001 is the code for an unknown name and 1002 for a wrong password; a failure comes back
		// as an Integer code and a success as a User, hence the cast in login.
		assertEquals(1001, attmptLoginServer("nobody", md5("secret1"), appId()));
		assertEquals(1002, attmptLoginServer("xiaoming", md5("wrong"), appId()));
		User user = login("xiaoming", "secret1");
		// The stored password is the MD5 of the plain one, and a new account starts with 10 gift
		// coins.
		assertEquals(md5("secret1"), user.LOGINPWD);
		assertEquals(10, user.GiveCoin);

		// PersonalInfoActivity: grade and city from the dictionaries (a subject or city names its parent
		// in FIRSTCODE), then the whole profile; PwdEditActivity: the whole user with MD5(new)
		Nianji grade = null;
		// Keeps the last grade named 初二; the later dereference fails with NullPointerException if
		// none matches.
		for (Nianji n : getNianji()) {
			grade = "初二".equals(n.NIANJINAME) ? n : grade;
		}
		assertNotNull(grade.ISFIRST);
		boolean math = false;
		for (Nianji subject : getSubject()) {
			// A subject belongs to a grade when its FIRSTCODE equals the grade's GUID_ID.
			math |= grade.GUID_ID.equals(subject.FIRSTCODE) && "数学".equals(subject.NIANJINAME);
		}
		assertTrue(math);
		Area province = getSheng().get(0), city = null;
		for (Area a : getCity()) {
			// Keeps the first city whose FIRSTCODE is the first province's GUID_ID.
			city = city == null && province.GUID_ID.equals(a.FIRSTCODE) ? a : city;
		}
		user.USNAME = "小明";
		user.EMAIL = "xm@example.com";
		user.XINGBIE = "女";
		user.NIANJI = grade.GUID_ID;
		user.NIANJINAME = grade.NIANJINAME;
		user.SHENG = province.GUID_ID;
		user.SHENGNAME = province.ARENAME;
		user.CITY = city.GUID_ID;
		user.CITYNAME = city.ARENAME;
		assertTrue(UpdateUserToServer(user));
		user.LOGINPWD = md5("newpass");
		// The password update sends the whole user with the new MD5 in LOGINPWD and answers the
		// text 1001 on success; after it, the old password gets 1002.
		assertEquals("1001", UpdateUserPwdToServer(user));
		assertEquals(1002, attmptLoginServer("xiaoming", md5("secret1"), appId()));
		User again = login("xiaoming", "newpass");
		assertEquals("小明", again.USNAME);
		assertEquals("女", again.XINGBIE);
		assertEquals(city.ARENAME, again.CITYNAME);
		assertEquals(20, again.Integral);

		// forgotten password (RegisterActivity): the code goes to the account's phone, the new password is plain
		code = SendCodeBySetPwd("xiaoming");
		assertEquals(server.smsCode("13800000001"), code);
		user.LOGINPWD = "third1";
		assertEquals("1001", UpdateUserPwdToServer(user));

		// daily sign-in (FragmenQuiz)
		String appInfo = SystemProperties.getInstance().getProductModel();
		// UserIsSignByStu answers 1002 before the day's sign-in and 1003 after it; the sign-in
		// token is the MD5 of GUID_ID followed by the product model.
		assertEquals("1002", UserIsSignByStu(user.GUID_ID));
		assertEquals("1000|5", userSignGiveCredit(user.GUID_ID, appInfo, md5(user.GUID_ID + appInfo)));
		assertEquals("1003", UserIsSignByStu(user.GUID_ID));
		// 25 is the 20 from before plus the 5 named in the 1000|5 reply.
		assertEquals(25, login("xiaoming", "third1").Integral);

		// a QQ user completing a phone number (RegisterActivity)
		User qq = new User();
		qq.QQID = "12345";
		qq.MachineInfo = appInfo;
		qq.AppID = appId();
		qq.AppToken = md5(qq.QQID + qq.MachineInfo + qq.AppID);
		// Without a phone the QQ login answers 1001; with one it returns a User whose LOGINID is
		// that phone.
		assertEquals(1001, attmptLogin_ByQQ(qq));
		qq.Phone = "13900000002";
		User qqUser = (User) attmptLogin_ByQQ(qq);
		assertEquals("13900000002", qqUser.LOGINID);
		assertEquals("12345", qqUser.QQID);
	}

	@Test
	public void questionsAskListAnswerChaseUrgeRateCollectDelete() throws Exception {
		User user = loggedIn("xiaohong");
		Wenti first = wenti(user, "g8-2", "数学", "解方程 x+1=2", 5);
		Wenti second = wenti(user, "g8-3", "英语", "translate apple", 6);
		assertEquals("1000", AddQuestionToServerForCost(first));
		assertEquals("1000", AddQuestionToServerForCost(second));
		// Paging is skip and take, newest first: skip 0 take 1 gives the second question, and skip
		// 1 gives the first.
		ArrayList<WentiAndDaan> page = getWenTiAndDaan(user.LOGINID, 0, 1, NO_FILTER);
		assertEquals(1, page.size());
		assertEquals(second.GUID_ID, page.get(0).wenti.GUID_ID);
		page = getWenTiAndDaan(user.LOGINID, 1, 9, NO_FILTER);
		assertEquals(1, page.size());
		assertEquals("解方程 x+1=2", page.get(0).wenti.BIAOTI);
		// STATE 1 marks an unanswered question and 3 an answered one; with no follow-up, the chase
		// comes back with a null GUID_ID.
		assertEquals(1, page.get(0).wenti.STATE);
		assertNull(page.get(0).chase.GUID_ID);

		assertTrue(pushQuestionByGuid(first.GUID_ID));
		// URGE on the stored question counts the urge calls, including the one that got no urge.
		assertEquals(1, server.question(first.GUID_ID).get("URGE").getAsInt());
		assertTrue(server.answerQuestion(first.GUID_ID, "x=1", null, null, "kp1"));
		WentiAndDaan detail = getWentiByID(first.GUID_ID);
		assertEquals(3, detail.wenti.STATE);
		assertEquals("x=1", detail.wenti.D_DAANCON);
		assertTrue(detail.wenti.D_CONTENTS.contains("x=1"));
		assertEquals("kp1", detail.wenti.D_ZHISHIDIAN);

		Chase chase = new Chase();
		chase.GUID_ID = UUID.randomUUID().toString();
		chase.WENTI_ID = first.GUID_ID;
		chase.WENTICON = "为什么减1？";
		assertTrue(addChaseToServer(chase));
		assertTrue(pushQuestionByGuid(first.GUID_ID));
		assertTrue(server.answerQuestion(first.GUID_ID, "两边同时减1", null, null, null));
		// The answer after the follow-up fills the chase's reply, while the question keeps its
		// first answer.
		detail = getWentiByID(first.GUID_ID);
		assertEquals("为什么减1？", detail.chase.WENTICON);
		assertEquals(3, detail.chase.STATE);
		assertEquals("两边同时减1", detail.chase.D_DAANCON);
		assertEquals("x=1", detail.wenti.D_DAANCON);
		assertTrue(pushQuestionByGuid(first.GUID_ID)); // "1002": already answered, no urge
		assertEquals(2, server.question(first.GUID_ID).get("URGE").getAsInt());

		assertTrue(addQuestionPingjia(first.GUID_ID, "5"));
		assertEquals(5, getWentiByID(first.GUID_ID).wenti.D_PINGJIA);
		Collect collect = new Collect();
		collect.GUID_ID = UUID.randomUUID().toString();
		collect.WENTI_ID = first.GUID_ID;
		collect.COLLECTMAN = user.LOGINID;
		assertTrue(AddCollectToServer(collect));
		ArrayList<WentiAndDaan> collected = FindCollectByUserName(user.LOGINID, 0, 9, NO_FILTER);
		assertEquals(1, collected.size());
		assertEquals("两边同时减1", collected.get(0).chase.D_DAANCON);
		// In the user's own list, IsCollect is 1 while the question is collected.
		assertEquals(1, getWenTiAndDaan(user.LOGINID, 1, 9, NO_FILTER).get(0).wenti.IsCollect);
		assertTrue(CancelCollectToServer(user.LOGINID, first.GUID_ID));
		assertEquals(0, FindCollectByUserName(user.LOGINID, 0, 9, NO_FILTER).size());

		// featured, related by knowledge point, search
		assertEquals(0, FindJingCaiByNianJi(null, 0, 9, NO_FILTER).size());
		assertTrue(server.feature(first.GUID_ID));
		assertEquals(first.GUID_ID, FindJingCaiByNianJi(null, 0, 9, NO_FILTER).get(0).wenti.GUID_ID);
		assertEquals(first.GUID_ID, FindListCaiByZhiShiDian("kp1", 0, 9).get(0).wenti.GUID_ID);
		assertEquals("解方程 x+1=2", getSearchResult("11", "11", "方程").get(0).STEM);

		assertTrue(DeleteQuestionByID(second.GUID_ID));
		// Deleting removes the stored row itself, not only its place in the list.
		assertNull(server.question(second.GUID_ID));
		assertEquals(1, getWenTiAndDaan(user.LOGINID, 0, 9, NO_FILTER).size());

		// older than 90 days: an answered question without a follow-up, then one more, which the list still holds
		Wenti old = wenti(user, "g8-2", "数学", "旧问题一", 7);
		Wenti oldAnswered = wenti(user, "g8-2", "数学", "旧问题二", 7);
		assertEquals("1000", AddORCQuestionToServer(old));
		assertEquals("1000", AddORCQuestionToServer(oldAnswered));
		server.answerQuestion(oldAnswered.GUID_ID, "答案", null, null, null);
		// SHIJIAN is rewritten on the stored rows to put both questions past 90 days; the
		// older-questions list then runs newest first, so oldAnswered leads.
		server.question(old.GUID_ID).addProperty("SHIJIAN", "2020-01-01 08:00:00");
		server.question(oldAnswered.GUID_ID).addProperty("SHIJIAN", "2020-01-02 08:00:00");
		ArrayList<WentiAndDaan> older = getWenTiAndDaan_before90days(user.LOGINID, 0, 9, NO_FILTER);
		assertEquals(2, older.size());
		assertEquals(oldAnswered.GUID_ID, older.get(0).wenti.GUID_ID);
		assertNull(older.get(0).chase.GUID_ID);
		assertEquals(old.GUID_ID, older.get(1).wenti.GUID_ID);
		// The current list and the 90-day list split the user's questions by SHIJIAN, so only
		// first remains in the current one.
		assertEquals(1, getWenTiAndDaan(user.LOGINID, 0, 9, NO_FILTER).size());
		assertTrue(DeleteQuestionByID_before90days(old.GUID_ID));
		assertEquals(1, getWenTiAndDaan_before90days(user.LOGINID, 0, 9, NO_FILTER).size());
	}

	@Test
	public void helpAskAnswerAdoptAndDelete() throws Exception {
		User asker = loggedIn("asker");
		TCH_ANSWER help = new TCH_ANSWER();
		help.GUID_ID = UUID.randomUUID().toString();
		help.TIWENREN_ID = asker.GUID_ID;
		help.TIWENREN_Name = asker.LOGINID;
		help.NIANJI = "初二";
		help.NIANJIID = "g8";
		help.XUEKE = "数学";
		help.XUEKEID = "g8-2";
		help.WENTICON = "三角形内角和是多少？";
		help.TUPIANURL = "";
		// A new help question starts in STATE 1 with no answers and comes back with the asker's
		// login id in TIWENREN_LoginId.
		assertEquals("1000", addHelpWenTi(help));
		TCH_ANSWER mine = getHelpWenTi_byUser(asker.GUID_ID, "0", "9", NO_FILTER).get(0);
		assertEquals("asker", mine.TIWENREN_LoginId);
		assertEquals(1, mine.STATE);
		assertEquals(0, mine.DAAN_Count);

		User helper = loggedIn("helper");
		List<String> answers = new ArrayList<String>();
		for (String text : new String[] { "180度", "一百八十度", "平角" }) {
			HelpDaAn answer = new HelpDaAn();
			answer.GUID_ID = UUID.randomUUID().toString();
			answer.AGUID_ID = help.GUID_ID;
			answer.BACK_ID = helper.GUID_ID;
			answer.BACK_LOGINID = helper.LOGINID;
			answer.TOUXIANG = "";
			answer.STATE = 1;
			answer.DAANCON = text;
			answer.SHIJIAN = DateTimeUtil.getCurTimeToStringWithSecond();
			assertEquals("1000", addHelpWenTiDaAn(answer));
			// HelpQuestionDetailActivity asks after each answer whether the "answer 3 times" task paid
			assertEquals(answers.size() < 2 ? "1002" : "1001|5", getAnswerCount(helper.GUID_ID));
			// With 0 and then 1 earlier answers the count reply is 1002; the third answer, with
			// answers.size() at 2, gets 1001|5.
			answers.add(answer.GUID_ID);
		}
		// The first argument selects by state: 1 lists open help questions, here with all three
		// answers counted.
		assertEquals(3, getHelpWenTi("1", "0", "9", NO_FILTER).get(0).DAAN_Count);
		List<HelpDaAn> list = getHelpDaAn(help.GUID_ID, "0", "9");
		// Answers come back newest first.
		assertEquals(Arrays.asList("平角", "一百八十度", "180度"),
				Arrays.asList(list.get(0).DAANCON, list.get(1).DAANCON, list.get(2).DAANCON));

		// Adopting an answer sets its STATE to 2 and moves it to the top, and the question leaves
		// the state-1 list for the state-2 one.
		assertTrue(caiNaHelpWenTi_byDaAn(answers.get(1)));
		list = getHelpDaAn(help.GUID_ID, "0", "9");
		assertEquals("一百八十度", list.get(0).DAANCON);
		assertEquals(2, list.get(0).STATE);
		assertEquals(0, getHelpWenTi("1", "0", "9", NO_FILTER).size());
		assertEquals(help.GUID_ID, getHelpWenTi("2", "0", "9", NO_FILTER).get(0).GUID_ID);

		// Only the asker's id deletes the question; the helper's call returns false and changes
		// nothing.
		assertFalse(DeleteHelpWenTiByID(help.GUID_ID, helper.GUID_ID));
		assertTrue(DeleteHelpWenTiByID(help.GUID_ID, asker.GUID_ID));
		assertEquals(0, getHelpWenTi_byUser(asker.GUID_ID, "0", "9", NO_FILTER).size());
	}

	@Test
	public void circlesPostReplyListAndDelete() throws Exception {
		User poster = loggedIn("poster");
		// Circle q2 starts with Counts 0, and each added topic raises it by one.
		assertEquals("数学天地", circle("q2").Name);
		assertEquals(0, circle("q2").Counts);
		CircleTopic older = topic(poster, "q2", "几何题求助", "2024-09-10 08:00:00");
		CircleTopic newer = topic(poster, "q2", "函数题分享", "2024-09-10 09:00:00");
		assertTrue(AddCircleTopic(older));
		assertTrue(AddCircleTopic(newer));
		assertEquals(2, circle("q2").Counts);
		// With order 2, topics come newest post first; with order 1, the topic just replied to
		// comes first and its Counts is its reply count.
		ArrayList<CircleTopic> byPost = GetCircleList_byBanKuai("q2", "2", "0", "18");
		assertEquals(Arrays.asList(newer.GUID_ID, older.GUID_ID), Arrays.asList(byPost.get(0).GUID_ID, byPost.get(1).GUID_ID));

		User replier = loggedIn("replier");
		CircleReply reply = new CircleReply();
		reply.GUID_ID = UUID.randomUUID().toString();
		reply.CIRGUID_ID = older.GUID_ID;
		reply.StuGuid = replier.GUID_ID;
		reply.StuLoginId = replier.LOGINID;
		reply.StuTouxiang = "";
		reply.IsShow = 1;
		reply.Context = "用内角和定理";
		reply.DateTime = DateTimeUtil.getCurTimeToStringWithSecond();
		assertTrue(AddRepaly_CircleTopic(reply));
		ArrayList<CircleTopic> byReply = GetCircleList_byBanKuai("q2", "1", "0", "18");
		assertEquals(older.GUID_ID, byReply.get(0).GUID_ID);
		assertEquals(1, byReply.get(0).Counts);
		assertEquals("用内角和定理", GetCircleTopicRepaly_byTopic(older.GUID_ID, "0", "18").get(0).Context);
		// The second argument is passed as the text null, the same as the screens send.
		assertEquals(2, GetCircleList_byUser(poster.GUID_ID, "null", "2", "0", "18").size());
		ArrayList<CircleTopic> replied = GetCircleTopicRepaly_byUser(replier.GUID_ID, "null", "2", "0", "18");
		assertEquals(1, replied.size());
		assertEquals("几何题求助", replied.get(0).Context);

		assertFalse(DeleteCircleByID(replier.GUID_ID, older.GUID_ID));
		// Only the poster may delete; the deletion also drops the topic from the replier's replied
		// list.
		assertTrue(DeleteCircleByID(poster.GUID_ID, older.GUID_ID));
		assertEquals(1, GetCircleList_byBanKuai("q2", "2", "0", "18").size());
		assertEquals(0, GetCircleTopicRepaly_byUser(replier.GUID_ID, "null", "2", "0", "18").size());
	}

	@Test
	public void campaignsListReplyAndReadReplies() throws Exception {
		User user = loggedIn("joiner");
		// Type 2 with null gives one list of campaigns, and type 4 filters by the circle guid: q2
		// holds 每周一题 and q1 does not.
		assertTrue(campaigns(2, "null").contains("互助达人评选"));
		assertFalse(campaigns(2, "null").contains("开学季征文"));
		assertTrue(campaigns(4, "q2").contains("每周一题"));
		assertFalse(campaigns(4, "q1").contains("每周一题"));
		assertTrue(campaigns(4, "q1").contains("开学季征文"));
		// The third argument caps the count; the page comes back with the newest DateTime first.
		List<CampaigInfo> circlePage = getCampaigInfoToService(4, "null", 3);
		assertEquals(3, circlePage.size());
		assertTrue(circlePage.get(0).DateTime.compareTo(circlePage.get(1).DateTime) > 0);

		CampaigReply reply = new CampaigReply();
		reply.GUID_ID = UUID.randomUUID().toString();
		reply.AGUID_ID = circlePage.get(0).GUID_ID;
		reply.IsShow = 1;
		reply.Context = "新学期要多提问";
		reply.LOGINID = user.LOGINID;
		reply.StuGuid = user.GUID_ID;
		reply.DateTime = DateTimeUtil.getCurTimeToStringWithSecond();
		// The campaign reply answers 1000 on success; afterwards the campaign's Counts is 1 and
		// the reply's TOUXIANG comes back empty.
		assertEquals("1000", GetCampaignReplyState(reply));
		List<CampaigReply> replies = getCampaigReplyList(reply.AGUID_ID, "0", "9");
		assertEquals("新学期要多提问", replies.get(0).Context);
		assertEquals("joiner", replies.get(0).LOGINID);
		assertEquals("", replies.get(0).TOUXIANG);
		assertEquals(1, getCampaigInfoToService(4, "null", 3).get(0).Counts);
	}

	@Test
	public void coinsRechargePayAndSpend() throws Exception {
		User user = loggedIn("payer");
		PayCardProduct card = null;
		for (PayCardProduct c : CardProdeuctFindList()) {
			// Keeps the card with GUID_ID c2, whose Cost is 30.
			card = c.GUID_ID.equals("c2") ? c : card;
		}
		assertEquals(30f, card.Cost, 0f);
		int expensive = 0;
		for (PayCoinWenti price : PayCoinWentiFindList()) {
			// Sums the prices for grade g8 with Type 2, giving 5, the same Coin each consume
			// record shows below.
			expensive += price.NIANJIID.equals("g8") && price.Type == 2 ? price.Coin : 0;
		}
		assertEquals(5, expensive);
		PayRec order = new PayRec();
		order.GUID_ID = UUID.randomUUID().toString();
		order.PayType = 3;
		order.PGUID_ID = "c2";
		order.Stu = user.LOGINID;
		order.Status = 1;
		order.OrderCode = "20240901120000123";
		// AppToken is the MD5 of Stu, PGUID_ID and OrderCode concatenated in that order.
		order.AppToken = md5(order.Stu + order.PGUID_ID + order.OrderCode);
		// The reply is code|amount|signature, where the signature is the MD5 of the code, the
		// amount and the order's GUID_ID.
		String[] tip = AddPayRecToServer(order).split("\\|");
		assertEquals("1000", tip[0]);
		assertEquals("30", tip[1]);
		assertEquals(md5(tip[0] + tip[1] + order.GUID_ID), tip[2]);
		assertEquals(1, PayRecFindCount(user.LOGINID));
		PayRec rec = PayRecFindList(user.LOGINID, 0, 1).get(0);
		assertEquals(1, rec.Type);
		assertEquals(1, rec.Status);
		assertEquals(30f, rec.Cost, 0f);
		// The order stays at Status 1 and adds no coins until server.payOrder, after which it is
		// Status 2 with 30 coins and GiveCoin 13.
		assertEquals(0f, FindStuCoin(user.LOGINID).Coin, 0f);

		assertTrue(server.payOrder(order.OrderCode));
		assertEquals(2, PayRecFindList(user.LOGINID, 0, 1).get(0).Status);
		assertEquals(30f, FindStuCoin(user.LOGINID).Coin, 0f);
		assertEquals(13, FindStuCoin(user.LOGINID).GiveCoin);

		// asking spends the gift coins first, then the paid ones (AskActivity), and writes a record each
		for (int i = 0; i < 3; i++) {
			assertEquals("1000", AddQuestionToServerForCost(wenti(user, "g8-2", "数学", "问题" + i, 6)));
		}
		// The three questions cost 15: the 13 gift coins go first, and the other 2 come out of the
		// 30 paid ones, leaving 28.
		assertEquals(0, FindStuCoin(user.LOGINID).GiveCoin);
		assertEquals(28f, FindStuCoin(user.LOGINID).Coin, 0f);
		assertEquals(3, ConsumeRecFindCount(user.LOGINID));
		// A consume record holds ConsuType 1, the 5 coins spent, and the question's BIANHAO as
		// stored.
		ConsumeRec spent = ConsumeRecFindList(user.LOGINID, 0, 3).get(0);
		assertEquals(1, spent.ConsuType);
		assertEquals(5, spent.Coin);
		assertEquals(server.question(spent.WentiGuid).get("BIANHAO").getAsString(), spent.WentiBianHao);
	}

	@Test
	public void creditsTasksStoreExchangeAndRecords() throws Exception {
		User user = loggedIn("earner");
		// Tasks are asked for by an action-id range: 1000 to 3000 holds daily tasks such as 1001
		// but not 3001, and 3000 to 6000 holds 3002 with its three parts.
		List<CreditTaskInfo> daily = getSignTaskList(user.GUID_ID, user.LOGINID, 1000, 3000);
		assertEquals("no", task(daily, 1001).getCycleSchedule());
		assertNull(task(daily, 3001));
		List<CreditTaskInfo> advanced = getSignTaskList(user.GUID_ID, user.LOGINID, 3000, 6000);
		assertEquals(3, task(advanced, 3002).mPartTaskList.size());
		assertEquals(10, task(advanced, 3002).mPartTaskList.get(0).RAction);

		String appInfo = SystemProperties.getInstance().getProductModel();
		assertEquals("1000|5", userSignGiveCredit(user.GUID_ID, appInfo, md5(user.GUID_ID + appInfo)));
		for (int i = 0; i < 20; i++) {
			assertEquals("1000", AddORCQuestionToServer(wenti(user, "g8-2", "数学", "第" + i + "题", 7)));
		}
		daily = getSignTaskList(user.GUID_ID, user.LOGINID, 1000, 3000);
		// After the sign-in and 20 OCR questions, both daily tasks read yes and 3002 has counted
		// all 20 actions.
		assertEquals("yes", task(daily, 1001).getCycleSchedule());
		assertEquals("yes", task(daily, 1002).getCycleSchedule());
		assertEquals(20, task(getSignTaskList(user.GUID_ID, user.LOGINID, 3000, 6000), 3002).getActionCount());

		assertTrue(goods("1").contains("s1"));
		assertFalse(goods("1").contains("s3"));
		assertTrue(goods("2").contains("s3"));
		// Before the profile fields below are saved, the exchange answers 1003; after they are
		// saved, the reply's second part reads 兑换成功.
		assertEquals("1003", SwitchGoods_byUser(exchange(user, "s1")));
		user.USNAME = "积分王";
		user.EMAIL = "jf@example.com";
		user.NIANJI = "g8";
		user.SHENG = "p11";
		user.CITY = "p11-1";
		assertTrue(UpdateUserToServer(user));
		String reply = SwitchGoods_byUser(exchange(user, "s1"));
		assertEquals("兑换成功", reply.split("\\|")[1]);
		User after = login(user.LOGINID, "secret1");
		// The sum comes to 57, less the 50 credits recorded for the exchange, so 7; the 5 coins
		// match the goods named 5典币.
		assertEquals(5 + 2 + 10 + 20 + 20 - 50, after.Integral);
		assertEquals(5, after.Coin);
		ArrayList<SwitchRecorder> records = CreditsConsumeRecFindList(user.GUID_ID, "0", "9");
		assertEquals(1, records.size());
		assertEquals("5典币", records.get(0).Name);
		assertEquals(50, records.get(0).Credit);
		assertEquals(1, records.get(0).State);
	}

	@Test
	public void chatSendReceiveReadAndDelete() throws Exception {
		User user = loggedIn("chatter");
		// The update flag stays false after the student's own message and turns true only after a
		// teacher message, until CancelMsgUpdataState clears it.
		assertFalse(IsChatMsgUpdata(user.LOGINID));
		ChatMsgEntity mine = new ChatMsgEntity();
		mine.GUID_ID = UUID.randomUUID().toString();
		mine.setName(user.LOGINID);
		mine.setDate(DateTimeUtil.getCurTimeToStringWithSecond());
		mine.setText("老师好");
		assertTrue(MSG_Add(mine));
		assertFalse(IsChatMsgUpdata(user.LOGINID));
		server.teacherMessage(user.LOGINID, "王老师", "你好，请讲");
		assertTrue(IsChatMsgUpdata(user.LOGINID));
		int count = FindChatMsgCount(user.LOGINID);
		assertEquals(2, count);
		ArrayList<ChatMsgEntity> list = MSG_FindList(user.LOGINID, 0, count);
		assertEquals("老师好", list.get(0).getText());
		// getMsgType is false for the student's message and true for the teacher's, and the list
		// runs oldest first.
		assertFalse(list.get(0).getMsgType());
		assertEquals("你好，请讲", list.get(1).getText());
		assertTrue(list.get(1).getMsgType());
		assertTrue(CancelMsgUpdataState(user.LOGINID));
		assertFalse(IsChatMsgUpdata(user.LOGINID));
		assertTrue(MSG_Delete(mine.GUID_ID));
		assertEquals(1, FindChatMsgCount(user.LOGINID));
	}

	@Test
	public void uploadAvatarAndServeFilesBack() throws Exception {
		User user = loggedIn("avatar");
		// 301 bytes of varied values (i*7 cut to a byte), so a wrong round trip shows in the byte
		// comparison.
		byte[] picture = new byte[301];
		for (int i = 0; i < picture.length; i++) {
			picture[i] = (byte) (i * 7);
		}
		String url = UpLoadFile(Base64.encode(picture), ".jpg");
		assertTrue(url, url.startsWith("127.0.0.1:" + server.port() + "/") && url.endsWith(".jpg"));
		assertArrayEquals(picture, fetch(url));
		user.TOUXIANG = url;
		assertTrue(UpdateUserToServer(user));
		assertEquals(url, login(user.LOGINID, "secret1").TOUXIANG);

		// a teacher's picture and weike come back as file URLs without scheme, served over GET
		Wenti wenti = wenti(user, "g8-2", "数学", "画图题", 7);
		assertEquals("1000", AddORCQuestionToServer(wenti));
		byte[] zip = "PK weike".getBytes("UTF-8");
		server.answerQuestion(wenti.GUID_ID, "见图", picture, zip, null);
		Wenti answered = getWentiByID(wenti.GUID_ID).wenti;
		assertArrayEquals(picture, fetch(answered.D_TUPIANURL));
		assertArrayEquals(zip, fetch(answered.D_VIDEOURL));
	}

	@Test
	public void replyCodesTheClientMapsToMessages() throws Exception {
		User user = loggedIn("coder");
		// The code is turned into a String because the RegisterActivity map is looked up with
		// string keys.
		Map<?, ?> register = messages(RegisterActivity.class, "sRegisterStatus");
		User other = new User();
		other.LOGINID = "coder";
		other.LOGINPWD = "x";
		other.Phone = "13700000000";
		assertEquals("账号已存在！", register.get("" + RegisterStuForSimple(other)));
		other.LOGINID = "nobody";
		other.Phone = user.Phone;
		assertEquals("手机号已存在！", register.get("" + RegisterStuForSimple(other)));
		other.Phone = null;
		assertEquals("数据不完整！", register.get("" + RegisterStuForSimple(other)));
		// 1001 from both code senders, here for a phone already registered and for an unknown
		// account.
		assertEquals("1001", PhoneSendCode(user.Phone));
		assertEquals("1001", SendCodeBySetPwd("nobody"));
		assertEquals("账号不存在,请确定", messages(RegisterActivity.class, "sPwdResultStatus").get(UpdateUserPwdToServer(other)));

		Map<?, ?> ask = messages(AskActivity.class, "sResultStatus");
		Wenti noPlan = wenti(user, "g8-2", "数学", "无方案", 5);
		noPlan.NIANJIID = "g0";
		// Grade g0 has no price plan, so the question is refused before any coins move.
		assertEquals("该问题扣费方案不存在", ask.get(AddQuestionToServerForCost(noPlan)));
		// With the 10 gift coins a new account holds, two questions at 5 go through and the third
		// finds too few coins.
		for (int i = 0; i < 2; i++) {
			assertEquals("1000", AddQuestionToServerForCost(wenti(user, "g8-2", "数学", "贵", 6)));
		}
		assertEquals("账号典币不足,请确定", ask.get(AddQuestionToServerForCost(wenti(user, "g8-2", "数学", "贵", 6))));
		// A type-7 question with empty text maps to the retake-photo message.
		assertEquals("智能获取图片失败，请重新拍摄图片", messages(AskActivity.class, "mORCResultStatus")
				.get(AddORCQuestionToServer(wenti(user, "g8-2", "数学", "", 7))));
		assertFalse(pushQuestionByGuid("no-such-question"));
		assertFalse(addQuestionPingjia("no-such-question", "5"));
		Collect collect = new Collect();
		collect.WENTI_ID = "no-such-question";
		collect.COLLECTMAN = user.LOGINID;
		assertFalse(AddCollectToServer(collect));
		// An empty upload returns an empty string rather than a url.
		assertEquals("", UpLoadFile("", ".jpg"));

		Map<?, ?> sign = messages(FragmenQuiz.class, "sResultStatus");
		String appInfo = SystemProperties.getInstance().getProductModel(), token = md5(user.GUID_ID + appInfo);
		// A token that is not the MD5 of GUID_ID and the product model is refused, and a second
		// valid sign-in on the same day is refused too.
		assertEquals("appToken不合法", sign.get(userSignGiveCredit(user.GUID_ID, appInfo, "bad")));
		userSignGiveCredit(user.GUID_ID, appInfo, token);
		assertEquals("用户今日已签到", sign.get(userSignGiveCredit(user.GUID_ID, appInfo, token)));

		Map<?, ?> pay = messages(FragmentCardProduct.class, "sResultStatus");
		PayRec order = new PayRec();
		order.GUID_ID = UUID.randomUUID().toString();
		order.PGUID_ID = "c9";
		order.Stu = user.LOGINID;
		order.OrderCode = "1";
		order.AppToken = md5(order.Stu + order.PGUID_ID + order.OrderCode);
		// Plan c9 is unknown to the backend; c1 exists, but this order gets the 非法操作 message.
		assertEquals("服务器没有找到充值方案", pay.get(AddPayRecToServer(order)));
		order.PGUID_ID = "c1";
		assertEquals("非法操作", pay.get(AddPayRecToServer(order)));

		Map<?, ?> store = messages(CreditsActivity.class, "sResultStatus");
		SwitchInfo swap = exchange(user, "s9");
		assertEquals("该商品已经下架！", store.get(SwitchGoods_byUser(swap)));
		swap.stuGuid = "nobody";
		// With an unknown student guid, the same goods request maps to the unknown-user text
		// instead.
		assertEquals("用户不存在,请确认！", store.get(SwitchGoods_byUser(swap)));
	}

	@Test
	public void unreachableServiceReadsAsFailure() throws Exception {
		User user = loggedIn("offline");
		// Points the client at an address that does not answer, through the wenba.server system
		// property.
		System.setProperty("wenba.server", unreachableServer());
		User other = new User();
		other.LOGINID = "late";
		other.LOGINPWD = "secret1";
		other.Phone = "13600000000";
		// RegisterActivity takes any reply but an Integer code for a success
		assertEquals("注册失败！", messages(RegisterActivity.class, "sRegisterStatus").get("" + RegisterStuForSimple(other)));
		// AskActivity and FragmentMyCoin keep the balance they show unless a StuCoin comes back
		assertNull(FindStuCoin(user.LOGINID));
		// ChatActivity drops the message from the list only once the delete succeeded
		assertFalse(MSG_Delete(UUID.randomUUID().toString()));
	}

	@Test
	public void pagingAndExpandFilters() throws Exception {
		List<String> all = teachers(0, 99);
		// teachers(1, 2) equals elements 1 and 2 of the full list, so the first argument skips and
		// the second takes.
		assertEquals(all.subList(1, 3), teachers(1, 2));
		// A take larger than what is left returns the rest of the list.
		assertEquals(all.subList(2, all.size()), teachers(2, 18));
		assertEquals(GetCircleList("0", "99").get(2).GUID_ID, GetCircleList("2", "1").get(0).GUID_ID);

		User user = loggedIn("filter");
		// Even i gives math and odd i English, so 题0 and 题2 are math.
		for (int i = 0; i < 4; i++) {
			String subject = i % 2 == 0 ? "g8-2" : "g8-3";
			AddORCQuestionToServer(wenti(user, subject, i % 2 == 0 ? "数学" : "英语", "题" + i, 7));
		}
		// FragmentEachAnswer prefixes each key with the table name; the help lists send the bare key
		ArrayList<Expand> math = new ArrayList<Expand>(Arrays.asList(new Expand("tch_wenti.XUEKEID", "g8-2", 1, "And")));
		ArrayList<WentiAndDaan> page = getWenTiAndDaan(user.LOGINID, 0, 9, math);
		// The filtered page runs newest first, and skip 1 take 1 leaves only 题0.
		assertEquals(Arrays.asList("题2", "题0"), Arrays.asList(page.get(0).wenti.BIAOTI, page.get(1).wenti.BIAOTI));
		page = getWenTiAndDaan(user.LOGINID, 1, 1, math);
		assertEquals(1, page.size());
		assertEquals("题0", page.get(0).wenti.BIAOTI);
		ArrayList<Expand> byName = new ArrayList<Expand>(Arrays.asList(new Expand("tch_wenti.XUEKE", "英语", 1, "And"),
				new Expand("tch_wenti.NIANJIID", "g8", 1, "And")));
		// Two And filters match both English questions of grade g8.
		assertEquals(2, getWenTiAndDaan(user.LOGINID, 0, 9, byName).size());

		TCH_ANSWER help = new TCH_ANSWER();
		help.GUID_ID = UUID.randomUUID().toString();
		help.TIWENREN_ID = user.GUID_ID;
		help.TIWENREN_Name = user.LOGINID;
		help.NIANJIID = "g9";
		help.XUEKEID = "g9-5";
		addHelpWenTi(help);
		assertEquals(1, getHelpWenTi("1", "0", "9",
				new ArrayList<Expand>(Arrays.asList(new Expand("NIANJIID", "g9", 1, "And")))).size());
		assertEquals(0, getHelpWenTi("1", "0", "9",
				new ArrayList<Expand>(Arrays.asList(new Expand("NIANJIID", "g8", 1, "And")))).size());
		// Skipping 1 of the single open help question leaves nothing.
		assertEquals(0, getHelpWenTi("1", "1", "9", NO_FILTER).size());
	}

	@Test
	public void thousandBarReplies() throws Exception {
		User user = loggedIn("bars");
		String appInfo = SystemProperties.getInstance().getProductModel();
		// a "1000|n" reply comes once per cycle, and n is what the state gained; a repeat gets the plain code
		assertEquals("1000|2", getShareAppInfoByStu(user.GUID_ID));
		assertEquals("1003", getShareAppInfoByStu(user.GUID_ID));
		// The 2 credits match the n in the share reply.
		assertEquals(2, login(user.LOGINID, "secret1").Integral);
		assertEquals("1000|1", UserSignGiveCoin(user.LOGINID, appInfo, appId()));
		assertEquals("1003", UserSignGiveCoin(user.LOGINID, appInfo, appId()));
		// 11 is one above the 10 gift coins a new account holds, the 1 from the sign-in reply;
		// that gift also shows as a pay record.
		assertEquals(11, FindStuCoin(user.LOGINID).GiveCoin);
		PayRec gift = PayRecFindList(user.LOGINID, 0, 9).get(0);
		assertEquals(2, gift.Type); // ChargeListAdapter shows a Type other than 1 as a sign-in gift
		assertEquals(1f, gift.Coin, 0f);
	}

	// ---- helpers ------------------------------------------------------------------------------

	private User login(String name, String password) {
		// A failed login returns an Integer code, so this cast throws ClassCastException instead
		// of returning null.
		return (User) attmptLoginServer(name, md5(password), appId());
	}

	private String appId() {
		return DeviceInfo.getDeviceInfo(app);
	}

	private static String md5(String text) {
		return CommonUtil.stringToMD5(text);
	}

	/** A question of grade 初二 as AskActivity builds it. */
	private static Wenti wenti(User user, String subjectId, String subject, String text, int type) {
		Wenti wenti = new Wenti();
		wenti.GUID_ID = UUID.randomUUID().toString();
		wenti.BIAOTI = text;
		wenti.SHIJIAN = DateTimeUtil.getCurTimeToStringWithSecond();
		wenti.STATE = 1;
		wenti.XIANSHISTATE = 2;
		wenti.TIWENREN = user.LOGINID;
		wenti.NIANJI = "初二";
		wenti.NIANJIID = "g8";
		wenti.XUEKE = subject;
		wenti.XUEKEID = subjectId;
		wenti.QuestionType = type;
		// Stem is set only for type 7, the type these tests send through AddORCQuestionToServer.
		if (type == 7) {
			wenti.Stem = text;
		}
		return wenti;
	}

	private static CircleTopic topic(User user, String circle, String text, String time) {
		CircleTopic topic = new CircleTopic();
		topic.GUID_ID = UUID.randomUUID().toString();
		topic.CGUID_ID = circle;
		topic.StuGuid = user.GUID_ID;
		topic.StuLoginId = user.LOGINID;
		topic.StuTouxiang = "";
		topic.IsShow = 1;
		topic.Context = text;
		topic.DateTime = time;
		topic.Img = "";
		return topic;
	}

	private static SwitchInfo exchange(User user, String goods) {
		SwitchInfo info = new SwitchInfo();
		info.stuGuid = user.GUID_ID;
		info.storeGuid = goods;
		info.Extends = "";
		return info;
	}

	private static List<String> goods(String scope) {
		return GetGoodsListForCredits(scope).stream().map(g -> g.GUID_ID).collect(Collectors.toList());
	}

	private static List<String> campaigns(int type, String guid) {
		return getCampaigInfoToService(type, guid, 9).stream().map(c -> c.Title).collect(Collectors.toList());
	}

	private static List<String> teachers(int skip, int take) {
		return FindTacherList(skip, take).stream().map(t -> t.NAME).collect(Collectors.toList());
	}

	private static Circle circle(String guid) {
		// The get call throws when the guid is not among the first 99 circles.
		return GetCircleList("0", "99").stream().filter(c -> c.GUID_ID.equals(guid)).findFirst().get();
	}

	private static CreditTaskInfo task(List<CreditTaskInfo> tasks, int actionId) {
		// Returns null for an absent task, so a test can assert that a task is missing from a
		// range.
		return tasks.stream().filter(t -> t.getActionId() == actionId).findFirst().orElse(null);
	}

	/** A screen's own map from reply codes to the texts it shows. */
	private static Map<?, ?> messages(Class<?> screen, String map) throws Exception {
		Field field = screen.getDeclaredField(map);
		field.setAccessible(true);
		// The maps are static fields, hence get(null).
		return (Map<?, ?>) field.get(null);
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL("http://" + url).openStream()) {
			return in.readAllBytes();
		}
	}
}
