/*
 * Validates the typed text and the network, then builds a Backinfo from the current user, shows a
 * loading dialog and sends it through WebServiceByRest on a new thread. The reply is handled on
 * the UI thread, where the dialog is closed and the screen either finishes or stays for another
 * try. onPause and onResume report to MobclickAgent.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.Backinfo;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * 意见反馈: sends the typed text as a Backinfo (TCH_BACKINFO_Add) and closes once it is taken.
 */
public class FeedbackActivity extends BaseActivity {
	private EditText etContent;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		TitleBar bar = new TitleBar(this);
		bar.setTitle(getString(R.string.feedback_title));
		etContent = (EditText) findViewById(R.id.feedback_content_et);
		findViewById(R.id.feedback_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	private void submitFeedback() {
		// Trimmed first, so text of only spaces counts as empty and is refused before any network
		// check.
		String content = etContent.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtil.showShortText(this, "请输入反馈内容！");
			return;
		}
		if (!NetUtil.checkNet(this)) {
			ToastUtil.showShortText(this, R.string.no_network);
			return;
		}
		User user = MyApplication.getInstance().user;
		final Backinfo backinfo = new Backinfo();
		// A fresh random GUID per submit, so two taps send two records with distinct IDs.
		backinfo.GUID_ID = UUID.randomUUID().toString();
		backinfo.StuGuid = user.GUID_ID;
		backinfo.StuLoginId = user.LOGINID;
		backinfo.Context = content;
		backinfo.DateTime = DateTimeUtil.getCurTimeToStringWithSecond();
		startLoadingDialog("正在提交,请稍候...");
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; a null result is treated as failure and anything else as
				// success.
				final String result = WebServiceByRest.submitFeedBack(backinfo);
				// Toasts, the dialog and finish must run on the UI thread, so the outcome is
				// handed back here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoadingDialog();
						if (result != null) {
							ToastUtil.showShortText(FeedbackActivity.this, "提交成功,感谢你的反馈！");
							finish();
						} else {
							ToastUtil.showShortText(FeedbackActivity.this, "提交失败,请稍后重试");
						}
					}
				});
			}
		}.start();
	}

	void startLoadingDialog(String LoadingStr) {
		// The message is only set when a new dialog is made; calling again while one exists reuses
		// it with its old text.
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
		// Cleared so the next start builds a new dialog and shows the new message.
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
		MobclickAgent.onResume(this);
	}
}
