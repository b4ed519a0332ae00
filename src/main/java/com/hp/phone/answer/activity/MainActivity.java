/*
 * Hosts the home screen: five bottom image buttons each swap one fragment into the content frame,
 * with the quiz fragment shown first. onCreate starts copying the core database on a background
 * thread, may show a one-time welcome dialog, builds the tabs and starts the Umeng analytics,
 * feedback, update and push agents. Tab clicks and push intents arriving through onNewIntent both
 * go through switchContent, which hides the fragment held in mFragment and shows or adds the
 * chosen one. onResume sends the user back to LoginActivity when no logged-in user is present, and
 * a second back press within two seconds ends the whole process.
 */
package com.hp.phone.answer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.BaseFragmentActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.util.FileUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

/**
 * Hosts the bottom tabs. Only one fragment is shown at a time, and mFragment always holds it so
 * switchContent knows which one to hide.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Snow animation view; each tab handler makes it visible only while the quiz tab is selected.
	 */
	private ImageView imFloating;
	/**
	 * Tab fragments are created on first selection and then kept for reuse; mFragmentHelp and
	 * mFramentQuestion are both FragmentQuestionPager pages, built with arguments 0 and 1.
	 */
	private Fragment mFragmentHelp, mFramentQuiz, mFramentQuestion, mFramentDomain , mFragmentCircle;
	private ImageView mTvAnswer, mTvQuiz, mTvQuestion, mTvDoMain, mTvCircle;
	private FrameLayout mLyContent;
	private FragmentManager mFragmentManager;
	/**
	 * Fragment currently shown; switchContent hides it, so it must be non-null before any switch,
	 * which initUI guarantees.
	 */
	private Fragment mFragment;
	private FragmentTransaction mTransaction;
	private String mLoginName;
	/**
	 * Time of the last back press that showed the exit tip; starting at 0 means the first press
	 * always shows the tip.
	 */
	private long mExitTime = 0;

	/**
	 * Static flag that onNewIntent sets to true when the quiz tab is opened through tab 2.
	 */
	public static boolean isShare = false; // 是否是刚分享
	/**
	 * Static database folder under the app's private files directory, shared with the copy thread.
	 */
	public static String mDBPaht;
	Dialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The path is set before copyDB because the background thread reads this static field when
		// it runs.
		MainActivity.mDBPaht = this.getFilesDir().getPath() + "/db/";
		copyDB();

		// The welcome dialog opens only when the intent's login name matches the current user's
		// LOGINID and that user has a positive GiveCoin; a missing extra or missing user skips it.
		mLoginName = getIntent().getStringExtra("loginName");
        /*
        判断用户第一次登陆，登陆成功后显示给用户提示框
		*/
		if (mLoginName != null	&& MyApplication.getInstance().user != null && mLoginName.equals(MyApplication.getInstance().user.LOGINID) && MyApplication.getInstance().user.GiveCoin > 0) {
			ShwoUserFirstLoginDialog();
		}
		
		initUI();
		initUmengInfo();
	}

	/*
			     复制数据库到指定目录下
	*/
	private void copyDB() {
		// Runs on a plain thread so onCreate is not blocked by the file copy; nothing waits for it
		// to finish.
		new Thread() {
			public void run() {
				FileUtil.loadCoreDB(MainActivity.this, mDBPaht);
			}
		}.start();
	}

	/*
	 初始化UI
	*/
	private void initUI() {
		mTvAnswer = (ImageView) findViewById(R.id.main_answer_tv);
		mTvDoMain = (ImageView) findViewById(R.id.main_domain_tv);
		mTvQuestion = (ImageView) findViewById(R.id.main_question_tv);
		mTvQuiz = (ImageView) findViewById(R.id.main_quiz_tv);
		mTvCircle = (ImageView) findViewById(R.id.main_circle_tv);
		mLyContent = (FrameLayout) findViewById(R.id.main_content_ly);
		
		mTvAnswer.setOnClickListener(this);
		mTvDoMain.setOnClickListener(this);
		mTvQuiz.setOnClickListener(this);
		mTvQuestion.setOnClickListener(this);
		mTvCircle.setOnClickListener(this);
		
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		
		// The default fragment is also stored in mFramentQuiz, so a later quiz tab click reuses it
		// instead of adding a second copy.
		Fragment frament = mFramentQuiz = new FragmenQuiz(); // 默认显示答题界面
		mTransaction.add(R.id.main_content_ly, frament);
		// Sets the invariant that mFragment names the visible fragment before any tab can be
		// switched.
		mFragment = frament;
		mTransaction.commit();
		// 飘雪
		imFloating = (ImageView) findViewById(R.id.idFloatingSnow);
		// The animation lives in the view's background; clearing the image drawable keeps the
		// foreground from covering the animated frames.
		AnimationDrawable snowAnimation = (AnimationDrawable) imFloating.getBackground();
		imFloating.setImageDrawable(null);
		snowAnimation.start();
	}

	// 不调用父类方法，不保存任何状态
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/*
	 * 显示用户第一次登陆窗口
	*/
	private void ShwoUserFirstLoginDialog() {
		// show() comes before setContentView because the dialog builds its own content when first
		// shown, which would otherwise replace the custom layout.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.my_tip_diaog);
		TextView tvContent = (TextView) myDialog.getWindow()
				.findViewById(R.id.MydialogContent);
		// The user's gift coin count is formatted into the prompt string, which is then parsed as
		// HTML for styling.
		tvContent.setText(Html.fromHtml(this.getString(R.string.firstLoginPrompt,MyApplication.getInstance().user.getGiveCoin())));
		Button button = (Button) myDialog.getWindow().findViewById(R.id.MydialogKnow);
		button.setText(this.getString(R.string.know));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		// Enter and cancel are hidden so the only way out is the acknowledge button, which just
		// dismisses.
		myDialog.getWindow().findViewById(R.id.MydialogEnter)
				.setVisibility(View.GONE);
		myDialog.getWindow().findViewById(R.id.MydialogCancel).setVisibility(View.GONE);
	}

	private void initUmengInfo(){
		//友盟连接服务器
		MobclickAgent.updateOnlineConfig(this);
		//友盟信息统计
		MobclickAgent.setDebugMode(false);
		
		//友盟反馈的初始化
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		//友盟更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// The update dialog's button status 5 leaves the activity open; every other status
		// finishes it.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					break;
				default:
					finish();
				}
			}
		});

		//友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Push is registered on each creation of this activity, then enabled.
		mPushAgent.onAppStart();
		mPushAgent.enable();
		mPushAgent.setDebugMode(false); 
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 代表用户退出登陆或者重启
		if (MyApplication.getInstance().user == null || MyApplication.getInstance().user.LOGINID == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Still reached after finish(), so the analytics resume is always paired with the onPause
		// call.
		MobclickAgent.onResume(this);
	}

	// 见别人回答的问题后推送
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
					// The tab extra defaults to 0, and any value other than 1 or 2 leaves the
					// current tab unchanged.
					int tab = intent.getIntExtra("main", 0);
					//进去友盟推送中我的提问界面
					if (tab == 1) {
						if (mFramentQuestion == null) {
							mFramentQuestion = FragmentQuestionPager.newInstance(1);
						}
						switchContent(mFramentQuestion);

						mTvAnswer.setImageResource(R.drawable.btn_answer_press);
						mTvQuiz.setImageResource(R.drawable.btn_quiz);
						mTvDoMain.setImageResource(R.drawable.btn_domain);
						mTvQuestion.setImageResource(R.drawable.btn_question);
						mTvCircle.setImageResource(R.drawable.btn_circle);
						imFloating.setVisibility(View.GONE);
					}else if (tab == 2) {
						if (mFramentQuiz == null) {
							mFramentQuiz= new FragmenQuiz();
						}
						// The flag is raised before the switch so the quiz fragment can see it
						// once it is shown.
						isShare = true;
						switchContent(mFramentQuiz);
						
						mTvAnswer.setImageResource(R.drawable.btn_answer);
						mTvQuiz.setImageResource(R.drawable.btn_quiz_press);
						mTvDoMain.setImageResource(R.drawable.btn_domain);
						mTvQuestion.setImageResource(R.drawable.btn_question);
						mTvCircle.setImageResource(R.drawable.btn_circle);
						imFloating.setVisibility(View.VISIBLE);
						} 
				}

	/*
	 * (non-Javadoc) 主页的各个按钮点击事件
	*/
	@Override
	public void onClick(View v) {
		// Every case follows one pattern: create the fragment if needed, switch to it, then reset
		// all five icons so only the chosen one shows its pressed image.
		switch (v.getId()) {
		case R.id.main_question_tv:
			if (mFragmentHelp == null) {
				mFragmentHelp = FragmentQuestionPager.newInstance(0);
			}
			switchContent(mFragmentHelp);

			mTvAnswer.setImageResource(R.drawable.btn_answer);
			mTvQuiz.setImageResource(R.drawable.btn_quiz);
			mTvDoMain.setImageResource(R.drawable.btn_domain);
			mTvQuestion.setImageResource(R.drawable.btn_question_press);
			mTvCircle.setImageResource(R.drawable.btn_circle);
			imFloating.setVisibility(View.GONE);
			break;
		case R.id.main_quiz_tv:
			if (mFramentQuiz == null) {
				mFramentQuiz = new FragmenQuiz();
			}
			switchContent(mFramentQuiz);
			
			mTvAnswer.setImageResource(R.drawable.btn_answer);
			mTvQuiz.setImageResource(R.drawable.btn_quiz_press);
			mTvDoMain.setImageResource(R.drawable.btn_domain);
			mTvQuestion.setImageResource(R.drawable.btn_question);
			mTvCircle.setImageResource(R.drawable.btn_circle);
			imFloating.setVisibility(View.VISIBLE);
			break;
		case R.id.main_circle_tv:
			if (mFragmentCircle == null) {
				mFragmentCircle = new FragmentCircle();
			}
			switchContent(mFragmentCircle);
			
			mTvAnswer.setImageResource(R.drawable.btn_answer);
			mTvQuiz.setImageResource(R.drawable.btn_quiz);
			mTvDoMain.setImageResource(R.drawable.btn_domain);
			mTvQuestion.setImageResource(R.drawable.btn_question);
			mTvCircle.setImageResource(R.drawable.btn_circle_pressed);
			imFloating.setVisibility(View.GONE);
			break;
			
		case R.id.main_answer_tv:
			if (mFramentQuestion == null) {
				mFramentQuestion = FragmentQuestionPager.newInstance(1);
			}
			switchContent(mFramentQuestion);
			
			mTvAnswer.setImageResource(R.drawable.btn_answer_press);
			mTvQuiz.setImageResource(R.drawable.btn_quiz);
			mTvDoMain.setImageResource(R.drawable.btn_domain);
			mTvQuestion.setImageResource(R.drawable.btn_question);
			mTvCircle.setImageResource(R.drawable.btn_circle);
			imFloating.setVisibility(View.GONE);
			break;
		case R.id.main_domain_tv:
			if (mFramentDomain == null) {
				mFramentDomain = new FragmentPersonal();
			}
			switchContent(mFramentDomain);
			
			mTvAnswer.setImageResource(R.drawable.btn_answer);
			mTvQuiz.setImageResource(R.drawable.btn_quiz);
			mTvDoMain.setImageResource(R.drawable.btn_domain_press);
			mTvQuestion.setImageResource(R.drawable.btn_question);
			mTvCircle.setImageResource(R.drawable.btn_circle);
			imFloating.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 隐藏当前的 Fragment 并显示指定的 Fragment
	 * 
	 * @param fragment 要显示的 Fragment
	 */
	private void switchContent(Fragment fragment) {
		// Selecting the tab already shown is a no-op, so repeated clicks build no transactions.
		if (mFragment != fragment) {
			// A fresh transaction is needed on every switch because a committed
			// FragmentTransaction cannot be reused.
			mTransaction = mFragmentManager.beginTransaction();
			// The first visit adds the fragment; later visits only show it. Hiding rather than
			// replacing keeps each tab's view and state alive.
			if (!fragment.isAdded()) {
				mTransaction.hide(mFragment).add(R.id.main_content_ly, fragment).commit();
			} else {
				mTransaction.hide(mFragment).show(fragment).commit();
			}
			mFragment = fragment;
		}
	}

	/*
	 * (non-Javadoc) 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10 000 ms with mExitTime 0 gives 10 000 > 2000, so the tip is
			// shown and mExitTime becomes 10 000; a press at 11 500 gives 1500, so the app exits.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.showShortText(this, R.string.backKey_Tip);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				// Static flags are reset before the process is killed so that in-process code sees
				// the defaults even if the kill does not take effect at once.
				FragmentQuestionPager.MY_QUESTION_ISIN_3MONTH = true;
				LoginActivity.isFromQQ = false;
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

		} else {
			// Keys other than back keep the default handling and its return value.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
