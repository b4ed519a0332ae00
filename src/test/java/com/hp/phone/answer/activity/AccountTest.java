/*
 * Drives the account screens through their real views against the server field inherited from
 * AppTest. Each test registers or logs in, types and clicks, follows the activities that were
 * started and waits for toasts or finishing. It then checks both the screen and MyApplication's
 * user. Tests share static state: the umeng.qq.openid and wenba.server system properties,
 * LoginActivity's static flags and MyApplication.getInstance().user. So the After hook clears the
 * openid, and a test that swaps the server address puts it back. SMS codes are read with
 * server.smsCode only after the screen has asked for them.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Log in, register, recover and change the password, QQ login, log out, push. */
public class AccountTest extends AppTest {

	/**
	 * Toast awaited after requesting a code. The forgotten-password flow also shows it without a
	 * tap on the send button.
	 */
	private static final String CODE_SENT = "验证码已经发送到您的手机上，请注意查收";

	@After
	public void clearOpenid() {
		// Cleared after each test, so a later test's QQ button sees no openid;
		// qqSignInReplyWithoutOpenid relies on that at its start.
		System.clearProperty("umeng.qq.openid");
	}

	// ---- what a user does ---------------------------------------------------------------------

	@Test
	public void loginOpensQuizTabAndKeptLoginLogsInAtNextStart() throws Exception {
		// The account is created on the server first, so the login below hits an existing name.
		register("xiao ming", "secret1", "13800000001");
		LoginActivity login = start(LoginActivity.class, new Intent());
		((CheckBox) login.findViewById(R.id.login_auto_cb)).setChecked(true);
		MainActivity main = logIn(login, "xiao ming", "secret1");

		assertTrue(login.isFinishing());
		assertEquals("xiao ming", MyApplication.getInstance().user.LOGINID);
		assertTrue(main.findViewById(R.id.quiz_question_edit_img).isShown());

		// A fresh User stands for a new start. With auto-login checked, the login screen goes
		// straight to MainActivity and refills LOGINID from what was kept.
		MyApplication.getInstance().user = new User(); // the next start of the app
		follow(start(LoginActivity.class, new Intent()), MainActivity.class);
		assertEquals("xiao ming", MyApplication.getInstance().user.LOGINID);

		// With user null, a MainActivity started directly must send the user back to LoginActivity
		// instead of showing a main screen without a user.
		MyApplication.getInstance().user = null; // the system brings the main screen back in a new process
		follow(start(MainActivity.class, new Intent().putExtra("loginName", "xiao ming")), LoginActivity.class);
	}

	@Test
	public void registerWithTheSentCodeReturnsToLoginWithTheName() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_register_tv);
		// The request is kept so its extras can be checked and so it can be handed back to
		// receiveResult once registration finishes.
		Intent request = next(login);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		// forgetPwd 0 is the plain register mode, against 2 for QQ binding below. The default of
		// -1 makes a missing extra fail.
		assertEquals(0, request.getIntExtra("forgetPwd", -1));

		sendCode(reg, "13800000002");
		type(reg, R.id.registerValidata, server.smsCode("13800000002"));
		type(reg, R.id.registerName, "xiaohong");
		type(reg, R.id.registerPwd, "secret2");
		type(reg, R.id.registerPwdCheck, "secret2");
		click(reg, R.id.btnRegister);
		waitFor("registration", reg::isFinishing);
		// The finished screen's result is not delivered to the caller here unless the test passes
		// its code and intent to the login screen.
		shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());

		assertEquals("xiaohong", text(login, R.id.login_name_et));
		assertEquals("", text(login, R.id.login_pwd_et));
		// Asserted false under the message "name taken": after registration the server must no
		// longer offer the name.
		assertFalse("name taken", WebServiceByRest.IsUserHere("xiaohong"));
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() throws Exception {
		register("xiaogang", "secret1", "13800000003");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_name_et, "xiaogang");
		// With the name typed first, the register screen sends the code by itself to the phone
		// registered for it (13800000003), so sendCode is not used.
		click(login, R.id.login_forget_pwd_tv);
		RegisterActivity reg = follow(login, RegisterActivity.class);

		waitFor("code sent by name", () -> ShadowToast.showedToast(CODE_SENT));
		type(reg, R.id.registerValidata, server.smsCode("13800000003"));
		type(reg, R.id.registerPwd, "newpass1");
		type(reg, R.id.registerPwdCheck, "newpass1");
		click(reg, R.id.btnRegister);
		waitFor("reset", reg::isFinishing);
		assertTrue(ShadowToast.showedToast("修改密码成功"));

		// Reaching MainActivity with newpass1 proves the reset reached the server.
		logIn(login, "xiaogang", "newpass1");
	}

	@Test
	public void qqLoginBindsAPhoneThenBlocksPasswordChange() throws Exception {
		// Makes the QQ sign-in yield this openid; without it the sign-in fails, as the last test
		// shows.
		System.setProperty("umeng.qq.openid", "qq-openid-1");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_qq_btn);
		Intent request = next(login);
		RegisterActivity bind = follow(login, RegisterActivity.class);
		assertEquals(2, request.getIntExtra("forgetPwd", -1));
		assertEquals("qq-openid-1", request.getStringExtra("userName"));

		sendCode(bind, "13800000004");
		type(bind, R.id.registerValidata, server.smsCode("13800000004"));
		// In bind mode only the phone and code are filled; no name or password is typed.
		click(bind, R.id.btnRegister);
		waitFor("binding", bind::isFinishing);
		shadowOf(login).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		MainActivity main = follow(login, MainActivity.class);

		// The static flag stays set after the bind, and it is what blocks the password change
		// below.
		assertTrue(LoginActivity.isFromQQ);
		assertEquals("13800000004", MyApplication.getInstance().user.Phone);
		click(main, R.id.main_domain_tv);
		click(main, R.id.idModifyPaw);
		assertEquals("QQ登录的账号不能修改密码", ShadowToast.getTextOfLatestToast());
		// The refusal opens no PwdEditActivity.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void changedPasswordIsAcceptedAndKeptForTheNextStart() throws Exception {
		register("xiaoli", "secret1", "13800000010");
		LoginActivity login = start(LoginActivity.class, new Intent());
		((CheckBox) login.findViewById(R.id.login_auto_cb)).setChecked(true);
		MainActivity main = logIn(login, "xiaoli", "secret1");
		click(main, R.id.main_domain_tv);
		click(main, R.id.idModifyPaw);
		PwdEditActivity edit = follow(main, PwdEditActivity.class);

		String reachable = System.getProperty("wenba.server");
		// The first attempt goes to an unreachable server. The property is restored before the
		// retry, because the retry and the next start read it too.
		System.setProperty("wenba.server", unreachableServer()); // a failed change keeps the old password
		changePassword(edit, "secret1", "newpass1", "newpass1");
		waitFor("failure", () -> ShadowToast.showedToast("密码修改失败,请稍后重试！"));
		System.setProperty("wenba.server", reachable);
		// The retry uses a different password, newpass2. The auto-login at the next start succeeds
		// only if the kept password matches what the server accepted.
		changePassword(edit, "secret1", "newpass2", "newpass2");
		waitFor("change", edit::isFinishing);
		assertTrue(ShadowToast.showedToast("密码修改成功"));

		MyApplication.getInstance().user = new User(); // the next start of the app logs in with the kept new password
		follow(start(LoginActivity.class, new Intent()), MainActivity.class);
		assertEquals("xiaoli", MyApplication.getInstance().user.LOGINID);
	}

	@Test
	public void logoutReturnsToLoginWithoutAutoLogin() throws Exception {
		register("xiaozhao", "secret1", "13800000005");
		LoginActivity login = start(LoginActivity.class, new Intent());
		((CheckBox) login.findViewById(R.id.login_auto_cb)).setChecked(true);
		MainActivity main = logIn(login, "xiaozhao", "secret1");

		click(main, R.id.main_domain_tv);
		click(main, R.id.idLogOut);
		// Confirms the logout in the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.MydialogEnter).performClick();
		LoginActivity back = follow(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("xiaozhao", text(back, R.id.login_name_et));
		assertEquals("", text(back, R.id.login_pwd_et));

		// A new start after logout must stay on the login screen: the password field is empty and
		// no activity is started.
		LoginActivity next = start(LoginActivity.class, new Intent()); // the next start of the app
		assertEquals("", text(next, R.id.login_pwd_et));
		assertNull(shadowOf(next).peekNextStartedActivity());
	}

	@Test
	public void pushExitWenbaBringsTheLoginScreenWithTheFrozenText() throws Exception {
		loggedIn("xiaosun");
		start(MainActivity.class, new Intent());
		UMessage msg = new UMessage();
		msg.custom = "ExitWenba";
		// Delivers the custom message through the push handler, as a push would arrive.
		PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);

		LoginActivity first = follow(app, LoginActivity.class);
		// The first LoginActivity starts itself again in a cleared task, so it is followed twice.
		LoginActivity login = follow(first, LoginActivity.class); // itself again, in a cleared task
		assertTrue(ShadowToast.showedToast("你的账号已被冻结。"));
		assertTrue(login.findViewById(R.id.login_frozen_tv).isShown());
		assertEquals("你的账号已被冻结，请联系客服。", text(login, R.id.login_frozen_tv));
		// The frozen account also clears the logged-in user's LOGINID.
		assertNull(MyApplication.getInstance().user.LOGINID);
	}

	@Test
	public void pushNotificationClickOpensTheAnsweredQuestion() throws Exception {
		User user = loggedIn("xiaozhou");
		Wenti wenti = new Wenti();
		wenti.GUID_ID = UUID.randomUUID().toString();
		wenti.TIWENREN = user.LOGINID;
		wenti.BIAOTI = "三角形的内角和是多少度？";
		assertTrue(WebServiceByRest.AddQuestionToServer(wenti));
		assertTrue(server.answerQuestion(wenti.GUID_ID, "内角和是180度。", null, null, null));

		UMessage msg = new UMessage();
		// The custom payload joins the question id and a number with "|".
		msg.custom = wenti.GUID_ID + "|3";
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		QuestionDetailActivity_ detail = follow(app, QuestionDetailActivity_.class);

		View root = detail.getWindow().getDecorView();
		// The answer loads after the screen opens, so it is awaited before the title is checked.
		waitFor("answer shown", () -> findText(root, "内角和是180度。") != null);
		assertTrue(findText(root, "三角形的内角和是多少度？") != null);
	}

	// ---- rules --------------------------------------------------------------------------------

	@Test
	public void loginCodesShowTheirMessages() throws Exception {
		register("xiaowang", "secret1", "13800000006");
		LoginActivity login = start(LoginActivity.class, new Intent());

		type(login, R.id.login_name_et, "xiaowang");
		type(login, R.id.login_pwd_et, "wrong1");
		click(login, R.id.login_btn);
		waitFor("1002", () -> ShadowToast.showedToast("密码错误,请重新输入"));

		// The password field still holds wrong1; only the name changes.
		type(login, R.id.login_name_et, "nobody");
		click(login, R.id.login_btn);
		waitFor("1001", () -> ShadowToast.showedToast("用户名不存在,请确定"));
		// Neither failed login leaves the screen or starts another one.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void registerRefusesWrongCodeShortOrTakenNameAndWeakPasswords() throws Exception {
		register("xiaoqian", "secret1", "13800000007");
		RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("forgetPwd", 0));
		sendCode(reg, "13800000008");
		String code = server.smsCode("13800000008");

		// The wrong code is 000000 unless the real code happens to be 000000, in which case it is
		// 111111.
		assertEquals("验证码错误", submit(reg, code.equals("000000") ? "111111" : "000000", "xiaosong", "secret3", "secret3"));
		// These rules are checked on the form itself, so the error text is read right after the
		// click. 12345 is too short, while 123456 is refused as a value of its own.
		assertEquals("用户名至少3个字符", submit(reg, code, "ab", "secret3", "secret3"));
		assertEquals("密码太简单，至少6位且不能为123456", submit(reg, code, "xiaosong", "12345", "12345"));
		assertEquals("密码太简单，至少6位且不能为123456", submit(reg, code, "xiaosong", "123456", "123456"));
		assertEquals("两次输入的密码不一致", submit(reg, code, "xiaosong", "secret3", "secret4"));
		// A taken name is only known from the server, so its toast is awaited rather than read
		// from the error field.
		submit(reg, code, "xiaoqian", "secret3", "secret3");
		waitFor("name taken", () -> ShadowToast.showedToast("用户名不可用"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void passwordChangeRefusesWrongOldWeakOrUnequalNewPassword() throws Exception {
		loggedIn("xiaozhu");
		PwdEditActivity edit = start(PwdEditActivity.class, new Intent());

		// secret9 fails the old-password check and secret1 passes it, as the next two messages
		// show. Each check is synchronous, so the latest toast is read right after the click.
		changePassword(edit, "secret9", "newpass3", "newpass3");
		assertEquals("原密码错误！", ShadowToast.getTextOfLatestToast());
		changePassword(edit, "secret1", "12345", "12345");
		assertEquals("密码过于简单，请重新设置！", ShadowToast.getTextOfLatestToast());
		changePassword(edit, "secret1", "newpass3", "newpass4");
		assertEquals("密码不一致！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void qqSignInReplyWithoutOpenidFailsAndABoundQqIdLogsInDirectly() throws Exception {
		// No openid property is set, so the sign-in fails with a toast and isQQLogining is reset.
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_qq_btn);
		assertEquals("QQ授权失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginActivity.isQQLogining);

		System.setProperty("umeng.qq.openid", "qq-openid-2");
		User bound = new User();
		bound.QQID = "qq-openid-2";
		bound.Phone = "13800000009";
		bound.MachineInfo = "m";
		bound.AppID = "a";
		// The token is the MD5 of QQID + MachineInfo + AppID, here of "qq-openid-2" + "m" + "a".
		bound.AppToken = CommonUtil.stringToMD5("qq-openid-2ma");
		// The QQ id is bound on the server first, so the click below goes straight to MainActivity
		// with no binding screen.
		assertTrue(WebServiceByRest.attmptLogin_ByQQ(bound) instanceof User);
		click(login, R.id.login_qq_btn);
		follow(login, MainActivity.class);
		assertTrue(LoginActivity.isFromQQ);
		assertEquals("13800000009", MyApplication.getInstance().user.Phone);
	}

	// ---- helpers ------------------------------------------------------------------------------

	private MainActivity logIn(LoginActivity login, String name, String password) throws Exception {
		type(login, R.id.login_name_et, name);
		type(login, R.id.login_pwd_et, password);
		click(login, R.id.login_btn);
		return follow(login, MainActivity.class);
	}

	private void sendCode(RegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.registerPhone, phone);
		click(reg, R.id.SendValidataCode);
		// Waits until the code has been sent, so a later server.smsCode call finds it.
		waitFor("code sent", () -> ShadowToast.showedToast(CODE_SENT));
	}

	/** Fills the register form, presses the button and returns the message the form shows. */
	private static String submit(RegisterActivity reg, String code, String name, String pwd, String check) {
		type(reg, R.id.registerValidata, code);
		type(reg, R.id.registerName, name);
		type(reg, R.id.registerPwd, pwd);
		type(reg, R.id.registerPwdCheck, check);
		click(reg, R.id.btnRegister);
		// Returns only what the form shows at once; server-side refusals such as a taken name
		// appear as toasts instead.
		return text(reg, R.id.register_error_tv);
	}

	private static void changePassword(PwdEditActivity edit, String old, String pwd, String check) {
		type(edit, R.id.pwd_edit_paw_input, old);
		type(edit, R.id.pwd_edit_newpaw_input, pwd);
		type(edit, R.id.pwd_edit_newpaw2_input, check);
		click(edit, R.id.pwd_edit_commit_btn);
	}
}
