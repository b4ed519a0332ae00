/*
 * Lets the signed-in user change their password. The commit button's listener checks the three
 * fields in turn and stops at the first failed check with a toast; only then does it call
 * UpdateUserPassword. That method hashes the new password into the shared MyApplication user and
 * sends it from a worker thread. It then either restores the old hash or saves the user locally
 * and closes the screen, with all UI work from that thread going through runOnUiThread.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码Activity类
 */
public class PwdEditActivity extends BaseActivity {
	private EditText mInputPwd;// 输入原密码
	private EditText mInputNewPwd;// 输入新密码
	private EditText mInputNewPwd2;// 输入确认新密码
	private Button mBtnCommit;// 提交按钮
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_edit);
		initUI();
		initTitleBar();
	}

	private void initTitleBar() {
		TitleBar bar = new TitleBar(this);
		bar.setTitle("修改密码");
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		mInputPwd = (EditText) findViewById(R.id.pwd_edit_paw_input);
		mInputNewPwd = (EditText) findViewById(R.id.pwd_edit_newpaw_input);
		mInputNewPwd2 = (EditText) findViewById(R.id.pwd_edit_newpaw2_input);
		mBtnCommit = (Button) findViewById(R.id.pwd_edit_commit_btn);
		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwdString = mInputPwd.getText().toString();
				String pwd1String = mInputNewPwd.getText().toString();
				String pwd2String = mInputNewPwd2.getText().toString();
				if (pwdString.equals("")) {
					Toast.makeText(PwdEditActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The old password is checked locally by comparing its hash with the stored
				// LOGINPWD, so a wrong entry never reaches the server.
				if (!CommonUtil.stringToMD5(pwdString).equals(MyApplication.getInstance().user.LOGINPWD)) {
					Toast.makeText(PwdEditActivity.this, "原密码错误！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (pwd1String.equals("")) {
					Toast.makeText(PwdEditActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
					return;
				}

				// Refuses a new password whose trimmed length is under 6 or that equals "123456";
				// e.g. "  abcde " trims to 5 characters and is refused. The single | evaluates
				// both sides.
				if (pwd1String.trim().length() < 6 | pwd1String.equals("123456")) {
					Toast.makeText(PwdEditActivity.this, "密码过于简单，请重新设置！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!pwd1String.equals(pwd2String)) {
					Toast.makeText(PwdEditActivity.this, "密码不一致！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					UpdateUserPassword(pwd1String);
				}
			}
		});
	}

	/**
	 * Reuses an existing dialog, and the message is set only when the dialog is created, so a
	 * second call with other text keeps the first message unless stopLoadingDialog ran in between.
	 */
	void startLoadingDialog(String LoadingStr) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this, R.style.LoadingCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Clearing the field makes the next startLoadingDialog build a fresh dialog with the new
		// message.
		loadingDialog = null;
	}

	/** 更新密码到云端 */
	private void UpdateUserPassword(final String newPwd) {
		startLoadingDialog("数据正在提交，请稍后...");
		new Thread() {
			@Override
			public void run() {
				User updateUser = MyApplication.getInstance().user;
				String oldPwd = updateUser.LOGINPWD;
				// The shared user object is changed before the request so the server receives the
				// new hash; MyApplication holds this same object.
				updateUser.LOGINPWD = CommonUtil.stringToMD5(newPwd);
				String result = WebServiceByRest.UpdateUserPwdToServer(updateUser);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoadingDialog();
					}
				});
				// Only "1001" takes the branch that keeps the new hash; any other result puts the
				// old hash back on the shared user.
				if (!result.equals("1001")) {
					updateUser.LOGINPWD = oldPwd;
					InfoToast("密码修改失败,请稍后重试！");
				} else {
					InfoToast("密码修改成功");
					MyApplication.getInstance().user = updateUser;
					DatabaseSQLite.updateTABLE_USER(updateUser);
					finish();
				}
			}
		}.start();
	}

	/**
	 * Toasts are shown on the UI thread, so this wraps the call for use from the worker thread in
	 * UpdateUserPassword.
	 */
	private void InfoToast(final String StrMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PwdEditActivity.this, StrMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
