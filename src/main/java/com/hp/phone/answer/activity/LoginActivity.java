/*
 * Drives the login screen: onCreate reads the "main" extra, loads the kept accounts newest first
 * and may log in at once, while the login button, the account drop-down and the QQ button lead to
 * attemptLogin or loginByQQ. Both ways run the server call on a new thread and come back through
 * runOnUiThread. On success, loginSuccess stores the user in MyApplication, starts MainActivity
 * and finishes this screen. A QQ id with no phone goes to RegisterActivity and returns through
 * onActivityResult. The static isQQLogining flag must be cleared whenever a QQ attempt ends, or
 * every later tap on the QQ button is ignored.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.UserListAdapter;
import com.hp.phone.answer.db.DatabaseHelper;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 登录界面, the launcher. Logs in by name and password or by QQ, and opens RegisterActivity to
 * register, to find a password or to bind a phone to a QQ account. The int extra "main" tells why
 * it was opened: 1 after a logout, 100 when the account was frozen; neither logs in by itself,
 * and both turn the account's auto-login off.
 * Accounts that logged in by password are kept in the user table, the last one at the end, so
 * the next start can log in again when its check is 1.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Set on every successful login: true for a QQ login or a QQ bind, false for a password login.
	 */
	public static boolean isFromQQ = false;
	/**
	 * Stops loginByQQ from starting a second attempt while one is running; it is set before the
	 * OAuth call and cleared by QQLoginFail and loginSuccess. Being static, it outlives this
	 * activity instance.
	 */
	public static boolean isQQLogining = false;
	/**
	 * Maps a QQ login result, taken as String.valueOf, to the text shown; attemptLoginByQQ looks
	 * codes up here, and a code not in the map gets the generic failure text.
	 */
	public static HashMap<String, String> sQQResultStatus = new HashMap<String, String>();
	static {
		sQQResultStatus.put("1001", "该QQ帐号还没有绑定手机号");
		sQQResultStatus.put("1002", "该手机号已绑定其他帐号,请确定");
		sQQResultStatus.put("1003", "数据不完整！");
		sQQResultStatus.put("1004", "由于你的恶劣行为设备已被锁定,如有申诉请联系1000000000");
		sQQResultStatus.put("1006", "登录验证失败,请稍后重试");
		sQQResultStatus.put("1007", "你的账号已被冻结。");
		sQQResultStatus.put("1009", "其它未知错误");
		sQQResultStatus.put("1111", "服务器或者网络异常,请稍后重试");
	}

	/** attmptLogin_ByQQ gives this when no account has the QQ id yet: a phone must be bound first. */
	private static final int QQ_CODE_NO_PHONE = 1001;
	/**
	 * Separate request codes let onActivityResult tell a finished registration from a finished QQ
	 * bind.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_QQ_BIND = 2;

	private EditText etName, etPwd;
	private CheckBox cbAutoLogin;
	private TextView tvFrozen;
	private LoadingDialog loadingDialog;
	private PopupWindow mUserPopup;
	private UserListAdapter mUserAdapter;
	private ArrayList<User> mUserList = new ArrayList<User>();
	/** The MD5 password of a kept account put into the password box; it is sent as it is. */
	private String mSavedPwd;
	/** The name just registered: only its login carries "loginName" to MainActivity. */
	private String mRegisterName;

	/**
	 * Umeng social controller for the "com.umeng.login" descriptor; loginByQQ starts QQ OAuth
	 * through it, and onActivityResult hands results to its SSO handler.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login",
			RequestType.SOCIAL);

	/** UserListAdapter sends arg1 1 (delete) or 2 (select) with the row in arg2. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The row is read before arg1 is checked, so arg2 must be a valid index in every
			// message; an arg1 other than 1 or 2 changes nothing.
			User user = mUserList.get(msg.arg2);
			if (msg.arg1 == 1) {
				// The account is removed from the table and from the shown list alike, so later
				// starts no longer offer it; an emptied list closes the popup, matching
				// showUserList, which never opens an empty one.
				DatabaseSQLite.delUserById(user.GUID_ID);
				mUserList.remove(msg.arg2);
				mUserAdapter.notifyDataSetChanged();
				if (mUserList.isEmpty()) {
					mUserPopup.dismiss();
				}
			} else if (msg.arg1 == 2) {
				fillUser(user);
				mUserPopup.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 when the extra is absent, and only that case may log in by itself further down.
		int main = getIntent().getIntExtra("main", 0);
		if (main == 1 || main == 100) {
			clearAutoLogin(MyApplication.getInstance().user);
			MyApplication.getInstance().user = new User();
		}
		// The flag test stops a loop: the relaunched copy carries FLAG_ACTIVITY_CLEAR_TASK, so it
		// goes on to build the normal screen.
		if (main == 100 && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
			// 帐号被冻结: 在清空的任务里重新打开登录界面, 其他界面全部关闭
			startActivity(new Intent(getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		initUI();
		if (main == 100) {
			tvFrozen.setVisibility(View.VISIBLE);
		}
		// Rows come back in rowid order and are then reversed, so index 0 is the row saveUser
		// wrote last. Example: rows A, B, C give the list C, B, A.
		mUserList = DatabaseSQLite.getUserListFromDatabases("select * from "
				+ DatabaseHelper.TABLE_USER + " order by rowid", null);
		Collections.reverse(mUserList);
		if (!mUserList.isEmpty()) {
			User last = mUserList.get(0);
			// Auto-login needs both a plain launch and a kept check of 1; after a logout or a
			// freeze only the name is filled in.
			if (main == 0 && last.check == 1) {
				fillUser(last);
				attemptLogin();
			} else {
				etName.setText(last.LOGINID);
			}
		}
	}

	private void initUI() {
		etName = (EditText) findViewById(R.id.login_name_et);
		etPwd = (EditText) findViewById(R.id.login_pwd_et);
		cbAutoLogin = (CheckBox) findViewById(R.id.login_auto_cb);
		tvFrozen = (TextView) findViewById(R.id.login_frozen_tv);
		findViewById(R.id.login_user_list_tv).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd_tv).setOnClickListener(this);
		findViewById(R.id.login_qq_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_user_list_tv:
			showUserList(v);
			break;
		case R.id.login_btn:
			attemptLogin();
			break;
		case R.id.login_register_tv: {
			Intent intent = new Intent(this, RegisterActivity.class);
			// forgetPwd picks the mode of RegisterActivity: 0 registers, 1 finds a password, 2
			// binds a QQ id. Only registering is started for a result, which returns the new name.
			intent.putExtra("forgetPwd", 0);
			startActivityForResult(intent, REQUEST_REGISTER);
		}
			break;
		case R.id.login_forget_pwd_tv: {
			// Finding a password needs a name typed first; it is passed as userName, and no result
			// is awaited.
			String name = etName.getText().toString().trim();
			if (name.length() == 0) {
				ToastUtil.showShortText(this, "请先输入要找回密码的用户名");
				return;
			}
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("forgetPwd", 1);
			intent.putExtra("userName", name);
			startActivity(intent);
		}
			break;
		case R.id.login_qq_btn:
			loginByQQ();
			break;
		default:
			break;
		}
	}

	/** Puts a kept account into the boxes; its password only when it logs in by itself. */
	private void fillUser(User user) {
		etName.setText(user.LOGINID);
		// mSavedPwd must be cleared for an account with check 0, because attemptLogin sends a
		// password box equal to mSavedPwd without hashing it.
		mSavedPwd = user.check == 1 ? user.LOGINPWD : null;
		etPwd.setText(mSavedPwd);
		cbAutoLogin.setChecked(user.check == 1);
	}

	private void showUserList(View anchor) {
		if (mUserList.isEmpty()) {
			return;
		}
		ListView listView = new ListView(this);
		listView.setBackgroundColor(0xFFFFFFFF);
		mUserAdapter = new UserListAdapter(this, mHandler, mUserList);
		listView.setAdapter(mUserAdapter);
		// The popup is as wide as the name box. It is built anew on each open, but the adapter
		// wraps the same mUserList, so deletes through mHandler act on that list directly.
		mUserPopup = new PopupWindow(listView, etName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus and outside touch together with a background drawable let a tap outside the popup,
		// or Back, close it; the drawable itself is transparent.
		mUserPopup.setFocusable(true);
		mUserPopup.setOutsideTouchable(true);
		mUserPopup.setBackgroundDrawable(new ColorDrawable(0));
		mUserPopup.showAsDropDown(etName);
	}

	private void attemptLogin() {
		final String name = etName.getText().toString().trim();
		String pwd = etPwd.getText().toString();
		if (name.length() == 0) {
			ToastUtil.showShortText(this, "请输入用户名");
			return;
		}
		if (pwd.length() == 0) {
			ToastUtil.showShortText(this, "请输入密码");
			return;
		}
		if (!NetUtil.checkNet(this)) {
			ToastUtil.showShortText(this, R.string.no_network);
			return;
		}
		// The password goes out as its MD5, the form User.LOGINPWD holds; a kept one already is.
		final String pwdMD5 = pwd.equals(mSavedPwd) ? mSavedPwd : CommonUtil.stringToMD5(pwd);
		// Read here on the UI thread; the worker thread only sees this copy.
		final int check = cbAutoLogin.isChecked() ? 1 : 0;
		startLoadingDialog("正在登录,请稍候...");
		new Thread() {
			@Override
			public void run() {
				// Blocks the worker thread; the result is a User on success, otherwise some other
				// value, often an Integer code, that getLoginErrorText turns into text.
				final Object result = WebServiceByRest.attmptLoginServer(name, pwdMD5,
						DeviceInfo.getDeviceInfo(LoginActivity.this));
				if (result instanceof User) {
					((User) result).check = check;
					// Saved on the worker thread before the UI step, so the row already exists
					// when MainActivity starts.
					saveUser((User) result);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoadingDialog();
						if (result instanceof User) {
							User user = (User) result;
							// Example: after registering "abc", logging in as "abc" passes
							// user.LOGINID as loginName, while logging in under any other name
							// passes null.
							loginSuccess(user, false, name.equals(mRegisterName) ? user.LOGINID : null);
						} else {
							ToastUtil.showShortText(LoginActivity.this, getLoginErrorText(result));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Only Integer results are mapped; any other result that is not a User, null included, gets
	 * the generic text. 1111 gets the same text as in sQQResultStatus.
	 */
	private String getLoginErrorText(Object result) {
		if (result instanceof Integer) {
			switch ((Integer) result) {
			case Dictionary.SERVER_NO_USER:
				return "用户名不存在,请确定";
			case Dictionary.SERVER_PASSWORD_ERROR:
				return "密码错误,请重新输入";
			case Dictionary.SERVER_ERRROR:
				return "服务器异常,请稍后重试";
			case 1111:
				return "服务器或者网络异常,请稍后重试";
			}
		}
		return "登录失败,请稍后重试";
	}

	/** Deleted and inserted again, so the last row of the table is the last login. */
	private void saveUser(User user) {
		// An account with no GUID_ID is not kept, since rows are deleted by that id.
		if (user.GUID_ID == null) {
			return;
		}
		DatabaseSQLite.delUserById(user.GUID_ID);
		DatabaseSQLite.insertTABLE_USER(user);
	}

	private void clearAutoLogin(User user) {
		// The current user may be an empty User left by an earlier logout; only a kept account
		// gets its row rewritten with check 0, so the next start fills in just its name.
		if (user != null && user.GUID_ID != null) {
			user.check = 0;
			DatabaseSQLite.updateTABLE_USER(user);
		}
	}

	/**
	 * loginName is given only right after a registration, so MainActivity shows its first-login
	 * gift dialog once.
	 */
	private void loginSuccess(User user, boolean fromQQ, String loginName) {
		// MainActivity takes the user from MyApplication, so it is stored before that screen
		// starts.
		MyApplication.getInstance().user = user;
		MyApplication.getInstance().isFirst = false;
		isFromQQ = fromQQ;
		// Any login ends a pending QQ attempt, so the flag is cleared here as well.
		isQQLogining = false;
		Intent intent = new Intent(this, MainActivity.class);
		if (loginName != null) {
			intent.putExtra("loginName", loginName);
		}
		startActivity(intent);
		// Finishing keeps the login screen out of the back stack.
		finish();
	}

	private void loginByQQ() {
		// A second tap during authorisation or during the server call is ignored.
		if (isQQLogining) {
			return;
		}
		if (!NetUtil.checkNet(this)) {
			ToastUtil.showShortText(this, R.string.no_network);
			return;
		}
		isQQLogining = true;
		// The listener is called later, once QQ answers; when the QQ client does the login, that
		// answer comes back through onActivityResult.
		mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The id is read from "openid", falling back to "uid"; a null bundle, or an id
				// that is missing or empty under both keys, ends in a failure toast.
				String openid = value == null ? null : value.getString("openid");
				if (openid == null && value != null) {
					openid = value.getString("uid");
				}
				if (TextUtils.isEmpty(openid)) {
					QQLoginFail("QQ授权失败,请稍后重试");
				} else {
					attemptLoginByQQ(openid);
				}
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				QQLoginFail("QQ授权失败,请稍后重试");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				QQLoginFail("QQ授权已取消");
			}
		});
	}

	private void QQLoginFail(String text) {
		isQQLogining = false;
		ToastUtil.showShortText(this, text);
	}

	private void attemptLoginByQQ(final String openid) {
		startLoadingDialog("正在登录,请稍候...");
		new Thread() {
			@Override
			public void run() {
				// The new User carries only what the QQ call needs: the QQ id, the device model,
				// the device info and a token built from them.
				User user = new User();
				user.QQID = openid;
				user.MachineInfo = SystemProperties.getInstance().getProductModel();
				user.AppID = DeviceInfo.getDeviceInfo(LoginActivity.this);
				// AppToken is the MD5 of the three values joined in this order, so changing the
				// order or any one value changes the token.
				user.AppToken = CommonUtil.stringToMD5(user.QQID + user.MachineInfo + user.AppID);
				final Object result = WebServiceByRest.attmptLogin_ByQQ(user);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoadingDialog();
						if (result instanceof User) {
							loginSuccess((User) result, true, null);
						} else if (Integer.valueOf(QQ_CODE_NO_PHONE).equals(result)) {
							// isQQLogining stays set; RegisterActivity clears it in onPause.
							Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
							intent.putExtra("forgetPwd", 2);
							// The QQ id travels as userName to the bind mode of RegisterActivity.
							intent.putExtra("userName", openid);
							startActivityForResult(intent, REQUEST_QQ_BIND);
						} else {
							// Example: an Integer 1007 becomes "1007" and shows the frozen text;
							// null becomes "null", which is not a key, so the generic text shows.
							String text = sQQResultStatus.get(String.valueOf(result));
							QQLoginFail(text != null ? text : "登录失败,请稍后重试");
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the Umeng SSO handler first, because a login done in the QQ client
		// returns its authorisation through this callback.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == REQUEST_REGISTER && resultCode == RegisterActivity.REGSITER_CODE
				&& data != null) {
			mRegisterName = data.getStringExtra("name");
			etName.setText(mRegisterName);
			// The new account has no kept hash, so attemptLogin must hash whatever is typed next.
			mSavedPwd = null;
			etPwd.setText("");
			etPwd.requestFocus();
		} else if (requestCode == REQUEST_QQ_BIND
				&& resultCode == RegisterActivity.REGSITER_CODE_FROMQQ) {
			// RegisterActivity has put the bound account into MyApplication.user.
			User user = MyApplication.getInstance().user;
			// A freshly bound account counts as new, so its LOGINID goes as loginName; a null user
			// passes null.
			loginSuccess(user, true, user == null ? null : user.LOGINID);
		}
	}

	void startLoadingDialog(String LoadingStr) {
		// The message is set only when the dialog is built; stopLoadingDialog drops the dialog, so
		// the next call builds a new one with its own message.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this, R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called as a pair in the matching lifecycle
		// methods so Umeng analytics can time the visit.
		MobclickAgent.onResume(this);
	}

}
