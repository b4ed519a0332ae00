/*
 * Serves three modes picked by the "forgetPwd" intent extra: new account registration, password
 * reset for a known user name, and adding a phone number after a QQ login. Each action checks its
 * fields on the UI thread, shows a loading dialog, then calls WebServiceByRest on a new background
 * thread. Server status codes are looked up in static tables and shown through RegisterToast,
 * which posts to the UI thread. A successful code request stores the returned string in
 * strVaildeCode, which later checks compare against the user's input. It also starts a one-second
 * timer whose ticks pass through mHandler to count down 60 seconds before the send button is
 * enabled again.
 */
package com.hp.phone.answer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * Maps password-reset results from UpdateUserPwdToServer to messages; the empty-string key
	 * covers an empty reply, and any result not listed produces no message at all.
	 */
	private static HashMap<String, String> sPwdResultStatus = new HashMap<String, String>();
	static {
		sPwdResultStatus.put("1001", "修改密码成功");
		sPwdResultStatus.put("1002", "账号不存在,请确定");
		sPwdResultStatus.put("1003", "修改密码失败，请稍后重试");
		sPwdResultStatus.put("1009", "其它未知错误");
		sPwdResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	private TitleBar mTitleBar;
	private EditText etPhone, etValidata, etName, etPwd, etPwdCheck;
	private Button btnSendValidataCode, btnRegister;

	/**
	 * Read once in initUI; any value other than 1 or 2 falls through to the registration branches
	 * in init and onClick.
	 */
	private int iForgetPwd = 0;// 0,注册，1，找回密码，2,QQ帐号登录成功后，补齐手机号，测试输入手机验证码
	/**
	 * In reset mode this is the account whose password is changed; in QQ mode it is sent as QQID
	 * and fed into the AppToken hash.
	 */
	private String strForgetName = "";
	/**
	 * Holds the server's reply from a successful code request; checks compare the typed code to it
	 * with an exact equals, so they fail until a send has succeeded.
	 */
	private String strVaildeCode;
	public final static int MSG_TIME_CODE = 0;
	public final static int REGSITER_CODE = 1;
	public final static int REGSITER_CODE_FROMQQ = 2;
	/**
	 * Countdown length in one-second timer ticks.
	 */
	private final int MAX_CODE_Time = 60;
	/**
	 * Set to MAX_CODE_Time when a countdown starts and decremented by mHandler on each tick.
	 */
	private int nCodeTimeLast = 0;
	private CodeTimerTask codeTimerTask;
	protected Timer mTimer = new Timer();
	/**
	 * True once the server has accepted the current name; any edit clears it, so
	 * RegisterUserToServer asks the server again.
	 */
	protected boolean bNameAviable = false;
	protected LoadingDialog loadingDialog;
	private TextView mTvPromptError;
	
	/**
	 * Runs on the Timer's own thread, so it touches no views and only posts MSG_TIME_CODE to
	 * mHandler on the main thread.
	 */
	class CodeTimerTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_TIME_CODE;
			mHandler.sendMessage(message);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// initUI must run first because init's branches read iForgetPwd and the views that initUI
		// looks up.
		initUI();
		init();

	}

	private void initUI() {
		mTitleBar = new TitleBar(this);
		iForgetPwd = getIntent().getIntExtra("forgetPwd", 0);
		strForgetName = getIntent().getStringExtra("userName");

		etPhone = (EditText) findViewById(R.id.registerPhone);
		etValidata = (EditText) findViewById(R.id.registerValidata);
		etName = (EditText) findViewById(R.id.registerName);
		etPwd = (EditText) findViewById(R.id.registerPwd);
		etPwdCheck = (EditText) findViewById(R.id.registerPwdCheck);

		btnSendValidataCode = (Button) findViewById(R.id.SendValidataCode);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		mTvPromptError = (TextView) findViewById(R.id.register_error_tv);
		
		btnSendValidataCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	private void init() {
		if (iForgetPwd == 1) {
			iniFindPwdInfo();
		}  else if(iForgetPwd == 2){
			iniRegisterByQQ();
		}else {
			iniRegisterInfo();
		}
	}
	
	/**
	 * QQ mode only checks phone and code (see checkQQUserInfo), so the name and password fields
	 * are hidden; INVISIBLE keeps their layout space.
	 */
	private void iniRegisterByQQ(){
		etName.setVisibility(View.INVISIBLE);
		etPwd.setVisibility(View.INVISIBLE);
		etPwdCheck.setVisibility(View.INVISIBLE);
		mTitleBar.setTitle(getString(R.string.register_title));
		btnRegister.setText(R.string.register_submit);
	}

	/**
	 * Reset mode already knows the account name, so it hides phone and name and requests a code
	 * right away without a tap on the send button.
	 */
	private void iniFindPwdInfo() {
		etPhone.setVisibility(View.GONE);
		etName.setVisibility(View.GONE);
		mTitleBar.setTitle(getString(R.string.register_find_pwd));
		btnRegister.setText(R.string.register_submit);
		SendValidataCodeByUserName();
	}

	private void iniRegisterInfo() {
		mTitleBar.setTitle(getString(R.string.register));
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The name is checked against the server when the field loses focus, off the UI
				// thread (see CheckLoginNameIsValidate).
				if (!hasFocus)// 焦点失去之后检查用户名是否可用
				{
					CheckLoginNameIsValidate(etName.getText().toString());
				}

			}

		});
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit voids an earlier positive name check.
				bNameAviable = false;
			}
		});
	}

	private void RegisterUser() {

		if (checkUserInfo()) {
			// Validation runs on the UI thread first; the dialog and the network thread start only
			// if every check passes.
			startLoadingDialog("正在注册中,请等待...");
			RegisterUserToServer();
		}

	}

	private void ResetUserPwd() {

		if (checkPwdInfo()) {
			startLoadingDialog("正在更新密码,请等待...");
			RestUserPwdToServer();
		}

	}

	/**
	 * stopLoadingDialog and RegisterToast post to the UI thread themselves, so this worker can
	 * call them directly; the screen closes only on result "1001".
	 */
	void RestUserPwdToServer() {
		new Thread() {
			public void run() {
				String nToastStr;
				super.run();

				User user = new User();
				user.LOGINID = strForgetName;
				user.LOGINPWD = etPwd.getText().toString().trim();
				String result = WebServiceByRest
						.UpdateUserPwdToServer(user);
				stopLoadingDialog();

				// A listed code such as "1003" shows its message; an unlisted reply shows nothing
				// and leaves the screen open.
				if (sPwdResultStatus.containsKey(result)) {
					nToastStr = sPwdResultStatus.get(result);
					RegisterToast(nToastStr);
				}
				if (result.equals("1001")) {
					finish();
				}

			}
		}.start();
	}

	/**
	 * Skips the request when the name is already marked usable; a true answer from IsUserHere
	 * marks it usable, and a false one writes the error prompt on the UI thread.
	 */
	void CheckLoginNameIsValidate(final String loginName) {
		new Thread() {
			public void run() {
				super.run();
				if (!bNameAviable) {
					Boolean bHere = WebServiceByRest
							.IsUserHere(loginName);
					if (bHere) {
						bNameAviable = true;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mTvPromptError.setText("用户名不可用");
								bNameAviable = false;
							}
						});
						
					}
				}

			}
		}.start();
	}

	private void SendValidataCode() {
		if (CheckPhoneNumber()) {
			// The button is disabled before the request so repeated taps can't start parallel
			// sends; it comes back on failure or when the countdown ends.
			btnSendValidataCode.setEnabled(false);
			startLoadingDialog("正在发送验证码,请稍等...");
			SendPhoneNumberToServer();
		}
	}

	/**
	 * No local check here because the name comes from the launching intent, not from user input.
	 */
	private void SendValidataCodeByUserName() {
		btnSendValidataCode.setEnabled(false);
		startLoadingDialog("正在发送验证码,请稍等...");
		SendNameToServer();
	}

	/**
	 * Shared so the posted Runnable can read the message that the worker thread set just before
	 * posting.
	 */
	String nToastStr = null;

	void SendNameToServer() {
		new Thread() {
			@Override
			public void run() {
				String strResult = WebServiceByRest
						.SendCodeBySetPwd(strForgetName);
				// Any reply that is not a listed status is taken to be the code itself: "1003"
				// shows a failure message and re-enables the button, while any other string is
				// stored in strVaildeCode and the countdown starts.
				if (sPhoneResultStatus.containsKey(strResult)) {
					nToastStr = sPhoneResultStatus.get(strResult);
					stopLoadingDialog();
					sendCodeEnabled(true);
					RegisterToast(nToastStr);
				} else {
					strVaildeCode = strResult;
					LogUtil.i(TAG, "验证码已发送");
					nToastStr = "验证码已经发送到您的手机上，请注意查收";
					StartCodeTimerTask();
					stopLoadingDialog();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showLongText(RegisterActivity.this,
									nToastStr);
						}
					});
				}
			}
		}.start();
	}

	void SendPhoneNumberToServer() {
		new Thread() {
			@Override
			public void run() {
				String strPhone = etPhone.getText().toString();
				String strResult = WebServiceByRest
						.PhoneSendCode(strPhone);
				// Uses sResultStatus, where codes mean something else than in sPhoneResultStatus;
				// for example "1001" here means the phone number is already in use.
				if (sResultStatus.containsKey(strResult)) {
					nToastStr = sResultStatus.get(strResult);
					stopLoadingDialog();
					sendCodeEnabled(true);
					RegisterToast(nToastStr);
				} else {
					strVaildeCode = strResult;
					LogUtil.i(TAG, "验证码已发送");
					nToastStr = "验证码已经发送到您的手机上，请注意查收";
					StartCodeTimerTask();
					stopLoadingDialog();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showLongText(RegisterActivity.this,
									nToastStr);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Called from worker threads, so the enable change is posted to the UI thread.
	 */
	private void sendCodeEnabled(final boolean enabled) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btnSendValidataCode.setEnabled(enabled);
			}
		});
	}

	/**
	 * Status table for PhoneSendCode in registration and QQ modes.
	 */
	private static HashMap<String, String> sResultStatus = new HashMap<String, String>();
	static {
		sResultStatus.put("1001", "手机号已被使用,请确定");
		sResultStatus.put("1002", "验证码发送失败");
		sResultStatus.put("1009", "其它未知错误");
		sResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	/**
	 * Status table for SendCodeBySetPwd in reset mode.
	 */
	private static HashMap<String, String> sPhoneResultStatus = new HashMap<String, String>();
	static {
		sPhoneResultStatus.put("1001", "用户不存在,请确定");
		sPhoneResultStatus.put("1002", "手机号码不存在,请确定");
		sPhoneResultStatus.put("1003", "验证码发送失败");
		sPhoneResultStatus.put("1009", "其它未知错误");
		sPhoneResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	void RegisterUserToServer() {
		new Thread() {

			@Override
			public void run() {

				final String strName = etName.getText().toString();
				// Skips the server name check when an earlier focus-loss check already passed and
				// the text has not changed since.
				if (bNameAviable || WebServiceByRest.IsUserHere(strName)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTvPromptError.setText("");
						}
					});
					bNameAviable = true;
					User user = new User();
					user.LOGINID = etName.getText().toString();
					user.LOGINPWD = etPwd.getText().toString().trim();
					user.Phone = etPhone.getText().toString();
					user.AppID = DeviceInfo.getDeviceInfo(RegisterActivity.this);
					user.MachineInfo = SystemProperties.getInstance()
							.getProductModel();
					// The token is the MD5 of login id, product model and device info joined with
					// no separator; the same recipe is used in RegisterUserFromQQToServer with the
					// QQ id.
					user.AppToken = CommonUtil
							.stringToMD5(user.LOGINID + user.MachineInfo
									+ user.AppID);
					user.Ditch = CommonUtil
							.getMetaName(RegisterActivity.this);
					Object returnObject = null;
					String strResult;

					returnObject = WebServiceByRest
							.RegisterStuForSimple(user);

					// An Integer reply is a status code, for example 1002 becomes "1002" and shows
					// the account-exists message; anything else, null included, counts as success.
					if (returnObject != null
							&& returnObject instanceof Integer) {
						String nToastStr;
						strResult = String.valueOf(returnObject);
						if (sRegisterStatus.containsKey(strResult)) {
							nToastStr = sRegisterStatus.get(strResult);
							RegisterToast(nToastStr);
						}

					} else {

						RegisterToast(R.string.register_success);
						Intent intent = new Intent();
						// Returns the new login name under "name" with REGSITER_CODE so the caller
						// can fill in its login form.
						intent.putExtra("name", user.LOGINID);
						setResult(REGSITER_CODE, intent);
						finish();
					}

					// Runs on both outcomes; on success it is posted after finish has been
					// requested.
					stopLoadingDialog();
				} else {
					stopLoadingDialog();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RegisterToast("用户名不可用");
							bNameAviable = false;
						}
					});

				}

			}

		}.start();
	}

	/**
	 * Built on the main thread when the activity is created, so handleMessage runs there and may
	 * update the button. A count of 60 shows 59 after the first tick, and the 60th tick reaches 0,
	 * cancels the task and restores the button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_CODE:
				nCodeTimeLast--;
				btnSendValidataCode
						.setText("获取中(" + nCodeTimeLast + ")");
				if (nCodeTimeLast <= 0) {
					codeTimerTask.cancel();
					btnSendValidataCode.setEnabled(true);
					btnSendValidataCode
							.setText(R.string.register_sendcode);
				}
			}
		}
	};

	/**
	 * Posted to the UI thread so codeTimerTask and nCodeTimeLast are set on the same thread that
	 * reads them. Setting the count after schedule is fine, because the first tick's message can
	 * only be handled once this Runnable returns.
	 */
	void StartCodeTimerTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codeTimerTask = new CodeTimerTask();
				mTimer.schedule(codeTimerTask, 0, 1000);
				nCodeTimeLast = MAX_CODE_Time;
				btnSendValidataCode
						.setText("获取中(" + nCodeTimeLast + ")");
			}
		});
	}

	void startLoadingDialog(final String LoadingStr) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The message is set only when a new dialog is created; a dialog that already
				// exists keeps its earlier text.
				if (loadingDialog == null) {
					loadingDialog = LoadingDialog.createDialog(
							RegisterActivity.this,
							R.style.LoadingNoCloseStyle);
					loadingDialog.setMessage(LoadingStr);

				}
				loadingDialog.show();
			}
		});
	}

	void stopLoadingDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// The reference is dropped so the next startLoadingDialog builds a fresh dialog
				// with its own message.
				loadingDialog = null;
			}
		});
		
	}

	/**
	 * Registration status table for Integer replies from RegisterStuForSimple.
	 */
	private static HashMap<String, String> sRegisterStatus = new HashMap<String, String>();
	static {
		sRegisterStatus.put("1001", "手机号已存在！");
		sRegisterStatus.put("1002", "账号已存在！");
		sRegisterStatus.put("1003", "数据不完整！");
		sRegisterStatus.put("1004", "由于你的恶劣行为设备已被锁定,如有申诉请联系1000000000");// 加QQ
		sRegisterStatus.put("1005", "注册失败！");
		sRegisterStatus.put("1006", "其它未知错误！");
		sRegisterStatus.put("1111", "注册失败！");

	}

	/**
	 * Shows a long toast and also writes the same text into the error line, so the message stays
	 * on screen after the toast fades.
	 */
	void RegisterToast(final String ToastStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showLongText(RegisterActivity.this,
						ToastStr);
				mTvPromptError.setText(ToastStr);
			}
		});
	}

	/**
	 * Same as the String overload, with the text taken from a string resource.
	 */
	void RegisterToast(final int StringId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showLongText(RegisterActivity.this,
						getResources().getString(StringId));
				mTvPromptError.setText(getString(StringId));
			}
		});
	}

	/**
	 * The trimmed length must be exactly 11; only then does CommonUtil.PhoneCheck run on the
	 * untrimmed text. Only the first failing check shows a message.
	 */
	private boolean CheckPhoneNumber() {
		boolean bResult = false;
		if (etPhone.getText().toString().trim().length() != 11)// 号码不足11位
		{
			RegisterToast(R.string.register_phone_number_no_enough);
		} else if (!CommonUtil.PhoneCheck(etPhone.getText().toString()))// 运营商号段也正确
		{
			RegisterToast(R.string.register_phone_number_error);
		} else {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one message. A name needs
	 * more than two trimmed characters, so "ab" fails and "abc" passes.
	 */
	private boolean checkUserInfo() {
		boolean bResult = false;
		if (CheckPhoneNumber())// 号码通过了
		{
			if (etValidata.getText().toString().trim().length() == 0)// 验证码为空
			{
				RegisterToast(R.string.register_please_enter_code);
			} else if (!etValidata.getText().toString().equals(strVaildeCode))// 验证码错误
			{
				RegisterToast(R.string.register_code_error);
			} else if (etName.getText().toString().trim().equals("")) {
				RegisterToast(R.string.register_please_enter_username);
			} else if (etName.getText().toString().trim().length() <= 2) {
				RegisterToast(R.string.register_username_leng_error);
			} else {
				String strPwd = etPwd.getText().toString().trim();
				String etPwdCheckString = etPwdCheck.getText().toString()
						.trim();
				if (strPwd.equals("") || etPwdCheckString.equals("")) {
					RegisterToast(R.string.register_please_enter_pwd);
				} else if (etPwd.getText().toString().trim().length() < 6
						| etPwd.getText().toString().equals("123456")) {
					RegisterToast(R.string.register_simple_pwd);
				} else if (!strPwd.equals(etPwdCheckString)) {
					RegisterToast(R.string.register_pwd_error);
				} else {
					bResult = true;
				}
			}
		}
		return bResult;
	}

	/**
	 * Same code and password rules as checkUserInfo, minus the phone and name checks, because
	 * reset mode hides those fields.
	 */
	private boolean checkPwdInfo() {
		boolean bResult = false;
		if (etValidata.getText().toString().trim().length() == 0)// 验证码为空
		{
			RegisterToast(R.string.register_please_enter_code);
		} else if (!etValidata.getText().toString().equals(strVaildeCode))// 验证码错误
		{
			RegisterToast(R.string.register_code_error);
		} else {
			String strPwd = etPwd.getText().toString().trim();
			String etPwdCheckString = etPwdCheck.getText().toString()
					.trim();
			if (strPwd.equals("") || etPwdCheckString.equals("")) {
				RegisterToast(R.string.register_please_enter_pwd);
			} else if (etPwd.getText().toString().trim().length() < 6
					| etPwd.getText().toString().equals("123456")) {
				RegisterToast(R.string.register_simple_pwd);
			} else if (!strPwd.equals(etPwdCheckString)) {
				RegisterToast(R.string.register_pwd_error);
			} else {
				bResult = true;
			}
		}

		return bResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SendValidataCode:
			// Only reset mode requests a code by account name; registration and QQ modes both
			// validate the typed phone number first.
			if (iForgetPwd == 1) {
				SendValidataCodeByUserName();
			} else {
				SendValidataCode();
			}

			break;
		case R.id.btnRegister:
			if (iForgetPwd == 1) {
				ResetUserPwd();
			} else if(iForgetPwd == 2){
				RegisterUserByQQ();
			}else {
				RegisterUser();
			}
			break;
		}
	}

	private void RegisterUserByQQ() {
		// Validation runs on the UI thread; only the server call moves to a new thread.
		if (checkQQUserInfo()) {// 如果手机号和验证码检查通过,则以QQ帐号注册
			startLoadingDialog("正在注册中,请等待...");
			new Thread() {
				@Override
				public void run() {
					RegisterUserFromQQToServer();
				}
			}.start();
		}
		
	}
	
	/**
	 * Runs on a worker thread. A reply that is not an Integer, null included, is treated as
	 * success, stored as the application's user and returned with REGSITER_CODE_FROMQQ; Integer
	 * codes are looked up in LoginActivity.sQQResultStatus.
	 */
	void RegisterUserFromQQToServer(){
		User user = new User();
		user.QQID = strForgetName;
		user.MachineInfo = SystemProperties.getInstance().getProductModel();
		user.AppID = DeviceInfo.getDeviceInfo(this);
		user.AppToken = CommonUtil.stringToMD5(strForgetName
				+ user.MachineInfo + user.AppID);
		user.Phone = etPhone.getText().toString();
		Object returnObject =  WebServiceByRest.attmptLogin_ByQQ(user);
		
		if (returnObject == null || !(returnObject instanceof Integer)) {
			RegisterToast(R.string.register_success);
			MyApplication.getInstance().user = (User) returnObject;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", user.LOGINID);
			bundle.putString("password", user.LOGINPWD);
			intent.putExtras(bundle);
			setResult(REGSITER_CODE_FROMQQ, intent);
			finish();
		} else {
			String strResult = String.valueOf(returnObject);
			if (LoginActivity.sQQResultStatus.containsKey(strResult)) {
				String nToastStr = LoginActivity.sQQResultStatus
						.get(strResult);
				RegisterToast(nToastStr);
			}
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				stopLoadingDialog();
			}
		});
		
	}
	
	/**
	 * There is no separate empty-code message here; the typed code goes straight to the equality
	 * test against strVaildeCode.
	 */
	private boolean checkQQUserInfo() {
		boolean bResult = false;
		if (CheckPhoneNumber())// 号码通过了
		{
			if (!etValidata.getText().toString().equals(strVaildeCode))// 验证码错误
			{
				RegisterToast(R.string.register_code_error);
			} else {
				bResult = true;
			}
		}
		return bResult;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears LoginActivity.isQQLogining whenever this screen pauses; the MobclickAgent onPause
		// and onResume calls are paired to record page sessions.
		LoginActivity.isQQLogining = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
